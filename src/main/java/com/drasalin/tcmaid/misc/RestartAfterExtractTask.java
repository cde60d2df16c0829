/*
 * Extracts a file in the background while a LoadingOverlay is shown, then relaunches the app.
 * onPreExecute shows the overlay on the UI thread, doInBackground passes the first file to
 * SettingsFragment.extractFile, and onPostExecute hides the overlay, starts the package's launch
 * intent and finishes the fragment's activity if it is still attached.
 */
package com.drasalin.tcmaid.misc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;

public class RestartAfterExtractTask extends AsyncTask<File, Void, Integer> {
	final SettingsFragment fragment;
	Context context;
	Context appContext;
	private LoadingOverlay busyIndicator;

	  public RestartAfterExtractTask(SettingsFragment fragment, Context context) {
		    this.fragment = fragment;
		    this.context = context;
		    this.appContext = context;
		  }
	
    public void onPreExecute (){
		busyIndicator = new LoadingOverlay(appContext);
		busyIndicator.show();
    }

    public Integer doInBackground(File... fileNames) {
      return processFile(fileNames);
    }

	/**
	 * Only fileNames[0] is used; calling with no files throws ArrayIndexOutOfBoundsException. The
	 * result is always 0.
	 */
	public Integer processFile(File... fileNames) {
		SettingsFragment.extractFile(fileNames[0]);
		return 0;
	}

    protected void onPostExecute(Integer result) {
        restartApp(result);
    }

	protected void restartApp(Integer result) {
		super.onPostExecute(result);
		
		busyIndicator.hide();
				// The overlay is hidden before the relaunch, and the current activity, if still
				// attached, is finished after it.
				Context app = context.getApplicationContext();
				Intent mStartActivity = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an activity.
				mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				app.startActivity(mStartActivity);
				if (fragment.getActivity() != null) fragment.getActivity().finish();
	}
}
