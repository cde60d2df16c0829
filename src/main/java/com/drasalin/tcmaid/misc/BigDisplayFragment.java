/*
 * Shows a page from the app's assets in a WebView and turns taps on its links into point or herb
 * detail screens. The page's title, asset name and link type live in static fields of
 * MainFragment2: onCreateView restores them from a saved bundle, and onResume reads them from the
 * "bigdisplay" preferences when they are null. onResume then either loads the asset by URL or
 * reads it as a template, filling in a width percentage chosen from screen size and orientation.
 * openBigDisplayEntry opens the database, fills shared id lists and keys, then stacks a detail
 * fragment on top; onPause and onDestroy close the database.
 */
package com.drasalin.tcmaid.misc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.ui.HerbDetailFragment;
import com.drasalin.tcmaid.ui.PointDetailFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class BigDisplayFragment extends Fragment {

    static int scrollY = 0;
    /**
     * Root of the inflated signpost layout; onResume and onDestroy look up views inside it, so
     * both rely on onCreateView having run first.
     */
    @SuppressLint("SdCardPath")
    View signpostView;
    WebView webView;
    /**
     * startEnabled is copied to MainFragment2.savedStartEnabled in onDestroy; startDisabled is its
     * negation, so false, and onResume writes it into MainFragment2.pendingRefresh to clear that
     * flag.
     */
    boolean startEnabled = true;
    boolean startDisabled = !startEnabled;
    /**
     * Assigned by openDatabase each time a link is handled and set to null when opening fails,
     * which makes openBigDisplayEntry return early.
     */
    private SQLiteDatabase database;
    private AppSettings queryHelper;
    /**
     * When true, onResume loads the asset straight from its file URL and skips the width
     * substitution.
     */
    private boolean loadFromUrl = false;
    private boolean pendingReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only a recreated fragment has a bundle; restoreState then puts the saved title and asset
        // name back into MainFragment2 before onResume reads them.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        if (MainFragment2.isDataReady) {
            // 1 and 9 equal ActivityInfo's portrait and reverse-portrait constants; only those two
            // results lock the orientation, and any other value leaves it unchanged.
            int orientationSetting = 1;
            orientationSetting = AppUtils.getOrientationSetting(getActivity(),
                    orientationSetting);

            if (orientationSetting == 1) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientationSetting == 9) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }

        signpostView = inflater.inflate(R.layout.signpost, container, false);

        // scrollY is static and so shared by every instance; a new view starts it at the top until
        // openBigDisplayEntry records the position before leaving.
        scrollY = 0;

        return signpostView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume cancels the timer started here, so it keeps running only while the fragment
        // stays paused.
        FragmentBaseClass.startSplashTimer();
        closeDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        if (FragmentBaseClass.timerActive) {
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();

        setHasOptionsMenu(true);

        // A pending refresh is consumed once: the flag is cleared and the most recent navigation
        // entry is dropped, since openBigDisplayEntry adds names with addFirst. The size check
        // keeps removeFirst off an empty stack.
        if (MainFragment2.pendingRefresh) {
            MainFragment2.pendingRefresh = startDisabled;
            if (MainFragment2.navigationStack.size() > 0) {
                MainFragment2.navigationStack.removeFirst();
            }
        }

        // If either field is null, for example after restoreState found no saved keys, all three
        // values are read from the bigdisplay preferences, defaulting to empty strings and type 0.
        if (MainFragment2.bigDisplayTitle == null
                || MainFragment2.bigDisplayHtml == null) {
            SharedPreferences settings = getActivity().getSharedPreferences(
                    "bigdisplay", Activity.MODE_PRIVATE);
            MainFragment2.bigDisplayTitle = settings.getString(
                    "bigdisplaytitle", "");
            MainFragment2.bigDisplayHtml = settings.getString(
                    "bigdisplayhtml", "");
            MainFragment2.bigDisplayType = settings
                    .getInt("bigdisplaytype", 0);
        }

        // An empty stored title keeps the intro string as the screen title.
        String title = getString(R.string.signPostIntro);
        if (MainFragment2.bigDisplayTitle != null
                && MainFragment2.bigDisplayTitle.length() > 0) { // if stored is what we want...
            title = MainFragment2.bigDisplayTitle;
        }
        getActivity().setTitle(title);

        // The WebView is looked up again on every resume, so the scroll task and link client below
        // always target the current view.
        webView = (WebView) signpostView.findViewById(R.id.webview);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundResource(R.drawable.background);
        // Software layer rendering turns off hardware acceleration for this view only.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The scroll task runs 500 ms later on the view's thread, after the page load below has
        // been started.
        webView.postDelayed(new WebPageScrollTask(this), 500);

        webView.setWebViewClient(new WebPageLinkClient(this));

        if (loadFromUrl) {
            webView.loadUrl(
                    String.format(Locale.getDefault(),
                            "file:///android_asset/%s",
                            MainFragment2.bigDisplayHtml));
            return;  // Done
        }

        // Width percentage written into the template. Small and normal screens use 90% in portrait
        // and 80% otherwise; large screens use 70% and 50%, and extra-large screens 60% and 40%. A
        // size class matching none of these keeps 90%. For example, a large screen in landscape
        // gets 50%.
        String percent = "90%"; // best guess initial default

        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
                percent = "80%";
            }
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
                percent = "80%";
            }
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                percent = "70%";
            } else {
                percent = "50%";
            }
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                percent = "60%";
            } else {
                percent = "40%";
            }
        }

        try {
            // Only lines containing %s are formatted. Each such line is used whole as the format
            // string, with the percentage as its single argument. Any other % in that line must be
            // written %%, and a second %s makes String.format throw; the catch below then logs the
            // error and no page is loaded.
            final String SIZE = "%s";

            InputStreamReader templateReader = new InputStreamReader(
                    getActivity().getApplicationContext().getAssets().open(
                            MainFragment2.bigDisplayHtml));
            BufferedReader bufReader = new BufferedReader(templateReader,
                    8192);
            StringBuilder html = new StringBuilder();

            // readLine strips line endings and none are added back, so the page reaches the
            // WebView as a single line.
            for (; ; ) {
                String line = bufReader.readLine();

                if (line == null)
                    break;
                if (line.indexOf(SIZE) >= 0) {
                    line = String.format(Locale.getDefault(), line, percent);
                }
                html.append(line);
            }

            templateReader.close();

            String htmlData = html.toString();

            bufReader.close();

            // The asset base URL lets relative links and images in the page resolve against the
            // app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html",
                    "utf-8", "");
        } catch (IOException ioException) {
            Log.e("SPD:onCreate()", "IOE: "
                    + ioException.getLocalizedMessage());
            Crashlytics.getInstance().core.setString(
                    "TcmAid.bigDisplayHtml", ioException.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(ioException);
        } catch (Exception ex) {
            Crashlytics.getInstance().core.setString(
                    "TcmAid.bigDisplayHtml", ex.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(ex);
        }

    }

    /**
     * Clearing the menu removes every item for this screen; onResume calls setHasOptionsMenu(true)
     * so that this callback runs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        }
    }

    // The following is done so that we remember the page we were on...
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys sisys0 and sisys18 must match those read in restoreState.
        super.onSaveInstanceState(outState);
        AppUtils.saveState(outState, 0);
        if (outState != null) {
            outState.putString("sisys0", MainFragment2.bigDisplayTitle);
            outState.putString("sisys18", MainFragment2.bigDisplayHtml);
        }
    }

    // The following is done so that we remember the page we were on...
    private void restoreState(Bundle savedInstanceState) {
        // A key missing from the bundle gives null here, which makes onResume reload the values
        // from preferences.
        AppUtils.restoreState(savedInstanceState, 0);
        MainFragment2.bigDisplayTitle = savedInstanceState
                .getString("sisys0");
        MainFragment2.bigDisplayHtml = savedInstanceState
                .getString("sisys18");
    }

    /**
     * Expects HREF as a page id and a name separated by a comma, e.g. "3,Name": 3 selects the
     * title and order strings, and Name is looked up by exact match. A non-numeric id throws
     * NumberFormatException, and a missing comma throws ArrayIndexOutOfBoundsException.
     * bigDisplayType 0 opens point detail and 1 opens herb detail; any other value does nothing
     * after the database is opened.
     */
    protected void openBigDisplayEntry(String HREF) {
        // we want one of the primary fragments, depending on the selection
        openDatabase();
        // openDatabase has already shown a dialog when it leaves database null, so the link is
        // ignored.
        if (database == null) {
            return;
        }
        // Records the current scroll in the static scrollY before the detail screen is stacked on
        // top.
        scrollY = webView.getScrollY();
        String[] link = HREF.split(",");
        int type = Integer.parseInt(link[0]);
        // A page id outside 1–40 and 101–111 makes both title and orderBy empty strings.
        String title = titleForPage(type);
        String orderBy = orderByForPage(type);

        int action = MainFragment2.bigDisplayType;
        if (action == 0) {
            // diseaseCause must be set before loadPointIds, which runs it as its query.
            MainFragment2.diseaseCause = PointQueries
                    .buildIdInQuery(title, orderBy);
            loadPointIds();
            // Pushed with addFirst, so onResume's removeFirst pops this name when a refresh is
            // pending.
            MainFragment2.navigationStack.addFirst(link[1]);
            final int id = PointQueries.findIdByName(link[1],
                    database);
            // diseaseName and currentPointId both carry the looked-up id; the string form is also
            // saved to preferences below.
            MainFragment2.diseaseName = "main.pointslocation._id=" + Integer.toString(id);
            MainFragment2.currentPointId = id;
            // If the id is not in the list, this is pointsArray.size(), one past the last index.
            MainFragment2.pointsIndex = indexOfId(MainFragment2.pointsArray, id);
            MainFragment2.pointSideBySideMode = false;

            SharedPreferences settings = getActivity().getSharedPreferences(
                    "primarykeys", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // The point key is saved under sipt8 in primarykeys; apply writes it asynchronously.
            editor.putString("sipt8", MainFragment2.diseaseName);
            editor.apply();


            SelectionStackHelper.pushSelectionArguments(128);

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            PointDetailFragment fragment = new PointDetailFragment();
            // add, not replace, keeps this fragment beneath the detail view, and the back-stack
            // entry lets back return to this page.
            ft.add(R.id.base_layout, fragment);
            ft.addToBackStack(null);
            ft.commit();

        } else if (action == 1) {

            // patientComplaint must be set before loadMateriaIds, which runs it as its query.
            MainFragment2.patientComplaint = MateriaMedicaQueries
                    .buildIdInQuery(title, orderBy, "pinyin");
            loadMateriaIds();
            MainFragment2.navigationStack.addFirst(link[1]);

            final int id = MateriaMedicaQueries
                    .findIdByExactPinyin(link[1],
                            database);
            MainFragment2.patientName = "main.materiamedica._id=" + Integer.toString(id);
            MainFragment2.lastWordIndex = id;
            // Same lookup as for points: an id that is not found yields the size of compareIds.
            MainFragment2.viewMode = indexOfId(MainFragment2.compareIds, id);
            MainFragment2.sideBySideMode = false;

            SharedPreferences settings = getActivity().getSharedPreferences(
                    "primarykeys", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // The herb key is stored under sihb5, in the same preferences as the point key.
            editor.putString("sihb5", MainFragment2.patientName);
            editor.apply();

            SelectionStackHelper.pushSelectionArguments(32);

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            HerbDetailFragment fragment = new HerbDetailFragment();
            ft.add(R.id.base_layout, fragment);
            ft.addToBackStack(null);
            ft.commit();


        }

    }

    /**
     * A linear scan that returns the position of the first match. For [7, 4, 9], id 4 gives 1 and
     * id 5 gives 3, the list size; an empty list gives 0. Elements are unboxed, so a null element
     * throws.
     */
    private int indexOfId(ArrayList<Integer> ids, int id) {
        int index = 0;

        for (int compare : ids) {
            if (compare == id) {
                break;
            }
            index++;
        }

        return index;
    }

    /**
     * Replaces pointsArray with the ids in column 0 of the diseaseCause query, in query order. If a
     * SQLException occurs, the list is left empty or partly filled. The cursor is always closed.
     */
    private void loadPointIds() {

        // A new list is assigned rather than the old one being cleared, so a reference held
        // elsewhere keeps the previous ids.
        MainFragment2.pointsArray = new ArrayList<Integer>();

        SQLiteCursor cursor = null;

        try {
            String query;
            query = MainFragment2.diseaseCause;
            cursor = (SQLiteCursor) database.rawQuery(query, null);

            if (cursor.moveToFirst()) {

                do {
                    int lastID = cursor.getInt(0);
                    MainFragment2.pointsArray.add(lastID);

                } while (cursor.moveToNext());

            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * Same as loadPointIds but for patientComplaint and compareIds. This list is cleared in place
     * rather than replaced, so every holder of it sees the new contents. On SQLException it stays
     * empty or partly filled, and the cursor is closed in every case.
     */
    private void loadMateriaIds() {

        MainFragment2.compareIds.clear();

        SQLiteCursor cursor = null;

        try {
            String query;
            query = MainFragment2.patientComplaint;
            cursor = (SQLiteCursor) database.rawQuery(query, null);

            if (cursor.moveToFirst()) {

                do {
                    int lastID = cursor.getInt(0);
                    MainFragment2.compareIds.add(lastID);

                } while (cursor.moveToNext());

            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * Maps page ids 1–40 and 101–111 to their bigpicture string resources; any other id gives an
     * empty string. Its cases must stay in step with orderByForPage so that every page gets both a
     * title and an order.
     */
    private String titleForPage(int id) {
        String result = "";

        switch (id) {
            case 1:
                result = getString(R.string.bigpicture_1);
                break;
            case 2:
                result = getString(R.string.bigpicture_2);
                break;
            case 3:
                result = getString(R.string.bigpicture_3);
                break;
            case 4:
                result = getString(R.string.bigpicture_4);
                break;
            case 5:
                result = getString(R.string.bigpicture_5);
                break;
            case 6:
                result = getString(R.string.bigpicture_6);
                break;
            case 7:
                result = getString(R.string.bigpicture_7);
                break;
            case 8:
                result = getString(R.string.bigpicture_8);
                break;
            case 9:
                result = getString(R.string.bigpicture_9);
                break;
            case 10:
                result = getString(R.string.bigpicture_10);
                break;
            case 11:
                result = getString(R.string.bigpicture_11);
                break;
            case 12:
                result = getString(R.string.bigpicture_12);
                break;
            case 13:
                result = getString(R.string.bigpicture_13);
                break;
            case 14:
                result = getString(R.string.bigpicture_14);
                break;
            case 15:
                result = getString(R.string.bigpicture_15);
                break;
            case 16:
                result = getString(R.string.bigpicture_16);
                break;
            case 17:
                result = getString(R.string.bigpicture_17);
                break;
            case 18:
                result = getString(R.string.bigpicture_18);
                break;
            case 19:
                result = getString(R.string.bigpicture_19);
                break;
            case 20:
                result = getString(R.string.bigpicture_20);
                break;
            case 21:
                result = getString(R.string.bigpicture_21);
                break;
            case 22:
                result = getString(R.string.bigpicture_22);
                break;
            case 23:
                result = getString(R.string.bigpicture_23);
                break;
            case 24:
                result = getString(R.string.bigpicture_24);
                break;
            case 25:
                result = getString(R.string.bigpicture_25);
                break;
            case 26:
                result = getString(R.string.bigpicture_26);
                break;
            case 27:
                result = getString(R.string.bigpicture_27);
                break;
            case 28:
                result = getString(R.string.bigpicture_28);
                break;
            case 29:
                result = getString(R.string.bigpicture_29);
                break;
            case 30:
                result = getString(R.string.bigpicture_30);
                break;
            case 31:
                result = getString(R.string.bigpicture_31);
                break;
            case 32:
                result = getString(R.string.bigpicture_32);
                break;
            case 33:
                result = getString(R.string.bigpicture_33);
                break;
            case 34:
                result = getString(R.string.bigpicture_34);
                break;
            case 35:
                result = getString(R.string.bigpicture_35);
                break;
            case 36:
                result = getString(R.string.bigpicture_36);
                break;
            case 37:
                result = getString(R.string.bigpicture_37);
                break;
            case 38:
                result = getString(R.string.bigpicture_38);
                break;
            case 39:
                result = getString(R.string.bigpicture_39);
                break;
            case 40:
                result = getString(R.string.bigpicture_40);
                break;

            case 101:
                result = getString(R.string.bigpicture_101);
                break;
            case 102:
                result = getString(R.string.bigpicture_102);
                break;
            case 103:
                result = getString(R.string.bigpicture_103);
                break;
            case 104:
                result = getString(R.string.bigpicture_104);
                break;
            case 105:
                result = getString(R.string.bigpicture_105);
                break;
            case 106:
                result = getString(R.string.bigpicture_106);
                break;
            case 107:
                result = getString(R.string.bigpicture_107);
                break;
            case 108:
                result = getString(R.string.bigpicture_108);
                break;
            case 109:
                result = getString(R.string.bigpicture_109);
                break;
            case 110:
                result = getString(R.string.bigpicture_110);
                break;
            case 111:
                result = getString(R.string.bigpicture_111);
                break;
        }
        return result;
    }

    /**
     * Returns the order string for the same page ids as titleForPage, or an empty string for any
     * other id.
     */
    private String orderByForPage(int id) {
        String result = "";

        switch (id) {
            case 1:
                result = getString(R.string.bigpictureorderby_1);
                break;
            case 2:
                result = getString(R.string.bigpictureorderby_2);
                break;
            case 3:
                result = getString(R.string.bigpictureorderby_3);
                break;
            case 4:
                result = getString(R.string.bigpictureorderby_4);
                break;
            case 5:
                result = getString(R.string.bigpictureorderby_5);
                break;
            case 6:
                result = getString(R.string.bigpictureorderby_6);
                break;
            case 7:
                result = getString(R.string.bigpictureorderby_7);
                break;
            case 8:
                result = getString(R.string.bigpictureorderby_8);
                break;
            case 9:
                result = getString(R.string.bigpictureorderby_9);
                break;
            case 10:
                result = getString(R.string.bigpictureorderby_10);
                break;
            case 11:
                result = getString(R.string.bigpictureorderby_11);
                break;
            case 12:
                result = getString(R.string.bigpictureorderby_12);
                break;
            case 13:
                result = getString(R.string.bigpictureorderby_13);
                break;
            case 14:
                result = getString(R.string.bigpictureorderby_14);
                break;
            case 15:
                result = getString(R.string.bigpictureorderby_15);
                break;
            case 16:
                result = getString(R.string.bigpictureorderby_16);
                break;
            case 17:
                result = getString(R.string.bigpictureorderby_17);
                break;
            case 18:
                result = getString(R.string.bigpictureorderby_18);
                break;
            case 19:
                result = getString(R.string.bigpictureorderby_19);
                break;
            case 20:
                result = getString(R.string.bigpictureorderby_20);
                break;
            case 21:
                result = getString(R.string.bigpictureorderby_21);
                break;
            case 22:
                result = getString(R.string.bigpictureorderby_22);
                break;
            case 23:
                result = getString(R.string.bigpictureorderby_23);
                break;
            case 24:
                result = getString(R.string.bigpictureorderby_24);
                break;
            case 25:
                result = getString(R.string.bigpictureorderby_25);
                break;
            case 26:
                result = getString(R.string.bigpictureorderby_26);
                break;
            case 27:
                result = getString(R.string.bigpictureorderby_27);
                break;
            case 28:
                result = getString(R.string.bigpictureorderby_28);
                break;
            case 29:
                result = getString(R.string.bigpictureorderby_29);
                break;
            case 30:
                result = getString(R.string.bigpictureorderby_30);
                break;
            case 31:
                result = getString(R.string.bigpictureorderby_31);
                break;
            case 32:
                result = getString(R.string.bigpictureorderby_32);
                break;
            case 33:
                result = getString(R.string.bigpictureorderby_33);
                break;
            case 34:
                result = getString(R.string.bigpictureorderby_34);
                break;
            case 35:
                result = getString(R.string.bigpictureorderby_35);
                break;
            case 36:
                result = getString(R.string.bigpictureorderby_36);
                break;
            case 37:
                result = getString(R.string.bigpictureorderby_37);
                break;
            case 38:
                result = getString(R.string.bigpictureorderby_38);
                break;
            case 39:
                result = getString(R.string.bigpictureorderby_39);
                break;
            case 40:
                result = getString(R.string.bigpictureorderby_40);
                break;

            case 101:
                result = getString(R.string.bigpictureorderby_101);
                break;
            case 102:
                result = getString(R.string.bigpictureorderby_102);
                break;
            case 103:
                result = getString(R.string.bigpictureorderby_103);
                break;
            case 104:
                result = getString(R.string.bigpictureorderby_104);
                break;
            case 105:
                result = getString(R.string.bigpictureorderby_105);
                break;
            case 106:
                result = getString(R.string.bigpictureorderby_106);
                break;
            case 107:
                result = getString(R.string.bigpictureorderby_107);
                break;
            case 108:
                result = getString(R.string.bigpictureorderby_108);
                break;
            case 109:
                result = getString(R.string.bigpictureorderby_109);
                break;
            case 110:
                result = getString(R.string.bigpictureorderby_110);
                break;
            case 111:
                result = getString(R.string.bigpictureorderby_111);
                break;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records startEnabled in MainFragment2, nulls the shared query strings and cached disease
        // values, then closes the database.
        MainFragment2.savedStartEnabled = startEnabled;
        MainFragment2.cachedDiseaseName = null;
        MainFragment2.cachedDiseaseDetail = null;
        MainFragment2.diseaseCause = null;
        MainFragment2.patientComplaint = null;
        closeDatabase();

        // Any exception from releasing the views under RootView, such as a missing view, is
        // printed and ignored so teardown can finish.
        try {
            AppUtils.releaseViews(
                    signpostView.findViewById(R.id.RootView));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();

    }

    /**
     * Closes through the shared DatabaseManager instance. A SQLException is logged, and any other
     * exception clears the database field. After a normal close the field keeps its old reference,
     * but openDatabase reassigns it before each use.
     */
    private void closeDatabase() {

        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (Exception ex) {
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Gets the database from the shared DatabaseManager and hands it to a new AppSettings helper,
     * replacing both fields on each call.
     */
    private void openDatabase() {

        try {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            queryHelper = new AppSettings();
            queryHelper.setDatabase(database);
        } catch (SQLException ex) {

            // The dialog cannot be dismissed by touching outside it or pressing back, only by its
            // OK button. The database field is cleared.
            database = null;
            AlertDialog levelDialog = new AlertDialog.Builder(
                    getActivity()).create();
            String title = "Attention:";
            String message = "Please restart TCM Clinic Aid. The database was not able to reopen.";
            levelDialog.setTitle(title);
            levelDialog.setCanceledOnTouchOutside(false);
            levelDialog.setCancelable(false);
            levelDialog.setMessage(message);

            // Crashlytics receives the error text and a reason key before the exception itself is
            // logged.
            Crashlytics.getInstance().core.setString(
                    "myVariable", ex.getLocalizedMessage());
            Crashlytics.getInstance().core.setString(
                    "reason", "Unable to open database");
            Crashlytics.getInstance().core.logException(ex);
            // The listener receives this fragment and handles the OK button.
            final EmptyDialogClickListener msg = new EmptyDialogClickListener(this);
            levelDialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    "OK",
                    msg);
            levelDialog.show();
        }
    }

}
