/*
 * Background task that shows a loading overlay, does no work off the main thread, and then
 * rebuilds the six category spinner adapters. The overlay it creates is also published as
 * FavoritesFragment.progress, which the grab callbacks later hide. If the fragment is no longer
 * attached when the task ends, only the overlay is hidden.
 */
package com.drasalin.tcmaid.favorites;

import android.os.AsyncTask;

import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.LoadingOverlay;

class LoadFavoritesTask extends AsyncTask<Void, Void, Void>
{
	final FavoritesFragment fragment;
	LoadingOverlay overlay; // this task's own: onResume starts two tasks, and the second replaces the static

	LoadFavoritesTask(final FavoritesFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onPreExecute()
	{
		FavoritesFragment.progress = overlay = new LoadingOverlay(fragment.context);
		overlay.show();
	}

	/**
	 * Returns null at once; rebuilding the adapters in applyResults is the whole effect of the
	 * task.
	 */
	protected Void fetchInBackground(final Void... params)
	{
		return null;
	}

	protected void applyResults(final Void results)
	{
		super.onPostExecute(results);
		// Hides this task's own overlay rather than the static one, which a later task may already
		// have replaced.
		overlay.hide();
		if (fragment.getActivity() == null)
			return; // the screen was left (Back from the lists pops it again) before the task ended

		// Slots 0 to 5 match the touch listeners, which rebuild the same adapters with
		// AppUtils.dataDir instead of NOT_USED.
		FavoritesFragment.auricularAdapter = fragment.buildSpinnerAdapter(fragment.auricularSpinner, 0, AppUtils.NOT_USED, fragment.auricularValue);
		FavoritesFragment.diagnosisAdapter = fragment.buildSpinnerAdapter(fragment.diagnosisSpinner, 1, AppUtils.NOT_USED, fragment.diagnosisValue);
		FavoritesFragment.formulasAdapter = fragment.buildSpinnerAdapter(fragment.formulasSpinner, 2, AppUtils.NOT_USED, fragment.formulasValue);
		FavoritesFragment.herbsAdapter = fragment.buildSpinnerAdapter(fragment.herbsSpinner, 3, AppUtils.NOT_USED, fragment.herbsValue);
		FavoritesFragment.pointsAdapter = fragment.buildSpinnerAdapter(fragment.pointsSpinner, 4, AppUtils.NOT_USED, fragment.pointsValue);
		FavoritesFragment.tungAdapter = fragment.buildSpinnerAdapter(fragment.tungSpinner, 5, AppUtils.NOT_USED, fragment.tungValue);
	}

	@Override
	protected Void doInBackground(final Void... params)
	{
		return fetchInBackground(params);
	}

	@Override
	protected void onPostExecute(final Void results)
	{
		applyResults(results);
	}
}
