/*
 * Handles a single-record grab whose lists carry item SQL as well as IDs. Lists are split on
 * "{<<>>}" and each list is split on "!*!" into type, name, ID list and SQL list. The SQL list is
 * then split on "{[]}" into one delete-and-insert pair per ID, which runs in its own transaction
 * with the id column renamed to _id. IDs of 1000 or more get a fresh number from nextFavoriteId,
 * which replaces "!@!" in their SQL, and the named list is then rewritten in the favorites table.
 * The result is shown in a dialog that cannot be cancelled, and the grab flag is cleared on every
 * path.
 */
package com.drasalin.tcmaid.favorites;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.SQLException;
import android.util.Log;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.database.FavoritesDb;
import com.drasalin.tcmaid.network.ConnectivityChecker;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.Locale;

class SqlFavoritesGrabCallback implements GetCallback<ParseObject>
{
    final FavoritesFragment fragment;

    SqlFavoritesGrabCallback(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void done(final ParseObject object, final ParseException e)
    {
        String message;
        AlertDialog alertDd;

        if(object != null)
        {
            final String allFavorites = object.getString("allfavorites");

            // The escapes make the braces and angle brackets literal, so lists are cut only at the
            // exact sequence "{<<>>}".
            final String[] allLists = allFavorites.split("\\{\\<\\<\\>\\>\\}");

            // Counts the lists saved; -1 marks corrupt content and always comes with a jump out of
            // the outer loop.
            int grabCount = 0;

            List:
            for (String aList : allLists)
            {
                final String[] listComponents = aList.split("\\!\\*\\!");

                int objectType = 0;
                String aName = "";
                String idList = "";
                String aSqlList = "";

                int cnt = 0;

                for(String component : listComponents)
                {
                    switch(cnt)
                    {
                        case 0:
                            try
                            {
                                // A non-numeric or empty type ends all parsing as corrupt, and
                                // lists written before it stay in the database.
                                objectType = Integer.valueOf(component);
                            }
                            catch (NumberFormatException nfex)
                            {
                                grabCount = -1;

                                break List;
                            }
                            break;
                        case 1:
                            aName = component;
                            break;
                        case 2:
                            idList = component;
                            break;
                        // The fourth part is optional; without it no SQL runs, yet every ID is
                        // still listed, and IDs of 1000 or more are listed under a fresh number.
                        case 3:
                            aSqlList = component;
                            break;
                    }
                    cnt++;
                }

                if (aName != null && aName.length() > 0 && idList.length() > 0)
                {
                    final StringBuffer buffer = new StringBuffer("");
                    boolean firstID = fragment.trueValue;

                    final String[] theIDs = idList.split(",");
                    // Pairs are matched to IDs by position, so the third ID uses the third
                    // "{[]}"-separated entry.
                    final String[] theSQLs = aSqlList.split("\\{\\[\\]\\}");

                    int x = 0;

                    while(x<theIDs.length)
                    {
                        final String theID = theIDs[x];
                        // A missing entry becomes empty SQL, so IDs beyond the end of the SQL list
                        // are kept without running anything.
                        final String theSql = x < theSQLs.length ? theSQLs[x] : "";

                        try
                        {
                            Integer.valueOf(theID);
                        }
                        catch (NumberFormatException nfex)
                        {
                            grabCount = -1;

                            break List;
                        }

                        // IDs under 1000 keep their number, while larger ones are treated as
                        // placeholders and renumbered in the else branch.
                        if (Integer.valueOf(theID) < 1000)
                        {
                            if(theSql.length() > 0)
                            {
                                // Only the exact forms "WHERE id=" and "(id," are renamed, so
                                // "DELETE FROM t WHERE id=5;" becomes "DELETE FROM t WHERE
                                // _id=5;".
                                final String fixedSql = theSql.replaceAll("WHERE id=", "WHERE _id=")
                                        .replaceAll("\\(id,", "\\(_id,");

                                try
                                {
                                    // The text is split at the first ';': the delete keeps its ';'
                                    // and the insert is everything after it. So "DELETE FROM h
                                    // WHERE _id=5;INSERT INTO h (_id,n) VALUES(5,'x')" runs as
                                    // those two statements. A pair not shaped as DELETE FROM
                                    // followed by INSERT INTO is skipped without notice.
                                    int firstSemiColonNdx = fixedSql.indexOf(";");
                                    if (firstSemiColonNdx > -1 && isItemSql(fixedSql.substring(0, firstSemiColonNdx), fixedSql.substring(firstSemiColonNdx + 1)))
                                    {
                                        String deleteSql = fixedSql.substring(0, firstSemiColonNdx + 1);
                                        String insertSql = fixedSql.substring(firstSemiColonNdx + 1);

                                        // The delete and insert share one transaction, so a failed
                                        // insert also rolls back the delete.
                                        fragment.database.beginTransaction();
                                        try
                                        {
                                            fragment.execItemSql(objectType, deleteSql, insertSql);
                                            fragment.database.setTransactionSuccessful();
                                        }
                                        finally
                                        {
                                            fragment.database.endTransaction();
                                        }
                                    }
                                }
                                catch (SQLException sqlEx)
                                {
                                    // For IDs under 1000 a failed statement is only logged, and
                                    // the ID is still appended below.
                                    Log.e("grabdata", sqlEx.getLocalizedMessage());
                                }
                            }
                            if (firstID == true)
                            {
                                // build the first theID
                                buffer.append(String.format(Locale.US, "%d", Integer.valueOf(theID)));
                                firstID = fragment.falseValue;
                            }
                            else
                            {
                                // append additional theID to buffer
                                buffer.append(String.format(Locale.US, ",%d", Integer.valueOf(theID)));
                            }
                        }
                        else
                        {
                            String newID;
                            // replace the !@! placeholder ID with the next available ID number
                            String udSql = theSql.replaceAll("WHERE id", "WHERE _id=")
                                    .replaceAll("\\(id", "\\(_id");

                            // Called once for every such entry, even when its SQL is empty or does
                            // not have the delete-then-insert shape.
                            int theFaveID = fragment.nextFavoriteId(objectType);
                            newID = String.format(Locale.US, "%d", theFaveID);
                            // Every "!@!" in the pair becomes the new number, so with 57,
                            // "VALUES(!@!,'x')" becomes "VALUES(57,'x')".
                            udSql = udSql.replaceAll("!@!", newID);

                            try
                            {
                                int firstSemiColonNdx = udSql.indexOf(";");
                                if (firstSemiColonNdx > -1 && isItemSql(udSql.substring(0, firstSemiColonNdx), udSql.substring(firstSemiColonNdx + 1)))
                                {
                                    String deleteSql = udSql.substring(0, firstSemiColonNdx + 1);
                                    String insertSql = udSql.substring(firstSemiColonNdx + 1);

                                    fragment.database.beginTransaction();
                                    try
                                    {
                                        fragment.execItemSql(objectType, deleteSql, insertSql);
                                        fragment.database.setTransactionSuccessful();
                                    }
                                    finally
                                    {
                                        fragment.database.endTransaction();
                                    }
                                }
                            }
                            catch (SQLException sqlEx)
                            {
                                Log.e("grabdata", sqlEx.getLocalizedMessage());
                                // Unlike IDs under 1000, a failed statement here drops the entry:
                                // x advances and the append below is skipped.
                                x++;
                                continue;
                            }

                            if (firstID == true)
                            {
                                // build the first theID
                                buffer.append(String.format(Locale.US, "%d", theFaveID));
                                firstID = fragment.falseValue;
                            }
                            else
                            {
                                // append additional theID to buffer
                                buffer.append(String.format(Locale.US, ",%d", theFaveID));
                            }
                        }
                        x++;
                    }

                    // The delete and insert replace any list of the same name and type, and they
                    // share one transaction.
                    if (grabCount >= 0)
                    {
                        fragment.database.beginTransaction();

                        FavoritesDb.deleteFavorite(aName, objectType, fragment.database);

                        FavoritesDb.insertFavorite(objectType, aName, buffer.toString(), 0, fragment.database);

                        fragment.database.setTransactionSuccessful();
                        fragment.database.endTransaction();

                        ++grabCount;
                    }
                    else
                    {
                        if (grabCount == -1)
                            break;
                    }

                }
            }

            MainFragment2.grabInProgress = false;

            // progress is the static overlay, so this hides whichever overlay was published last.
            FavoritesFragment.progress.hide();
            if (grabCount > 0)
                message = String.format(Locale.getDefault(), "%d favorite lists were grabbed!", grabCount);
            else
            {
                if (grabCount == -1)
                    message = String.format(Locale.getDefault(), "Content of grabbed list appears to be corrupted. The list has not been saved!");
                else
                    message = "No favorites were grabbed! Did you use the correct 'keyword'?";
            }
            alertDd = new AlertDialog.Builder(fragment.getActivity()).create();
            alertDd.setTitle("Favorites Grab");
            alertDd.setCanceledOnTouchOutside(false);
            alertDd.setCancelable(false);

            alertDd.setMessage(message);
            // OK calls the fragment's loadData through SqlRetryClickListener.
            alertDd.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SqlRetryClickListener(this));
            alertDd.show();
        }
        else
        {
            MainFragment2.grabInProgress = false;

            FavoritesFragment.progress.hide();
            Log.d("grab", "Error: " + e.getMessage());

            final ConnectivityChecker cc;

            cc = ConnectivityChecker.getInstance(fragment.getActivity());

            final Activity theActivity = fragment.getActivity();

            // The Parse error is only logged, so the message depends only on the current
            // connectivity.
            if (cc.isConnected(theActivity))
                message = "Unable to connect with the key you entered. Please try again.";
            else
                message = "There is no internet connection!!!!";

            alertDd = new AlertDialog.Builder(fragment.getActivity()).create();
            alertDd.setTitle("Favorites Grab");
            alertDd.setCanceledOnTouchOutside(false);
            alertDd.setCancelable(false);
            alertDd.setMessage(message);

            alertDd.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SqlGrabErrorDismissListener(this));
            alertDd.show();
        }
    }

    /**
     * Checks shape only: after trimming, the texts must start, ignoring case, with "DELETE FROM "
     * and "INSERT INTO ", each including its trailing space. So "delete from x" passes but "DELETE
     * FROM\tx" does not.
     */
    static boolean isItemSql(final String deleteSql, final String insertSql)
    {
        return deleteSql.trim().toUpperCase(Locale.US).startsWith("DELETE FROM ")
                && insertSql.trim().toUpperCase(Locale.US).startsWith("INSERT INTO ");
    }
}
