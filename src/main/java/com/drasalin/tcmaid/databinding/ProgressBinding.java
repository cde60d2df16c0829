/*
 * Data binding for a progress screen that locates its views and passes them to BaseBinding. The
 * public constructor has mapBindings find 14 views: the root at index 0 and the 13 layout ids that
 * viewIdMap numbers 1 to 13. The private constructor casts those views to their widget types for
 * BaseBinding. dirtyFlags records pending work: invalidateAll sets it and requests a rebind,
 * hasPendingBindings reports whether it is nonzero, and executeBindings clears it without setting
 * any view value.
 */
package com.drasalin.tcmaid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.drasalin.tcmaid.R;

public class ProgressBinding extends BaseBinding {
    /**
     * The layout has no included layouts, so null is passed to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts bindingComponent = null;
    /**
     * Starts at -1, with every bit set, so a binding counts as pending even before invalidateAll
     * runs.
     */
    private long dirtyFlags = -1;
    private final ConstraintLayout rootLayout;
    private static final SparseIntArray viewIdMap;
    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.statusText, 1);
        viewIdMap.put(R.id.progressAsFraction, 2);
        viewIdMap.put(R.id.progressAsPercentage, 3);
        viewIdMap.put(R.id.progressBar, 4);
        viewIdMap.put(R.id.progressAverageSpeed, 5);
        viewIdMap.put(R.id.progressTimeRemaining, 6);
        viewIdMap.put(R.id.group, 7);
        viewIdMap.put(R.id.barrier1, 8);
        viewIdMap.put(R.id.textView, 9);
        viewIdMap.put(R.id.progress, 10);
        viewIdMap.put(R.id.time_remaining_label, 11);
        viewIdMap.put(R.id.time_remaining, 12);
        viewIdMap.put(R.id.group1, 13);
    }

    public ProgressBinding(DataBindingComponent g, View view) {
        // 14 is the view count: the root plus the 13 ids in viewIdMap.
        this(g, view, mapBindings(g, view, 14, bindingComponent, viewIdMap));
    }

    private ProgressBinding(DataBindingComponent g, View view, Object[] objs) {
        // Each objs index is the number viewIdMap gives that id, e.g. objs[8] is barrier1 and
        // objs[4] the progressBar, and the order must match BaseBinding's constructor.
        super(g, view, 0, (Barrier) objs[8], (Group) objs[7], (Group) objs[13], (TextView) objs[10],
                (TextView) objs[2], (TextView) objs[3], (TextView) objs[5], (ProgressBar) objs[4], (TextView) objs[6], (TextView) objs[1],
                (TextView) objs[9], (TextView) objs[12], (TextView) objs[11]);
        this.rootLayout = (ConstraintLayout) objs[0];
        // The root's tag is cleared before setRootTag attaches this binding to view.
        this.rootLayout.setTag(null);
        setRootTag(view);
        // Marks the new binding dirty so the first rebind runs executeBindings.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero means executeBindings has not run since the last invalidation.
            if (this.dirtyFlags != 0) return true;
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flags are read and reset under the same lock, and no view is updated from the
            // local copy.
            long dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
