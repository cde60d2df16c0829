/*
 * Formats the text of each point-list row from cursor columns, per-row database lookups and the
 * owning adapter's flags. Every call reads the flags fresh, so changing them on the adapter
 * changes rows as they are next bound. The name column picks its source by id, then by language
 * mode, then by layout style. An optional favorites query then colors the text.
 */
package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.misc.TextHelper;

import java.util.Locale;

/**
 * Binds the point list row. Columns 1 and 2 show name and number when usePinyin is off. Column 3,
 * or column 1 when usePinyin is on, shows the composed display name. bound is cleared on every
 * call, so only a handled column returns true.
 */
class ResultViewBinder3
  implements SimpleCursorAdapter.ViewBinder
{
  /**
   * Set to true by a handled column and reset on every call; it is the return value of
   * setViewValue.
   */
  boolean bound;
  /**
   * Adapter whose flags, database and context drive every choice below.
   */
  final IndexedCursorAdapter owner;
  
  ResultViewBinder3(IndexedCursorAdapter adapter)
  {
    this.owner = adapter;
    this.bound = false;
  }
  
  @Override
  public boolean setViewValue(View view, Cursor cursor, int columnIndex)
  {
    TextView textView = (TextView)view;
    // Reset first so that a call for an unhandled column returns false even after an earlier call
    // handled a column.
    this.bound = false;
    if ((columnIndex == 1) && (!this.owner.usePinyin))
    {
      textView.setText(cursor.getString(1));
      // One count query, keyed by column 0, runs per bound row, and only when favoritesOnly is
      // set; otherwise the text color is left as it is.
      if (this.owner.favoritesOnly) {
        if (DatabaseHelper.queryInt(PointQueries.buildCountByIdQuery(cursor.getInt(0)), this.owner.database) > 0) {
          // Color.BLACK is 0xFF000000, opaque black, for rows whose count is above zero; other rows
          // get quiz_text_blue.
          textView.setTextColor(Color.BLACK);
        } else {
          textView.setTextColor(ContextCompat.getColor(this.owner.context, R.color.quiz_text_blue));
        }
      }
      this.bound = true;
    }
    if ((columnIndex == 2) && (!this.owner.usePinyin))
    {
      // Column 2 is read as an int and shown as decimal text, so 36 shows as "36".
      textView.setText(Integer.toString(cursor.getInt(2)));
      if (this.owner.favoritesOnly) {
        if (DatabaseHelper.queryInt(PointQueries.buildCountByIdQuery(cursor.getInt(0)), this.owner.database) > 0) {
          textView.setTextColor(Color.BLACK);
        } else {
          textView.setTextColor(ContextCompat.getColor(this.owner.context, R.color.quiz_text_blue));
        }
      }
      this.bound = true;
    }
    // When usePinyin is on, column 1 takes this path instead of the branch above, so the display
    // name replaces the plain name.
    if ((columnIndex == 3) || ((columnIndex == 1) && (this.owner.usePinyin))) {
      if (this.owner.pinyinMode)
      {
        int id = cursor.getInt(0);
        cursor.getString(4);
        String secondaryName = PointQueries.queryStringField(this.owner.database, id, PointQueries.buildSecondaryNameQuery());
        if (secondaryName != null) {
          secondaryName.length();
        }
        // The text is column 4, cleaned, with a " - " prefix when usePinyin is off and no prefix
        // when it is on; for example " - A".
        textView.setText(String.format(Locale.getDefault(), "%s%s", new Object[] { !this.owner.usePinyin ? " - " : "", TextHelper.cleanText(cursor.getString(4)) }));
      }
      else
      {
        int id = cursor.getInt(0);
        // A user-stored name for this id is tried first, and the steps below fall back to cursor
        // columns.
        String name = PointQueries.queryUserStringField(this.owner.database, id, PointQueries.buildUserNameQuery());
        // ids up to 1000 are built-in entries and use the cursor's own name columns
        if ((name == null) || (name.length() <= 0) || (id <= 1000)) {
          name = cursor.getString(7);
        }
        // After this step name is null only if column 3 was null too.
        if ((name == null) || (name.length() == 0)) {
          name = cursor.getString(3);
        }
        // koreanMode is checked before englishMode, so it wins when both are set.
        if (this.owner.koreanMode)
        {
          // Column 10 supplies the extra text appended after the name.
          String extra = cursor.getString(10);
          if (extra != null)
          {
            // Style 0 gives one line: the prefix, the name, then " - extra" when extra is
            // non-empty.
            if (LinearPointsFragment.pointNumberStyle == 0)
            {
              if (extra.length() > 0) {
                textView.setText(String.format(Locale.getDefault(), "%s%s - %s", new Object[] { !this.owner.usePinyin ? " - " : "", TextHelper.cleanText(name), extra }));
              } else {
                textView.setText(String.format(Locale.getDefault(), "%s%s", new Object[] { !this.owner.usePinyin ? " - " : "", TextHelper.cleanText(name) }));
              }
            }
            else
            {
              // Other styles add an indented second line from the secondary-name lookup, or from
              // column 4 when that lookup is null or empty.
              String fallbackName = cursor.getString(4);
              String secondaryName = PointQueries.queryStringField(this.owner.database, id, PointQueries.buildSecondaryNameQuery());
              if ((secondaryName == null) || (secondaryName.length() <= 0)) {
                secondaryName = fallbackName;
              }
              if (extra.length() > 0) {
                // With usePinyin on, name "A", extra "B" and secondary "C", this gives "A - B\n
                // C"; with usePinyin off the text starts with " - ".
                textView.setText(String.format(Locale.getDefault(), "%s%s - %s\n   %s", new Object[] { !this.owner.usePinyin ? " - " : "", TextHelper.cleanText(name), extra, TextHelper.cleanText(secondaryName) }));
              } else {
                textView.setText(String.format(Locale.getDefault(), "%s%s\n   %s", new Object[] { !this.owner.usePinyin ? " - " : "", TextHelper.cleanText(name), TextHelper.cleanText(secondaryName) }));
              }
            }
          }
          else if ((id > 1000) && (name == null))
          {
            // Reached when column 10 is null, the id is above 1000 and column 3 was null; the
            // secondary name is shown, or column 4 when it is null or empty.
            String fallbackName = cursor.getString(4);
            String secondaryName = PointQueries.queryStringField(this.owner.database, id, PointQueries.buildSecondaryNameQuery());
            String displayName = (secondaryName == null) || (secondaryName.length() <= 0) ? fallbackName : secondaryName;
            textView.setText(String.format(Locale.getDefault(), "%s%s", new Object[] { !this.owner.usePinyin ? " - " : "", TextHelper.cleanText(displayName) }));
          }
          else
          {
            // Extra is null here, so only the prefixed name is shown.
            textView.setText(String.format(Locale.getDefault(), "%s%s", new Object[] { !this.owner.usePinyin ? " - " : "", TextHelper.cleanText(name) }));
          }
        }
        else if (this.owner.englishMode)
        {
          // Extra comes from column 8 when viewMode is 0 and from column 9 for any other value;
          // the layout rules that follow match the Korean branch.
          String extra = cursor.getString(this.owner.viewMode == 0 ? 8 : 9);
          if (extra != null)
          {
            if (LinearPointsFragment.pointNumberStyle == 0)
            {
              if (extra.length() > 0) {
                textView.setText(String.format(Locale.getDefault(), "%s%s - %s", new Object[] { !this.owner.usePinyin ? " - " : "", TextHelper.cleanText(name), extra }));
              } else {
                textView.setText(String.format(Locale.getDefault(), "%s%s", new Object[] { !this.owner.usePinyin ? " - " : "", TextHelper.cleanText(name) }));
              }
            }
            else
            {
              String fallbackName = cursor.getString(4);
              String secondaryName = PointQueries.queryStringField(this.owner.database, id, PointQueries.buildSecondaryNameQuery());
              if ((secondaryName == null) || (secondaryName.length() <= 0)) {
                secondaryName = fallbackName;
              }
              if (extra.length() > 0) {
                textView.setText(String.format(Locale.getDefault(), "%s%s - %s\n   %s", new Object[] { !this.owner.usePinyin ? " - " : "", TextHelper.cleanText(name), extra, TextHelper.cleanText(secondaryName) }));
              } else {
                textView.setText(String.format(Locale.getDefault(), "%s%s\n   %s", new Object[] { !this.owner.usePinyin ? " - " : "", TextHelper.cleanText(name), TextHelper.cleanText(secondaryName) }));
              }
            }
          }
          else if ((id > 1000) && (name == null))
          {
            String fallbackName = cursor.getString(4);
            String secondaryName = PointQueries.queryStringField(this.owner.database, id, PointQueries.buildSecondaryNameQuery());
            String displayName = (secondaryName == null) || (secondaryName.length() <= 0) ? fallbackName : secondaryName;
            textView.setText(String.format(Locale.getDefault(), "%s%s", new Object[] { !this.owner.usePinyin ? " - " : "", TextHelper.cleanText(displayName) }));
          }
          else
          {
            textView.setText(String.format(Locale.getDefault(), "%s%s", new Object[] { !this.owner.usePinyin ? " - " : "", TextHelper.cleanText(name) }));
          }
        }
        else
        {
          // Neither mode is set: the cleaned name appears alone, with no " - " prefix even when
          // usePinyin is off.
          textView.setText(TextHelper.cleanText(name));
        }
      }
      // The same favorites coloring as columns 1 and 2, applied both to column 3 and to column 1
      // under usePinyin.
      if (this.owner.favoritesOnly) {
        if (DatabaseHelper.queryInt(PointQueries.buildCountByIdQuery(cursor.getInt(0)), this.owner.database) > 0) {
          textView.setTextColor(Color.BLACK);
        } else {
          textView.setTextColor(ContextCompat.getColor(this.owner.context, R.color.quiz_text_blue));
        }
      }
      this.bound = true;
    }
    // Returning false lets SimpleCursorAdapter bind the column with its default text handling.
    return this.bound;
  }
}
