/*
 * Lists in-app products from the shared MainFragment2.herbList and buys them through IabHelper.
 * onCreateView starts billing setup, which finishes asynchronously in SetupListener; that listener
 * clears herbList and queries the store, and QueryListener then fills herbList and this fragment's
 * adapter. Tapping a row launches the purchase flow with request code 10001. The result comes back
 * through onActivityResult to the helper, which calls PurchaseListener. The listeners work through
 * this fragment's package-private fields (billingHelper, adapter, selectedPosition,
 * purchaseInProgress, skus) and call setLoading, showError and savePurchaseData, which copies
 * MainFragment2's static purchase flags into SharedPreferences.
 */
package com.drasalin.tcmaid.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabHelper.OnConsumeFinishedListener;
import com.android.vending.billing.util.IabHelper.OnIabPurchaseFinishedListener;
import com.android.vending.billing.util.IabHelper.QueryInventoryFinishedListener;
import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.network.ConnectivityChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InventoryListFragment extends Fragment
		implements AdapterView.OnItemClickListener {

	// The helper object
	IabHelper billingHelper;

	// SKUs for the in-app products
	String[] skus;

	/**
	 * QueryListener sets this status label to the loaded-products text once the query succeeds.
	 */
	TextView loadingText;
	View rootView;
	ListView listView;
	/**
	 * Rows follow herbList order, so a list position is also a herbList index in onItemClick and
	 * PurchaseListener.
	 */
	ProductAdapter adapter;
	/**
	 * The listeners use these as plain true and false; disabled is computed from enabled at
	 * construction, so it is false.
	 */
	boolean enabled = true;
	boolean disabled = !enabled;
	
	/**
	 * onItemClick sets this just before a purchase launches, and PurchaseListener reads it to find
	 * the bought product; it stays -1 until a row is tapped.
	 */
	int selectedPosition = -1;
	/**
	 * Starts false; onItemClick sets it before launching a purchase and PurchaseListener clears
	 * it. While it is true, further taps only show a toast.
	 */
	boolean purchaseInProgress = disabled;
	/**
	 * Keeps the home button from calling onBackPressed more than once for this fragment instance.
	 */
	private boolean backPressHandled = false;
	Fragment childFragment = null;
	/**
	 * Each listener keeps this fragment so it can reach its fields; SetupListener hands
	 * queryListener to queryInventoryAsync.
	 */
	QueryInventoryFinishedListener queryListener = new QueryListener(this);
	OnIabPurchaseFinishedListener purchaseListener = new PurchaseListener(this);
	OnConsumeFinishedListener consumeListener = new ConsumeListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_iap, container, false);

		rootView = view;

		// Setup only starts here. Its callbacks later use loadingText and adapter, which are
		// assigned below before this method returns.
		startBillingSetup();

		loadingText = (TextView) view.findViewById(R.id.inventory_loading_text);
		listView = (ListView) view.findViewById(android.R.id.list);
		adapter = new ProductAdapter(getActivity(), R.layout.inventory_list_item);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);

		// Adds the products herbList holds right now, which may be none on a first visit;
		// QueryListener adds rows again when the query completes.
		for (Product product : getInventoryItems())
			adapter.add(product);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//user's device is in landscape mode
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			//user's device is in portrait mode
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cart is closed: the next Shopping Cart tap loads it again (FragmentBaseClass.checkPurchaseAndNetwork).
		MainFragment2.inventoryLoading = false;
		// dispose releases the helper's connection to the billing service; nulling it makes
		// onActivityResult stop forwarding results.
		if (this.billingHelper != null) {
			this.billingHelper.dispose();
			this.billingHelper = null;
		}
		// Any exception while finding or releasing the views is printed and ignored, so
		// destruction still completes.
		try {
			View mRootView = rootView.findViewById(R.id.mRootView);
			AppUtils.releaseViews(mRootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * handleActivityResult returns true for the helper's own purchase request, which then reaches
	 * PurchaseListener; other results go to the superclass. With a null helper the condition is
	 * false, and the else branch only logs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling

		if (this.billingHelper != null
				&& !this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {

			// billingHelper did not handle the result, so pass it on...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.i("onActivityResult", "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap while offline shows a toast and does nothing else, so no purchase starts without a
		// connection.
		if (ConnectivityChecker.getInstance(getActivity()).isConnected(getActivity())) {
			// Positions at or beyond herbList's size are ignored, since adapter rows and herbList
			// share indices.
			if (position < MainFragment2.herbList.size()) {
				Product product = MainFragment2.herbList.get(position);
				if(product != null) {
					// A tap on a purchased product only gets an already-purchased toast.
					if(! product.isPurchased()) {
						selectedPosition = position;
						if(purchaseInProgress) {
							Toast toast = Toast.makeText(getActivity(),
									String.format(Locale.getDefault(),
											"Currently checking %s purchase status!",
											product.getSku()), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
							toast.show();
						} else {
							// Set before the launch, so a second tap during the flow is turned
							// away with the currently-checking toast.
							purchaseInProgress = enabled;
							try {
								// If the helper is already running an async operation, nothing
								// launches.
								if (!billingHelper.isAsyncInProgress()) {
									// The getDescription() value is passed as the SKU, and
									// PurchaseListener compares the same getter against the SKU
									// strings. 10001 is the request code the helper later matches
									// in handleActivityResult.
									billingHelper.launchPurchaseFlow(getActivity(),
											product.getDescription(), 10001,
											purchaseListener);
								}
							} catch (Exception e) {
								// A failed launch is only reported to Crashlytics, with two
								// context keys; the user sees nothing.
								Crashlytics.getInstance().core
										.setString("getSku()", (product.getDescription() != null) ?
												product.getDescription() : "getSku() == null");
								Crashlytics.getInstance().core
										.setString("mPurchaseFinishedListener",
												(purchaseListener != null) ?
														"mPurchaseFinishedListener is OK" :
														"mPurchaseFinishedListener is null");
								Crashlytics.getInstance().core.logException(e);
							}
						}
					}
					else {
						Toast toast = Toast.makeText(getActivity(),
								String.format(Locale.getDefault(),
										"'%s' has already been purchased!",
										product.getSku()), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
						toast.show();
					}
				}
			}
		}
		else {
			Toast toast = Toast.makeText(getActivity(),
					"There is no internet connection!!!!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		}
	}

	/**
	 * Returns a new list holding the same Product objects in herbList order, ready for callers to
	 * add to the adapter.
	 */
	final List<Product> getInventoryItems() {
		List<Product> _result = new ArrayList<Product>();
		for (int i = 0; i < MainFragment2.herbList.size(); i++) {
			_result.add(MainFragment2.herbList.get(i));
		}
		return _result;
	}

	private void startBillingSetup() {

		// With in-app purchases turned off, no helper is created and billingHelper keeps its
		// current value. Otherwise the eleven license_key parts are joined in order, with no
		// separator, into the key given to IabHelper.
		if(AppUtils.inAppPurchasesEnabled)
		{
			// Retrieve the license key from the string resources
			String licensekey = String.format(Locale.getDefault(),
					"%s%s%s%s%s%s%s%s%s%s%s",getString(R.string.license_key_1),
					getString(R.string.license_key_2),
					getString(R.string.license_key_3),
					getString(R.string.license_key_4),
					getString(R.string.license_key_5),
					getString(R.string.license_key_6),
					getString(R.string.license_key_7),
					getString(R.string.license_key_8),
					getString(R.string.license_key_9),
					getString(R.string.license_key_10),
					getString(R.string.license_key_11));

			// Create the billingHelper unless one is already busy with an async operation
			if ((this.billingHelper == null)
					|| ((this.billingHelper != null) && (!(this.billingHelper.isAsyncInProgress())))) {
				// Reached when there is no helper or the current one is idle; a busy helper is
				// left running and only the else branch logs.
				Log.d(MainFragment2.iapSku, "Creating IAB helper.");

				// enable debug logging
				this.billingHelper = new IabHelper(getActivity(), licensekey);
				this.billingHelper.enableDebugLogging(true);

				// Start setup. This is asynchronous and the specified listener
				// will be called once setup completes.
				Log.d(MainFragment2.iapSku, "Starting setup.");
				// On success SetupListener loads the SKU array, clears herbList and starts the
				// inventory query with queryListener; on failure it shows an alert.
				this.billingHelper.startSetup(new SetupListener(this));
			}
			else {
				Log.d(MainFragment2.iapSku, "Unable to Create IAB helper. Already invoked!");
			}
		}
	}

	/**
	 * true shows the wait screen and hides the main one, false does the reverse. Exceptions, such
	 * as from a missing view, are ignored.
	 */
	void setLoading(boolean state) {
		try {
			rootView.findViewById(R.id.screen_main).
					setVisibility(state ? View.GONE : View.VISIBLE);
			rootView.findViewById(R.id.screen_wait).
					setVisibility(state ? View.VISIBLE : View.GONE);
		} catch (Exception e) { }
	}

	/** Busy while a purchase or consume runs: new purchases wait and the wait screen shows. */
	void setBusy(boolean busy) {
		purchaseInProgress = busy;
		setLoading(busy);
	}

	/**
	 * PurchaseListener also sends success messages here, so they are logged at error level too.
	 */
	void showError(String errorStr) {
		Log.e(MainFragment2.iapSku, "**** TCM Clinic Aid Error: " + errorStr);
		showAlert(errorStr);
	}

	void showAlert(String message) {
		// Needs the fragment to be attached, since the dialog is built on getActivity().
		AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(MainFragment2.iapSku, "Showing alert dialog: " + message);
		bld.create().show();
	}

	void savePurchaseData() {

		SharedPreferences.Editor editor;
		SharedPreferences.Editor informationAppearanceEditor;

        // Each product flag is written under its own key in the preferences file named by
        // purchase_package; the first key is saved with apply, the later ones with commit.
        editor = getActivity().getSharedPreferences(
                getString(R.string.purchase_package), Context.MODE_PRIVATE).edit();
        editor.putBoolean("tpwStudyHall_1", MainFragment2.hasUserData);
        editor.apply();
        Log.d(MainFragment2.iapSku, "Saved data: tpwStudyHall_1 = " + MainFragment2.hasUserData);

        editor = getActivity().getSharedPreferences(
                getString(R.string.purchase_package), Context.MODE_PRIVATE).edit();
        editor.putBoolean("tpwStudyHall_2", MainFragment2.hasPointsData);
        editor.commit();
        Log.d(MainFragment2.iapSku, "Saved data: tpwStudyHall_2 = " + MainFragment2.hasPointsData);

		// From here on the same editor is reused, and each commit writes all pending changes
		// synchronously.
		informationAppearanceEditor = editor;
		informationAppearanceEditor.putBoolean("sharedFavoriteData", MainFragment2.favoriteDataShared);
		informationAppearanceEditor.commit();
		Log.d(MainFragment2.iapSku, "Saved data: sharedFavoriteData = " + MainFragment2.favoriteDataShared);

		informationAppearanceEditor = editor;
		informationAppearanceEditor.putBoolean("tcmnutrition", MainFragment2.hasCompareData);
		informationAppearanceEditor.commit();
		Log.d(MainFragment2.iapSku, "Saved data: tcmnutrition = " + MainFragment2.hasCompareData);

		informationAppearanceEditor = editor;
		informationAppearanceEditor.putBoolean("formulapron", MainFragment2.formulaPronPurchased);
		informationAppearanceEditor.commit();
		Log.d(MainFragment2.iapSku, "Saved data: formulapron = " + MainFragment2.formulaPronPurchased);

		informationAppearanceEditor = editor;
		informationAppearanceEditor.putBoolean("herbpron", MainFragment2.hasFieldDisplayFlag);
		informationAppearanceEditor.commit();
		Log.d(MainFragment2.iapSku, "Saved data: herbpron = " + MainFragment2.hasFieldDisplayFlag);

		informationAppearanceEditor = editor;
		informationAppearanceEditor.putBoolean("pointspron", MainFragment2.hasPointsPronData);
		informationAppearanceEditor.commit();
		Log.d(MainFragment2.iapSku, "Saved data: pointspron = " + MainFragment2.hasPointsPronData);

		informationAppearanceEditor = editor;
		informationAppearanceEditor.putBoolean("tungpron", MainFragment2.hasMateriaData);
		informationAppearanceEditor.commit();
		Log.d(MainFragment2.iapSku, "Saved data: tungpron = " + MainFragment2.hasMateriaData);

	}

	// Handle the home (up) button
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The flag is set before onBackPressed, so a repeated home tap while the fragment is
		// closing does not go back twice; returning true marks every menu item as handled.
		if ((item.getItemId() == android.R.id.home) && (!backPressHandled)) {
			backPressHandled = true;
			getActivity().onBackPressed();
		}
		return true;
	}

}
