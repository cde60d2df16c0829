/*
 * Shows a splash image matched to the screen's current shape and starts SplashDelayThread. On
 * smaller screens it first locks orientation to the current rotation. A back press or touch down
 * wakes anything waiting on the thread object's monitor; back also sets backPressed first. On
 * destroy it releases the root view, finishes and requests garbage collection.
 */
package com.drasalin.tcmaid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drasalin.tcmaid.misc.AppUtils;

public class SplashScreenActivity extends Activity {

	private Thread loadThread;
	boolean backPressed = false;
	public static int screenWidthFlag;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// set orientation based on rotation
        boolean sevenInchScreen = Math.max(dm.widthPixels, dm.heightPixels) <= 1024;
        int rotation;
        try {
            WindowManager manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            rotation = manager.getDefaultDisplay().getRotation();
        } catch (Throwable t) {
            Log.e("SSA", "Exception when determining orientation", t);
            rotation = 0;
        }

        // Rotations 1, 2 and 3 are Surface.ROTATION_90, 180 and 270: 90 and 270 lock landscape,
        // while 0, 180 and an unreadable rotation lock portrait.
        if (sevenInchScreen && rotation == 1) {
		    Log.i("SSA", "Rotation_90");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (sevenInchScreen && rotation == 2) {
		    Log.i("SSA", "Rotation_180");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (sevenInchScreen && rotation == 3) {
		    Log.i("SSA", "Rotation_270");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (sevenInchScreen) {
            Log.i("SSA", "Rotation_0");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Uses the metrics read before any lock, so the layout and image follow the shape at
        // launch.
        boolean screenWidthHorz = dm.widthPixels > dm.heightPixels;
		setContentView(screenWidthHorz ? R.layout.splash_horz : R.layout.splash_vert);

		ImageView splashImage = findViewById(R.id.SplashImageView);

        Bitmap bitmap = null;
		AppUtils.releaseView(splashImage);

        if (screenWidthHorz) {
			bitmap = AppUtils.decodeBitmap(this.getResources(), R.drawable.tcmclinicaidsplashhz);
		} else {
			bitmap = AppUtils.decodeBitmap(this.getResources(), R.drawable.tcmclinicaidsplashvt);
		}
        splashImage.setBackgroundResource(0);
        splashImage.setImageBitmap(bitmap);

		this.loadThread = new SplashDelayThread(this, this);
		this.loadThread.start();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		try {
            View view = this.findViewById(R.id.RootView);
            AppUtils.releaseView(view);
        } catch (Exception e) {
		    e.printStackTrace();
        }
		this.finish();
		System.gc();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// backPressed is set inside the same lock so a thread waking on that monitor sees it.
		synchronized (this.loadThread) {
			this.backPressed = true;
			this.loadThread.notifyAll();
		}
		super.onBackPressed();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed; only ACTION_DOWN wakes the thread, and it leaves backPressed
		// alone.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (this.loadThread) {
				this.loadThread.notifyAll();
			}
		}
		return true;
	}

}
