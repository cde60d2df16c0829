/*
 * Holds final references to the views of the download and extraction screen, so code can update
 * them without looking them up. A concrete subclass passes every view to the protected constructor
 * once, and the fields never change after that. The two Group fields let whole sections be shown
 * or hidden together.
 */
package com.drasalin.tcmaid.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the download and extraction layout (layout_downloader_and_expansion) that
 * DownloadExpanderActivity updates: the download dashboard (downloaderLayout) with its status,
 * progress bar, amounts, speed and time left, and the extraction section (expansionLayout) with its
 * title, progress and time left.
 */
public abstract class BaseBinding extends ViewDataBinding {
    public final Barrier barrier1;
    /**
     * A ConstraintLayout Group: setting its visibility applies to every view it references, so the
     * dashboard toggles as one unit.
     */
    public final Group downloaderLayout;
    public final Group expansionLayout;
    public final TextView extractionProgressText;
    public final TextView progressAmountText;
    public final TextView progressPercentText;
    public final TextView speedText;
    public final ProgressBar progressBar;
    public final TextView timeRemainingText;
    public final TextView statusText;
    public final TextView timeRemainingLabel;
    public final TextView extractionTimeRemainingText;
    public final TextView extractionTitleText;

    /**
     * The argument order differs from the field order: after statusText come extractionTitleText,
     * extractionTimeRemainingText, then timeRemainingLabel. All three are TextViews, so passing
     * them in field order compiles but swaps the views.
     */
    protected BaseBinding(DataBindingComponent component, View root, int localFieldCount, Barrier barrier1,
                          Group downloaderLayout, Group expansionLayout, TextView extractionProgressText,
                          TextView progressAmountText, TextView progressPercentText, TextView speedText,
                          ProgressBar progressBar, TextView timeRemainingText, TextView statusText,
                          TextView extractionTitleText, TextView extractionTimeRemainingText, TextView timeRemainingLabel) {
        // localFieldCount goes to ViewDataBinding unchanged.
        super(component, root, localFieldCount);
        this.barrier1 = barrier1;
        this.downloaderLayout = downloaderLayout;
        this.expansionLayout = expansionLayout;
        this.extractionProgressText = extractionProgressText;
        this.progressAmountText = progressAmountText;
        this.progressPercentText = progressPercentText;
        this.speedText = speedText;
        this.progressBar = progressBar;
        this.timeRemainingText = timeRemainingText;
        this.statusText = statusText;
        this.timeRemainingLabel = timeRemainingLabel;
        this.extractionTimeRemainingText = extractionTimeRemainingText;
        this.extractionTitleText = extractionTitleText;
    }
}
