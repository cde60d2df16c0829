/*
 * Shows a swipeable gallery of images for the items saved in shared preferences, along with each
 * page's display name. onCreateView inflates the layout and opens the database. onPause closes the
 * database, and onResume reopens it and rebuilds the parallel itemNames and imagePaths lists and
 * the pager adapter. For each item that has an image path, a query supplies a better name,
 * title-cased and joined with its common name when one exists. GalleryPageListener reads itemNames
 * by page index, so both lists must keep the same length and order.
 */
package com.drasalin.tcmaid.draw;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.TextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.FilePagerAdapter;

public class ImageGalleryFragment extends Fragment
{
    private AppSettings dataHelper;
    private SQLiteDatabase database;
    private SQLiteCursor cursor;
    private List<String> imagePaths = new ArrayList<>();
    private boolean active = true;
    private boolean loading = false;
    boolean enabled = true;
    /**
     * disabled is computed once from enabled when the object is built and does not follow later
     * changes to enabled.
     */
    boolean disabled = !enabled;
    TextView itemNameView;
    List<String> itemNames = new ArrayList<>();
    Fragment parentFragment = null;
    View rootView;

    private GalleryViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.imagegallery, container, false);

        // Open the database; onResume reopens it after onPause closed it
        openDatabase();

        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Starts FragmentBaseClass's shared splash timer, which onResume cancels when the fragment
        // comes back.
        FragmentBaseClass.startSplashTimer();

        // close database
        releaseDatabase();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * All list and adapter building happens here, so the gallery is rebuilt every time the
     * fragment returns to the foreground.
     */
    @SuppressWarnings({ "resource", "unchecked", "rawtypes" })
    @Override
    public void onResume()
    {
        super.onResume();

        if (FragmentBaseClass.timerActive)
            Log.d("ForeBackCheck", "Returned from background");

        FragmentBaseClass.cancelSplashTimer();

        // Reopen the database if onPause closed it
        if (database == null || !database.isOpen())
            openDatabase();

        // Let Android know that this fragment has an options menu
        setHasOptionsMenu(true);

        // Get the previously saved items (sifx17)
        SharedPreferences myPrefs = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        // The saved string is copied into the shared MainFragment2.selectedItems, which
        // onSaveInstanceState writes out under the key sifx8.
        MainFragment2.selectedItems = myPrefs.getString("sifx17", "");

        // Parse out individual items in comma delimited string
        String[] allitems = null;

        try {
            allitems = MainFragment2.selectedItems.split(",");
        } catch (Exception e)
        {
            Log.e("!TcmAid.formulaHerbs!", e.getLocalizedMessage());
        }

        itemNames.clear();
        imagePaths.clear();
        // An item with no image path is skipped entirely, so no name is added for it either.
        for (String singleitem : allitems) {
            // Save the item too
            String currentStreamName = singleitem;

            currentStreamName = AppUtils.toImageName(currentStreamName);

            String imagePath = AppUtils.getImagePath(getActivity(), currentStreamName, getString(R.string.herbs_image_path_name));

            if (imagePath != null) {
                // Get the common name out now
                String botanicalName = singleitem;
                String commonName;
                String betterName;
                boolean hasCommonName = false;

                // The query is built from the lower-cased item. Column 0 is read as the name and
                // column 1 as the common name.
                String query = MateriaMedicaQueries.toneMarksSql(botanicalName.toLowerCase());

                // This local cursor is separate from the cursor field and is closed in finally
                // whether or not the query throws.
                SQLiteCursor cursor = null;
                try {
                    cursor = (SQLiteCursor) database.rawQuery(query, null);

                    // If a record was returned, get its name and common name
                    if (cursor.moveToFirst()) {
                        betterName = cursor.getString(0);

                        // A null or empty name leaves the raw item text. A name without a common
                        // name is used as returned, without title-casing.
                        if ((betterName != null) && (betterName.length() > 0)) {
                            // Does it have a common name
                            commonName = cursor.getString(1);
                            if ((commonName != null) && (commonName.length() > 0)) {
                                betterName = TextHelper.toTitleCase(betterName);
                                hasCommonName = true;
                            }
                            if (hasCommonName)
                                betterName = String.format(Locale.getDefault(), "%s - %s", betterName, commonName);
                            botanicalName = betterName;
                        }
                    }
                }
                catch (SQLException e)
                {
                    DatabaseHelper.logSqlException(e);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                // Add the properly set names to the ArrayList
                itemNames.add(botanicalName);
                // Name and path are added together so that the same index refers to both.
                imagePaths.add(imagePath);
            }
        }

        // The label is looked up after the lists are built, and GalleryPageListener writes into
        // it.
        itemNameView = rootView.findViewById(R.id.itemname);

        getActivity().setTitle(MainFragment2.peekPath());

        //noinspection rawtypes
        FilePagerAdapter pagerAdapter = new FilePagerAdapter(getActivity(), imagePaths);

        // Show the item name when the page changes
        pagerAdapter.setOnItemChangeListener(new GalleryPageListener(this));

        this.viewPager = rootView.findViewById(R.id.viewer);
        // Keeps three pages on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(3);
        //noinspection unchecked
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // close database
        releaseDatabase();

        // Errors from view cleanup are printed and ignored, so destruction carries on.
        try
        {
            AppUtils.cleanupView(rootView.findViewById(R.id.igRootView));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Garbage collection
        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        AppUtils.saveInstanceState(savedInstanceState, 8);

        // Save the selected items
        if (savedInstanceState != null)
        {
            savedInstanceState.putString("sifx8", MainFragment2.selectedItems);
        }
    }

    private void releaseDatabase()
    {
        try
        {
            // Only a cursor that is still open is closed and cleared. An already closed cursor
            // keeps its reference.
            if (cursor != null)
            {
                if (!cursor.isClosed())
                {
                    cursor.close();
                    cursor = null;
                }
            }

            // Close the database if it's open
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        }
        catch(SQLException e)
        {
            DatabaseHelper.logSqlException(e);
        } catch(Exception e)
        {
            database = null;
        }

        // Garbage collect
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Opens the database through the shared DatabaseManager and hands that connection to a new
     * AppSettings. On SQLException, database keeps its previous value and nothing is logged.
     */
    private void openDatabase()
    {
        try
        {
            // Get the current database
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());

            dataHelper = new AppSettings();
            dataHelper.setDatabase(database);
        }
        catch(SQLException e)
        {
        }
    }
}
