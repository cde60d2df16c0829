/*
 * Puts a large spinning progress indicator, centred in a full-size RelativeLayout, on top of an
 * Activity's window, and lets callers turn it on and off. The constructor attaches the overlay
 * once and leaves it hidden; show and hide then only change the spinner's visibility, and the
 * layout itself stays in the window.
 */
package com.drasalin.tcmaid.misc;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoadingOverlay {

    private ProgressBar progressBar;
    private Context context;

    public LoadingOverlay(Context context){
        this.context = context;
        // The context must be an Activity or this cast throws ClassCastException; getRootView
        // climbs from the content frame to the window's top view, so the overlay covers the whole
        // window.
        ViewGroup rootView = (ViewGroup) ((Activity)context).findViewById(android.R.id.content).getRootView();
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(progressBar);
        rootView.addView(layout,params);
        hide();
    }

    public void show(){
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hide(){
        progressBar.setVisibility(View.INVISIBLE);
    }
}
