/*
 * Drives a list screen of point groups: in meridian mode it shows 24 channel and region rows, in
 * grouped or alphabetical order depending on a setting, and otherwise the built-in categories
 * under group rows, followed by any user-defined categories read from the database. An accepted
 * tap pushes the row's text onto MainFragment2.navigationStack and maps it to a category key.
 * showPointsFor turns that key into MainFragment2.categoryPointsQuery, closes the database and
 * replaces this fragment with a linear or plain points list chosen by a setting. From the options
 * menu the user can add a category through PointCategoryDialog, whose onSave callback validates
 * and stores it and then detaches and reattaches this fragment so onResume rebuilds the list;
 * startSearch validates search text and runs SearchTask. The database handle and settings are
 * opened in onCreateView and onResume and closed in onPause, showPointsFor and onDestroy, so code
 * that reads them relies on a reopen since the last close.
 */
package com.drasalin.tcmaid.search;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PointCategoryDao;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PropertyValue;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.dialogs2.PointCategoryCallback;
import com.drasalin.tcmaid.dialogs2.PointCategoryDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.ItemAdapter;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.LinearPointsFragment;
import com.drasalin.tcmaid.search3.PointsListFragment;
import com.drasalin.tcmaid.subclass.DialogCallback;

import java.util.ArrayList;
import java.util.Locale;

/**
 * List screen for acupuncture point groups. In root mode it lists channels and the extra point
 * regions; otherwise it lists the fixed point categories followed by any user-defined categories
 * from the database. Tapping a row builds a points query into MainFragment2.categoryPointsQuery and
 * replaces this fragment with a points list.
 */
public class BaseFragment extends Fragment implements AdapterView.OnItemClickListener, PointCategoryCallback {
    // Read by its search task (SearchTask): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean fragmentId = true;
    boolean searchActive;
    androidx.fragment.app.Fragment resultsFragment;

	/**
	 * View inflated in onCreateView and returned to the framework; onDestroy looks up
	 * R.id.RootView inside it to recycle views, and any exception from that lookup is caught and
	 * printed there.
	 */
	View rootView;
	// The category name the last save checked; the save notices hand it on.
	String selection;
	/**
	 * success is true and failure is its negation, and the class uses them in place of boolean
	 * literals for return values and flags; isRoot starts false and is set from
	 * MainFragment2.meridianMode in onCreateView and again on each reload in onResume.
	 */
	boolean  success = true, failure = !success, isRoot = failure;
	/**
	 * Time in milliseconds of the latest tap, accepted or not; it starts at 0, so the first tap is
	 * never filtered.
	 */
	private long lastClickTime;
	private ListView listView;
	/**
	 * Handle obtained from the DatabaseManager singleton; openDatabase replaces it, and
	 * closeDatabase closes the shared connection without clearing this field unless an unexpected
	 * exception occurs.
	 */
	private SQLiteDatabase database;
	/**
	 * Fresh AppSettings bound to the handle from the latest successful openDatabase; it stays null
	 * until the first open gets past opening the database, which loadSettings checks for.
	 */
	AppSettings settings;
	/**
	 * Set by the first home-up press so later presses neither finish the activity again nor set
	 * pendingRefresh again.
	 */
	private boolean backPressed = false;
	/**
	 * Static reference set to this fragment just before the add-category and search dialogs are
	 * shown; the add-category dialog also receives it as its callback.
	 */
	static BaseFragment activeInstance;
	/**
	 * Copied from settings by loadSettings; showPointsFor uses it to choose between
	 * LinearPointsFragment and PointsListFragment and their back-stack tags.
	 */
	private boolean linearMode;
	Fragment pendingFragment = null;
	/**
	 * Listener object wrapping this fragment; showAddCategoryDialog attaches it to each
	 * PointCategoryDialog it creates.
	 */
	DialogCallback refreshListener = new DialogDismissLogListener(this);

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the list view in a fixed order: restore saved state, open the database, optionally
	 * lock orientation, load settings, read the mode, inflate, title, then populate. Any exception
	 * inside the try is sent to Crashlytics and answered with an uncancelable alert whose OK
	 * button uses ConfirmExitListener; rootView is returned as far as it got, possibly null.
	 */
	@SuppressWarnings("incomplete-switch")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		super.onCreateView (inflater, container, savedInstanceState);

		// The same key value 128 is used by onSaveInstanceState and onActivityCreated, so the
		// three calls must stay in step.
		if (savedInstanceState != null)
			AppUtils.restoreState (savedInstanceState, 128);
		
		// Opened before the try so settings and database exist for loadSettings and populateList
		// below; an SQLException here is handled inside openDatabase with a message dialog rather
		// than reaching the catch.
		openDatabase ();
		
		try {
			// Orientation is only forced once MainFragment2.isDataReady is true; of the values
			// getOrientationLock can return, only portrait and reverse portrait change the
			// activity, and any other value leaves its requested orientation as it was.
			if (MainFragment2.isDataReady) {
				final int orientationLock = AppUtils.getOrientationLock (getActivity (), Configuration.ORIENTATION_PORTRAIT);
				switch (orientationLock) {
				case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
					getActivity ().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
					getActivity ().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				}
			}
			
			// Must run before populateList, which reads settings.showFullRootList, and before any
			// tap, since showPointsFor reads linearMode.
			loadSettings ();
			// This one flag decides the title, the rows built by populateList and which menu
			// onCreateOptionsMenu inflates.
			isRoot = MainFragment2.meridianMode;
	
			rootView = inflater.inflate(R.layout.list_content_with_count_local, container, false);
	
			listView = (ListView) rootView.findViewById(R.id.listview_local);
			listView.setOnItemClickListener (this);
			final String screenLabel;
			if (isRoot) {
				screenLabel = getString(R.string.pointmeridians);
			} else {
				screenLabel = getString(R.string.pointcategories);
			}
			getActivity ().setTitle(screenLabel);
			// Rows are drawn without dividers; single choice mode keeps one row checked, and fast
			// scroll helps with the long category list.
			listView.setDivider(null);
	
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setFastScrollEnabled(true);
			populateList ();
		} catch (Exception e) {
			// The localized message is attached under the key myVariable before the exception
			// itself is logged, so the report carries both.
			Crashlytics.getInstance().core.setString ("myVariable", e.getLocalizedMessage ());
			Crashlytics.getInstance().core.logException (e);
			final AlertDialog dialog = new AlertDialog.Builder (getActivity ()).create ();
			dialog.setTitle ("Attention:");
			dialog.setCanceledOnTouchOutside (false);
			dialog.setCancelable (false);
			dialog.setMessage (getString (R.string.area_list_exception));
			// Rendering fails here without leaving a usable list, so the only way out offered is
			// the OK button's listener.
			dialog.setButton (AlertDialog.BUTTON_POSITIVE, "OK", new ConfirmExitListener (this));
			dialog.show ();
		}
		return rootView;
	}

	/**
	 * Saves AppUtils state under the same value 128 that onCreateView and onActivityCreated pass
	 * when restoring it.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		AppUtils.saveState (outState, 128);
	}

	/**
	 * Restores the same AppUtils state a second time once the activity exists, again only when
	 * there is a saved bundle.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated (savedInstanceState);
		if (savedInstanceState != null)
			AppUtils.restoreState (savedInstanceState, 128);
	}

	/**
	 * Reads the linear-mode setting; if settings is still null it closes and reopens the database,
	 * because openDatabase is the only place that creates AppSettings.
	 */
	private void loadSettings() {
		if (settings == null) {
			closeDatabase ();
			openDatabase ();
		}
		linearMode = settings.isLinearMode ();
	}

	/**
	 * Filters rapid repeats, records the tapped label on the navigation stack and dispatches by
	 * label text to the matching open method, falling back to a user category lookup.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Ignore taps that follow the previous one within 750 ms
		long previousClickTime = lastClickTime;
		// lastClickTime is updated even for ignored taps, so a steady stream of quick taps keeps
		// being ignored. Example: taps at 10000 and 10500 ms differ by 500, so the second is
		// dropped; a third at 11100 differs from 10500 by 600 and is dropped as well.
		lastClickTime = System.currentTimeMillis ();
		if (lastClickTime - previousClickTime < 750) {
			return;
		}
		
		// A negative position carries no row, so nothing is pushed or opened.
		if (position < 0)
			return;
		// Dispatch uses the text shown in the row's txtMajor view, not the adapter item, so
		// renaming a display label changes which branch runs. The label is pushed onto
		// navigationStack before dispatch, even for group rows and for user categories that are
		// not found; onResume removes one entry when pendingRefresh is set.
		String selectedGroupName = ((TextView) view.findViewById(R.id.txtMajor)).getText ().toString ();
		MainFragment2.navigationStack.addFirst (selectedGroupName);

		// Comparisons here ignore case, but showPointsFor matches exactly, so each branch passes
		// the exact key that showPointsFor expects. A user category whose name equals one of these
		// labels, ignoring case, takes the built-in branch.
		if (selectedGroupName.equalsIgnoreCase("Lung")) {
			openMeridianCategory("Lung");
		} else if (selectedGroupName.equalsIgnoreCase("Large Intestine")) {
			openMeridianCategory("Large Intestine");
		} else if (selectedGroupName.equalsIgnoreCase("Stomach")) {
			openMeridianCategory("Stomach");
		} else if (selectedGroupName.equalsIgnoreCase("Spleen")) {
			openMeridianCategory("Spleen");
		} else if (selectedGroupName.equalsIgnoreCase("Heart")) {
			openMeridianCategory("Heart");
		} else if (selectedGroupName.equalsIgnoreCase("Small Intestine")) {
			openMeridianCategory("Small Intestine");
		} else if (selectedGroupName.equalsIgnoreCase("Bladder")) {
			openMeridianCategory("Bladder");
		} else if (selectedGroupName.equalsIgnoreCase("Kidney")) {
			openMeridianCategory("Kidney");
		} else if (selectedGroupName.equalsIgnoreCase("Pericardium")) {
			openMeridianCategory("Pericardium");
		} else if (selectedGroupName.equalsIgnoreCase("San Jiao")) {
			openMeridianCategory("San Jiao");
		} else if (selectedGroupName.equalsIgnoreCase("Gallbladder")) {
			openMeridianCategory("Gallbladder");
		} else if (selectedGroupName.equalsIgnoreCase("Liver")) {
			openMeridianCategory("Liver");
		} else if (selectedGroupName.equalsIgnoreCase("Du")) {
			openMeridianCategory("Du");
		} else if (selectedGroupName.equalsIgnoreCase("Ren")) {
			openMeridianCategory("Ren");
		} else if (selectedGroupName.equalsIgnoreCase("M-HN")) {
			// Region labels drop their hyphen on the way through, for example M-HN becomes MHN,
			// because showPointsFor's keys have no hyphen.
			openMeridianCategory("MHN");
		} else if (selectedGroupName.equalsIgnoreCase("N-HN")) {
			openMeridianCategory("NHN");
		} else if (selectedGroupName.equalsIgnoreCase("M-BW")) {
			openMeridianCategory("MBW");
		} else if (selectedGroupName.equalsIgnoreCase("N-BW")) {
			openMeridianCategory("NBW");
		} else if (selectedGroupName.equalsIgnoreCase("M-CA")) {
			openMeridianCategory("MCA");
		} else if (selectedGroupName.equalsIgnoreCase("N-CA")) {
			openMeridianCategory("NCA");
		} else if (selectedGroupName.equalsIgnoreCase("M-LE")) {
			openMeridianCategory("MLE");
		} else if (selectedGroupName.equalsIgnoreCase("N-LE")) {
			openMeridianCategory("NLE");
		} else if (selectedGroupName.equalsIgnoreCase("M-UE")) {
			openMeridianCategory("MUE");
		} else if (selectedGroupName.equalsIgnoreCase("N-UE")) {
			openMeridianCategory("NUE");
		} else if (selectedGroupName.equalsIgnoreCase("Bladder")) {
			openMeridianCategory("Lung");
		} else
			if (selectedGroupName.equalsIgnoreCase("Chong Mai")) {
			// From here on the labels are the category list's rows, each with its own open method
			// that passes a fixed label on to showPointsFor.
			openChongMai ();
		} else if (selectedGroupName.equalsIgnoreCase("Dai Mai")) {
			openDaiMai ();
		} else if (selectedGroupName.equalsIgnoreCase("Du Mai")) {
			openDuMai ();
		} else if (selectedGroupName.equalsIgnoreCase("Ren Mai")) {
			openRenMai ();
		} else if (selectedGroupName.equalsIgnoreCase("Yang Qiao Mai")) {
			openYangQiaoMai ();
		} else if (selectedGroupName.equalsIgnoreCase("Yang Wei Mai")) {
			openYangWeiMai ();
		} else if (selectedGroupName.equalsIgnoreCase("Yin Qiao Mai")) {
			openYinQiaoMai ();
		} else if (selectedGroupName.equalsIgnoreCase("Yin Wei Mai")) {
			openYinWeiMai ();
		} else if (selectedGroupName.equalsIgnoreCase("Jing-Well Points")) {
			openJingWellPoints ();
		} else if (selectedGroupName.equalsIgnoreCase("Ying-Spring Points")) {
			openYingSpringPoints ();
		} else if (selectedGroupName.equalsIgnoreCase("Shu-Stream Points")) {
			openShuStreamPoints ();
		} else if (selectedGroupName.equalsIgnoreCase("Jing-River Points")) {
			openJingRiverPoints ();
		} else if (selectedGroupName.equalsIgnoreCase("He-Sea Points")) {
			openHeSeaPoints ();
		} else if (selectedGroupName.equalsIgnoreCase("Back-Shu Points")) {
			openBackShuPoints ();
		} else if (selectedGroupName.equalsIgnoreCase("Front-Mu Points")) {
			openFrontMuPoints ();
		} else if (selectedGroupName.equalsIgnoreCase("Entry Points")) {
			openEntryPoints ();
		} else if (selectedGroupName.equalsIgnoreCase("Exit Points")) {
			openExitPoints ();
		} else if (selectedGroupName.equalsIgnoreCase("Command Points")) {
			openCommandPoints ();
		} else if (selectedGroupName.equalsIgnoreCase("Confluent Points")) {
			openConfluentPoints ();
		}  else if (selectedGroupName.equalsIgnoreCase("Thirteen Ghost Points")) {
			openThirteenGhostPoints ();
		}  else if (selectedGroupName.equalsIgnoreCase("Hui-Meeting (Influential) Points")) {
			openHuiMeetingPoints ();
		}  else if (selectedGroupName.equalsIgnoreCase("Luo-Connecting Points")) {
			openLuoConnectingPoints ();
		}  else if (selectedGroupName.equalsIgnoreCase("Lower He-Sea Points")) {
			openLowerHeSeaPoints ();
		}  else if (selectedGroupName.equalsIgnoreCase("Four Seas Points")) {
			openFourSeasPoints ();
		}  else if (selectedGroupName.equalsIgnoreCase("Tendino Musculo Meridian")) {
			openTendinoMusculoMeridian ();
		}  else if (selectedGroupName.equalsIgnoreCase("Window of the Sky Points")) {
			openWindowOfSkyPoints ();
		}  else if (selectedGroupName.equalsIgnoreCase("Xi-Cleft Points")) {
			openXiCleftPoints ();
		}  else if (selectedGroupName.equalsIgnoreCase("Yuan-Source Points")) {
			openYuanSourcePoints ();
		}  else if (selectedGroupName.equalsIgnoreCase("Luo-Connecting 8 Extra Meridians")) {
			openLuoConnecting8ExtraMeridians ();
		}  else if (selectedGroupName.equalsIgnoreCase("Xi-Cleft 8 Extra Meridians")) {
			openXiCleft8ExtraMeridians ();
		}  else if (selectedGroupName.equalsIgnoreCase("Mother (Reinforcing) Points")) {
			openMotherPoints ();
		}  else if (selectedGroupName.equalsIgnoreCase("Son (Reducing) Points")) {
			openSonPoints ();
		}  else if (selectedGroupName.equalsIgnoreCase("Precautions for Pregnancy")) {
			openPregnancyPrecautions ();
		}  else if (selectedGroupName.equalsIgnoreCase("Precautions for Moxa")) {
			openMoxaPrecautions ();
		}  else if (selectedGroupName.equalsIgnoreCase("Precautions for Deep Needling")) {
			openDeepNeedlingPrecautions ();
		}  else if (selectedGroupName.equalsIgnoreCase("Avoiding Arteries")) {
			openAvoidingArteries ();
		}  else if (selectedGroupName.equalsIgnoreCase("Points Not Needled")) {
			openPointsNotNeedled ();
		} else
			if (selectedGroupName.equalsIgnoreCase("Eight Extraordinary Meridians")) {
			// leave the current level showing
		} else if (selectedGroupName.equalsIgnoreCase("Five Shu Points")) {
			// leave the current level showing
		} else if (selectedGroupName.equalsIgnoreCase("Acupuncture Point Categories")) {
			// leave the current level showing
		} else if (selectedGroupName.equalsIgnoreCase("Acupuncture Point Categories")) {
			// leave the current level showing
		} else if (selectedGroupName.equalsIgnoreCase("User Defined Categories")) {
			// leave the current level showing
		}else {
			// Any label not matched above, which includes user-defined category names and the
			// Contraindication Categories group row, is looked up as a stored category;
			// openUserCategory does nothing when no stored category has that name.
			openUserCategory (selectedGroupName);
		}
	}

	/**
	 * Rebuilds the whole adapter from scratch on each call: 24 fixed channel and region rows in
	 * meridian mode, otherwise the fixed category rows followed by database categories.
	 */
	private void populateList() {
		final ArrayList<PropertyValue> data = new ArrayList<PropertyValue>();
		if (isRoot) {
			// Both branches hold the same 24 rows; showFullRootList picks the grouped order
			// (twelve channels, Du, Ren, then region pairs) over plain alphabetical order of the
			// labels.
			if (settings.showFullRootList()) {
				data.add (new PropertyValue ("Lung", "Hand Tai Yin."));
				data.add (new PropertyValue ("Large Intestine", "Hand Yang Ming."));
				data.add (new PropertyValue ("Stomach", "Foot Yang Ming."));
				data.add (new PropertyValue ("Spleen", "Foot Tai Yin."));
				data.add (new PropertyValue ("Heart", "Hand Shao Yin."));
				data.add (new PropertyValue ("Small Intestine", "Hand Tai Yang."));
				data.add (new PropertyValue ("Bladder", "Foot Tai Yang."));
				data.add (new PropertyValue ("Kidney", "Foot Shao Yin."));
				data.add (new PropertyValue ("Pericardium", "Hand Jue Yin."));
				data.add (new PropertyValue ("San Jiao", "Hand Shao Yang."));
				data.add (new PropertyValue ("Gallbladder", "Foot Shao Yang."));
				data.add (new PropertyValue ("Liver", "Foot Jue Yin."));
				data.add (new PropertyValue ("Du", "Du Mai Channel."));
				data.add (new PropertyValue ("Ren", "Ren Mai Channel."));
				data.add (new PropertyValue ("M-HN", "Miscellaneous Points - Head and Neck."));
				data.add (new PropertyValue ("N-HN", "New Points - Head and Neck."));
				data.add (new PropertyValue ("M-BW", "Miscellaneous Points - Back."));
				data.add (new PropertyValue ("N-BW", "New Points - Back."));
				data.add (new PropertyValue ("M-CA", "Miscellaneous Points - Chest and Abdomen."));
				data.add (new PropertyValue ("N-CA", "New Points - Chest and Abdomen."));
				data.add (new PropertyValue ("M-UE", "Miscellaneous Points - Upper Extremities."));
				data.add (new PropertyValue ("N-UE", "New Points - Upper Extremities."));
				data.add (new PropertyValue ("M-LE", "Miscellaneous Points - Lower Extremities."));
				data.add (new PropertyValue ("N-LE", "New Points - Lower Extremities."));
			} else {
				data.add (new PropertyValue ("Bladder", "Foot Tai Yang."));
				data.add (new PropertyValue ("Du", "Du Mai Channel."));
				data.add (new PropertyValue ("Gallbladder", "Foot Shao Yang."));
				data.add (new PropertyValue ("Heart", "Hand Shao Yin."));
				data.add (new PropertyValue ("Kidney", "Foot Shao Yin."));
				data.add (new PropertyValue ("Large Intestine", "Hand Yang Ming."));
				data.add (new PropertyValue ("Liver", "Foot Jue Yin."));
				data.add (new PropertyValue ("Lung", "Hand Tai Yin."));
				data.add (new PropertyValue ("M-BW", "Miscellaneous Points - Back."));
				data.add (new PropertyValue ("M-CA", "Miscellaneous Points - Chest and Abdomen."));
				data.add (new PropertyValue ("M-HN", "Miscellaneous Points - Head and Neck."));
				data.add (new PropertyValue ("M-LE", "Miscellaneous Points - Lower Extremities."));
				data.add (new PropertyValue ("M-UE", "Miscellaneous Points - Upper Extremities."));
				data.add (new PropertyValue ("N-BW", "New Points - Back."));
				data.add (new PropertyValue ("N-CA", "New Points - Chest and Abdomen."));
				data.add (new PropertyValue ("N-HN", "New Points - Head and Neck."));
				data.add (new PropertyValue ("N-LE", "New Points - Lower Extremities."));
				data.add (new PropertyValue ("N-UE", "New Points - Upper Extremities."));
				data.add (new PropertyValue ("Pericardium", "Hand Jue Yin."));
				data.add (new PropertyValue ("Ren", "Ren Mai Channel."));
				data.add (new PropertyValue ("San Jiao", "Hand Shao Yang."));
				data.add (new PropertyValue ("Small Intestine", "Hand Tai Yang."));
				data.add (new PropertyValue ("Spleen", "Foot Tai Yin."));
				data.add (new PropertyValue ("Stomach", "Foot Yang Ming."));
			}
		} else {
			// Rows built with the float argument instead of a description begin each group; in
			// onItemClick tapping most of them leaves the current list showing.
			data.add (new PropertyValue ("Eight Extraordinary Meridians", 18.0F));
			data.add (new PropertyValue ("Chong Mai", "Penetrating Vessel."));
			data.add (new PropertyValue ("Dai Mai", "Belt Channel (Vessel)."));
			data.add (new PropertyValue ("Du Mai", "Governing Vessel."));
			data.add (new PropertyValue ("Ren Mai", "Conception Vessel."));
			data.add (new PropertyValue ("Yang Qiao Mai", "Yang Heel Vessel."));
			data.add (new PropertyValue ("Yang Wei Mai", "Yang Linking Vessel."));
			data.add (new PropertyValue ("Yin Qiao Mai", "Yin Heel Vessel."));
			data.add (new PropertyValue ("Yin Wei Mai", "Yin Linking Vessel."));
			data.add (new PropertyValue ("Five Shu Points", 18.0F));
			data.add (new PropertyValue ("Jing-Well Points", "Where the Qi of the Channel emerges."));
			data.add (new PropertyValue ("Ying-Spring Points", "Where the Qi of the Channel trickles."));
			data.add (new PropertyValue ("Shu-Stream Points", "Where the Qi of the Channel begins to pour."));	
			data.add (new PropertyValue ("Jing-River Points", "Where the Qi of the Channel begins to flow."));
			data.add (new PropertyValue ("He-Sea Points", "Where the Qi of the Channel runs deeper."));
			data.add (new PropertyValue ("Acupuncture Point Categories", 18.0F));
			data.add (new PropertyValue ("Back-Shu Points", "Qi of each organ moves to and from these points."));
			data.add (new PropertyValue ("Front-Mu Points", "These points have a direct effect on their organs."));
			data.add (new PropertyValue ("Entry Points", "Used extensively in Five Element Style Acupuncture."));
			data.add (new PropertyValue ("Exit Points", "Used extensively in Five Element Style Acupuncture."));
			data.add (new PropertyValue ("Command Points", "Used to treat any imbalance in their designated areas."));
			data.add (new PropertyValue ("Confluent Points", "Where primary channels meet extraordinary channels."));
			data.add (new PropertyValue ("Thirteen Ghost Points", "Noted by Sun Si Miao, for mania and epilepsy."));
			data.add (new PropertyValue ("Hui-Meeting (Influential) Points", "These points have special effect on their related areas."));
			data.add (new PropertyValue ("Luo-Connecting Points", "Connects int.-ext. pairs of Yin and Yang Channels."));
			data.add (new PropertyValue ("Lower He-Sea Points", "Points used to treat their respective Yang organs."));
			data.add (new PropertyValue ("Four Seas Points", "Points having a strong effect on their related systems."));
			data.add (new PropertyValue ("Tendino Musculo Meridian", "These points affect the muscle aspect of their channels."));
			data.add (new PropertyValue ("Window of the Sky Points", "Improve flow of energy between the head and body."));
			data.add (new PropertyValue ("Xi-Cleft Points", "Points where Qi and Blood of the meridian pool."));
			data.add (new PropertyValue ("Yuan-Source Points", "Points where Yuan Qi, primordial Qi, pools."));
			data.add (new PropertyValue ("Luo-Connecting 8 Extra Meridians", "Connects int.-ext. pairs of Yin and Yang channels."));
			data.add (new PropertyValue ("Xi-Cleft 8 Extra Meridians", "Points where Qi and Blood of the meridian pool."));
			data.add (new PropertyValue ("Mother (Reinforcing) Points", "These points increase the Qi in the channel."));
			data.add (new PropertyValue ("Son (Reducing) Points", "These points reduce the Qi in the channel."));
			data.add (new PropertyValue ("Contraindication Categories", 18.0F));
			data.add (new PropertyValue ("Precautions for Pregnancy", "Forbidden or cautious use during pregnancy."));
			data.add (new PropertyValue ("Precautions for Moxa", "Forbidden or cautious use of moxa."));
			data.add (new PropertyValue ("Precautions for Deep Needling", "Cautions for deep needling."));
			data.add (new PropertyValue ("Avoiding Arteries", "Cautions for avoiding arteries."));
			data.add (new PropertyValue ("Points Not Needled", "Points not needled."));
			// Add any custom categories by looping through list of categories in category database
			int count = DatabaseHelper.queryInt (PointCategoryDao.countAllQuery (), database);
			if (count > 0) {
				data.add (new PropertyValue ("User Defined Categories", 18.0F));
				SQLiteCursor cursor = null;
				try {
					cursor = (SQLiteCursor) database.rawQuery(PointCategoryDao.selectAllQuery (), null);
					if (cursor.moveToFirst ()) do {
						// Columns are read by position, 1 as the name and 2 as the description, so
						// the column order of selectAllQuery must keep matching.
						final String category = cursor.getString (1);
						final String desc = cursor.getString (2);
						data.add (new PropertyValue (category, desc));
					} while (cursor.moveToNext());
				} catch (SQLException e) {
					DatabaseHelper.logSqlException (e);
				} finally {
					if (cursor != null && !cursor.isClosed ()) {
						cursor.close ();
					}
				}
			}
		}
		// A new adapter replaces the old one, so a reload after saving shows the new category
		// without any incremental update.
		final ItemAdapter itemAdapter = new ItemAdapter(getActivity(), R.layout.list_row_item_with_count, data);
		listView.setAdapter(itemAdapter);
	}

	/**
	 * Finds a stored category by name and, only if a row exists, turns its stored point list into
	 * MainFragment2.categoryPointsQuery before navigating. showPointsFor then reaches its final
	 * else for a user name, setting unknownCategoryFlag and keeping the query built here; a user
	 * name equal to one of its exact keys, such as Crossing Points, gets that key's query instead.
	 */
	private void openUserCategory(final String category) {
		if (AppUtils.debugEnabled) {
			Log.d("PCA:ubtn_Click category", "Category is " + category);
		}
		String pointList = "";
		boolean found = failure;
		SQLiteCursor cursor = null;
		try {
			cursor = (SQLiteCursor) database.rawQuery (PointCategoryDao.selectByNameQuery (category), null);
			if (cursor.moveToFirst ()) {
				// Column 2 of the name lookup holds the stored point list, the comma-separated
				// form that onSave writes.
				pointList = cursor.getString (2);
				found = success;
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException (e);
		} finally {
			if (cursor != null && !cursor.isClosed ()) {
				cursor.close ();
			}
		}
		// When the name is not found, or the lookup throws, nothing is shown, though onItemClick
		// has already pushed the label onto navigationStack.
		if (found) {
			MainFragment2.categoryPointsQuery = PointQueries.buildPointSelection (pointList, database, settings);
			showPointsFor (category);
		}
	}

	/**
	 * Opens PointCategoryDialog for a new category with empty name, description and points, edit
	 * permissions from settings and this fragment as the PointCategoryCallback that receives
	 * onSave.
	 */
	protected void showAddCategoryDialog() {
		activeInstance = this;
		DialogFragment pointsDialog = PointCategoryDialog.newInstance ("", "", "", failure, settings.canEditCategory (), settings.canEditPoints (), 0, activeInstance, null, null);
		((PointCategoryDialog) pointsDialog).setListener (refreshListener);
		pointsDialog.show (getFragmentManager (), "dialog");
	}

	/**
	 * Runs the checks in order (blank fields, name already used, disallowed name characters, quote
	 * or backslash in the description, invalid points), and each rejection shows its own
	 * uncancelable alert and returns false before anything is written. Only after
	 * insertOrUpdateCategory succeeds is the fragment refreshed and true returned.
	 */
	@Override
	public boolean onSave(final String category, final String desc, final String selectedPoints) {
		// Validate the category parameters
		// First check if category and desc have valid field input
		if (AppUtils.debugEnabled) {
			Log.d("PCA:PointCategoryDialog", "Category is " + category);
			Log.d("PCA:PointCategoryDialog", "Description is " + desc);
			Log.d("PCA:PointCategoryDialog", "Points are '" + selectedPoints + "' ");
		}
		// Trimming happens before the blank check, so a name of only spaces counts as blank and is
		// rejected.
		String categoryName = category.trim();
		selection = categoryName;
		String description = desc.trim();
		if (categoryName.length() == 0 || description.length() == 0) {
			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			adb.setTitle("Category Error!");
			adb.setCancelable(false);
			adb.setMessage("The category name and description should not be blank!");
			adb.setNegativeButton("OK", new ConfirmDismissListener(this));
			adb.show();
			return failure;
		}
		// Turn spaces into commas in the point list
		String categoryPoints = selectedPoints.replaceAll(" ", "," );
		// One replaceAll pass turns each non-overlapping pair of commas into one. Example: "LU4
		// LU8, LI4" becomes "LU4,LU8,,LI4" and then "LU4,LU8,LI4"; three spaces in a row leave two
		// commas, which arePointsValid then judges.
		categoryPoints = categoryPoints.replaceAll(",,", ",");
		// Second check if name is not already used
		if (!PointCategoryDao.isNameAvailable (categoryName, database)) {
			final AlertDialog dialog = new AlertDialog.Builder (getActivity ()).create ();
			dialog.setTitle ("Category Name Error!");
			dialog.setCanceledOnTouchOutside (false);
			dialog.setCancelable (false);
			dialog.setMessage ("The Category Name you entered is already in use.");
			dialog.setButton (AlertDialog.BUTTON_POSITIVE, "OK", new ConfirmSwapListener (this));
			dialog.show ();
			return failure;
		}
		// Now check if the name contains characters that are not allowed
		if (AppUtils.containsDisallowedChars (categoryName)) {
			final AlertDialog dialog = new AlertDialog.Builder (getActivity ()).create ();
			dialog.setTitle ("Category Name Error!");
			dialog.setCanceledOnTouchOutside (false);
			dialog.setCancelable (false);
			dialog.setMessage (getString(R.string.kCategoryNameCharNotAllowed));
			dialog.setButton (AlertDialog.BUTTON_POSITIVE, "OK", new SelectFlagListener (this));
			dialog.show ();
			return failure;
		}
		// Now check if description contains double quote or backslash
		if (description.contains("\\") || description.contains("\""))  {
			final AlertDialog dialog = new AlertDialog.Builder (getActivity ()).create ();
			dialog.setTitle ("Description Error!");
			dialog.setCanceledOnTouchOutside (false);
			dialog.setCancelable (false);
			dialog.setMessage (getString(R.string.kDescriptionCharNotAllowed));
			dialog.setButton (AlertDialog.BUTTON_POSITIVE, "OK", new ClearFlagListener (this));
			dialog.show ();
			return failure;
		}
		// Now check if points are possible points
		if (!PointQueries.arePointsValid(categoryPoints, database)) {
			String message;
			if (categoryPoints.trim().length() == 0)
				message = "No points were entered!\nPlease enter points in the following format:\n"
						+ "LU4,LU8,LI4 ";
			else
				message = "One or more of the Points you entered are not valid points. For example, use this format:\n"
						+ "LU4,LU8,LI4 ";
			AlertDialog dialog = new AlertDialog.Builder (getActivity ()).create ();
			dialog.setTitle ("Selected Points Error!");
			dialog.setCanceledOnTouchOutside (false);
			dialog.setCancelable (false);
			dialog.setMessage (message);
			dialog.setButton (AlertDialog.BUTTON_POSITIVE, "OK", new HideFragmentListener (this));
			dialog.show ();
			return failure;
		}
		// Now build a category and file it in Database
		if (!insertOrUpdateCategory (categoryName, description, categoryPoints))
			return failure;
		// Now refresh the display
		MainFragment2.reloadPending = success;
		// reloadPending is set first because the detach/attach cycle takes this fragment back
		// through onResume, which reads and clears it and repopulates the list. Detach and attach
		// go in two transactions: in one, the fragment manager does neither.
		getFragmentManager ().beginTransaction ()
				.detach (this)
				.commitNow ();
		// This commit is posted rather than run immediately, so the reattach, and the onResume
		// that rebuilds the list, happen after onSave returns true.
		getFragmentManager ().beginTransaction ()
				.attach (this)
				.commit ();
		return success;
	}

	/**
	 * Private method to insert or update a user-defined category
	 * @param category	the category name
	 * @param desc		the category description
	 * @param points	the points in the category
	 * @return			false if required fields are missing or the write fails, true otherwise
	 */
	private boolean insertOrUpdateCategory(final String category, final String desc, final String points) {
		boolean succeeded = success;
		final ContentValues cv = new ContentValues ();
		boolean isUpdate = failure;
		int nextId = DatabaseHelper.queryIntEquals(PointCategoryDao.selectPrefixQuery (), "userDB.pointcategory.", "name", category, database);
		if (nextId == AppUtils.notFoundValue) {
			nextId = DatabaseHelper.queryIntOrNegative(PointCategoryDao.selectMaxIdQuery (), database) + 1;
			if (nextId <= 1000)
				nextId = 1001;
		} else {
			// The _id is only put for an update, so the where clause below and the stored id both
			// come from the lookup.
			cv.put ("_id", Integer.toString (nextId));
			isUpdate = success;
		}
	    cv.put("name", category); 
	    cv.put("desc", desc);
        // Points are stored upper-cased independently of the device locale.
        cv.put("points", points.toUpperCase (Locale.ROOT)); 
	    // A non-empty result names the missing fields; it is shown with " Please correct before
	    // saving." appended and the method returns false without touching the database.
	    final String missing = PointCategoryDao.getMissingFieldsMessage (cv);
	    if (missing.length () > 0) {
			MessageDialog.newInstance ("Attention", String.format(Locale.getDefault (), "%s Please correct before saving.", missing)).show (getActivity ().getSupportFragmentManager (), "dialog");
			succeeded = failure;
	    } else {
	        // A failed insert or update is logged, reported to the user and returns false.
	        try {
				// SQLiteDatabase.insert returns -1 when the row could not be inserted, which
				// counts as failure; the row count from update is not checked, so for an update
				// only a thrown SQLException counts as failure.
				if (!isUpdate)
					succeeded = database.insert ("userDB.pointcategory", null, cv) != -1;
				else
					database.update("userDB.pointcategory", cv, "_id="+Integer.toString (nextId), null );
			} catch (SQLException e) {
		    	DatabaseHelper.logSqlException (e);
				succeeded = failure;
			}
			if (!succeeded)
				MessageDialog.newInstance ("Attention", "The category could not be saved.").show (getActivity ().getSupportFragmentManager (), "dialog");
	    }
	    return succeeded;
	}

	/**
	 * Passes the key through unchanged; onItemClick already hands it the exact channel name or the
	 * hyphen-less region key.
	 */
	protected void openMeridianCategory(final String category) {
		showPointsFor (category);
	}

	/**
	 * Each open method below passes one fixed label to showPointsFor, which must match one of its
	 * keys exactly because compareTo is case-sensitive.
	 */
	protected void openChongMai() {
		showPointsFor ("Chong Mai");
	}

	protected void openDaiMai() {
		showPointsFor ("Dai Mai");
	}

	protected void openDuMai() {
		showPointsFor ("Du Mai");
	}

	protected void openRenMai() {
		showPointsFor ("Ren Mai");
	}

	protected void openYangQiaoMai() {
		showPointsFor ("Yang Qiao Mai");
	}

	protected void openYangWeiMai() {
		showPointsFor ("Yang Wei Mai");
	}

	protected void openYinQiaoMai() {
		showPointsFor ("Yin Qiao Mai");
	}

	protected void openYinWeiMai() {
		showPointsFor ("Yin Wei Mai");
	}

	protected void openJingWellPoints() {
		showPointsFor ("Jing-Well Points");
	}

	protected void openYingSpringPoints() {
		showPointsFor ("Ying-Spring Points");
	}

	protected void openShuStreamPoints() {
		showPointsFor ("Shu-Stream Points");
	}

	protected void openJingRiverPoints() {
		showPointsFor ("Jing-River Points");
	}

	protected void openHeSeaPoints() {
		showPointsFor ("He-Sea Points");
	}

	protected void openBackShuPoints() {
		showPointsFor ("Back-Shu Points");
	}

	protected void openFrontMuPoints() {
		showPointsFor ("Front-Mu Points");
	}

	protected void openEntryPoints() {
		showPointsFor ("Entry Points");
	}

	protected void openExitPoints() {
		showPointsFor ("Exit Points");
	}

	protected void openCommandPoints() {
		showPointsFor ("Command Points");
	}

	protected void openConfluentPoints() {
		showPointsFor ("Confluent Points");
	}

	protected void openThirteenGhostPoints() {
		showPointsFor ("Thirteen Ghost Points");
	}

	protected void openHuiMeetingPoints() {
		showPointsFor ("Hui-Meeting (Influential) Points");
	}

	protected void openLuoConnectingPoints() {
		showPointsFor ("Luo-Connecting Points");
	}

	protected void openLowerHeSeaPoints() {
		showPointsFor ("Lower He-Sea Points");
	}
	
	protected void openFourSeasPoints() {
		showPointsFor ("Four Seas Points");
	}

	protected void openTendinoMusculoMeridian() {
		showPointsFor ("Tendino Musculo Meridian");
	}

	protected void openWindowOfSkyPoints() {
		showPointsFor ("Window of the Sky Points");
	}

	protected void openXiCleftPoints() {
		showPointsFor ("Xi-Cleft Points");
	}

	protected void openYuanSourcePoints() {
		showPointsFor ("Yuan-Source Points");
	}
	protected void openLuoConnecting8ExtraMeridians() {
		showPointsFor ("Luo-Connecting 8 Extra Meridians");
	}

	protected void openXiCleft8ExtraMeridians() {
		showPointsFor ("Xi-Cleft 8 Extra Meridians");
	}
	
	protected void openMotherPoints() {
		showPointsFor ("Mother (Reinforcing) Points");
	}

	protected void openSonPoints() {
		showPointsFor ("Son (Reducing) Points");
	}

	protected void openPregnancyPrecautions() {
		showPointsFor ("Precautions for Pregnancy");
	}

	protected void openMoxaPrecautions() {
		showPointsFor ("Precautions for Moxa");
	}

	protected void openDeepNeedlingPrecautions() {
		showPointsFor ("Precautions for Deep Needling");
	}

	protected void openAvoidingArteries() {
		showPointsFor ("Avoiding Arteries");
	}

	protected void openPointsNotNeedled() {
		showPointsFor ("Points Not Needled");
	}

	/**
	 * Private method to show a points category
	 * @param category the category to display
	 */
	private void showPointsFor(final String category) {
		// Chooses a query builder by exact key: rangeQuery with two bounds, multiRangeQuery with
		// two pairs, singlePointQuery with one id, channelQuery with a channel number,
		// filteredQuery with the extra-points filter and a region number, or one of the precaution
		// queries. Every branch starts from PointQueries.baseQuery and stores the result in
		// MainFragment2.categoryPointsQuery.
		if (category.compareTo ("Back-Shu Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.rangeQuery (PointQueries.baseQuery (), 35, 47);
		} else if (category.compareTo ("Command Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.multiRangeQuery (PointQueries.baseQuery (), 48, 51, 166, 167);
		} else if (category.compareTo ("Confluent Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.rangeQuery (PointQueries.baseQuery (), 52, 59);
		} else if (category.compareTo ("Entry Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 102);
		} else if (category.compareTo ("Exit Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 103);
		} else if (category.compareTo ("Front-Mu Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.rangeQuery (PointQueries.baseQuery (), 60, 72);
		} else if (category.compareTo ("Thirteen Ghost Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 163);
		} else if (category.compareTo ("He-Sea Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 6);
		} else if (category.compareTo ("Hui-Meeting (Influential) Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.rangeQuery (PointQueries.baseQuery (), 73, 80);
		} else if (category.compareTo ("Jing-River Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 5);
		} else if (category.compareTo ("Jing-Well Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 2);
		} else if (category.compareTo ("Lower He-Sea Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.rangeQuery (PointQueries.baseQuery (), 81, 86);
		} else if (category.compareTo ("Luo-Connecting Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.rangeQuery (PointQueries.baseQuery (), 89, 101);
		} else if (category.compareTo ("Four Seas Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 162);
		} else if (category.compareTo ("Shu-Stream Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 4);
		} else if (category.compareTo ("Tendino Musculo Meridian") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 165);
		} else if (category.compareTo ("Window of the Sky Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 164);
		} else if (category.compareTo ("Xi-Cleft Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.rangeQuery (PointQueries.baseQuery (), 19, 30);
		} else if (category.compareTo ("Xi-Cleft 8 Extra Meridians") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.rangeQuery (PointQueries.baseQuery (), 31, 34);
		} else if (category.compareTo ("Luo-Connecting 8 Extra Meridians") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.rangeQuery (PointQueries.baseQuery (), 87, 88);
		} else if (category.compareTo ("Ying-Spring Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 3);
		} else if (category.compareTo ("Yuan-Source Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.rangeQuery (PointQueries.baseQuery (), 7, 18);
		} else if (category.compareTo ("Mother (Reinforcing) Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 104);
		} else if (category.compareTo ("Son (Reducing) Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 105);
		} else if (category.compareTo ("Chong Mai") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 115);
		} else if (category.compareTo ("Dai Mai") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 125);
		} else if (category.compareTo ("Du Mai") == 0) {
			// Du Mai and Ren Mai reuse channel numbers 13 and 14, the same values the Du and Ren
			// keys get further down.
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 13);
		} else if (category.compareTo ("Ren Mai") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 14);
		} else if (category.compareTo ("Yang Qiao Mai") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 124);
		} else if (category.compareTo ("Yang Wei Mai") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 123);
		} else if (category.compareTo ("Yin Qiao Mai") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 114);
		} else if (category.compareTo ("Yin Wei Mai") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.singlePointQuery (PointQueries.baseQuery (), 113);
		} else if (category.compareTo ("Precautions for Pregnancy") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.pregnancyQuery(PointQueries.baseQuery ());
		} else if (category.compareTo ("Precautions for Moxa") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.moxaQuery (PointQueries.baseQuery ());
		} else if (category.compareTo ("Avoiding Arteries") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.avoidingArteriesQuery (PointQueries.baseQuery ());
		} else if (category.compareTo ("Precautions for Deep Needling") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.deepNeedlingQuery (PointQueries.baseQuery ());
		} else if (category.compareTo ("Points Not Needled") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.notNeedledQuery (PointQueries.baseQuery ());
		} else if (category.compareTo ("Lung") == 0) {
			// Channel numbers follow the root list's grouped order: Lung is 1 through Liver 12,
			// then Du 13 and Ren 14, and the region keys continue with 15 to 24 through
			// filteredQuery.
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 1);
		} else if (category.compareTo ("Large Intestine") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 2);
		} else if (category.compareTo ("Stomach") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 3);
		} else if (category.compareTo ("Spleen") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 4);
		} else if (category.compareTo ("Heart") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 5);
		} else if (category.compareTo ("Small Intestine") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 6);
		} else if (category.compareTo ("Bladder") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 7);
		} else if (category.compareTo ("Kidney") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 8);
		} else if (category.compareTo ("Pericardium") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 9);
		} else if (category.compareTo ("San Jiao") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 10);
		} else if (category.compareTo ("Gallbladder") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 11);
		} else if (category.compareTo ("Liver") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 12);
		} else if (category.compareTo ("Du") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 13);
		} else if (category.compareTo ("Ren") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.channelQuery (PointQueries.baseQuery (), 14);
		} else if (category.compareTo ("MHN") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.filteredQuery (PointQueries.baseQuery (), PointQueries.extraPointsFilter (), 15);
		} else if (category.compareTo ("NHN") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.filteredQuery (PointQueries.baseQuery (), PointQueries.extraPointsFilter (), 16);
		} else if (category.compareTo ("MBW") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.filteredQuery (PointQueries.baseQuery (), PointQueries.extraPointsFilter (), 17);
		} else if (category.compareTo ("NBW") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.filteredQuery (PointQueries.baseQuery (), PointQueries.extraPointsFilter (), 18);
		} else if (category.compareTo ("MCA") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.filteredQuery (PointQueries.baseQuery (), PointQueries.extraPointsFilter (), 19);
		} else if (category.compareTo ("NCA") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.filteredQuery (PointQueries.baseQuery (), PointQueries.extraPointsFilter (), 20);
		} else if (category.compareTo ("MUE") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.filteredQuery (PointQueries.baseQuery (), PointQueries.extraPointsFilter (), 21);
		} else if (category.compareTo ("NUE") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.filteredQuery (PointQueries.baseQuery (), PointQueries.extraPointsFilter (), 22);
		} else if (category.compareTo ("MLE") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.filteredQuery (PointQueries.baseQuery (), PointQueries.extraPointsFilter (), 23);
		} else if (category.compareTo ("NLE") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.filteredQuery (PointQueries.baseQuery (), PointQueries.extraPointsFilter (), 24);
		} else if (category.compareTo ("Crossing Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.rangeQuery (PointQueries.baseQuery (), 106, 125);
		} else if (category.compareTo ("Intersection Points") == 0) {
			MainFragment2.categoryPointsQuery = PointQueries.rangeQuery (PointQueries.baseQuery (), 126, 161);
		} else {
			// An unmatched key leaves categoryPointsQuery as it was, which for a user category is
			// the query openUserCategory just built; the flag is only ever set here, never
			// cleared.
			MainFragment2.unknownCategoryFlag = success;
		}
		// Every path records the category name and pushes selection arguments with the value 128
		// before the transaction, whichever branch ran.
		MainFragment2.selectedCategoryName = category;
		SelectionStackHelper.pushSelectionArguments(128);
		// The database is closed before leaving this screen; onResume reopens it when the user
		// comes back.
		closeDatabase ();
		final FragmentTransaction ft = getFragmentManager ().beginTransaction ();
		Fragment newFragment;
		// linearMode comes from loadSettings and also picks the tag, PointsLinearList or
		// PointsList.
		if (linearMode)
			newFragment = new LinearPointsFragment ();
		else
			newFragment = new PointsListFragment ();
		ft.replace (R.id.base_layout, newFragment, (linearMode) ? "PointsLinearList" : "PointsList");
		// Adding to the back stack lets Back return to this list, and popToHome clears these
		// entries in one call.
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	* Lifecycle method called when configuration changes
	*/
	@Override
	public void onConfigurationChanged (final Configuration configuration) {
		super.onConfigurationChanged (configuration);
		int currentOrientation = configuration.orientation;
		switch (currentOrientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		}
	}
	
	/**
	 * Starts the splash timer and closes the database; onResume cancels the timer and reopens, so
	 * the two must stay paired.
	 */
	@Override
	public void onPause () {
		super.onPause ();
		FragmentBaseClass.startSplashTimer ();
		closeDatabase ();
	}

	@Override
	public void onStop () {
		super.onStop ();
	}

	@Override
	public void onResume () {
		super.onResume ();
		
		// A timer still running from onPause is logged as a return from the background before it
		// is cancelled.
		if (FragmentBaseClass.timerActive) {
			Log.d ("ForeBackCheck","Returned from background");
		}
		FragmentBaseClass.cancelSplashTimer ();
		// The menu is requested on every resume, which makes onCreateOptionsMenu pick the add or
		// options menu for the current mode.
		setHasOptionsMenu (success);
		openDatabase ();

		// pendingRefresh, set by the home-up item below among others, is consumed once: it is
		// cleared and the newest navigationStack entry is removed, with the size check keeping an
		// empty stack from throwing.
		if (MainFragment2.pendingRefresh) {
			MainFragment2.pendingRefresh = failure;
			//Lop off current category from Stack
			if (MainFragment2.navigationStack.size () > 0)
				MainFragment2.navigationStack.removeFirst ();
		}
		
		// Set by onSave before the detach and reattach; settings and mode are reread before the
		// list is rebuilt, and the flag is cleared last.
		if (MainFragment2.reloadPending) {
			loadSettings ();
			isRoot = MainFragment2.meridianMode;
			populateList ();
			MainFragment2.reloadPending = failure;
		}
	}

	/**
	 * Marks MainFragment2 as exiting, clears the shared category name and query so a later screen
	 * does not reuse them, closes the database and recycles the view tree, then asks for garbage
	 * collection.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MainFragment2.exiting = true;
		MainFragment2.selectedCategoryName = null;
		MainFragment2.categoryPointsQuery = null;
		closeDatabase ();
		try {
			AppUtils.recycleViews(rootView.findViewById(R.id.RootView));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * For request code 1350 with result code 2 it passes result 2 up to its own activity's caller
	 * and finishes the activity; every other combination is ignored.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case 1350:
			if (resultCode == 2) {
				getActivity ().setResult (2);
				getActivity ().finish ();
			}
			break;
		default:
			break;
		}
	}

	// Close the database
	private void closeDatabase() {
		try {
			DatabaseManager.getInstance (getActivity ()).closeDatabase ();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException (e);
		} catch (Exception e) {
			database = null;
		}
		System.gc ();
		Runtime.getRuntime ().gc ();
	}

	// open the database
	private void openDatabase() {
		// On success both the handle and a new AppSettings bound to it replace the previous ones;
		// on an SQLException neither field changes and the user is told to restart the app.
		try {
			database = DatabaseManager.getInstance(getActivity ()).openDatabase (getActivity ());
			settings = new AppSettings ();
			settings.setDatabase (database);
		} catch (SQLException e) {
			MessageDialog.newInstance ("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.").show (getActivity ().getSupportFragmentManager (), "dialog");
		}
	}

	//Menu Handling
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		if (!isRoot) {
			inflater.inflate(R.menu.add_menu, menu);
		} else {
			inflater.inflate(R.menu.options_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Add, home and search items are handled here and return true; unhandled ids go to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.menu_add:
			showAddCategoryDialog();
			return success;

		case R.id.jump_home:
			popToHome();
			return success;

		case R.id.search:
			showSearchDialog();
			return success;
			
		case android.R.id.home:
			// Finishing sets pendingRefresh so the screen resumed next removes one navigationStack
			// entry; backPressed stops a second press from repeating this.
			if (!backPressed) {
				backPressed = success;
				MainFragment2.pendingRefresh = success;
				getActivity ().finish ();
			}
			return success;

		default:			
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Passing null with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, returning to the
	 * state before the first points list was added.
	 */
	private void popToHome() {
		getFragmentManager ().popBackStack (null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Records this fragment in activeInstance, then adds the search dialog with
	 * commitAllowingStateLoss, so the commit goes through even after instance state has been
	 * saved.
	 */
	public void showSearchDialog() {
		activeInstance = this;
		SearchDialogFragment searchDialog = SearchDialogFragment.newInstance ("Search", "Enter search phrase then click on Search.");
		getFragmentManager ().beginTransaction ()
				.add (searchDialog, "dialog")
				.commitAllowingStateLoss ();
	}
	
	/**
	 * Empty text gets the search_category alert. Otherwise, when no search is running, it sets
	 * isSearching, sanitizes and validates the text, and either shows an alert and clears
	 * isSearching or starts SearchTask with the sanitized text. While isSearching is already true
	 * the call does nothing.
	 */
	public void startSearch(final String searchText) {
		if (searchText.length () > 0){
			if (!MainFragment2.isSearching) {
				MainFragment2.isSearching = success;
				MainFragment2.searchText = AppUtils.sanitizeSearch(searchText);
				if (!AppUtils.isValidSearch (MainFragment2.searchText)) {
					final AlertDialog dialog = new AlertDialog.Builder (getActivity ()).create ();
					dialog.setTitle ("Attention:");
					dialog.setCanceledOnTouchOutside (false);
					dialog.setCancelable (false);
					dialog.setMessage (getActivity ().getString (R.string.search_invalid_string));
					dialog.setButton (AlertDialog.BUTTON_POSITIVE, "OK", new DismissClickListener (this));
					dialog.show ();
					// Cleared only on the invalid path; on the valid path isSearching stays true
					// after this method returns, and a second search is ignored until it is
					// cleared.
					MainFragment2.isSearching = failure;
				} else {
					//Begin Search
					new SearchTask (this, this).execute(MainFragment2.searchText);
				}
			}
		} else {
			final AlertDialog dialog = new AlertDialog.Builder (getActivity ()).create ();
			dialog.setTitle ("Attention:");
			dialog.setCanceledOnTouchOutside (false);
			dialog.setCancelable (false);
			dialog.setMessage (getActivity ().getString (R.string.search_category));
			dialog.setButton (AlertDialog.BUTTON_POSITIVE, "OK", new CancelClickListener (this));
			dialog.show ();
		}
	}
	
	public void onSearchDismissed() {
		// Nothing to do here
	}
	
	@Override
	public void onDelete(String category) {
	}
}
