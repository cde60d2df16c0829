/*
 * Renders each quiz history row by reading the row's id from the cursor and finding the matching
 * QuizSession in MainFragment2.sessionList. It then writes that session's date, area name, type
 * and score percentage into three TextViews. The session list must already hold the sessions for
 * the cursor's ids. A row with no matching session keeps whatever text its view already held.
 */
package com.drasalin.tcmaid.quiz;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.database.QuizSession;
import com.drasalin.tcmaid.misc.AppUtils;

import java.util.Locale;

/**
 * Adapter for linking quiz history data to listview
 */
class QuizHistoryAdapter extends androidx.cursoradapter.widget.SimpleCursorAdapter
{
    private Context context;
    private final LayoutInflater inflater;
    private Cursor cursor;
    private String sortColumn;

    /**
     * constructor
     *
     * @param ctx          context of the app
     * @param layout       layout file
     * @param cursor       cursor for data
     * @param fromFields   list names
     * @param toFields     view identifiers
     * @param colName      column name
     */
    public QuizHistoryAdapter(Context ctx, int layout, Cursor cursor, String[] fromFields, int[] toFields, String colName)
    {
        // The trailing 0 passes no flags to the superclass.
        super(ctx, layout, cursor, fromFields, toFields, 0);
        this.sortColumn = colName;
        this.context = ctx;
        this.inflater = LayoutInflater.from(this.context);
        this.cursor = cursor;
    }

    /**
     * bind actual data to layout item
     * @param view             layout item
     * @param context          context
     * @param cursor           cursor
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        TextView typeText     = view.findViewById(R.id.typeText);
        TextView identification = view.findViewById(R.id.identification);
        TextView counter      = view.findViewById(R.id.counter);
        // Column 0 is treated as the session's primary key and compared against each cached
        // session's id.
        int primaryKey        = cursor.getInt(0);
        // Scans the whole list for every bound row. If ids are duplicated, each match overwrites
        // the texts, so the last match wins.
        for (QuizSession quizSession : MainFragment2.sessionList)
            if (primaryKey == quizSession.getId()) {
                String theDate = quizSession.getDateString();
                int theArea = quizSession.getArea();
                int correctAnswers = quizSession.getCorrect();
                int totalQuestions = quizSession.getQuestions();
                String type = quizSession.getType();
                if (AppUtils.debugMode)
                    Log.d("QHT:doRawCheck()", String.format(Locale.getDefault(), "id=%d, date=%s, area=%d, correct=%d, questions=%d, type=%s",
                            primaryKey, theDate, theArea, correctAnswers, totalQuestions, type));

                // Example: 7 correct of 10 gives 70.0. With zero questions, the float division
                // gives NaN or infinity instead of throwing, and the label shows that value.
                float percentage = ((float) correctAnswers / (float) totalQuestions) * 100.0F;
                // %.0f rounds to a whole percent, so 66.67 is shown as 67.
                String fmtPercent = String.format(Locale.getDefault(), "%.0f", percentage);
                // theArea indexes AppUtils.areaNames directly, so it must be within that array's
                // bounds. %-12s left-aligns the name and pads it to at least 12 characters.
                typeText.setText(theDate + " " + String.format(Locale.getDefault(), "%-12s", AppUtils.areaNames[theArea]));
                identification.setText(type);
                counter.setText(fmtPercent + "%");
            }
    }
}
