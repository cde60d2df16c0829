/*
 * Shows one treatment-protocol record in a detail screen. The user can step through a list of
 * record ids, edit the record and save it into the user database, delete it, or jump from a
 * field's text to a filtered list of points, herbs, formulas or other entries. Shared navigation
 * and query state lives in static fields of MainFragment2 and in the "sitxp3" entry of the
 * "primarykeys" preferences, which holds the WHERE fragment naming the current record. onResume
 * opens the database and loads settings, then calls refreshUi, which rebinds the field views,
 * fills them from the main table, overlays the user table's row and then applies any search
 * filter. Every path that leaves for a list closes the database first, as do onPause, onStop and
 * onDestroy, so each return to the screen depends on onResume reopening it.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.TxProtocolQueries;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.search2.AuricularLinearFragment;
import com.drasalin.tcmaid.search2.FormulasLinearFragment;
import com.drasalin.tcmaid.search2.HerbLinearFragment;
import com.drasalin.tcmaid.search2.LinearPointsFragment;
import com.drasalin.tcmaid.search2.LinearPulseDiagFragment;
import com.drasalin.tcmaid.search2.LinearTungFragment;
import com.drasalin.tcmaid.search2.WristAnkleFragment;
import com.drasalin.tcmaid.search3.AuricularListFragment2;
import com.drasalin.tcmaid.search3.FormulasListFragment;
import com.drasalin.tcmaid.search3.HerbListFragment;
import com.drasalin.tcmaid.search3.PointsListFragment;
import com.drasalin.tcmaid.search3.PulseDiagListFragment;
import com.drasalin.tcmaid.search3.TungListFragment;
import com.drasalin.tcmaid.search3.WaaListFragment;
import com.drasalin.tcmaid.misc.ClipboardHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.NamedCount;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

/**
 * Acts as the long-click listener of every visible field, so a long press stores that field's text
 * for the Copy context item. onClick and onTouch have empty bodies, so the title label's click
 * routed here has no effect of its own.
 */
public class SearchListFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
  /**
   * Set by openDatabase and used by the load, save and delete queries. closeDatabase clears it
   * only when the manager's close throws something other than an SQLException, so after a normal
   * close it still refers to the closed handle until the next open.
   */
  private SQLiteDatabase database;

  /**
   * Rebuilt and bound to the fresh database handle on every successful openDatabase;
   * loadDetailSettings reopens the database when this is still null.
   */
  AppSettings dataAccess;
  private boolean linearListMode;
  /**
   * All except clickedViewId are filled in loadDetailSettings; textStyle, pageStyle and viewStyle
   * all take the same font-size setting. fieldCount is how many display slots bindFieldViews
   * walks, and clickedViewId is the view whose context menu was opened last, used as the paste
   * target.
   */
  private int listStyle, textStyle, pageStyle, sortOrder, displayStyle, viewStyle, fieldCount, clickedViewId;
  /**
   * Column ids parsed from the comma-separated protocol selection setting; an empty setting gives
   * a zero-length array.
   */
  private int[] visibleFieldIds;
  GestureDetector gestureDetector;
  View.OnTouchListener gestureTouchListener;
  ScrollView scrollView;
  /**
   * Static reference to the instance that opened the delete confirmation or the search dialog;
   * onDestroy clears it only when it still points at this instance, so a newer screen's reference
   * survives.
   */
  static SearchListFragment activeFragment;

  // Generic
  View rootView;
  TextView titleLabel;

  // Edit entry
  EditText descriptionField, dateField, tongueField, pulseField, formulaField, herbsField, pointsField, tungField;
  EditText auricularField, wristAnkleField, notesField;

  ImageButton homeButton, rewindButton, forwardButton, arrowUpButton, arrowDownButton;

  /**
   * Instance initializers run top to bottom, so disabledFlag sees enabledFlag already true and
   * becomes false, and every flag after it starts false except sourceEditable. The code assigns
   * these two fields instead of literal true and false throughout.
   */
  boolean enabledFlag = true, disabledFlag = !enabledFlag, editMode = disabledFlag, dirtyFlag = disabledFlag,
      suppressNavigation = disabledFlag, hideEndButtons = disabledFlag, pagingByScroll = disabledFlag,
      sourceEditable = enabledFlag;
  /**
   * Changed by 2 per step in moveSelection instead of the record index when pagingByScroll is set;
   * X moves for first/last, Y for previous/next.
   */
  int scrollStepX, scrollStepY;

  /**
   * Text of the field last long-pressed; the Copy context item puts this on the clipboard, not the
   * text of the view the menu was opened on.
   */
  private String clipboardText = "";
  /**
   * Guards the home action so a second tap while the activity is finishing does not run
   * clearReturnFlag and pop the selection arguments twice.
   */
  private boolean exiting = false;
  /**
   * True when only part of the field set is shown; with MainFragment2.fieldsPartial it selects the
   * menu without Edit and disables any Edit item.
   */
  private boolean editRestricted = false;

  /**
   * Last list fragment created by one of the open*List methods; it replaces this screen in
   * base_layout.
   */
  Fragment currentFragment = null;

  /**
   * Fragments are re-created by the framework through a public no-argument constructor, so this
   * one must stay.
   */
  public SearchListFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // EventBus throws when an object registers twice, so registration is checked first; onDestroy
    // unregisters with the same guard.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  /**
   * No thread mode is given, so EventBus delivers on the posting thread; because this handler
   * rebuilds the menu and views, NamedCount events must be posted from the main thread. Only count
   * 0 acts: it re-reads the partial-fields flag, rebuilds the menu and does a full refresh
   * including the navigation buttons. Other counts are ignored.
   */
  @Subscribe
  public void onEvent(NamedCount event) {
    switch (event.getCount()) {
      case 0:
        editRestricted = com.drasalin.tcmaid.MainFragment2.fieldsPartial;
        getActivity().invalidateOptionsMenu();
        refreshUi(true);
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Restores the WHERE fragment for the current record saved by onStop or moveSelection; with no
    // saved value it is "", and loadSupplementalData then appends nothing to the query prefix.
    com.drasalin.tcmaid.MainFragment2.queryField = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString ("sitxp3", "");

    if (com.drasalin.tcmaid.MainFragment2.isDataReady) {
      // The orientation is locked only once the data is ready, and only the two portrait values
      // are applied; any other preferred value leaves the activity's current orientation request
      // alone.
      final int orientation = AppUtils.getPreferredOrientation(getActivity(),1);
      if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    }

    // titleLabel and scrollView are looked up again in onResume, so they follow whatever root view
    // is current when the screen returns.
    rootView = inflater.inflate(R.layout.txprotocol_detailed_edit, container, false);
    titleLabel = (TextView) rootView.findViewById(R.id.tce_label);
    scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);
    // Keeps the soft keyboard closed when the screen opens, even though the layout is full of
    // EditTexts.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    return rootView;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Both orientation cases fall through to break, so a configuration change does nothing beyond
    // the superclass handling.
    switch (newConfig.orientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
      case Configuration.ORIENTATION_PORTRAIT:
        break;
    }
  }

  /**
   * Needs an open database because every value comes from dataAccess. When dataAccess is still
   * null it closes and reopens first, which also creates dataAccess. onResume calls this right
   * after openDatabase, so the settings always come from the current connection.
   */
  private void loadDetailSettings() {
    if (dataAccess == null) {
      closeDatabase (); openDatabase();
    }
    hideEndButtons = dataAccess.isEndButtonsHidden();

    listStyle = dataAccess.getListStyle();
    linearListMode = dataAccess.isLinearListMode();
    textStyle = dataAccess.getFontSize();
    pageStyle = dataAccess.getFontSize();
    sortOrder = dataAccess.getSortOrder();
    displayStyle = dataAccess.getDisplayStyle();
    viewStyle = dataAccess.getFontSize();
    // By default every column is a display slot; the partial-fields block below may narrow this to
    // the chosen subset.
    fieldCount = TxProtocolQueries.columnIndexes().length;

    // String.split on "" returns one empty element, and Integer.valueOf("") would throw, so an
    // empty setting is kept as a zero-length array instead. A non-numeric token still throws
    // NumberFormatException in the loop below.
    String[] split = new String[0];
    if (dataAccess.getTxProtocolsSelection().length() > 0)
      split = dataAccess.getTxProtocolsSelection().split(",");

    // Convert the comma-separated ids into an int array
    visibleFieldIds = new int[split.length];
    int i = 0;
    for (String s : split) {
      // For example, the setting "0,3,7" becomes {0, 3, 7}; the order of the text is kept.
      visibleFieldIds[i] = Integer.valueOf(s);
      i++;
    }

    // The narrowing applies only when fields are partial and no single record is selected
    // (selectionCount 0). For instance, with 11 column indexes and a selection "0,3", fieldCount
    // becomes 2 and, being different from 11, turns on editRestricted.
    if (com.drasalin.tcmaid.MainFragment2.fieldsPartial && com.drasalin.tcmaid.MainFragment2.selectionCount == 0) {
      fieldCount = visibleFieldIds.length;
      if (fieldCount != TxProtocolQueries.columnIndexes().length) {
        editRestricted = true;
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // The menu is cleared first so switching between view and edit mode never leaves items from
    // the other inflation.
    menu.clear();

    // Edit mode shows only the save menu; view mode shows the detailed menu, without Edit when the
    // field set is restricted.
    if (editMode) {
      inflater.inflate(R.menu.save_menu, menu);
    } else {
      if (com.drasalin.tcmaid.MainFragment2.fieldsPartial && editRestricted)
        inflater.inflate(R.menu.edit_menu_detailed_sans_edit, menu);
      else
        inflater.inflate(R.menu.edit_menu_detailed, menu);

      // Item id 2 is the Delete entry handled by onOptionsItemSelected; it is added only for ids
      // above 1000, so records with ids up to 1000 cannot be deleted from this menu.
      if (com.drasalin.tcmaid.MainFragment2.currentRecordId > 1000)
        menu.add(Menu.NONE, 2, Menu.NONE, "Delete").setIcon(android.R.drawable.ic_menu_delete);
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // The Edit item is found by its title, case-insensitively, not by id; only the first match is
    // changed, then the loop stops.
    for (int i = 0 ; i < menu.size() ; i++) {
      MenuItem mi = menu.getItem(i);
      if (mi.getTitle().toString().equalsIgnoreCase("Edit")) {
        // Enabled unless fields are partial and editing is restricted, matching the menu choice
        // made in onCreateOptionsMenu.
        mi.setEnabled(!com.drasalin.tcmaid.MainFragment2.fieldsPartial || !editRestricted);
        break;
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 2:
        confirmDelete();
        return true;

      case android.R.id.home:
        // The keyboard is hidden through notesField's window token, so bindFieldViews must have
        // run before this action. clearReturnFlag marks a pending refresh and pops this screen's
        // selection arguments before the activity finishes.
        if (!exiting) {
          exiting = true;
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
          clearReturnFlag();
          getActivity().finish();
        }
        return true;

      case R.id.jump_home:
        popToHome();
        return true;

      // Edit and Save share toggleEditMode, which decides the direction from editMode; Save leaves
      // edit mode only if the record is written.
      case R.id.menu_edit:
        toggleEditMode();
        return true;

      case R.id.menu_save:
        toggleEditMode();
        return true;

      case R.id.search:
        showSearchDialog();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // The header and the Copy item (id 2) are rebuilt on every open; the view id is stored so a
    // later Paste knows which field to overwrite.
    menu.clear();
    menu.setHeaderTitle ("Field Data:");
    menu.add(Menu.NONE, 2, Menu.NONE, "Copy");
    clickedViewId = v.getId();
    // Paste is offered only in edit mode, which the paste branch of onContextItemSelected checks
    // again.
    if (editMode) {
      ClipboardHelper clipText = new ClipboardHelper();
      clipText.addPasteMenuItem(menu, 3, "clipboard", getActivity());
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Copy uses clipboardText from onLongClick, i.e. the text of the field long-pressed to open
    // this menu, and confirms with a toast.
    if (item.getTitle() == "Copy") {
      ClipboardHelper clipText = new ClipboardHelper();
      clipText.copyToClipboard(item, clipboardText, "clipboard", getActivity());
      Toast.makeText(getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
    } else if ((item.getTitle() == "Paste") && editMode ) {
      ClipboardHelper clipText = new ClipboardHelper();
      String clipboardText = clipText.getClipboardText(item, clickedViewId, "clipboard", getActivity());
      EditText et = (EditText) rootView.findViewById(clickedViewId);
      et.setText (clipboardText);
    }
    // The superclass result is returned even after Copy or Paste has been handled here.
    return super.onContextItemSelected (item);
  }

  /**
   * Returning false leaves the long click unconsumed, so the framework still opens the context
   * menu registered on the field in bindFieldViews.
   */
  @Override
  public boolean onLongClick(View view) {
    if (view instanceof EditText)
      clipboardText = ((EditText) view).getText().toString();
    return false;
  }

  /**
   * Teardown order: stop receiving events, drop the static instance reference, clear the static
   * list queries built by the open*List methods, close the database and release the resources of
   * the view under tpdeRV. A failure in that release is only printed.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();

    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }

    if (activeFragment == this)
      activeFragment = null;

    // Clear the static list queries
    com.drasalin.tcmaid.MainFragment2.formulaSource=null;
    com.drasalin.tcmaid.MainFragment2.patientComplaint=null;
    com.drasalin.tcmaid.MainFragment2.pointsQuery=null;
    com.drasalin.tcmaid.MainFragment2.tungQuery=null;
    com.drasalin.tcmaid.MainFragment2.lastFormulaName=null;
    com.drasalin.tcmaid.MainFragment2.sortOrder=null;

    closeDatabase();
    try {
      AppUtils.releaseViewResources(rootView.findViewById(R.id.tpdeRV));
    } catch (Exception e) {
      e.printStackTrace();
    }

    System.gc ();
  }

  @Override
  public void onStop() {
    // Hides the keyboard, closes the database and saves the current record's WHERE fragment unless
    // skipSave is set. Everything is in one try, so a NullPointerException in the keyboard step
    // (for instance notesField not yet bound) also skips the database close and the save.
    super.onStop();

    try {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);

      closeDatabase ();
      if (!com.drasalin.tcmaid.MainFragment2.skipSave) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
        editor.putString("sitxp3", com.drasalin.tcmaid.MainFragment2.queryField);
        editor.apply();
      }
    } catch (NullPointerException e) {
      Log.e("onStop()", e.getLocalizedMessage());
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // The splash timer runs while the screen is paused; onResume cancels it and logs a return from
    // background if it was active.
    FragmentBaseClass.startSplashTimer();

    closeDatabase();
    // Edit mode is dropped here without calling saveRecord, and the navigation buttons hidden by
    // toggleEditMode come back through setupNavButtons when onResume calls refreshUi(true).
    com.drasalin.tcmaid.MainFragment2.lastEditMode = editMode = disabledFlag;
  }

  @Override
  public void onResume() {
    super.onResume();

    // timerActive is read before cancelSplashTimer runs, so the log reflects whether the timer was
    // running while the screen was away.
    if (FragmentBaseClass.timerActive)
      Log.d("ForeBackCheck", "Returned from background");

    FragmentBaseClass.cancelSplashTimer();

    // pendingRefresh is set by clearReturnFlag; it is consumed once here and drops the head of the
    // navigation path, guarded so removeFirst runs only on a non-empty stack.
    if (com.drasalin.tcmaid.MainFragment2.pendingRefresh) {
      com.drasalin.tcmaid.MainFragment2.pendingRefresh = disabledFlag;
      if (com.drasalin.tcmaid.MainFragment2.navigationStack.size() > 0)
        com.drasalin.tcmaid.MainFragment2.navigationStack.removeFirst();
    }

    // The title comes from the navigation path, not from the record, which loadSupplementalData
    // writes into titleLabel.
    getActivity().setTitle(com.drasalin.tcmaid.MainFragment2.peekPath());
    setHasOptionsMenu(true);
    // The database must be open before loadDetailSettings, which reads every setting through
    // dataAccess.
    openDatabase();
    loadDetailSettings ();

    // These resets clear what the list jumps set before leaving this screen: isLicensed and
    // savedReleaseTag in the herb jump, compareMode and formulaSearchText in the formula jump,
    // fieldsVisible and dialogText in the pulse jump.
    com.drasalin.tcmaid.MainFragment2.isLicensed = disabledFlag;
    com.drasalin.tcmaid.MainFragment2.savedReleaseTag = null;
    com.drasalin.tcmaid.MainFragment2.compareMode = disabledFlag;
    com.drasalin.tcmaid.MainFragment2.formulaSearchText = null;
    com.drasalin.tcmaid.MainFragment2.fieldsVisible = disabledFlag;
    com.drasalin.tcmaid.MainFragment2.dialogText = null;
    // Reloaded from preferences because moveSelection and onStop may have written a newer record
    // key than the one read in onCreateView.
    com.drasalin.tcmaid.MainFragment2.queryField = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("sitxp3", "");

    // The same 16384 code is used with SelectionStackHelper in moveSelection and clearReturnFlag.
    com.drasalin.tcmaid.MainFragment2.lastRequestCode = 16384;
    SelectionStackHelper.processTopSelectionArguments(16384);

    titleLabel = (TextView) rootView.findViewById(R.id.tce_label);
    scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);

    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // A full refresh runs setupNavButtons, restoring button visibility and enablement for the
    // current index before the touch listeners are attached.
    refreshUi(true);
    setupTouchListeners();
    // Each return to the screen starts at the top of the detail.
    scrollView.smoothScrollTo (0,0);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Saves the edit flag, the text of all eleven fields, the index and the id list. A failure at
    // any put, such as a field not yet bound, is logged and the remaining puts are skipped.
    try {
      savedInstanceState.putBoolean("SIDetailInEditModeTxProtocol", editMode);
      savedInstanceState.putString("SIDetailTxProtocolDescription", descriptionField.getText().toString());
      savedInstanceState.putString("SIDetailTxProtocolPulse", pulseField.getText().toString());
      savedInstanceState.putString("SIDetailTxProtocolTongue", tongueField.getText().toString());
      savedInstanceState.putString("SIDetailTxProtocolDate", dateField.getText().toString());
      savedInstanceState.putString("SIDetailTxProtocolHerbs", herbsField.getText().toString());
      savedInstanceState.putString("SIDetailTxProtocolAuricular", auricularField.getText().toString());
      savedInstanceState.putString("SIDetailTxProtocolWristAnkle", wristAnkleField.getText().toString());
      savedInstanceState.putString("SIDetailTxProtocolTung", tungField.getText().toString());
      savedInstanceState.putString("SIDetailTxProtocolPoints", pointsField.getText().toString());
      savedInstanceState.putString("SIDetailTxProtocolFormulas", formulaField.getText().toString());
      savedInstanceState.putString("SIDetailTxProtocolNotes", notesField.getText().toString());
      savedInstanceState.putInt ("sitxp0", com.drasalin.tcmaid.MainFragment2.currentIndex);
      savedInstanceState.putIntegerArrayList ("sitxp1", com.drasalin.tcmaid.MainFragment2.selectionList);
    } catch (Exception e) {
      Log.e("TX:onSaveInstanceState",e.getLocalizedMessage());
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated (savedInstanceState);
  }

  /**
   * Entering edit mode sets the flags, hides navigation, rebinds and reloads through refreshUi and
   * then applies the edit style. Leaving goes through saveRecord and restores the view state only
   * when the save succeeds.
   */
  protected void toggleEditMode() {
    if (!editMode) {
      int inputType;
      // Input type by setting: with autocapitalize on and autocorrect off the result is
      // CLASS_TEXT, MULTI_LINE and CAP_SENTENCES only. With autocorrect on, AUTO_CORRECT is added
      // in either case. With both off, NO_SUGGESTIONS and VISIBLE_PASSWORD are added to CLASS_TEXT
      // and MULTI_LINE.
      if (dataAccess.isAutoCapitalizeEnabled())
        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
      else
        inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;

      if (dataAccess.isAutoCorrectEnabled())
        inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
      else if (!dataAccess.isAutoCapitalizeEnabled())
        inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

      // editMode must be true before refreshUi so bindFieldViews makes the fields focusable and
      // skips the read-only style.
      com.drasalin.tcmaid.MainFragment2.lastEditMode = editMode = enabledFlag; sourceEditable = disabledFlag;

      // All five navigation buttons are hidden while editing, so the record cannot change under
      // unsaved text; they return only after a successful save.
      homeButton.setVisibility (View.INVISIBLE);
      rewindButton.setVisibility (View.INVISIBLE);
      arrowUpButton.setVisibility (View.INVISIBLE);
      arrowDownButton.setVisibility (View.INVISIBLE);
      forwardButton.setVisibility (View.INVISIBLE);

      // refreshUi reloads the texts from the database, so editing starts from the stored values;
      // the edit style is applied afterwards to override the look set during binding.
      refreshUi(false);
      TextHelper.applyInputStyle(descriptionField, inputType, R.layout.corners_detailed_add_edit);
      TextHelper.applyInputStyle(tongueField, inputType, R.layout.corners_detailed_add_edit);
      TextHelper.applyInputStyle(pulseField, inputType, R.layout.corners_detailed_add_edit);
      TextHelper.applyInputStyle(formulaField, inputType, R.layout.corners_detailed_add_edit);
      TextHelper.applyInputStyle(herbsField, inputType, R.layout.corners_detailed_add_edit);
      TextHelper.applyInputStyle(pointsField, inputType, R.layout.corners_detailed_add_edit);
      TextHelper.applyInputStyle(tungField, inputType, R.layout.corners_detailed_add_edit);
      TextHelper.applyInputStyle(auricularField, inputType, R.layout.corners_detailed_add_edit);
      TextHelper.applyInputStyle(wristAnkleField, inputType, R.layout.corners_detailed_add_edit);
      TextHelper.applyInputStyle(notesField, inputType, R.layout.corners_detailed_add_edit);
      // Only the notes field gets the Done action on the keyboard.
      notesField.setImeOptions(EditorInfo.IME_ACTION_DONE);

      // Rebuilding the menu swaps in the save menu now that editMode is true.
      getActivity().invalidateOptionsMenu();
    } else {
      // When saveRecord fails, either on validation or on a database error, the screen stays in
      // edit mode with the typed text intact.
      if (saveRecord()) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);

        com.drasalin.tcmaid.MainFragment2.lastEditMode = editMode = disabledFlag;
        sourceEditable = enabledFlag;

        homeButton.setVisibility (View.VISIBLE);
        rewindButton.setVisibility (View.VISIBLE);
        arrowUpButton.setVisibility (View.VISIBLE);
        arrowDownButton.setVisibility (View.VISIBLE);
        forwardButton.setVisibility (View.VISIBLE);
        // The read-only style goes back on first; refreshUi then reloads the fields from the
        // tables, so they show what was just written.
        applyReadOnlyStyle();
        refreshUi(false);
        // Posted to the scroll view so the scroll to the top runs after the relayout caused by the
        // style and text changes.
        scrollView.post(new ScrollToTopRunnable8(this));
        getActivity().invalidateOptionsMenu();
      }
    }
  }

  /**
   * Applies one multi-line, no-suggestions input type and the corners_detailed background to ten
   * of the eleven fields; the date field is not styled here, nor in edit mode.
   */
  private void applyReadOnlyStyle() {
    int inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    TextHelper.applyInputStyle(descriptionField, inputType, R.layout.corners_detailed);
    TextHelper.applyInputStyle(tongueField, inputType, R.layout.corners_detailed);
    TextHelper.applyInputStyle(pulseField, inputType, R.layout.corners_detailed);
    TextHelper.applyInputStyle(formulaField, inputType, R.layout.corners_detailed);
    TextHelper.applyInputStyle(herbsField, inputType, R.layout.corners_detailed);
    TextHelper.applyInputStyle(pointsField, inputType, R.layout.corners_detailed);
    TextHelper.applyInputStyle(tungField, inputType, R.layout.corners_detailed);
    TextHelper.applyInputStyle(auricularField, inputType, R.layout.corners_detailed);
    TextHelper.applyInputStyle(wristAnkleField, inputType, R.layout.corners_detailed);
    TextHelper.applyInputStyle(notesField, inputType, R.layout.corners_detailed);
  }

  /**
   * Writes the fields into userDB.txprotocol and returns false if validation or the database write
   * fails. A record that has no user row yet is inserted with the same _id, and one that has a row
   * is updated. For example, id 57 with no user row is inserted with _id "57", and a later save of
   * id 57 finds it and updates _id=57.
   */
  private boolean saveRecord() {
    boolean successFlag = enabledFlag;

    ContentValues valuesToSave = new ContentValues();

    int id;
    boolean existsFlag = disabledFlag;

    // A new record is detected by the sentinel id; existsFlag stays false, so it is inserted
    // without an explicit _id value.
    if (com.drasalin.tcmaid.MainFragment2.currentRecordId == AppUtils.newRecordId.intValue()) {
      id = com.drasalin.tcmaid.MainFragment2.currentRecordId + 1000;
    } else {
      id = com.drasalin.tcmaid.MainFragment2.currentRecordId;
      // Checks the user table for this id through the count query, with the current database
      // handle.
      existsFlag = DatabaseHelper.existsById(TxProtocolQueries.countUserRecords(), id, database);
      if (!existsFlag)
        valuesToSave.put("_id", Integer.toString(id));
    }

    valuesToSave.put("description", descriptionField.getText().toString());
    valuesToSave.put("pulse", pulseField.getText().toString());
    valuesToSave.put("tongue", tongueField.getText().toString());
    valuesToSave.put("txdate", dateField.getText().toString());
    valuesToSave.put("herbs", herbsField.getText().toString());
    valuesToSave.put("auricular", auricularField.getText().toString());
    valuesToSave.put("wristankle", wristAnkleField.getText().toString());
    valuesToSave.put("tung", tungField.getText().toString());
    valuesToSave.put("points", pointsField.getText().toString());
    valuesToSave.put("formulas", formulaField.getText().toString());
    valuesToSave.put("notes", notesField.getText().toString());

    // These four columns are written as empty strings on every insert and every update, so an
    // update overwrites whatever they held before.
    valuesToSave.put("alt_image1", "");
    valuesToSave.put("alt_image2", "");
    valuesToSave.put("alt_image3", "");
    valuesToSave.put("additional_fields", "");

    // Validation runs on the collected values; strict mode is passed through from settings, and
    // any non-empty message blocks the write and shows a dialog.
    String missingMessage = TxProtocolQueries.missingFieldsMessage(dataAccess.isStrictValidation(), valuesToSave);
    if (missingMessage.length() > 0) {
      MessageDialog.newInstance(
          "Attention",
          String.format(Locale.getDefault(),"%s Please correct before saving.", missingMessage))
          .show(getFragmentManager(), "dialog");
      successFlag = disabledFlag;
    } else {
      try {
        // Inserts use insertOrThrow, so a constraint failure arrives as an SQLException and makes
        // the save report false, just as a failed update does.
        if (!existsFlag)
          database.insertOrThrow("userDB.txprotocol", null, valuesToSave);
        else
          database.update("userDB.txprotocol", valuesToSave, "_id="+ Integer.toString(id), null);
      } catch (SQLException e) {
        DatabaseHelper.logSqlException(e);
        successFlag = disabledFlag;
      }
    }
    return successFlag;
  }

  final void popToHome() {
    // Pop the whole back stack
    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  /**
   * The four navigation wrappers pass codes to moveSelection: 0 jumps to the first index, 1 steps
   * back, 2 steps forward and 3 jumps to the last.
   */
  final void goToFirst() {
    moveSelection (0);
  }

  final void goToPrevious() {
    moveSelection (1);
  }

  final void goToNext() {
    moveSelection (2);
  }

  final void goToLast() {
    moveSelection (3);
  }

  /**
   * Stores this instance in activeFragment and shows the warning dialog quoting the current title.
   * The dialog is shown with a new transaction under the "dialog" tag.
   */
  private void confirmDelete() {
    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
    Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);

    activeFragment = this;
    MessageDialogFragment2.newInstance("Warning",
        "Are you sure you want to delete \""+titleLabel.getText()+"\"?")
        .show(getFragmentManager().beginTransaction(), "dialog");
  }

  /**
   * Deletes only from the user table, by the current record id. On success it marks a pending
   * refresh, pops the selection arguments, clears the query key, removes the fragment in
   * base_layout and pops the back stack. On an SQL error it only logs and the screen stays.
   */
  public void deleteRecord() {
    String sql ="DELETE FROM userDB.txprotocol WHERE _id="+ Integer.toString(com.drasalin.tcmaid.MainFragment2.currentRecordId);
    try {
      database.execSQL(sql);
      clearReturnFlag();
      // With queryField null, a later onStop saves null, which the preferences editor treats as
      // removing the key, so the next read returns the default "".
      com.drasalin.tcmaid.MainFragment2.queryField = null;
      if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
        getFragmentManager().popBackStack();
      }
    } catch (SQLException e) {
      DatabaseHelper.logSqlException(e);
    }
  }

  /**
   * The order matters: views are rebound and hidden before any text is set, the main-table row is
   * loaded before the user row so user values win, and filtering runs last on the final text.
   * Filtering happens only when selectionCount is 1.
   */
  private void refreshUi (boolean initialLoad) {
    if (initialLoad)
      setupNavButtons ();
    bindFieldViews ();
    loadSupplementalData ();
    loadUserRecord();

    // searchText is saved before filtering and put back afterwards, so any change the filter steps
    // make to it does not outlast this refresh.
    String saveText = com.drasalin.tcmaid.MainFragment2.searchText;
    if (com.drasalin.tcmaid.MainFragment2.selectionCount == 1) {
      if (com.drasalin.tcmaid.MainFragment2.filterPoints) {
        applyFieldFilter(com.drasalin.tcmaid.MainFragment2.currentHerbName, com.drasalin.tcmaid.MainFragment2.searchText);
      } else if (com.drasalin.tcmaid.MainFragment2.filterFormula) {
        // Builds a selection naming every main column. For example, with three column names the
        // loop yields "0", then "0,1", then "0,1,2".
        boolean isFirst = true; String selection = "";
        for (int i = 0 ; i < TxProtocolQueries.mainColumnNames ().length ; i++) {
          if (isFirst) {
            selection = String.format(Locale.getDefault(), "%d", i);
            isFirst = false;
          } else
            selection = String.format(Locale.getDefault(), "%s,%d", selection, i);
        }
        applyFieldFilter(selection, com.drasalin.tcmaid.MainFragment2.searchText);
      } else if (com.drasalin.tcmaid.MainFragment2.dedupeJoin && !com.drasalin.tcmaid.MainFragment2.filterPoints
          && (com.drasalin.tcmaid.MainFragment2.lastOffset != -1) && (com.drasalin.tcmaid.MainFragment2.lastPosition != -1)) {
        // Filter just the requested field
        com.drasalin.tcmaid.MainFragment2.currentHerbName = String.format(Locale.getDefault(), "%d", com.drasalin.tcmaid.MainFragment2.lastOffset);
        applyFieldFilter(com.drasalin.tcmaid.MainFragment2.currentHerbName, com.drasalin.tcmaid.MainFragment2.searchText);
      } else
        applyFieldFilter(dataAccess.getSelectionClause(), com.drasalin.tcmaid.MainFragment2.searchText);
    }
    com.drasalin.tcmaid.MainFragment2.searchText = saveText;
    getActivity().invalidateOptionsMenu();
  }

  /**
   * Does nothing for a null or empty selection. Each comma-separated index is trimmed and parsed,
   * so "0, 3" works, but a non-numeric token throws. Index 0 passes the title view itself; 1 to 11
   * pass the editable text of the fields in that order. An index past the end of multiValuedFlags
   * throws, and one inside that array but above 11 matches no case.
   */
  private void applyFieldFilter(final String selection, final String preTag) {
    // Filter just the selected list of fields
    if ((selection != null) && (selection.length() != 0)) {
      String[] split = selection.split(",");

      // In the dedupe-join case the given selection is ignored and only the last offset is
      // handled, e.g. lastOffset 6 means just the herbs field.
      if (com.drasalin.tcmaid.MainFragment2.dedupeJoin && !com.drasalin.tcmaid.MainFragment2.filterPoints)
        split = String.format(Locale.getDefault(), "%d", com.drasalin.tcmaid.MainFragment2.lastOffset).split(",");

      for (final String refField : split) {
        int fieldIndex = Integer.parseInt(refField.trim());
        boolean skipFlag = TxProtocolQueries.multiValuedFlags()[fieldIndex];
        // These indexes are one higher than the field types in bindFieldViews, because index 0
        // here is the title: 1 is description, 2 date, 3 tongue and so on up to 11 notes.
        switch (fieldIndex) {
          case 0:
            AppUtils.applyFieldValue(skipFlag, fieldIndex, this.titleLabel);
            break;
          case 1:
            AppUtils.applyFieldValue(skipFlag, fieldIndex, this.descriptionField.getText());
            break;
          case 2:
            AppUtils.applyFieldValue(skipFlag, fieldIndex, this.dateField.getText());
            break;
          case 3:
            AppUtils.applyFieldValue(skipFlag, fieldIndex, this.tongueField.getText());
            break;
          case 4:
            AppUtils.applyFieldValue(skipFlag, fieldIndex, this.pulseField.getText());
            break;
          case 5:
            AppUtils.applyFieldValue(skipFlag, fieldIndex, this.formulaField.getText());
            break;
          case 6:
            AppUtils.applyFieldValue(skipFlag, fieldIndex, this.herbsField.getText());
            break;
          case 7:
            AppUtils.applyFieldValue(skipFlag, fieldIndex, this.pointsField.getText());
            break;
          case 8:
            AppUtils.applyFieldValue(skipFlag, fieldIndex, this.tungField.getText());
            break;
          case 9:
            AppUtils.applyFieldValue(skipFlag, fieldIndex, this.auricularField.getText());
            break;
          case 10:
            AppUtils.applyFieldValue(skipFlag, fieldIndex, this.wristAnkleField.getText());
            break;
          case 11:
            AppUtils.applyFieldValue(skipFlag, fieldIndex, this.notesField.getText());
            break;
        } // switch
      } // foreach
    }
  }

  /**
   * Binds the five navigation buttons to their listener objects and sets enablement from the
   * current index. At index 0 the backward buttons are hidden and the forward ones shown; at the
   * last index the reverse. For an index in between, only the visibility reset below applies, and
   * enabled states stay as they were.
   */
  private void setupNavButtons() {
    homeButton = (ImageButton) rootView.findViewById(R.id.homebutton);
    homeButton.setOnClickListener (new FirstActionClickListener3(this));

    rewindButton = (ImageButton) rootView.findViewById(R.id.rewindtostart);
    rewindButton.setOnClickListener (new SecondActionClickListener3(this));

    arrowUpButton = (ImageButton) rootView.findViewById(R.id.arrowup);
    arrowUpButton.setOnClickListener (new ThirdActionClickListener3(this));

    arrowDownButton = (ImageButton) rootView.findViewById(R.id.arrowdown);
    arrowDownButton.setOnClickListener (new FourthActionClickListener3(this));

    forwardButton = (ImageButton) rootView.findViewById(R.id.forwardtoend);
    forwardButton.setOnClickListener (new FifthActionClickListener2(this));

    // The rewind and forward buttons follow the hide setting; the checks below touch them only
    // when they are not hidden.
    if (hideEndButtons) {
      rewindButton.setVisibility (View.INVISIBLE); forwardButton.setVisibility (View.INVISIBLE);
    } else {
      rewindButton.setVisibility (View.VISIBLE); forwardButton.setVisibility (View.VISIBLE);
    }
    homeButton.setVisibility (View.VISIBLE); arrowDownButton.setVisibility (View.VISIBLE); arrowUpButton.setVisibility (View.VISIBLE);
    // The first-index case is tested before the last-index case, so a one-item list keeps the down
    // button enabled; moveSelection then does nothing for a step forward, because index 1 is not
    // below size 1.
    if ((com.drasalin.tcmaid.MainFragment2.currentIndex+1) == 1) {
      if (!hideEndButtons)
        setButtonEnabled(rewindButton, disabledFlag);
      setButtonEnabled (arrowUpButton, disabledFlag);
      setButtonEnabled (arrowDownButton, enabledFlag);
      if (!hideEndButtons)
        setButtonEnabled(forwardButton, enabledFlag);
    } else if ((com.drasalin.tcmaid.MainFragment2.currentIndex+1) == com.drasalin.tcmaid.MainFragment2.selectionList.size() ) {
      if (!hideEndButtons)
        setButtonEnabled(rewindButton, enabledFlag);
      setButtonEnabled (arrowUpButton, enabledFlag);
      setButtonEnabled (arrowDownButton, disabledFlag);
      if (!hideEndButtons)
        setButtonEnabled(forwardButton, disabledFlag);
    }
  }

  /**
   * Each field and its label are looked up again and hidden, then only the types returned by
   * AppUtils.getFieldType for the fieldCount slots are shown. Shown fields get the context menu,
   * the long-click capture and focusability that follows editMode. A type outside 0 to 10 shows
   * nothing.
   */
  private void bindFieldViews () {
    if (descriptionField != null)
      descriptionField = null;
    descriptionField = (EditText) rootView.findViewById(R.id.tp_description);
    descriptionField.setVisibility(View.GONE);
    rootView.findViewById(R.id.tp_descriptionLbl).setVisibility (View.GONE);

    if (dateField != null)
      dateField = null;
    dateField = (EditText) rootView.findViewById(R.id.tp_date);
    dateField.setVisibility(View.GONE);
    rootView.findViewById(R.id.tp_dateLbl).setVisibility (View.GONE);

    if (tongueField != null)
      tongueField = null;
    tongueField = (EditText) rootView.findViewById(R.id.tp_tongue);
    tongueField.setVisibility(View.GONE);
    rootView.findViewById(R.id.tp_tongueLbl).setVisibility (View.GONE);

    if (pulseField != null)
      pulseField = null;
    pulseField = (EditText) rootView.findViewById(R.id.tp_pulse);
    pulseField.setVisibility(View.GONE);
    rootView.findViewById(R.id.tp_pulseLbl).setVisibility (View.GONE);

    if (formulaField != null)
      formulaField = null;
    formulaField = (EditText) rootView.findViewById(R.id.tp_formula);
    formulaField.setVisibility(View.GONE);
    rootView.findViewById(R.id.tp_formulaLbl).setVisibility (View.GONE);

    if (herbsField != null)
      herbsField = null;
    herbsField = (EditText) rootView.findViewById(R.id.tp_herbs);
    herbsField.setVisibility(View.GONE);
    rootView.findViewById(R.id.tp_herbsLbl).setVisibility (View.GONE);

    if (pointsField != null)
      pointsField = null;
    pointsField = (EditText) rootView.findViewById(R.id.tp_points);
    pointsField.setVisibility(View.GONE);
    rootView.findViewById(R.id.tp_pointsLbl).setVisibility (View.GONE);

    if (tungField != null)
      tungField = null;
    tungField = (EditText) rootView.findViewById(R.id.tp_tung);
    tungField.setVisibility(View.GONE);
    rootView.findViewById(R.id.tp_tungLbl).setVisibility (View.GONE);

    if (auricularField != null)
      auricularField = null;
    auricularField = (EditText) rootView.findViewById(R.id.tp_auricular);
    auricularField.setVisibility(View.GONE);
    rootView.findViewById(R.id.tp_auricularLbl).setVisibility (View.GONE);

    if (wristAnkleField != null)
      wristAnkleField = null;
    wristAnkleField = (EditText) rootView.findViewById(R.id.tp_wristAnkle);
    wristAnkleField.setVisibility(View.GONE);
    rootView.findViewById(R.id.tp_wristAnkleLbl).setVisibility (View.GONE);

    if (notesField != null)
      notesField = null;
    notesField = (EditText) rootView.findViewById(R.id.tp_notes);
    notesField.setVisibility(View.GONE);
    rootView.findViewById(R.id.tp_notesLbl).setVisibility (View.GONE);

    // Type numbers here: 0 description, 1 date, 2 tongue, 3 pulse, 4 formula, 5 herbs, 6 points, 7
    // tung, 8 auricular, 9 wrist-ankle, 10 notes.
    for (int i = 0 ; i < fieldCount ; i++) {
      switch (AppUtils.getFieldType(TxProtocolQueries.columnIndexes (), visibleFieldIds, i)) {
        case 0:
          descriptionField.setVisibility(View.VISIBLE);
          registerForContextMenu(descriptionField);
          descriptionField.setOnLongClickListener(this);
          if (editMode) {
            descriptionField.setFocusableInTouchMode(enabledFlag);
            descriptionField.setFocusable(enabledFlag);
          } else {
            descriptionField.setFocusableInTouchMode(disabledFlag);
            descriptionField.setFocusable(disabledFlag);
          }
          rootView.findViewById(R.id.tp_descriptionLbl).setVisibility (View.VISIBLE);
          break;
        case 2:
          tongueField.setVisibility(View.VISIBLE);
          registerForContextMenu(tongueField);
          tongueField.setOnLongClickListener(this);
          if (editMode) {
            tongueField.setFocusableInTouchMode(enabledFlag);
            tongueField.setFocusable(enabledFlag);
          } else {
            tongueField.setFocusableInTouchMode(disabledFlag);
            tongueField.setFocusable(disabledFlag);
          }
          rootView.findViewById(R.id.tp_tongueLbl).setVisibility (View.VISIBLE);
          break;
        case 3:
          pulseField.setVisibility(View.VISIBLE);
          registerForContextMenu(pulseField);
          pulseField.setOnLongClickListener(this);
          if (editMode) {
            pulseField.setFocusableInTouchMode(enabledFlag);
            pulseField.setFocusable(enabledFlag);
          } else {
            pulseField.setFocusableInTouchMode(disabledFlag);
            pulseField.setFocusable(disabledFlag);
          }
          rootView.findViewById(R.id.tp_pulseLbl).setVisibility (View.VISIBLE);
          // The pulse field gets its own click listener object built with this fragment; the
          // formula, herb, points, tung, auricular and wrist-ankle fields below get one each as
          // well, while description and notes get none.
          pulseField.setOnClickListener(new GuardedEditListener(this));
          break;
        case 1:
          dateField.setVisibility(View.VISIBLE);
          // The date field never takes typed input and has no context menu. It is enabled and
          // clickable only in edit mode, through its own click listener, and is never focusable.
          dateField.setKeyListener(null);
          dateField.setEnabled(disabledFlag);
          if (editMode) {
            dateField.setFocusableInTouchMode(disabledFlag);
            dateField.setFocusable(disabledFlag);
            dateField.setEnabled(enabledFlag);
            dateField.setOnClickListener(new ReadOnlyFieldListener(this));
          }
          rootView.findViewById(R.id.tp_dateLbl).setVisibility (View.VISIBLE);
          break;
        case 4:
          formulaField.setVisibility(View.VISIBLE);
          registerForContextMenu(formulaField);
          formulaField.setOnLongClickListener(this);
          if (editMode) {
            formulaField.setFocusableInTouchMode(enabledFlag);
            formulaField.setFocusable(enabledFlag);
          } else {
            formulaField.setFocusableInTouchMode(disabledFlag);
            formulaField.setFocusable(disabledFlag);
          }
          rootView.findViewById(R.id.tp_formulaLbl).setVisibility (View.VISIBLE);
          formulaField.setOnClickListener(new GuardedRefreshListener(this));
          break;
        case 5:
          herbsField.setVisibility(View.VISIBLE);
          registerForContextMenu(herbsField);
          herbsField.setOnLongClickListener(this);
          if (editMode) {
            herbsField.setFocusableInTouchMode(enabledFlag);
            herbsField.setFocusable(enabledFlag);
          } else {
            herbsField.setFocusableInTouchMode(disabledFlag);
            herbsField.setFocusable(disabledFlag);
          }
          rootView.findViewById(R.id.tp_herbsLbl).setVisibility (View.VISIBLE);
          herbsField.setOnClickListener(new GuardedViewListener(this));
          break;
        case 6:
          pointsField.setVisibility(View.VISIBLE);
          registerForContextMenu(pointsField);
          pointsField.setOnLongClickListener(this);
          if (editMode) {
            pointsField.setFocusableInTouchMode(enabledFlag);
            pointsField.setFocusable(enabledFlag);
          } else {
            pointsField.setFocusableInTouchMode(disabledFlag);
            pointsField.setFocusable(disabledFlag);
          }
          rootView.findViewById(R.id.tp_pointsLbl).setVisibility (View.VISIBLE);
          pointsField.setOnClickListener(new GuardedDescriptionListener(this));
          break;
        case 7:
          tungField.setVisibility(View.VISIBLE);
          registerForContextMenu(tungField);
          tungField.setOnLongClickListener(this);
          if (editMode) {
            tungField.setFocusableInTouchMode(enabledFlag);
            tungField.setFocusable(enabledFlag);
          } else {
            tungField.setFocusableInTouchMode(disabledFlag);
            tungField.setFocusable(disabledFlag);
          }
          rootView.findViewById(R.id.tp_tungLbl).setVisibility (View.VISIBLE);
          tungField.setOnClickListener(new GuardedHeaderListener(this));
          break;
        case 8:
          auricularField.setVisibility(View.VISIBLE);
          registerForContextMenu(auricularField);
          auricularField.setOnLongClickListener(this);
          if (editMode) {
            auricularField.setFocusableInTouchMode(enabledFlag);
            auricularField.setFocusable(enabledFlag);
          } else {
            auricularField.setFocusableInTouchMode(disabledFlag);
            auricularField.setFocusable(disabledFlag);
          }
          rootView.findViewById(R.id.tp_auricularLbl).setVisibility (View.VISIBLE);
          auricularField.setOnClickListener(new GuardedFooterListener(this));
          break;
        case 9:
          wristAnkleField.setVisibility(View.VISIBLE);
          registerForContextMenu(wristAnkleField);
          wristAnkleField.setOnLongClickListener(this);
          if (editMode) {
            wristAnkleField.setFocusableInTouchMode(enabledFlag);
            wristAnkleField.setFocusable(enabledFlag);
          } else {
            wristAnkleField.setFocusableInTouchMode(disabledFlag);
            wristAnkleField.setFocusable(disabledFlag);
          }
          rootView.findViewById(R.id.tp_wristAnkleLbl).setVisibility (View.VISIBLE);
          wristAnkleField.setOnClickListener(new GuardedPanelListener(this));
          break;
        case 10:
          notesField.setVisibility(View.VISIBLE);
          registerForContextMenu(notesField);
          notesField.setOnLongClickListener(this);
          if (editMode) {
            notesField.setFocusableInTouchMode(enabledFlag);
            notesField.setFocusable(enabledFlag);
          } else {
            notesField.setFocusableInTouchMode(disabledFlag);
            notesField.setFocusable(disabledFlag);
          }
          rootView.findViewById(R.id.tp_notesLbl).setVisibility (View.VISIBLE);
          break;
      }
    }

    // In view mode the read-only style is applied here; in edit mode toggleEditMode applies the
    // edit style after the refresh.
    if (!editMode)
      applyReadOnlyStyle();
  }

  /**
   * Loads the main-table row picked by the stored WHERE fragment, for example
   * "main.txprotocol._id=57" as written by moveSelection. Fields are filled only when exactly one
   * row comes back; with zero or several rows the views keep their previous text. A null
   * queryField is appended as the text "null".
   */
  private void loadSupplementalData() {
    final String sql = TxProtocolQueries.selectFullPrefix() + com.drasalin.tcmaid.MainFragment2.queryField;
    if (AppUtils.debugEnabled)
      Log.d("TP:loadSysSupplData()", sql);

    SQLiteCursor cursor = null;
    try {
      cursor = (SQLiteCursor) database.rawQuery(sql, null);
      int count = cursor.getCount();
      if (AppUtils.debugEnabled) {
        Log.d("TP:loadSysSupplData()", "query count = "+Integer.toString(count));
        Log.d("TP:loadSysSupplData()", "column count = '"+Integer.toString(cursor.getColumnCount())+"' ");
      }

      if (cursor.moveToFirst()) {
        if (count == 1) {
          // Column 0 is skipped; columns 1 to 12 go to the title and then the eleven fields in the
          // order of the user query below.
          titleLabel.setText(cursor.getString(1));
          descriptionField.setText(cursor.getString(2));
          dateField.setText(cursor.getString(3));
          tongueField.setText(cursor.getString(4));
          pulseField.setText(cursor.getString(5));
          formulaField.setText(cursor.getString(6));
          herbsField.setText(cursor.getString(7));
          pointsField.setText(cursor.getString(8));
          tungField.setText(cursor.getString(9));
          auricularField.setText(cursor.getString(10));
          wristAnkleField.setText(cursor.getString(11));
          notesField.setText(cursor.getString(12));
        }
      }
    } catch (final SQLException e) {
      DatabaseHelper.logSqlException(e);
    } catch (final NullPointerException npe) {
      Crashlytics.getInstance().core.setString("myVariable", sql);
      Crashlytics.getInstance().core.logException(npe);
      final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
      alertDialog.setTitle("Attention:");
      alertDialog.setCanceledOnTouchOutside(false);
      alertDialog.setCancelable(false);
      alertDialog.setMessage(getString(R.string.null_exception_on_detailed));
      alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new CloseClickListener(this));
      alertDialog.show();
    } finally {
      // The cursor is closed on every path, including after a caught exception.
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
  }

  /**
   * Runs after loadSupplementalData and overwrites its values with the user table's row for the
   * same id, when that row exists exactly once. If there is no user row, the main values stay.
   */
  private void loadUserRecord() {
    final String sql = TxProtocolQueries.selectUserFullPrefix() + "userDB.txprotocol._id="+ Integer.toString(com.drasalin.tcmaid.MainFragment2.currentRecordId);
    if (AppUtils.debugEnabled) Log.d("TP:loadUserModData()", sql);

    SQLiteCursor cursor = null;
    try {
      cursor = (SQLiteCursor) database.rawQuery(sql, null);
      final int count = cursor.getCount();
      if (AppUtils.debugEnabled) {
        Log.d("TP:loadUserModData()", "query count = " + Integer.toString(count));
        Log.d("TP:loadUserModData()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
      }
      if (cursor.moveToFirst()) {
        if (count == 1) {
          // User columns start at 0 with the description, one position earlier than in the main
          // query, and column 11 holds the title.
          descriptionField.setText(cursor.getString(0));
          dateField.setText(cursor.getString(1));
          tongueField.setText(cursor.getString(2));
          pulseField.setText(cursor.getString(3));
          formulaField.setText(cursor.getString(4));
          herbsField.setText(cursor.getString(5));
          pointsField.setText(cursor.getString(6));
          tungField.setText(cursor.getString(7));
          auricularField.setText(cursor.getString(8));
          wristAnkleField.setText(cursor.getString(9));
          notesField.setText(cursor.getString(10));
          // Only records above id 1000 take their title from the user row; for lower ids the title
          // stays as loaded from the main table.
          if (com.drasalin.tcmaid.MainFragment2.currentRecordId > 1000)
            titleLabel.setText(cursor.getString(11));
        }
      }
    } catch (final SQLException e) {
      DatabaseHelper.logSqlException(e);
    } catch (final NullPointerException npe) {
      Crashlytics.getInstance().core.setString("myVariable", sql);
      Crashlytics.getInstance().core.logException(npe);
      final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
      alertDialog.setTitle("Attention:");
      alertDialog.setCanceledOnTouchOutside(false);
      alertDialog.setCancelable(false);
      alertDialog.setMessage(getString(R.string.null_exception_on_userdetailed));
      alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new CancelDialogListener2(this));
      alertDialog.show();
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
  }

  /**
   * One tap after suppressNavigation is set is consumed by clearing the flag and doing nothing
   * else. Otherwise an empty field shows a message, and a non-empty one builds the points query
   * and pushes this title and code 128. It closes the database and replaces this screen with the
   * linear or grid list, chosen by linearListMode.
   */
  protected void openPointsList() {
    if (suppressNavigation) {
      suppressNavigation = disabledFlag;
    } else {
      com.drasalin.tcmaid.MainFragment2.pointsSearchText = pointsField.getText().toString();
      if (com.drasalin.tcmaid.MainFragment2.pointsSearchText != null && com.drasalin.tcmaid.MainFragment2.pointsSearchText.length() != 0) {
        com.drasalin.tcmaid.MainFragment2.searchActive = enabledFlag;
        com.drasalin.tcmaid.MainFragment2.networkReadyQ = enabledFlag;
        // The builder output contains the placeholder xxxx, which is turned into a main-table
        // clause and a userDB clause. Only the userDB copy is bracketed: a hypothetical "WHERE
        // xxxx.t.a=1 OR xxxx.t.b=2" becomes "WHERE main.t.a=1 OR main.t.b=2" and "WHERE
        // (userDB.t.a=1 OR userDB.t.b=2)". String.replace changes every match, but only one
        // closing parenthesis is appended.
        StringBuffer strBuf = new StringBuffer(SearchQueryBuilder.buildPointsLocationWhere(pointsField.getText().toString()));
        com.drasalin.tcmaid.MainFragment2.pointsQuery = PointQueries.buildPointQuery(
            strBuf.toString().replace("xxxx", "main"),
            strBuf.toString().replace("xxxx", "userDB").replace("WHERE userDB", "WHERE (userDB") + ")",
            database, dataAccess);
        com.drasalin.tcmaid.MainFragment2.pointsListState = null;
        com.drasalin.tcmaid.MainFragment2.searchLabel = "Points";
        // The title is pushed onto the navigation path, and onResume pops it when a pending
        // refresh is flagged.
        com.drasalin.tcmaid.MainFragment2.navigationStack.addFirst(titleLabel.getText().toString());
        SelectionStackHelper.pushSelectionArguments(128);

        // The database is closed before the transaction, so the list fragment opens its own
        // connection.
        closeDatabase();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (linearListMode)
          currentFragment = new LinearPointsFragment ();
        else
          currentFragment = new PointsListFragment ();
        ft.replace(R.id.base_layout, currentFragment, linearListMode ? "PointsLinearList" : "PointsList");
        ft.addToBackStack(null);
        ft.commit();
      } else {
        MessageDialog.newInstance(
            "Attention",
            String.format(Locale.getDefault(),"There are no %s to view!", "Points")
        ).show(getActivity().getSupportFragmentManager(), "dialog");
      }
    }
  }

  /**
   * Same flow as the points jump, with code 256: the pulse text is kept in dialogText,
   * fieldsVisible is raised, and the combined query is stored in cachedAppPath, sorted by name.
   * onResume resets dialogText and fieldsVisible when this screen returns.
   */
  protected void openPulseList() {
    if (suppressNavigation) {
      suppressNavigation = disabledFlag;
    } else {
      com.drasalin.tcmaid.MainFragment2.dialogText = pulseField.getText().toString();
      if ((com.drasalin.tcmaid.MainFragment2.dialogText != null) && (com.drasalin.tcmaid.MainFragment2.dialogText.length() != 0)) {
        com.drasalin.tcmaid.MainFragment2.searchActive = com.drasalin.tcmaid.MainFragment2.fieldsVisible = enabledFlag;
        // The pulse builder also receives the setting that picks the pulse naming used in the
        // clause.
        StringBuffer stringBuffers = new StringBuffer(SearchQueryBuilder.buildPulseDiagWhere(pulseField.getText().toString(), dataAccess.useCalePulseNames()));
        // The userDB copy gets extra rewrites around req_state_board, unlike the other lists. Any
        // change to buildPulseDiagWhere's text must keep these replace targets matching.
        com.drasalin.tcmaid.MainFragment2.cachedAppPath = PulseDiagRepository.buildFilteredUnionQuery(
            stringBuffers.toString().replace("xxxx", "main"),
            stringBuffers.toString().replace("xxxx", "userDB").replace("AND userDB", "AND (userDB")
                .replace("userDB.pulsediag.req_state_board=", " AND userDB.pulsediag.req_state_board="),
            "name");
        // Clearing the saved list state makes the pulse list start fresh for the new query.
        com.drasalin.tcmaid.MainFragment2.pulseListState = null;
        com.drasalin.tcmaid.MainFragment2.searchLabel = "Pulse Diagnosis";
        com.drasalin.tcmaid.MainFragment2.navigationStack.addFirst(titleLabel.getText().toString());
        SelectionStackHelper.pushSelectionArguments(256);

        closeDatabase();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (linearListMode)
          currentFragment = new LinearPulseDiagFragment ();
        else
          currentFragment = new PulseDiagListFragment ();
        ft.replace(R.id.base_layout, currentFragment, linearListMode ? "PulseDiagLinearList" : "PulseDiagList");
        ft.addToBackStack(null);
        ft.commit();
      } else {
        MessageDialog.newInstance(
            "Attention",
            String.format(Locale.getDefault(),"There are no %s to view!", "Pulses")
        ).show(getActivity().getSupportFragmentManager(), "dialog");
      }
    }
  }

  /**
   * Same flow with code 8. Sorting is by pinyin for language modes 0 and 1 and by English for any
   * other mode; the local textStyle hides the field of the same name. The list offset is reset to
   * 0, and compareMode and formulaSearchFlag are raised along with searchActive.
   */
  protected void openFormulaList() {
    if (suppressNavigation) {
      suppressNavigation = disabledFlag;
    } else {
      String sortField;
      int textStyle = dataAccess.getLanguageMode();
      if (textStyle==0 || textStyle==1)
        sortField = "pinyin";
      else
        sortField = "english";

      com.drasalin.tcmaid.MainFragment2.formulaSearchText = formulaField.getText().toString();
      if ((com.drasalin.tcmaid.MainFragment2.formulaSearchText != null) && (com.drasalin.tcmaid.MainFragment2.formulaSearchText.length() != 0)) {
        com.drasalin.tcmaid.MainFragment2.searchActive = com.drasalin.tcmaid.MainFragment2.compareMode = com.drasalin.tcmaid.MainFragment2.formulaSearchFlag = enabledFlag;
        StringBuffer strBuf = new StringBuffer(SearchQueryBuilder.buildFormulaLineWhere(formulaField.getText().toString()));
        // The query goes into formulaSource, which onDestroy clears along with the other static
        // list queries.
        com.drasalin.tcmaid.MainFragment2.formulaSource = FormulaQueries.buildUnionListQuery(
            strBuf.toString().replace("xxxx", "main"),
            strBuf.toString().replace("xxxx", "userDB").replace("AND userDB", "AND (userDB") + ")",
            sortField);
        com.drasalin.tcmaid.MainFragment2.listOffset = 0;

        com.drasalin.tcmaid.MainFragment2.formulaListState = null;
        com.drasalin.tcmaid.MainFragment2.searchLabel = "Formulas";
        com.drasalin.tcmaid.MainFragment2.navigationStack.addFirst(titleLabel.getText().toString());
        SelectionStackHelper.pushSelectionArguments(8);

        closeDatabase();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (linearListMode)
          currentFragment = new FormulasLinearFragment ();
        else
          currentFragment = new FormulasListFragment ();
        ft.replace(R.id.base_layout, currentFragment, linearListMode ? "FormulasLinearList" : "FormulasList");
        ft.addToBackStack(null);
        ft.commit();
      } else {
        MessageDialog.newInstance(
            "Attention",
            String.format(Locale.getDefault(),"There are no %s to view!", "Formulas")
        ).show(getActivity().getSupportFragmentManager(), "dialog");
      }
    }
  }

  /**
   * Same flow with code 32. The herb name mode comes from settings unless hitCount holds a value
   * other than -1. Modes 0 and 1 sort by pinyin, 2 by English and anything else by botanical name,
   * so hitCount 3 gives botanical.
   */
  protected void openHerbList() {
    if (suppressNavigation) {
      suppressNavigation = disabledFlag;
    } else {
      int textStyle = dataAccess.getHerbNameMode();
      if (com.drasalin.tcmaid.MainFragment2.hitCount != -1)
        textStyle = com.drasalin.tcmaid.MainFragment2.hitCount;

      String sortField = textStyle==0 || textStyle==1 ? "pinyin" : textStyle==2 ? "english" : "botanical";
      com.drasalin.tcmaid.MainFragment2.savedReleaseTag = herbsField.getText().toString();
      if ((com.drasalin.tcmaid.MainFragment2.savedReleaseTag != null) && (com.drasalin.tcmaid.MainFragment2.savedReleaseTag.length() != 0)) {
        com.drasalin.tcmaid.MainFragment2.searchActive = com.drasalin.tcmaid.MainFragment2.isLicensed = enabledFlag;
        // Unlike the other builders, this one also receives the database handle, which is closed
        // only after the query text is built.
        StringBuffer strBuf = new StringBuffer(SearchQueryBuilder.buildMateriaMedicaWhereByDb(herbsField.getText().toString(), database));
        // The query is stored in patientComplaint, which onDestroy clears; savedReleaseTag and
        // isLicensed set above are reset by onResume.
        com.drasalin.tcmaid.MainFragment2.patientComplaint = MateriaMedicaQueries.unionOrderedQuery(
            strBuf.toString().replace("xxxx", "main"),
            strBuf.toString().replace("xxxx", "userDB").replace("WHERE userDB", "WHERE (userDB") + ")",
            sortField);
        com.drasalin.tcmaid.MainFragment2.herbListState = null;
        com.drasalin.tcmaid.MainFragment2.searchLabel = "Herbs";
        com.drasalin.tcmaid.MainFragment2.navigationStack.addFirst(titleLabel.getText().toString());
        SelectionStackHelper.pushSelectionArguments(32);

        closeDatabase();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (linearListMode)
          currentFragment = new HerbLinearFragment ();
        else
          currentFragment = new HerbListFragment ();
        ft.replace(R.id.base_layout, currentFragment, linearListMode ? "HerbLinearList" : "HerbList");
        ft.addToBackStack(null);
        ft.commit();
      } else {
        MessageDialog.newInstance(
            "Attention",
            String.format(Locale.getDefault(),"There are no %s to view!", "Herbs")
        ).show(getActivity().getSupportFragmentManager(), "dialog");
      }
    }
  }

  /**
   * Same flow with code 8192, but the userDB clause is not bracketed. Instead two column names are
   * rewritten for the user table: point_number becomes number and name becomes points. replaceAll
   * takes a regular expression, so each dot in those patterns matches any character.
   */
  protected void openTungList() {
    if (suppressNavigation) {
      suppressNavigation = disabledFlag;
    } else {
      com.drasalin.tcmaid.MainFragment2.tungText = tungField.getText().toString();
      if ((com.drasalin.tcmaid.MainFragment2.tungText != null) && (com.drasalin.tcmaid.MainFragment2.tungText.length() != 0)) {
        com.drasalin.tcmaid.MainFragment2.searchActive = com.drasalin.tcmaid.MainFragment2.tungFlag = enabledFlag;
        StringBuffer strBuf = new StringBuffer(SearchQueryBuilder.buildMasterTungWhere(tungField.getText().toString()));
        // The same query string goes into both menuKey and tungQuery; onDestroy clears tungQuery
        // only.
        com.drasalin.tcmaid.MainFragment2.menuKey = com.drasalin.tcmaid.MainFragment2.tungQuery = TungData.buildTungQuery(
            strBuf.toString().replace("xxxx", "main"),
            strBuf.toString().replace("xxxx", "userDB")
                .replaceAll("userDB.mastertung.point_number","userDB.mastertung.number")
                .replaceAll("userDB.mastertung.name","userDB.mastertung.points"),
            database, dataAccess);
        com.drasalin.tcmaid.MainFragment2.menuTitle = null;
        com.drasalin.tcmaid.MainFragment2.searchLabel = "Master Tung";
        com.drasalin.tcmaid.MainFragment2.navigationStack.addFirst(titleLabel.getText().toString());
        SelectionStackHelper.pushSelectionArguments(8192);

        closeDatabase();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (linearListMode)
          currentFragment = new LinearTungFragment ();
        else
          currentFragment = new TungListFragment ();
        ft.replace(R.id.base_layout, currentFragment, linearListMode ? "TungLinearList" : "TungList");
        ft.addToBackStack(null);
        ft.commit();
      } else {
        MessageDialog.newInstance(
            "Attention",
            String.format(Locale.getDefault(),"There are no %s to view!", "Tung Points")
        ).show(getActivity().getSupportFragmentManager(), "dialog");
      }
    }
  }

  /**
   * Same flow with code 1; the auricular text is kept in currentCategory, and hasDataPending is
   * raised with searchActive.
   */
  protected void openAuricularList() {
    if (suppressNavigation) {
      suppressNavigation = disabledFlag;
    } else {
      com.drasalin.tcmaid.MainFragment2.currentCategory = auricularField.getText().toString();
      if ((com.drasalin.tcmaid.MainFragment2.currentCategory != null) && (com.drasalin.tcmaid.MainFragment2.currentCategory.length() != 0)) {
        com.drasalin.tcmaid.MainFragment2.searchActive = com.drasalin.tcmaid.MainFragment2.hasDataPending = enabledFlag;
        StringBuffer strBuf = new StringBuffer(SearchQueryBuilder.buildAuricularWhere(auricularField.getText().toString()));
        // The query is stored twice, in auricularQuery and lastFormulaName; onDestroy clears only
        // lastFormulaName.
        com.drasalin.tcmaid.MainFragment2.auricularQuery = com.drasalin.tcmaid.MainFragment2.lastFormulaName = AuricularQueries.buildUnionQuery(
            strBuf.toString().replace("xxxx", "main"),
            strBuf.toString().replace("xxxx", "userDB").replace("WHERE userDB", "WHERE (userDB") + ")");
        com.drasalin.tcmaid.MainFragment2.auricularListState = null;
        com.drasalin.tcmaid.MainFragment2.searchLabel = "Auricular";
        com.drasalin.tcmaid.MainFragment2.navigationStack.addFirst(titleLabel.getText().toString());
        SelectionStackHelper.pushSelectionArguments(1);

        closeDatabase();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (linearListMode)
          currentFragment = new AuricularLinearFragment ();
        else
          currentFragment = new AuricularListFragment2 ();
        ft.replace(R.id.base_layout, currentFragment, linearListMode ? "AuricularLinearList" : "AuricularList");
        ft.addToBackStack(null);
        ft.commit();
      } else {
        MessageDialog.newInstance(
            "Attention",
            String.format(Locale.getDefault(),"There are no %s to view!", "Auricular Points")
        ).show(getActivity().getSupportFragmentManager(), "dialog");
      }
    }
  }

  /**
   * Same flow with code 32768 for the wrist-ankle list, the userDB clause bracketed as in the
   * points jump.
   */
  protected void openWristAnkleList() {
    if (suppressNavigation) {
      suppressNavigation = disabledFlag;
    } else {
      com.drasalin.tcmaid.MainFragment2.wristAnkleText = wristAnkleField.getText().toString();
      if ((com.drasalin.tcmaid.MainFragment2.wristAnkleText != null) && (com.drasalin.tcmaid.MainFragment2.wristAnkleText.length() != 0)) {
        com.drasalin.tcmaid.MainFragment2.searchActive = com.drasalin.tcmaid.MainFragment2.wristAnkleFlag = enabledFlag;
        StringBuffer strBuf = new StringBuffer(SearchQueryBuilder.buildZoneWhere(wristAnkleField.getText().toString()));
        // The query is stored in the static MainFragment2.sortOrder string, not in this class's
        // int sortOrder, and onDestroy clears it.
        com.drasalin.tcmaid.MainFragment2.sortOrder = WristAnkleQueries.unionQueryWithClauses(
            strBuf.toString().replace("xxxx", "main"),
            strBuf.toString().replace("xxxx", "userDB").replace("WHERE userDB", "WHERE (userDB") + ")");
        com.drasalin.tcmaid.MainFragment2.wristAnkleListState = null;
        com.drasalin.tcmaid.MainFragment2.searchLabel = "Wrist-Ankle";
        com.drasalin.tcmaid.MainFragment2.navigationStack.addFirst(titleLabel.getText().toString());
        SelectionStackHelper.pushSelectionArguments(32768);

        closeDatabase();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (linearListMode)
          currentFragment = new WristAnkleFragment ();
        else
          currentFragment = new WaaListFragment ();
        ft.replace(R.id.base_layout, currentFragment, linearListMode ? "WAALinearList" : "WAAList");
        ft.addToBackStack(null);
        ft.commit();
      } else {
        MessageDialog.newInstance(
            "Attention",
            String.format(Locale.getDefault(),"There are no %s to view!", "Wrist/Ankle Points")
        ).show(getActivity().getSupportFragmentManager(), "dialog");
      }
    }
  }
  /**
   * Empty dialog callbacks; nothing happens on dismiss or cancel.
   */
  public void onDialogDismissed() {
  }

  public void onDialogCancelled() {
  }

  /**
   * Updates button states and the index first, then, if a move happened, loads the record at the
   * new index. For example, with five ids at index 3, a forward step finds next 4 equal to max-1,
   * hides the down and forward buttons and moves to 4. Another forward step finds 5 not below 5,
   * so nothing changes and no reload happens.
   */
  private void moveSelection(int which) {
    boolean updateFlag = disabledFlag;
    switch (which) {
      case 0:
        // In scroll paging mode the first/last codes change scrollStepX and the step codes change
        // scrollStepY by 2 each, and the record index is left alone.
        if (pagingByScroll) {
          scrollStepX -= 2;
        } else {
          com.drasalin.tcmaid.MainFragment2.currentIndex = 0;
          if (!hideEndButtons)
            setButtonEnabled(rewindButton, disabledFlag);
          setButtonEnabled(arrowUpButton, disabledFlag);
          setButtonEnabled(arrowDownButton, enabledFlag);
          if (!hideEndButtons)
            setButtonEnabled(forwardButton, enabledFlag);
        }
        updateFlag = enabledFlag;
        break;
      case 1:
        if (pagingByScroll) {
          scrollStepY -= 2;
          updateFlag = enabledFlag;
        } else if ((com.drasalin.tcmaid.MainFragment2.currentIndex-1) >= 0) {
          if ((com.drasalin.tcmaid.MainFragment2.currentIndex-1) == 0) {
            if (!hideEndButtons)
              setButtonEnabled(rewindButton, disabledFlag);
            setButtonEnabled(arrowUpButton, disabledFlag);
          }
          if (arrowDownButton.isEnabled() == disabledFlag) {
            setButtonEnabled(arrowDownButton, enabledFlag);
            if (!hideEndButtons)
              setButtonEnabled(forwardButton, enabledFlag);
          }
          com.drasalin.tcmaid.MainFragment2.currentIndex--;
          updateFlag = enabledFlag;
        }
        break;
      case 2:
        if (pagingByScroll) {
          scrollStepY += 2;
          updateFlag = enabledFlag;
        } else {
          int max = com.drasalin.tcmaid.MainFragment2.selectionList.size();
          int next = com.drasalin.tcmaid.MainFragment2.currentIndex + 1;
          if (next < max) {
            if (next == (max-1)) {
              setButtonEnabled(arrowDownButton, disabledFlag);
              if (!hideEndButtons)
                setButtonEnabled(forwardButton, disabledFlag);
            }
            if (arrowUpButton.isEnabled() == disabledFlag) {
              if (!hideEndButtons)
                setButtonEnabled(rewindButton, enabledFlag);
              setButtonEnabled(arrowUpButton, enabledFlag);
            }
            com.drasalin.tcmaid.MainFragment2.currentIndex++;
            updateFlag = enabledFlag;
          }
        }
        break;
      case 3:
        if (pagingByScroll) {
          scrollStepX += 2;
        } else {
          // An empty list makes the index -1 here; the range check below then reports the error
          // instead of reading the list.
          com.drasalin.tcmaid.MainFragment2.currentIndex = com.drasalin.tcmaid.MainFragment2.selectionList.size() - 1;
          if (!hideEndButtons)
            setButtonEnabled(rewindButton, enabledFlag);
          setButtonEnabled(arrowUpButton, enabledFlag);
          setButtonEnabled(arrowDownButton, disabledFlag);
          if (!hideEndButtons)
            setButtonEnabled(forwardButton, disabledFlag);
        }
        updateFlag = enabledFlag;
        break;
    }

    if (updateFlag) {
      boolean okToContinue = enabledFlag;
      // The range check also catches a jump to the first index on an empty list (0 is not below
      // size 0). It reports the list size, index, key and query value to Crashlytics and shows a
      // dialog the user cannot cancel, whose OK button uses ExitClickListener3.
      if (com.drasalin.tcmaid.MainFragment2.selectionList == null || com.drasalin.tcmaid.MainFragment2.currentIndex < 0 || com.drasalin.tcmaid.MainFragment2.currentIndex >= com.drasalin.tcmaid.MainFragment2.selectionList.size()) {
        final String traverseMessage = String.format(Locale.getDefault(),
            "txProtocolArray.size = %d, txProtocolCurrIdx = %d, selection = %s, whereClause = %s",
            com.drasalin.tcmaid.MainFragment2.selectionList == null ? 0 : com.drasalin.tcmaid.MainFragment2.selectionList.size(),
            com.drasalin.tcmaid.MainFragment2.currentIndex, com.drasalin.tcmaid.MainFragment2.queryField, com.drasalin.tcmaid.MainFragment2.queryValue);
        Crashlytics.getInstance().core.setString("myVariable", traverseMessage);
        Crashlytics.getInstance().core.logException(new Exception("<SE>TP:traversinActions()"));
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Attention:");
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(R.string.detail_traverse_exception));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ExitClickListener3(this));
        alertDialog.show();
        okToContinue = disabledFlag;
      }

      if (okToContinue) {
        Integer recordId = com.drasalin.tcmaid.MainFragment2.selectionList.get(com.drasalin.tcmaid.MainFragment2.currentIndex);
        // The new key has the form "main.txprotocol._id=57" and is saved to preferences right
        // away, so the position survives even when onStop skips its own save.
        com.drasalin.tcmaid.MainFragment2.queryField = "main.txprotocol._id="+Integer.toString(recordId);
        com.drasalin.tcmaid.MainFragment2.currentRecordId = recordId;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
        editor.putString("sitxp3", com.drasalin.tcmaid.MainFragment2.queryField);
        editor.apply();
        // 16384 is the code this screen passes to SelectionStackHelper in onResume and clearReturnFlag as
        // well; all three uses must match.
        SelectionStackHelper.updateTopSelectionArguments(16384);
        // A partial refresh keeps the button states set above, then the scroll reset is posted to
        // run after layout. The menu is rebuilt because the Delete item depends on the new record
        // id.
        refreshUi(false);
        scrollView.post(new ScrollResetRunnable3(this));
        getActivity().invalidateOptionsMenu();
      }
    }
  }

  /**
   * Disabled buttons are also made INVISIBLE, not GONE, so they keep their place in the layout and
   * the other buttons do not shift.
   */
  private void setButtonEnabled(ImageButton button, boolean enable) {
    if (enable) {
      button.setEnabled(enabledFlag);
      button.setVisibility(View.VISIBLE);
    } else {
      button.setEnabled(disabledFlag);
      button.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request 1350 with result 2 is acted on: the result is passed up to the activity, which
    // then finishes; any other result or request is ignored.
    switch (requestCode) {
      case 1350:
        if (resultCode == 2) {
          getActivity().setResult(2);
          getActivity().finish();
        }
        break;
    }
  }

  /**
   * Closes through the shared DatabaseManager instead of the handle itself. An SQLException is
   * only logged, while any other exception also clears the field; both garbage-collection requests
   * run on every path.
   */
  private void closeDatabase() {
    try {
      DatabaseManager.getInstance(getActivity()).closeDatabase();
    } catch (SQLException e) {
      DatabaseHelper.logSqlException(e);
    } catch (Exception e) {
      database = null;
    }
    System.gc();
    Runtime.getRuntime().gc();
  }

  private void openDatabase() {
    try {
      // Each open also creates a new AppSettings bound to the new handle. If the open throws,
      // neither field is reassigned and a restart message is shown instead.
      database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
      dataAccess = new AppSettings();
      dataAccess.setDatabase(database);
    } catch (SQLException e) {
      MessageDialog.newInstance("Attention",
          "Please restart TCM Clinic Aid. The database was not able to reopen.")
          .show(getActivity().getSupportFragmentManager(), "dialog");
    }
  }

  private void setupTouchListeners() {
    // The gesture detector uses a swipe listener built with this fragment, and the title gets a
    // separate touch listener object built the same way. Its click goes to this class's empty
    // onClick.
    gestureDetector = new GestureDetector(getActivity(), new SecondarySwipeListener(this));
    gestureTouchListener = new GestureTouchListener6(this);
    titleLabel.setOnClickListener(this);
    titleLabel.setOnTouchListener(gestureTouchListener);
  }

  @Override
  public void onClick(View view) {
  }

  @Override
  public boolean onTouch (View v, MotionEvent event){
    return false;
  }

  /**
   * Sets the flag that makes the next onResume drop the head of the navigation path, and pops the
   * selection arguments pushed under this screen's code 16384.
   */
  private void clearReturnFlag() {
    com.drasalin.tcmaid.MainFragment2.pendingRefresh = enabledFlag;
    SelectionStackHelper.popSelectionArguments(16384);
  }

  public void showSearchDialog() {
    // Stores this instance in activeFragment, then adds the dialog with commitAllowingStateLoss,
    // which does not throw if the state has already been saved.
    activeFragment = this;
    ListSearchDialogFragment searchDialog = ListSearchDialogFragment.newInstance("Search", "Enter search phrase then click on Search.");
    getFragmentManager().beginTransaction().add(searchDialog, "dialog").commitAllowingStateLoss();
  }

  /**
   * An empty phrase shows the category message. A call while isSearching is true is ignored
   * without a message. Otherwise the phrase is normalized and checked: an invalid one shows a
   * dialog and clears isSearching, and a valid one starts SearchAsyncTask. isSearching stays set
   * after the task starts, since this method never clears it on that path.
   */
  public void performSearch(String search) {
    if (search.length() > 0) {
      if (!com.drasalin.tcmaid.MainFragment2.isSearching) {
        com.drasalin.tcmaid.MainFragment2.isSearching = enabledFlag;
        com.drasalin.tcmaid.MainFragment2.searchText = AppUtils.normalizeSearch(search);

        if (!AppUtils.isValidSearch(com.drasalin.tcmaid.MainFragment2.searchText)) {
          final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
          alertDialog.setTitle("Attention:");
          alertDialog.setCanceledOnTouchOutside(false);
          alertDialog.setCancelable(false);
          alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
          alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new IgnoreDialogListener2(this));
          alertDialog.show();
          com.drasalin.tcmaid.MainFragment2.isSearching = disabledFlag;
        } else {
          SearchAsyncTask task = new SearchAsyncTask(this, this);
          task.execute(new String[]{com.drasalin.tcmaid.MainFragment2.searchText});
        }
      }
    } else {
      final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
      alertDialog.setTitle("Attention:");
      alertDialog.setCanceledOnTouchOutside(false);
      alertDialog.setCancelable(false);
      alertDialog.setMessage(getActivity().getString(R.string.search_category));
      alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new IgnoreDialogListener2(this));
      alertDialog.show();
    }
  }
}
