/*
 * Draws a round hue and saturation wheel and turns touches into colours. onSizeChanged works out
 * the bounds and radii from the view size and calls buildGrid. buildGrid colours a coarse grid of
 * cells by angle (hue) and distance (saturation), then spreads it over the cached bitmap. onDraw
 * paints that bitmap and a cross at the point for the current hsv. A touch writes hue and
 * saturation into the shared hsv through getColorAt, reports the colour to the listener and
 * redraws the cross. Within this class only setColor changes the brightness in hsv[2].
 */
package com.drasalin.tcmaid.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

class HSVColorPickerDialog$HSVColorWheel extends View
{
    private Paint paint = new Paint();
    private ColorListener listener;
    /**
     * Holds the current colour as hue in degrees and saturation and value in 0..1. Touches and
     * setColor write it, and onDraw reads it to place the cross.
     */
    float[] hsv = new float[] {0f, 0f, 1f};

    public HSVColorPickerDialog$HSVColorWheel(Context context)
    {
        super(context);
        this.context = context;

        init();
    }

    public HSVColorPickerDialog$HSVColorWheel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        init();
    }

    public HSVColorPickerDialog$HSVColorWheel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;

        init();
    }

    private Rect wheelBounds;
    private Bitmap wheelBitmap;

    private Point cursor = new Point();
    private int cellSize;
    private int gridHeight;
    private int gridWidth;
    private int crossSize;
    private int inset;
    private float radius;
    private float saturationRadius;
    private int[] pixels;
    private float outerRadius;
    private float innerRadius;
    private int[] gridColors;       // color grid
    private float ringWidth;

    private final Context context;

    void init()
    {
        float pxSize = context.getResources().getDisplayMetrics().density;

        // At density 2, cellSize is 4px, the cross arm is 20px and the inset is 10px, which leaves
        // room for the cross at the wheel's edge.
        cellSize = (int)(2.f * pxSize);
        crossSize = (int)(10.f * pxSize);

        // cellSize doubles as the width of the cross lines.
        paint.setStrokeWidth(cellSize);
        inset = crossSize / 2;
    }

    public void setListener(ColorListener listener)
    {
        this.listener = listener;
    }

    public void setColor(int color)
    {
        // Replaces all three HSV parts without telling the listener, so a colour set from code
        // moves the cross but reports nothing.
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(wheelBitmap != null)
        {
            canvas.drawBitmap(wheelBitmap, null, wheelBounds, null);

            // Converts degrees to radians. The negated cos and sin match buildGrid, which sets hue
            // to the atan2 angle plus 180.
            float hueAngle = hsv[0] / 180.0f * (float) Math.PI;

            cursor.x = (int)(wheelBounds.left + radius + (-Math.cos(hueAngle) * hsv[1] * saturationRadius));
            cursor.y = (int)(wheelBounds.top + radius + (-Math.sin(hueAngle) * hsv[1] * saturationRadius));

            canvas.drawLine(cursor.x - crossSize, cursor.y, cursor.x + crossSize, cursor.y, paint);
            canvas.drawLine(cursor.x, cursor.y - crossSize, cursor.x, cursor.y + crossSize, paint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh)
    {
        super.onSizeChanged(width, height, oldw, oldh);

        // Example: a 300px view gives bounds from 10 to 290, a 280px bitmap, a radius of 140 and a
        // saturationRadius of 135.8.
        wheelBounds = new Rect(inset, inset, width - inset, height - inset);
        wheelBitmap = Bitmap.createBitmap(width - (inset * 2), height - (inset * 2), Bitmap.Config.ARGB_8888);

        radius = Math.min(wheelBounds.width(), wheelBounds.height()) / 2;
        saturationRadius = radius * 0.97f;

        // The grid is coarser than the bitmap: 280/4 gives a 70x70 grid, outerRadius 35,
        // innerRadius 33.95 and a ring 1.05 cells wide.
        gridWidth = wheelBounds.width() / cellSize;
        gridHeight = wheelBounds.height() / cellSize;
        outerRadius = Math.min(gridWidth, gridHeight) / 2;
        innerRadius = 0.97f * outerRadius;
        ringWidth = outerRadius - innerRadius;

        gridColors = new int[gridHeight * gridWidth];
        pixels = new int[wheelBounds.width() * wheelBounds.height()];

        buildGrid();
    }

    private void buildGrid()
    {
        final int w = wheelBounds.width();
        final int h = wheelBounds.height();

        float[] hsv = new float[] {0.f, 0.f, 1.f};

        // x and y count grid cells from the centre. Each new row resets x and increments y before
        // use, so the first row sits at y = 1 - outerRadius.
        int x = -(int)outerRadius;
        int y = -(int)outerRadius;

        for(int i = 0; i < gridColors.length; i++)
        {
            if(i % gridWidth == 0)
            {
                x = -(int)outerRadius;
                y++;
            }
            else
            {
                x++;
            }

            double mag = Math.sqrt((x * x) + (y * y));

            if(mag <= outerRadius)
            {
                hsv[0] = (float)(Math.atan2(y, x) / Math.PI * 180.f) + 180f;
                // Saturation is the distance divided by innerRadius, so it reaches 1 at the inner
                // edge of the fading ring.
                hsv[1] = (float)(mag / innerRadius);

                int alpha = 0xff;

                // Cells in the ring fade out in a straight line: at distance 34.5, alpha drops by
                // (0.55/1.05)*255 = 133, to 122.
                if(mag > innerRadius)
                {
                    alpha -= (int)(((mag - innerRadius) / ringWidth) * 255);
                }

                gridColors[i] = Color.HSVToColor(alpha, hsv);
            }
            else
            {
                gridColors[i] = Color.TRANSPARENT;
            }
        }

        // Each bitmap pixel takes the colour of the grid cell it falls in. Indexes past the last
        // cell are clamped to that cell.
        for(x = 0; x < w; x++)
        {
            int xx = x / cellSize;
            if(xx >= gridWidth)
            {
                xx = gridWidth - 1;
            }

            for(y = 0; y < h; y++)
            {
                int yy = y / cellSize;
                if(yy >= gridHeight)
                {
                    yy = gridHeight - 1;
                }

                pixels[(x * h) + y] = gridColors[(xx * gridHeight) + yy];
            }
        }

        wheelBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Forces a square view of the smaller offered size, so the wheel's width and height match.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    public int getColorAt(int x, int y, float[] hsv)
    {
        // Moves the touch point to coordinates centred on the wheel. Hue uses the same
        // atan2-plus-180 formula as buildGrid. Saturation is clamped to 0..1, so a touch outside
        // the wheel gives the colour at its edge.
        int nX = (int)(x - inset - radius);
        int nY = (int)(y - inset - radius);

        double hyp = Math.sqrt((nX * nX) + (nY * nY));

        hsv[0] = (float)(Math.atan2(nY, nX) / Math.PI * 180.0f) + 180;
        hsv[1] = Math.max(0f, Math.min(1f, (float)(hyp / saturationRadius)));

        return Color.HSVToColor(hsv);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch(event.getActionMasked())
        {
            case android.view.MotionEvent.ACTION_DOWN:
            case android.view.MotionEvent.ACTION_MOVE:
            {
                int x = (int)event.getX();
                int y = (int)event.getY();

                if(listener != null)
                {
                    // Passing the field hsv lets getColorAt store the new hue and saturation, so
                    // the invalidate below moves the cross to the touched point.
                    listener.onColorChanged(getColorAt(x, y, hsv));
                }

                invalidate();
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
