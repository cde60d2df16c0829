package com.drasalin.tcmaid;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * this class handles the callbacks of the license check.
 */
class LicenseCallback implements LicenseCheckerCallback {
	/**
	 * entry point into the fragment this call back was created in
	 */
	final MainFragment2 fragment;
	/**
	 * Opened only while the first load timestamp is stored in dontAllow, and closed again right
	 * after.
	 */
	SQLiteDatabase database;
	com.drasalin.tcmaid.network.PhoneHome listener;

	/**
	 * preset the fragment class variable, so subsequent operations are able
	 * to correctly refer back and forth.
	 *
	 * @param mainFragment2 the fragment where this license callback is active
	 * @param listener      receiver of the license result
	 */
	public LicenseCallback(MainFragment2 mainFragment2,
						   com.drasalin.tcmaid.network.PhoneHome listener) {
		fragment = mainFragment2;
		this.listener = listener;
	}

	/**
	 * called when the license check allows use of the app. Logs the reason,
	 * resets the selectedPosition indicator and, if enabled, reports the result.
	 *
	 * @see com.google.android.vending.licensing.LicenseCheckerCallback#allow(int)
	 */
	@Override
	public void allow(int reasonCode) {
		/*
		 * Nothing to do once the activity is finishing.
		 */
		if (fragment.getActivity().isFinishing()) {
			return;
		}
		String result = "ReasonCode - ";
		if (reasonCode == Policy.LICENSED) {
			result += "LICENSED";
		}

		Log.i("LVL Allow", result);
		// Position 0 marks an allowed check; dontAllow uses 16 and applicationError 32.
		MainFragment2.selectedPosition = 0;

		// Should allow user access.
		Log.i("TA:MLCC.allow()", fragment.getString(R.string.allow));

		// When license checking is on, an allowed check reports fragment.disabled and a denied one
		// reports fragment.enabled.
		if (MainFragment2.licenseCheckEnabled) {
			listener.phoneHome2(fragment.disabled);
		}
	}

	/**
	 * called when the license check denies use of the app. Records the load
	 * timestamp on the first call, otherwise checks whether the 7 day time
	 * period has passed.
	 *
	 * @see com.google.android.vending.licensing.LicenseCheckerCallback#dontAllow(int)
	 */
	@Override
	public void dontAllow(int reasonCode) {
		/*
		 * Nothing to do once the activity is finishing.
		 */
		if (fragment.getActivity().isFinishing()) {
			return;
		}
		String result = "ReasonCode - ";
		if (reasonCode == Policy.NOT_LICENSED) {
			result += "NOT_LICENSED";
		} else if (reasonCode == Policy.RETRY) {
			result += "RETRY";
		}
		Log.e("LVL Don't Allow", result);
		// 16 marks a denied check, whether NOT_LICENSED, RETRY or any other reason.
		MainFragment2.selectedPosition = 16;

		Log.i("TA:MLCC.dontAllow()", fragment.getString(R.string.dont_allow));
		if (MainFragment2.licenseCheckEnabled) {
			listener.phoneHome2(fragment.enabled);
		}

		// Stored load timestamp in milliseconds; zero when none was recorded yet.
		long appLoadTimestampNow = fragment.appSettings.getLoadTimestamp();

		// Zero means no timestamp yet. The first denial stores the current time and shows no
		// dialog, and later denials are measured against it.
		if (appLoadTimestampNow == 0) {
			Timestamp stamp = new Timestamp(System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			String formattedDate = sdf.format(stamp);
			Log.d("timestamp", formattedDate);
			// Settings are reloaded from a freshly opened database before the timestamp is
			// written, so the other stored values are kept.
			database = DatabaseManager.getInstance(fragment.getActivity()).openDatabase(fragment.getActivity());
			fragment.appSettings = new AppSettings();
			fragment.appSettings.loadSettings(database);
			fragment.appSettings.setLoadTimestamp(System.currentTimeMillis(), database);
			DatabaseManager.getInstance(fragment.getActivity()).closeDatabase();
		} else {
			Calendar calendarExpiry = Calendar.getInstance();
			calendarExpiry.setTimeInMillis(appLoadTimestampNow);

			Calendar calendarCurrent = Calendar.getInstance();

			// Each division truncates, so this counts whole days. For example, 6 days 23 hours
			// gives 6, and the dialog first appears once 7 full days have passed.
			long milliSecondsDiff = calendarCurrent.getTimeInMillis() - calendarExpiry.getTimeInMillis();
			long secondsDiff = milliSecondsDiff / 1000;
			long minutesDiff = secondsDiff / 60;
			long hoursDiff = minutesDiff / 60;
			int daysDiff = (int) (hoursDiff / 24);
			// From day 7 on, dialog 1 is shown on every denial, not just once.
			if (daysDiff >= 7 && !fragment.getActivity().isFinishing()) {
				fragment.showDialogFragment(1);
			}
		}
	}

	/**
	 * called when the license check could not be performed. Logs the reason
	 * of the error.
	 *
	 * @see com.google.android.vending.licensing.LicenseCheckerCallback#applicationError(int)
	 */
	@Override
	public void applicationError(int errorCode) {
		/*
		 * Nothing to do once the activity is finishing.
		 */
		if (fragment.getActivity().isFinishing()) {
			return;
		}
		String result = "ErrorCode - ";
		// Codes not listed leave only the "ErrorCode - " prefix in the log.
		switch (errorCode) {
			case LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME:
				result += "ERROR_INVALID_PACKAGE_NAME";
				break;
			case LicenseCheckerCallback.ERROR_NON_MATCHING_UID:
				result += "ERROR_NON_MATCHING_UID";
				break;
			case LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED:
				result += "ERROR_NOT_MARKET_MANAGED";
				break;
			case LicenseCheckerCallback.ERROR_CHECK_IN_PROGRESS:
				result += "ERROR_CHECK_IN_PROGRESS";
				break;
			case LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY:
				result += "ERROR_INVALID_PUBLIC_KEY";
				break;
			case LicenseCheckerCallback.ERROR_MISSING_PERMISSION:
				result += "ERROR_MISSING_PERMISSION";
				break;
		}

		Log.e("LVL Error", result);
		// 32 marks a check that could not be performed.
		MainFragment2.selectedPosition = 32;
		Log.i("TA:MLCC.applError()",
				String.format(fragment.getString(R.string.application_error), "errorCode"));
	}
}
