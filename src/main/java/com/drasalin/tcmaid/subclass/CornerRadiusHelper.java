/*
 * Chooses corner radii for one segment of a SegmentedGroup from the segment's place in the group.
 * The first child rounds its leading corners and the last child its trailing ones; middle children
 * get hairline corners on every side, and a lone child is fully rounded. Leading and trailing
 * follow the group's orientation. SegmentedGroup.styleChild calls getRadii for each child and
 * applies the result to both state drawables, and it also reads the checked and unchecked drawable
 * resources from here. The last choice is cached and recomputed only when the child count or index
 * changes.
 */
package com.drasalin.tcmaid.subclass;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.drasalin.tcmaid.R;

class CornerRadiusHelper {
    final SegmentedGroup group;

    private final float[] firstHorizontalRadii;
    private final float[] lastHorizontalRadii;
    private final float[] middleRadii;

    private final float[] singleRadii;

    private final float[] firstVerticalRadii;
    private final float[] lastVerticalRadii;

    private final int uncheckedDrawableRes;
    private final int checkedDrawableRes;

    private float[] currentRadii;

    /**
     * About 0.1 dp converted to pixels; it is used instead of zero for the corners where segments
     * meet, so those corners look square.
     */
    private final float hairlineWidth;
    private int position;

    private int childCount;

    private float cornerRadius;

    public CornerRadiusHelper(SegmentedGroup group, float cornerRadius) {
        this.group = group;
        this.checkedDrawableRes = R.drawable.radio_checked;
        this.uncheckedDrawableRes = R.drawable.radio_unchecked;

        this.hairlineWidth =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1f, group.getResources().getDisplayMetrics());

        // Setting both cache fields to -1 makes the first getRadii call recompute, because a child
        // count is never below zero.
        this.position = -1;
        this.childCount = -1;

        this.cornerRadius = cornerRadius;

        // Radii arrays follow the GradientDrawable.setCornerRadii order of x and y for top-left,
        // top-right, bottom-right and bottom-left; this array rounds the two left corners.
        this.firstHorizontalRadii = new float[] { cornerRadius, cornerRadius, hairlineWidth, hairlineWidth,
          hairlineWidth, hairlineWidth, cornerRadius, cornerRadius };

        // Rounds top-right and bottom-right, the outer edge of the last horizontal segment.
        this.lastHorizontalRadii = new float[] { hairlineWidth, hairlineWidth, cornerRadius, cornerRadius,
          cornerRadius, cornerRadius, hairlineWidth, hairlineWidth };

        this.middleRadii = new float[] { hairlineWidth, hairlineWidth, hairlineWidth, hairlineWidth, hairlineWidth,
          hairlineWidth, hairlineWidth, hairlineWidth };

        this.singleRadii = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
          cornerRadius, cornerRadius, cornerRadius };

        // Rounds top-left and top-right for the top segment of a vertical group.
        this.firstVerticalRadii = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
          hairlineWidth, hairlineWidth, hairlineWidth, hairlineWidth };

        // Rounds bottom-right and bottom-left for the bottom segment of a vertical group.
        this.lastVerticalRadii = new float[] { hairlineWidth, hairlineWidth, hairlineWidth, hairlineWidth,
          cornerRadius, cornerRadius,  cornerRadius, cornerRadius };
    }

    private int getChildCount() {
        return group.getChildCount();
    }

    private int indexOfChild(View child) {
        return group.indexOfChild(child);
    }

    /**
     * The field position ends up holding the child count and the field childCount holds the
     * child's index, matching the order in which getRadii passes them; the cache test compares
     * each field with its new value.
     */
    private void updateRadii(int childCount, int position) {
        if (this.position != childCount || this.childCount != position) {
            this.position = childCount;
            this.childCount = position;

            // Checks run in order: a single child wins first, then index 0, then index count-1.
            // With three horizontal children, index 0 gets firstHorizontalRadii, index 1 gets
            // middleRadii and index 2 gets lastHorizontalRadii.
            if (this.position == 1) {
                currentRadii = singleRadii;
            } else if (this.childCount == 0) {
                if (group.getOrientation() == LinearLayout.HORIZONTAL) {
                    currentRadii = firstHorizontalRadii;
                } else {
                    currentRadii = firstVerticalRadii;
                }
            } else if (this.childCount == this.position - 1) {
                if (group.getOrientation() == LinearLayout.HORIZONTAL) {
                    currentRadii = lastHorizontalRadii;
                } else {
                    currentRadii = lastVerticalRadii;
                }
            } else {
                currentRadii = middleRadii;
            }
        }
    }

    /**
     * The returned array is one of this helper's own fields, shared by every child in the same
     * position.
     */
    public float[] getRadii(View child) {
        updateRadii(getChildCount(), indexOfChild(child));
        return currentRadii;
    }

    public int getCheckedDrawableRes() {
        return checkedDrawableRes;
    }

    public int getUncheckedDrawableRes() {
        return uncheckedDrawableRes;
    }
}
