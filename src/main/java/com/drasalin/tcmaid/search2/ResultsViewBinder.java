/*
 * Formats the name column of the pulse-diagnosis results list from cursor columns, an optional
 * user-name lookup and the owning adapter's flags. The flags are read from the adapter on every
 * call. The static LinearPulseDiagFragment.orderType picks a one-line or two-line layout.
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
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.misc.TextHelper;

import java.util.Locale;

/**
 * Binds only column 1. bound is cleared on every call, so other columns keep the default
 * binding.
 */
class ResultsViewBinder
  implements SimpleCursorAdapter.ViewBinder
{
  boolean bound;
  /**
   * Adapter supplying the flags, database and context read on each bind.
   */
  final ResultsCursorAdapter owner;
  
  ResultsViewBinder(ResultsCursorAdapter adapter)
  {
    this.owner = adapter;
    this.bound = false;
  }
  
  @Override
  public boolean setViewValue(View view, Cursor cursor, int columnIndex)
  {
    TextView textView = (TextView)view;
    this.bound = false;
    if (columnIndex == 1) {
      if (this.owner.plainNames)
      {
        // plainNames shows column 1 cleaned and skips every lookup below.
        textView.setText(TextHelper.cleanText(cursor.getString(1)));
      }
      else
      {
        int id = cursor.getInt(0);
        // Column 4 is the preferred name and column 1 its fallback, so name ends up null only when
        // column 1 is null.
        String name = cursor.getString(4);
        if ((name == null) || (name.length() == 0)) {
          name = cursor.getString(1);
        }
        if (this.owner.englishMode)
        {
          // The extra text is column 5 when viewMode is 0 and column 6 for any other value.
          String extra = cursor.getString(this.owner.viewMode == 0 ? 5 : 6);
          if (extra != null)
          {
            // Order type 0 gives one line, the name plus " - extra" when extra is non-empty; for
            // example "A - B".
            if (LinearPulseDiagFragment.orderType == 0)
            {
              if (extra.length() > 0) {
                textView.setText(String.format(Locale.getDefault(), "%s - %s", new Object[] { TextHelper.cleanText(name), extra }));
              } else {
                textView.setText(String.format(Locale.getDefault(), "%s", new Object[] { TextHelper.cleanText(name) }));
              }
            }
            else
            {
              // Other order types add an indented line with the stored user name for this id, or
              // column 1 when that name is null or empty.
              String fallbackName = cursor.getString(1);
              String secondaryName = PulseDiagRepository.queryStringField(this.owner.database, id, PulseDiagRepository.buildUserNameByIdQuery());
              if ((secondaryName == null) || (secondaryName.length() <= 0)) {
                secondaryName = fallbackName;
              }
              if (extra.length() > 0) {
                textView.setText(String.format(Locale.getDefault(), "%s - %s\n   %s", new Object[] { TextHelper.cleanText(name), extra, TextHelper.cleanText(secondaryName) }));
              } else {
                // When extra is empty only the secondary name is shown, and name is left out.
                textView.setText(String.format(Locale.getDefault(), "%s", new Object[] { TextHelper.cleanText(secondaryName) }));
              }
            }
          }
          else if ((id > 1000) && (name == null))
          {
            // Reached when the extra column is null, the id is above 1000 and column 1 was null as
            // well.
            String fallbackName = cursor.getString(1);
            String secondaryName = PulseDiagRepository.queryStringField(this.owner.database, id, PulseDiagRepository.buildUserNameByIdQuery());
            textView.setText(TextHelper.cleanText((secondaryName == null) || (secondaryName.length() <= 0) ? fallbackName : secondaryName));
          }
          else
          {
            textView.setText(TextHelper.cleanText(name));
          }
        }
        else
        {
          textView.setText(TextHelper.cleanText(name));
        }
      }
      if (this.owner.colorize)
      {
        // With colorize on, one count query per row chooses between black and quiz_text_blue; with
        // it off the color is left unchanged.
        if (DatabaseHelper.queryInt(PulseDiagRepository.buildCountByIdQuery(cursor.getInt(0)), this.owner.database) > 0) {
          textView.setTextColor(Color.BLACK);
        } else {
          textView.setTextColor(ContextCompat.getColor(this.owner.context, R.color.quiz_text_blue));
        }
      }
      this.bound = true;
    }
    return this.bound;
  }
}
