/*
 * RadioGroup that draws its buttons as one joined segmented control. Tint, checked-text colour,
 * stroke width and corner radius start from app resources, and the XML constructor lets
 * SegmentedGroup styleable attributes override them. A CornerRadiusHelper built from the final
 * radius picks each child's corners. updateChildren restyles every child and gives all but the
 * last a negative trailing margin equal to the stroke width, so neighbouring borders overlap into
 * one line. It runs after inflation and after each tint change; children added later are restyled
 * only when updateChildren is called again.
 */
package com.drasalin.tcmaid.subclass;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.drasalin.tcmaid.R;

public class SegmentedGroup extends RadioGroup 
{
    private Float cornerRadius;
    private int strokeWidth;
    private int tintColor;
    private int textColor = Color.WHITE;
	/**
	 * Field initializers run after the RadioGroup constructor returns, so getResources is usable
	 * here and resources is set before readAttributes reads it.
	 */
	private Resources resources = getResources();

	private CornerRadiusHelper helper;

    /**
     * This code-only constructor uses only the resource defaults; no attributes are read.
     */
    public SegmentedGroup(Context context) {
        super(context);
        tintColor = androidx.core.content.ContextCompat.getColor(context, R.color.radio_button_selected_color);
        strokeWidth = (int) getResources().getDimension(R.dimen.radio_button_stroke_border);
        cornerRadius = getResources().getDimension(R.dimen.radio_button_conner_radius);
        helper = new CornerRadiusHelper(this,cornerRadius);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
      super(context, attrs);
      tintColor = androidx.core.content.ContextCompat.getColor(context, R.color.radio_button_selected_color);
	  strokeWidth = (int) getResources().getDimension(R.dimen.radio_button_stroke_border);
	  cornerRadius = getResources().getDimension(R.dimen.radio_button_conner_radius);
      // Attributes are read before the helper is built, so the helper receives the attribute
      // corner radius rather than the resource default.
      readAttributes(attrs);
      helper = new CornerRadiusHelper(this,cornerRadius);
    }

    private void readAttributes(AttributeSet attrs) {
      TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SegmentedGroup, 0, 0);

      try {
        // When an attribute is absent, each value falls back to the same resource default the
        // constructor set.
        strokeWidth = (int)a.getDimension(R.styleable.SegmentedGroup_sg_border_width, resources.getDimension(R.dimen.radio_button_stroke_border));
      	cornerRadius = a.getDimension(R.styleable.SegmentedGroup_sg_corner_radius, resources.getDimension(R.dimen.radio_button_conner_radius));
        tintColor = a.getColor(R.styleable.SegmentedGroup_sg_tint_color, androidx.core.content.ContextCompat.getColor(getContext(), R.color.radio_button_selected_color));
        textColor = a.getColor(R.styleable.SegmentedGroup_sg_checked_text_color,  androidx.core.content.ContextCompat.getColor(getContext(), android.R.color.white )) ;
      } finally {
        // Recycled in finally so the TypedArray is released even if a read throws.
        a.recycle();
      }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateChildren();
    }

	/**
	 * Restyles every child at once, because the colours are baked into each child's drawables and
	 * text colours.
	 */
	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
		updateChildren();
	}

	public void setTintColor(int tintColor, int textColor) {
		this.tintColor = tintColor;
		this.textColor = textColor;
		updateChildren();
	}

	public void updateChildren() {
		final int childCount = super.getChildCount();

		for (int index = 0; index < childCount; ++index) {
			final View child = getChildAt(index);
			styleChild(child);

			// The last child is styled but keeps its own layout params, so no negative margin
			// sticks out past the end of the group.
			if (index == childCount - 1) {
			  break;
			}

			final RadioGroup.LayoutParams childLayoutParams =
			  (RadioGroup.LayoutParams) child.getLayoutParams();
			// A fresh params object copies only width, height and weight, so any margins or
			// gravity already set on the child are replaced.
			RadioGroup.LayoutParams params =
			  new RadioGroup.LayoutParams(childLayoutParams.width,
			    childLayoutParams.height, childLayoutParams.weight);

			if (getOrientation() == LinearLayout.HORIZONTAL) {
			  // Overlaps the next child by the stroke width: with a 2 px stroke, child 0 gets a
			  // right margin of -2, so its right border and child 1's left border draw as one 2 px
			  // line.
			  params.setMargins(0, 0, -strokeWidth, 0);
			} else {
			  params.setMargins(0, 0, 0, -strokeWidth);
			}

			child.setLayoutParams(params);
		}
	}

	/**
	 * Each child must be a Button, and both drawable resources must load as GradientDrawable, or
	 * the casts throw ClassCastException.
	 */
	private void styleChild(View child) {
		final int checkedDrawable = helper.getCheckedDrawableRes();
		final int uncheckedDrawable = helper.getUncheckedDrawableRes();

		// The first matching state set wins: pressed shows gray, unpressed and unchecked shows
		// tintColor, and unpressed and checked shows textColor.
		final ColorStateList colorStateList =
		  new ColorStateList(
		    new int[][] {
		      new int[] { android.R.attr.state_pressed },
		      new int[] { -android.R.attr.state_pressed, -android.R.attr.state_checked },
		      new int[] { -android.R.attr.state_pressed, android.R.attr.state_checked },

		    },
		    new int[]{
		      Color.GRAY,
		      tintColor,
		      textColor
		    }
		  );

		((Button) child).setTextColor(colorStateList);

		// mutate gives this child its own drawable state, so recolouring and reshaping it does not
		// change other drawables loaded from the same resource.
		final Drawable checkedDrawableObject =
		  androidx.core.content.ContextCompat.getDrawable(getContext(),checkedDrawable).mutate();

		// Only the checked drawable gets a tint fill below; the unchecked one keeps its resource
		// fill and gets only a tint stroke, and both get the same radii.
		final Drawable uncheckedDrawableObject =
		  androidx.core.content.ContextCompat.getDrawable(getContext(),uncheckedDrawable).mutate();

		((GradientDrawable) checkedDrawableObject).setColor(tintColor);
		((GradientDrawable) checkedDrawableObject).setStroke(strokeWidth, tintColor);
		((GradientDrawable) uncheckedDrawableObject).setStroke(strokeWidth, tintColor);

		((GradientDrawable) checkedDrawableObject).setCornerRadii(helper.getRadii(child));
		((GradientDrawable) uncheckedDrawableObject).setCornerRadii(helper.getRadii(child));

		// Unchecked is added first; StateListDrawable uses the first entry whose states match, and
		// the two sets never overlap, so each button shows exactly one background.
		final StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawableObject);
		stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawableObject);
		child.setBackground(stateListDrawable);
	}
}
