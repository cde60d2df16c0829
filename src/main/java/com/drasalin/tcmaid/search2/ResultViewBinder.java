/*
 * Binds the main text column of SectionedCursorAdapter rows. For column 1 it builds the shown text
 * from a chosen name, an optional detail line and, in some category modes, an English line,
 * following the adapter's flags. In quiz mode it also colors the text by the stored correct-answer
 * count. Every other column returns false, so SimpleCursorAdapter binds it in its default way. The
 * adapter supplies the flags and database, and FormulasLinearFragment.categoryMode decides whether
 * the English line appears.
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
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.misc.TextHelper;

import java.util.Locale;

/**
 * @brief Internal ViewBinder class for handling the specifics of quiz stats -- in quiz mode, entries with correct answers are displayed in black, others in blue.
 */
class ResultViewBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * Reset to false at the start of each call and set true only after column 1 is bound; it is
     * the method's return value.
     */
    boolean handled;
    final SectionedCursorAdapter adapter;

    ResultViewBinder(SectionedCursorAdapter adapter) {
        this.adapter = adapter;
        handled = false;
    }

    /**
     * @brief Class method that begins executing the ViewBinder routine.
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        TextView text = (TextView) view;
        handled = false;
        // Columns read here: 0 is the row id; 5, with 1 as fallback, gives the name when
        // showPinyin is set; 2 gives the name otherwise and is also the English fallback; 6 or 7
        // holds the detail text.
        if (columnIndex == 1) {
            int rowId = cursor.getInt(0);
            // In pinyin mode the name is column 5, or column 1 when 5 is null or empty. Otherwise
            // it is always column 2.
            String traditional = cursor.getString(5);
            String value;
            if (adapter.showPinyin) {
                if (traditional == null || traditional.length() == 0) {
                    traditional = cursor.getString(1);
                }
            } else {
                traditional = cursor.getString(2);
            }
            if (adapter.showDetails) {
                // detail column
                value = cursor.getString((adapter.detailMode == 0) ? 6 : 7);
                if (value != null) {
                    // Mode 0 shows the name, plus the detail on a second line only when the detail
                    // is non-empty. For example, name "X" with detail "" shows just "X".
                    if (FormulasLinearFragment.categoryMode == 0) {
                        if (value.length() > 0) {
                            text.setText(String.format(Locale.getDefault(), "%s\n%s", TextHelper.toDisplayText(traditional), value));
                        } else {
                            text.setText(String.format(Locale.getDefault(), "%s", TextHelper.toDisplayText(traditional)));
                        }
                    } else {
                        // english
                        String englishName = cursor.getString(2);
                        final String defaultSelect = FormulaQueries.selectUserEnglishById();
                        String englishValue = FormulaQueries.queryStringById(adapter.database, rowId, defaultSelect);
                        if (englishValue == null || englishValue.length() <= 0) {
                            // use data provided by database if empty or not found in user defined database
                            englishValue = englishName;
                        }
                        if (value.length() > 0) {
                            text.setText(String.format(Locale.getDefault(), "%s\n%s\n%s", TextHelper.toDisplayText(traditional), value, TextHelper.toDisplayText(englishValue)));
                        } else {
                            text.setText(String.format(Locale.getDefault(), "%s\n%s", TextHelper.toDisplayText(traditional), TextHelper.toDisplayText(englishValue)));
                        }
                    }
                } else {
                    // With a null detail, a row whose id is above 1000 and whose chosen name is
                    // null shows the English name, preferring the user value. For example, id 1005
                    // with user value "Y" shows "Y".
                    if (rowId > 1000 && traditional == null) {
                        // english
                        String englishName = cursor.getString(2);
                        final String defaultSelect = FormulaQueries.selectUserEnglishById();
                        String englishValue = FormulaQueries.queryStringById(adapter.database, rowId, defaultSelect);
                        if (englishValue != null && englishValue.length() > 0) {
                            englishName = englishValue;
                        }
                        text.setText(TextHelper.toDisplayText(englishName));
                    } else
                        text.setText(TextHelper.toDisplayText(traditional));
                }
            } else {
                text.setText(TextHelper.toDisplayText(traditional));
            }
            // The correct count is queried for each bound row; above zero the text is black, and
            // otherwise it uses the quiz blue color.
            if (adapter.quizMode) {
                int correct = DatabaseHelper.queryInt(FormulaQueries.selectCorrectCountById(cursor.getInt(0)), adapter.database);
                if (correct > 0)
                    text.setTextColor(Color.BLACK);
                else
                    text.setTextColor(ContextCompat.getColor(adapter.context, R.color.quiz_text_blue));
            }
            handled = true;
        }
        return handled;
    }
}
