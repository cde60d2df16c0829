/*
 * Resizes a bitmap to a target width and scales its height by the same factor, so 200x100 at width
 * 50 becomes 50x25.
 */
package com.drasalin.tcmaid.draw;

import android.graphics.Bitmap;

public class BitmapScaler {

    // scale and keep aspect ratio
    public static Bitmap scaleToWidth(Bitmap b, int width)
    {
        float factor = width / (float) b.getWidth();

        return Bitmap.createScaledBitmap(b, width, (int) (b.getHeight() * factor), true);
    }
}
