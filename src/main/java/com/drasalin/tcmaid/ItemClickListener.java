/*
 * Handles taps on the side menu of a FragmentBaseClass screen by turning the tapped position into
 * an action. Positions 0 to 9 open a screen, either by replacing the fragment in base_layout or by
 * showing a search dialog. Positions 10 and 11 toggle display settings and rebuild the menu, and
 * 12 hands over to doCheck. State is shared through static fields of MainFragment2, above all
 * lastPosition2, which stops positions 1 to 9 from reopening the entry that was tapped last. The
 * closing transaction runs only after a branch has set currentFragment and tagName and flagged
 * doExtendedFragment.
 */
package com.drasalin.tcmaid;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.NutritionQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.SixChannelsQueries;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.TxProtocolQueries;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.misc.DetailFragment;
import com.drasalin.tcmaid.misc.NamedCount;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.quiz.QuizIntroFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps no state of its own, so every decision is read from fields on the fragment and on
 * MainFragment2.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * instance of fragment being passed in
	 */
	final FragmentBaseClass fragment;

	/**
	 * constructor of fragment that will be accessed in onItemClick
	 *
	 * @param baseClass base class of instance
	 */
	ItemClickListener(FragmentBaseClass baseClass) {
		fragment = baseClass;
	}

	/**
	 * opens the screen or toggles the setting that belongs to the tapped
	 * menu entry.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v,
							final int position, long id) {
		// The keyboard is hidden before any branch runs, including the ones that end without
		// opening anything.
		FragmentBaseClass.hideKeyboard(fragment);
		fragment.menuEntries.get(position).getLabel();

		/**
		 * rebuild the menu when favorites are shown but none are defined.
		 */
		if (fragment.menuEntries.get(10).getLabel().contains("**")) {
			if (MainFragment2.favoritesShown && !MainFragment2.hasActiveFavorites) {
				fragment.populateMenu();
			}
		}
		/**
		 * Whether a fragment transaction to the selected screen is needed.
		 */
		boolean doExtendedFragment;

		/**
		 * Tag of the fragment to show.
		 */
		String tagName = "";

		// Position 0 has no lastPosition2 guard, so tapping home always clears the back stack and
		// opens a new MainFragment2.
		if (position == 0) {
			/**
			 * top level home screen
			 */
			if (fragment.getSupportFragmentManager().getBackStackEntryCount() > 0) {
				// A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so the
				// new screen starts from an empty stack; positions 1 to 5 do the same.
				fragment.getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			// The screen title goes to the front of navigationStack before the screen is shown.
			MainFragment2.navigationStack.addFirst("TCM Disciplines");
			fragment.currentFragment = new MainFragment2();
			doExtendedFragment = true;
			tagName = "TcmAid";
		} else if (position == 1 && MainFragment2.lastPosition2 != position) {
			/**
			 * Symptoms
			 */
			if (fragment.getSupportFragmentManager().getBackStackEntryCount() > 0) {
				fragment.getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			// Positions 2 and 4 clear with the same value, 1048576, while 3 and 5 clear and then
			// push their own value; 6, 7 and 9 only push.
			SelectionStackHelper.clearSelectionArguments(2097152);
			MainFragment2.isSymptomsOpen = true;
			MainFragment2.navigationStack.addFirst("Search By Symptoms");
			fragment.currentFragment = new com.drasalin.tcmaid.search4.SymptomSearchFragment();
			doExtendedFragment = true;
			tagName = "SymptomsSearchFilter";
		} else if (position == 2 && MainFragment2.lastPosition2 != position) {
			/**
			 * Search
			 */
			if (fragment.getSupportFragmentManager().getBackStackEntryCount() > 0) {
				fragment.getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			SelectionStackHelper.clearSelectionArguments(1048576);
			MainFragment2.navigationStack.addFirst("Perform Search");
			// The dialog shown below is this entry's screen, so doExtendedFragment stays false and
			// the closing transaction is skipped.
			doExtendedFragment = false;
			// Depth 2 (or 4 for the point search) together with returnToHome true is the pair
			// DialogDismissListener tests before it resets lastPosition2 to -1, which lets the
			// entry be tapped again.
			fragment.navigationDepth = 2;
			fragment.returnToHome = true;

			/**
			 * Make sure the database is open.
			 */
			fragment.openDatabase();
			FragmentTransaction fragmentTransaction = fragment.getSupportFragmentManager().beginTransaction();
			Fragment prev = fragment.getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				fragmentTransaction.remove(prev);
			}
			fragmentTransaction.addToBackStack(null);
			// The dialog starts from the andMode and searchText kept in MainFragment2 and from the
			// capitalize and autocorrect settings read through databaseAccess, which is why the
			// database is opened first.
			DialogFragment searchDialog = SearchDialogFragment.newInstance("Search Dialog", MainFragment2.andMode, MainFragment2.searchText, fragment.databaseAccess.capitalizeSearch(), fragment.databaseAccess.autoCorrectSearch());
			((SearchDialogFragment) searchDialog).setListener(fragment.menuListener);
			// show() commits a fresh transaction and adds the dialog under the tag "dialog", the
			// same tag the lookup above searches for.
			searchDialog.show(fragment.getSupportFragmentManager().beginTransaction(), "dialog");
		} else if (position == 3 && MainFragment2.lastPosition2 != position) {
			/**
			 * Search on pre-defined field.
			 */
			if (fragment.getSupportFragmentManager().getBackStackEntryCount() > 0) {
				fragment.getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			SelectionStackHelper.clearSelectionArguments(4194304);
			MainFragment2.navigationStack.addFirst("Search Specific Field");
			SelectionStackHelper.pushSelectionArguments(4194304);
			fragment.currentFragment = new com.drasalin.tcmaid.search4.SearchSpecificFragment();
			tagName = "SearchSpecificField";
			doExtendedFragment = true;
		} else if (position == 4 && MainFragment2.lastPosition2 != position) {
			/**
			 * Search on pre-defined point.
			 */
			if (fragment.getSupportFragmentManager().getBackStackEntryCount() > 0) {
				fragment.getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			SelectionStackHelper.clearSelectionArguments(1048576);
			MainFragment2.navigationStack.addFirst("Search Specific Point");
			doExtendedFragment = false;
			fragment.navigationDepth = 4;
			fragment.returnToHome = true;

			/**
			 * Make sure the database is open.
			 */
			fragment.openDatabase();
			FragmentTransaction fragmentTransaction = fragment.getSupportFragmentManager().beginTransaction();
			Fragment prev = fragment.getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				fragmentTransaction.remove(prev);
			}
			fragmentTransaction.addToBackStack(null);
			// Only a title and the two input options are passed; PointSearchDialog itself sets
			// lastPosition2 to 4 when it builds its dialog.
			DialogFragment searchDialog = PointSearchDialog.newInstance("Enter Point Name/Identifier", (fragment.databaseAccess.capitalizeSearch()), fragment.databaseAccess.autoCorrectSearch());
			((PointSearchDialog) searchDialog).setDismissListener(fragment.menuListener);
			searchDialog.show(fragment.getSupportFragmentManager().beginTransaction(), "dialog");
		} else if (position == 5 && MainFragment2.lastPosition2 != position) {
			/**
			 * Previous Search.
			 */
			if (fragment.getSupportFragmentManager().getBackStackEntryCount() > 0) {
				fragment.getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			SelectionStackHelper.clearSelectionArguments(536870912);
			// The filter " _id >= 0" is set before PreviousSearchFragment is created and matches
			// every row with a non-negative _id.
			MainFragment2.whereFilter = " _id >= 0";
			MainFragment2.navigationStack.addFirst("Previous Searches");
			SelectionStackHelper.pushSelectionArguments(536870912);
			fragment.currentFragment = new com.drasalin.tcmaid.search4.PreviousSearchFragment();
			tagName = "PreviousSearch";
			doExtendedFragment = true;
		} else if (position == 6 && MainFragment2.lastPosition2 != position) {
			/**
			 * Favorites.
			 */
			MainFragment2.navigationStack.addFirst("Use Favorite Lists");
			// Positions 6 to 9 do not pop the back stack, so back returns to whatever screen was
			// shown before.
			SelectionStackHelper.pushSelectionArguments(Integer.MIN_VALUE);
			fragment.currentFragment = new com.drasalin.tcmaid.favorites.FavoritesFragment();
			tagName = "FavoritesToUse";
			doExtendedFragment = true;
		} else if (position == 7 && MainFragment2.lastPosition2 != position) {
			/**
			 * Compare items.
			 */
			MainFragment2.navigationStack.addFirst("Compare Items");
			SelectionStackHelper.pushSelectionArguments(33554432);
			fragment.currentFragment = new DetailFragment();
			tagName = "CompareSideBySide";
			doExtendedFragment = true;
		} else if (position == 8 && MainFragment2.lastPosition2 != position) {
			/**
			 * Test yourself.
			 */
			if (MainFragment2.lastTapIndex == -1) {
				// A lastTapIndex of -1 means no quiz is running; any other value keeps the current
				// quiz and shows only a toast.
				MainFragment2.navigationStack.addFirst("Quiz Yourself");
				SelectionStackHelper.pushSelectionArguments(67108864);
				fragment.currentFragment = new QuizIntroFragment();
				tagName = "QuizIntroduction";
				doExtendedFragment = true;

			} else {
				/*
				 * Quiz Yourself is already running, so only show a notice.
				 */
				doExtendedFragment = false;

				// quiz was running.
				Toast toast;
				//noinspection deprecation
				toast = Toast.makeText(fragment.getApplicationContext(), "Quiz Yourself is currently running!", Toast.LENGTH_LONG);
				// Halves the default offsets and centers the toast; a y offset of 64 becomes 32,
				// and a zero offset stays zero.
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
			}
		} else if (position == 9 && MainFragment2.lastPosition2 != position) {
			/**
			 * Configuration Settings.
			 */
			MainFragment2.navigationStack.addFirst("Configuration Settings");
			// The filter " _id = 1" limits the settings screen to the single row whose _id is 1.
			MainFragment2.whereFilter = " _id = 1";
			SelectionStackHelper.pushSelectionArguments(268435456);
			fragment.currentFragment = new com.drasalin.tcmaid.misc.SettingsFragment();
			tagName = "SettingsData";
			doExtendedFragment = true;
		} else if (position == 10) {
			/**
			 * Show Favorites Toggle Display
			 */
			if (MainFragment2.hasActiveFavorites) {
				/**
				 * Has favorites.
				 */
				fragment.openDatabase();

				// The flipped flag is then stored into the general favorites setting and all five
				// per-category settings, so all six match after every toggle.
				MainFragment2.favoritesShown = !MainFragment2.favoritesShown;

				AppSettings appSettings = new AppSettings();
				appSettings.loadSettings(fragment.database);
				appSettings.setFavoritesShown(MainFragment2.favoritesShown, fragment.database);
				appSettings.setPointFavoritesShown(MainFragment2.favoritesShown, fragment.database);
				appSettings.setHerbFavoritesShown(MainFragment2.favoritesShown, fragment.database);
				appSettings.setFormulaFavoritesShown(MainFragment2.favoritesShown, fragment.database);
				appSettings.setDiagnosisFavoritesShown(MainFragment2.favoritesShown, fragment.database);
				appSettings.setZangfuFavoritesShown(MainFragment2.favoritesShown, fragment.database);
				/*
				 * Remember the scroll position and rebuild the menu.
				 */
				fragment.savedScrollPosition = fragment.menuList.getFirstVisiblePosition();
				// The first visible index and the pixel top of the first child are saved, so
				// ScrollRestoreTask can pass them to setSelectionFromTop once populateMenu has
				// rebuilt the list.
				View menuFirstLine = fragment.menuList.getChildAt(0);
				// An empty list has no child 0, so the offset falls back to 0; a row scrolled
				// partly out keeps its negative top, such as -20.
				fragment.savedTopOffset = (menuFirstLine == null) ? 0 : menuFirstLine.getTop();
				fragment.populateMenu();
			} else {
				/**
				 * Key isn't defined.
				 */
				AlertDialog dialog = new AlertDialog.Builder(fragment).create();
				dialog.setTitle("Show Favorites");
				// With outside touches and the back key both disabled, the OK button is the only
				// way to close this notice.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setMessage(fragment.getString(R.string.show_favorites_not_defined));
				dialog.setButton(
						AlertDialog.BUTTON_POSITIVE,
						"OK",
						new FavoritesDialogListener(this));
				dialog.show();
			}
			// Both outcomes stay on the current screen.
			doExtendedFragment = false;
		} else if (position == 11) {
			/**
			 * Usable Field Toggle Display.
			 */
			fragment.openDatabase();
			// Total adds up the labels each table can show, while usable adds up the
			// comma-separated entries stored for that table; for example, 12 labels and "a,b,c"
			// add 12 and 3.
			int totalFieldCount = AuricularQueries.getColumnHeadersWithImage().length;
			int usableFieldCount = fragment.databaseAccess.auriculotherapyUsableFields().split(",").length;
			totalFieldCount += ZangfuPathologyQueries.getSectionLabels().length;
			usableFieldCount += fragment.databaseAccess.zangfuPathologyUsableFields().split(",").length;
			totalFieldCount += ZangfuPathologyQueries.getSectionLabels().length;
			usableFieldCount += fragment.databaseAccess.diagnosisUsableFields().split(",").length;
			totalFieldCount += FormulaQueries.getDisplayFieldNames().length;
			usableFieldCount += fragment.databaseAccess.formulaUsableFields().split(",").length;
			totalFieldCount += MateriaMedicaQueries.columnLabelsUser().length;
			usableFieldCount += fragment.databaseAccess.herbUsableFields().split(",").length;
			totalFieldCount += PointQueries.getColumnLabels().length;
			usableFieldCount += fragment.databaseAccess.pointUsableFields().split(",").length;
			totalFieldCount += PulseDiagRepository.getColumnLabelsWithImage().length;
			usableFieldCount += fragment.databaseAccess.pulseUsableFields().split(",").length;
			totalFieldCount += TongueQueries.getColumnLabels().length;
			usableFieldCount += fragment.databaseAccess.tongueUsableFields().split(",").length;
			totalFieldCount += SixChannelsQueries.detailLabels().length;
			usableFieldCount += fragment.databaseAccess.sixChannelUsableFields().split(",").length;
			totalFieldCount += TungData.getColumnFlags().length;
			usableFieldCount += fragment.databaseAccess.getTungSelection().split(",").length;
			totalFieldCount += NutritionQueries.getImageColumnLabels().length;
			usableFieldCount += fragment.databaseAccess.dietUsableFields().split(",").length;
			totalFieldCount += TxProtocolQueries.dataFieldTitles().length;
			usableFieldCount += fragment.databaseAccess.qigongUsableFields().split(",").length;

			// A total above the usable count, such as 120 against 95, toggles fieldsPartial; an
			// equal count, 120 against 120, shows the notice instead.
			if (totalFieldCount > usableFieldCount) {
				/**
				 * Some fields are not marked usable.
				 */
				MainFragment2.fieldsPartial = !MainFragment2.fieldsPartial;

				/*
				 * Remember the scroll position and rebuild the menu.
				 */
				fragment.savedScrollPosition = fragment.menuList.getFirstVisiblePosition();
				View menuFirstLine = fragment.menuList.getChildAt(0);
				fragment.savedTopOffset = (menuFirstLine == null) ? 0 : menuFirstLine.getTop();
				fragment.populateMenu();
				// After the rebuild, a NamedCount named UsableFieldChanged with count 0 is posted
				// on the default EventBus for its subscribers.
				NamedCount searchCriteria = new NamedCount("UsableFieldChanged", 0);
				EventBus.getDefault().post(searchCriteria);
			} else {
				/**
				 * Key isn't defined.
				 */
				AlertDialog dialog = new AlertDialog.Builder(fragment).create();
				dialog.setTitle("Field Display");
				// As with the favorites notice, only the OK button can close this dialog.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setMessage(fragment.getString(R.string.usable_fields_not_defined));
				dialog.setButton(
						AlertDialog.BUTTON_POSITIVE,
						"OK",
						new FieldDisplayDialogListener(this));
				dialog.show();
			}
			doExtendedFragment = false;
		} else if (position == 12) {
			/**
			 * Shopping Cart
			 */
			MainFragment2.navigationStack.addFirst("Shopping Cart");
			// doCheck receives the fragment itself; no fragment transaction follows here.
			fragment.doCheck(fragment);
			doExtendedFragment = false;
		} else {
			/**
			 * The entry selected last time was tapped again, nothing to open.
			 */
			doExtendedFragment = false;
		}
		// Recorded after every branch, repeats included, so tapping position 3 twice runs its
		// branch once: the second tap finds lastPosition2 equal to 3 and falls into the last else.
		MainFragment2.lastPosition2 = position;

		// Only positions 0, 1, 3, 5, 6, 7 and 9, plus 8 when no quiz is running, set
		// currentFragment and tagName and reach this step.
		if (doExtendedFragment == true) {
			/*
			 * Get ready to start the Transaction.
			 */
			fragment.supportFragmentManager = fragment.getSupportFragmentManager();
			// Replacing under tagName lets other code find the screen with findFragmentByTag, and
			// the back stack entry lets back return to the previous screen.
			FragmentTransaction ft = fragment.supportFragmentManager.beginTransaction();

			/*
			 * Replace the content with the selected fragment.
			 */
			ft.replace(R.id.base_layout, fragment.currentFragment, tagName);

			/*
			 * Add the transaction to the back stack.
			 */
			ft.addToBackStack(null);

			/*
			 * Finally commit the transaction.
			 */
			ft.commit();
		}
	}
}
