/*
 * Plain View that grows to fit its background. Without a background it measures normally. With
 * one, each side is the larger of the drawable's intrinsic size and the size in the measure spec.
 */
package com.drasalin.tcmaid.subclass;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PresenterView extends View 
{
	 public PresenterView(Context context) {
	
	 super(context);
	 
	 }
	
	 public PresenterView(Context context, AttributeSet attributeSet) {

		 super(context, attributeSet);
	 }

		public PresenterView(Context context, AttributeSet attrs, int defStyle) {
		        super(context, attrs, defStyle);
		    }

		@Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        final Drawable background = getBackground();
	        if (background == null) {
	            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        } else {
		        refreshDrawableState();
	            // The spec mode is ignored: a width of 80 with an intrinsic width of 120 measures
	            // 120, and a drawable reporting -1 for no intrinsic size leaves the spec size.
	            setMeasuredDimension(Math.max(background.getIntrinsicWidth(), MeasureSpec.getSize(widthMeasureSpec)),
	            Math.max(background.getIntrinsicHeight(), MeasureSpec.getSize(heightMeasureSpec)));
	        }
	    }
}
