/*
 * Shows a horizontal brightness strip for the current hue and saturation and lets touches set the
 * value part of hsv. updateBitmap rebuilds the strip as a one-pixel-tall bitmap, and onDraw
 * stretches it over the whole view. setColor and touches both change hsv, report the resulting
 * colour to the listener and rebuild the strip. The bitmap exists only after onSizeChanged, so any
 * update before then is skipped.
 */
package com.drasalin.tcmaid.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

class HSVColorPickerDialog$HSVValueSlider extends View
{
    private ColorListener listener;
    float[] hsv = new float[] {0f, 0f, 1f};
    private Bitmap bitmap;
    private Rect srcRect;
    private Rect dstRect;
    private int[] pixels;

    public HSVColorPickerDialog$HSVValueSlider(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public HSVColorPickerDialog$HSVValueSlider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HSVColorPickerDialog$HSVValueSlider(Context context)
    {
        super(context);
    }

    public void setListener(ColorListener listener)
    {
        this.listener = listener;
    }

    /**
     * Sets the color shown by the slider; when the flag is set the current value is kept
     */
    public void setColor(int rgb, boolean notifyListener)
    {
        // The value is saved first because colorToHSV overwrites all three parts. With the flag
        // true it is restored, so a new hue from the wheel keeps the chosen brightness.
        float value = hsv[2];

        Color.colorToHSV(rgb, hsv);

        if(notifyListener)
        {
            hsv[2] = value;
        }

        // The listener is called whichever way the flag is set.
        if(listener != null)
        {
            listener.onColorChanged(Color.HSVToColor(hsv));
        }

        updateBitmap();
    }

    /**
     * Draws the image
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        if(bitmap != null)
        {
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh)
    {
        super.onSizeChanged(width, height, oldw, oldh);

        // The source is a single row of width pixels drawn into the full view size, so the strip
        // fills the whole height.
        srcRect = new Rect(0, 0, width, 1);
        dstRect = new Rect(0, 0, width, height);
        bitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
        pixels = new int[width];

        updateBitmap();
    }

    /**
     * Builds the bitmap for the slider
     */
    private void updateBitmap()
    {
        if(bitmap == null)
        {
            return;
        }

        int w = getWidth();

        float[] hsv = new float[] {0f, 0f, 1f};
        hsv[0] = this.hsv[0];
        hsv[1] = this.hsv[1];
        hsv[2] = 1.0f;

        // The marker is three pixels wide around value*w: with w at 200 and value at 0.5, it
        // covers pixels 99 to 101.
        final float value = this.hsv[2];
        final int markerIdx = (int)(value * w);
        float rgb = 0.f;
        float add = 1.f / w;

        for(int i = 0; i < w; i++)
        {
            // Brightness steps up by 1/w before each pixel, so the strip runs from 1/w up to 1 at
            // the right end.
            rgb += add;

            if(i >= (markerIdx - 1) && i <= (markerIdx + 1))
            {
                // Marker pixels are a grey that is the inverse of the brightness at that spot: at
                // pixel 100 of 200 it is 255 - (int)(0.505*255) = 127.
                int rgbVal = 0xff - (int)(rgb * 255);
                pixels[i] = 0xff000000 + ((rgbVal << 16) + (rgbVal << 8) + rgbVal);
            }
            else
            {
                hsv[2] = rgb;
                pixels[i] = Color.HSVToColor(hsv);
            }
        }

        bitmap.setPixels(pixels, 0, w, 0, 0, w, 1);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            {
                // x is clamped to the bitmap width, so the value runs from 0 to (w-1)/w and never
                // quite reaches 1.
                int x = Math.max(0, Math.min(bitmap.getWidth() - 1, (int)event.getX()));
                float value = (float)x / bitmap.getWidth();

                // Repeated moves over the same pixel report nothing and skip the rebuild.
                if(hsv[2] != value)
                {
                    hsv[2] = value;

                    if(listener != null)
                    {
                        listener.onColorChanged(Color.HSVToColor(hsv));
                    }

                    updateBitmap();
                    invalidate();
                }

                return true;
            }
            default:
            {
                break;
            }
        }

        return super.onTouchEvent(event);
    }
}
