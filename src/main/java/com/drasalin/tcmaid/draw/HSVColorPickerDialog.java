/*
 * Builds an alert dialog that stacks a colour wheel, a brightness slider and a preview swatch in a
 * RelativeLayout, with Cancel and OK wired to DialogClickListener. Colour flows from the wheel
 * through SliderColorListener into the slider. The slider keeps its brightness and passes the full
 * colour through PreviewColorListener into color and the swatch. OK then hands color to the
 * caller's listener.
 */
package com.drasalin.tcmaid.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.drasalin.tcmaid.R;

/**
 * Pops up a dialog that shows a color picker based on a HSV gradient.
 */
public class HSVColorPickerDialog extends AlertDialog
{
	/**
	 * Holds the latest picked colour, starting at the initial one. PreviewColorListener updates it
	 * and OK reports it.
	 */
	int color;
    View preview;
    /**
     * Field initialisers run before the constructor body, so this listener is bound to the dialog
     * before any button is set.
     */
    private OnClickListener clickListener = new DialogClickListener(this);
	final ColorListener colorListener;

	public HSVColorPickerDialog(Context ctx, int colorInitial, ColorListener colorListener)
	{
        super(ctx);
		this.color = colorInitial;
		this.colorListener = colorListener;

		// Both views exist before any listener uses them, since SliderColorListener reads
		// valueSlider on every wheel touch.
		colorWheel = new HSVColorPickerDialog$HSVColorWheel(ctx);
		valueSlider = new HSVColorPickerDialog$HSVValueSlider(ctx);

        // Sizes are given in dp: at density 2 the padding is 40px and the border is 2px.
        int dlgPadding = (int) (20 * ctx.getResources().getDisplayMetrics().density);
        int wheelBorderSize = (int) (1 * ctx.getResources().getDisplayMetrics().density);

        RelativeLayout panel = new RelativeLayout(ctx);

        RelativeLayout.LayoutParams lpWheel = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        lpWheel.bottomMargin = (int) (20 * ctx.getResources().getDisplayMetrics().density);
        colorWheel.setListener(new SliderColorListener(this));
        // Starts the cross at the initial colour. The wheel's setColor does not notify its
        // listener.
        colorWheel.setColor(colorInitial);
        colorWheel.setId(Integer.valueOf(ctx.getResources().getInteger(R.integer.Int_value_1)));
        panel.addView(colorWheel, lpWheel);

        int sliderHeight = (int) (50 * ctx.getResources().getDisplayMetrics().density);

        FrameLayout sliderFrame = new FrameLayout(ctx);
        sliderFrame.setBackgroundColor(Color.BLACK);
        sliderFrame.setPadding(wheelBorderSize, wheelBorderSize, wheelBorderSize, wheelBorderSize);
        sliderFrame.setId(Integer.valueOf(ctx.getResources().getInteger(R.integer.Int_value_2)));

        // The frame's height adds the border on both sides, so the slider inside it still gets the
        // full 50dp.
        RelativeLayout.LayoutParams lpSlider = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, sliderHeight + (wheelBorderSize * 2));
        lpSlider.bottomMargin = (int) (20 * ctx.getResources().getDisplayMetrics().density);
        lpSlider.addRule(android.widget.RelativeLayout.BELOW, 1);
        panel.addView(sliderFrame, lpSlider);

        // This runs before the preview listener is attached, because the preview view is only
        // created further down.
        valueSlider.setColor(colorInitial, false);
        valueSlider.setListener(new PreviewColorListener(this));

        sliderFrame.addView(valueSlider);

        FrameLayout previewFrame = new FrameLayout(ctx);
        previewFrame.setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams lpPreview = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, sliderHeight + (wheelBorderSize * 2));
        previewFrame.setPadding(wheelBorderSize, wheelBorderSize, wheelBorderSize, wheelBorderSize);
        lpPreview.addRule(android.widget.RelativeLayout.BELOW, 2);

        panel.addView(previewFrame, lpPreview);

        preview = new View(ctx);
        // The swatch is painted here directly because no listener fired for the initial colour.
        preview.setBackgroundColor(this.color);

        previewFrame.addView(preview);

        setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(android.R.string.cancel), clickListener);
        setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(android.R.string.ok), clickListener);

        setView(panel, dlgPadding, dlgPadding, dlgPadding, dlgPadding);
    }

    HSVColorPickerDialog$HSVValueSlider valueSlider;

    private HSVColorPickerDialog$HSVColorWheel colorWheel;
}
