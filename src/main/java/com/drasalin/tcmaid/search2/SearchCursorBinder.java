/*
 * Binds search-cursor rows into TextViews for a SimpleCursorAdapter. It handles columns 1 and 2
 * itself and leaves every other column to the adapter. The flags on the owning
 * DictionaryAlphabetCursorAdapter and the static LinearTungFragment.sourceMode decide which cursor
 * columns make up the text and how they are joined. Names may be replaced by a localized name from
 * TungData. When showTraditional is set, each bound view is coloured from a database count for the
 * row's code.
 */
package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.misc.TextHelper;

import java.util.Locale;

class SearchCursorBinder implements SimpleCursorAdapter.ViewBinder {
    /**
     * Cleared on every call, so only the columns this binder binds return true; the adapter's
     * own binding handles the others.
     */
    boolean bound;
    /**
     * Adapter whose flags, context and database every call reads; the binder keeps no other
     * per-row state.
     */
    final DictionaryAlphabetCursorAdapter config;

    SearchCursorBinder(DictionaryAlphabetCursorAdapter adapter) {
        this.config = adapter;
        this.bound = false;
    }

    /**
     * Every view it receives must be a TextView, or the cast throws. Cursor column 0 is the row
     * id, columns 2, 3 and 4 are names, and column 5 or 6 is a detail string.
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        TextView textView = (TextView) view;
        this.bound = false;
        if (columnIndex == 1 && !this.config.simplified) {
            textView.setText(cursor.getString(1));
            if (this.config.showTraditional) {
                // A positive count from DatabaseHelper.queryInt for the row's code gives
                // ViewCompat.MEASURED_STATE_MASK, which is 0xff000000, opaque black as an ARGB
                // colour. Zero or less gives the quiz_text_blue resource. The same test is
                // repeated for each bound column.
                if (DatabaseHelper.queryInt(TungData.getCodeById(cursor.getInt(0)), this.config.database) > 0) {
                    textView.setTextColor(ViewCompat.MEASURED_STATE_MASK);
                } else {
                    textView.setTextColor(ContextCompat.getColor(this.config.context, R.color.quiz_text_blue));
                }
            }
            this.bound = true;
        }
        // Only one of the two column-1 branches can run, since they test opposite values of
        // simplified. This one builds its text from other columns instead of column 1.
        if (columnIndex == 1 && this.config.simplified) {
            int id = cursor.getInt(0);
            String label = cursor.getString(3);
            String fallbackLabel = cursor.getString(2);
            String preferredLabel = cursor.getString(4);
            // Outside favourites the label is column 4, or column 2 when column 4 is null or
            // empty. In favourites mode it stays column 3.
            if ((preferredLabel == null || preferredLabel.length() == 0) && !this.config.showFavorites) {
                label = fallbackLabel;
            } else if (!this.config.showFavorites) {
                label = preferredLabel;
            }
            // A tradChar of 0 picks column 5 as the detail; any other value picks column 6.
            String detail = cursor.getString(this.config.tradChar == 0 ? 5 : 6);
            if (detail != null) {
                // With sourceMode 0 the text is a single line. It is the label joined to the
                // detail by " - " when showEnglish is on, and the label alone when it is off. In
                // favourites mode it is the raw column-3 label, not capitalised.
                if (LinearTungFragment.sourceMode == 0) {
                    if (!this.config.showFavorites && this.config.showEnglish) {
                        label = String.format(Locale.getDefault(), "%s - %s", TextHelper.capitalizeWords(label), detail);
                    } else if (!this.config.showFavorites && !this.config.showEnglish) {
                        label = String.format(Locale.getDefault(), "%s", TextHelper.capitalizeWords(label));
                    }
                    textView.setText(label);
                } else {
                    // For any other sourceMode, a second line indented by three spaces shows
                    // column 3, or the non-empty name TungData gives for the id in the current
                    // language. Simplified is true here, so the prefix is empty: label L, detail D
                    // and translation T give "L - D", a newline, then "   T".
                    String translation = cursor.getString(3);
                    String localizedName = TungData.getNameById(this.config.database, id, TungData.getLanguage());
                    if (localizedName != null && localizedName.length() > 0) {
                        translation = localizedName;
                    }
                    if (detail.length() == 0) {
                        textView.setText(String.format(Locale.getDefault(), "%s%s\n   %s", this.config.simplified ? "" : " - ", TextHelper.capitalizeWords(label), TextHelper.capitalizeWords(translation)));
                    } else {
                        textView.setText(String.format(Locale.getDefault(), "%s%s - %s\n   %s", this.config.simplified ? "" : " - ", TextHelper.capitalizeWords(label), detail, TextHelper.capitalizeWords(translation)));
                    }
                }
            } else if (id > 1000) {
                // With no detail, only ids above 1000 get text: the translation when the label is
                // null, otherwise the label.
                if (label == null) {
                    String translation = cursor.getString(3);
                    String localizedName = TungData.getNameById(this.config.database, id, TungData.getLanguage());
                    if (localizedName != null && localizedName.length() > 0) {
                        translation = localizedName;
                    }
                    textView.setText(TextHelper.capitalizeWords(translation));
                } else {
                    textView.setText(String.format(Locale.getDefault(), "%s%s", this.config.simplified ? "" : " - ", TextHelper.capitalizeWords(label)));
                }
            }
            if (this.config.showTraditional) {
                if (DatabaseHelper.queryInt(TungData.getCodeById(cursor.getInt(0)), this.config.database) > 0) {
                    textView.setTextColor(ViewCompat.MEASURED_STATE_MASK);
                } else {
                    textView.setTextColor(ContextCompat.getColor(this.config.context, R.color.quiz_text_blue));
                }
            }
            this.bound = true;
        }
        // Column 2 is bound in both modes. When simplified is false a leading " - " is added, so a
        // favourite with translation T reads " - T".
        if (columnIndex == 2) {
            if (this.config.showFavorites) {
                int id = cursor.getInt(0);
                String translation = cursor.getString(3);
                String localizedName = TungData.getNameById(this.config.database, id, TungData.getLanguage());
                if (localizedName != null && localizedName.length() > 0) {
                    translation = localizedName;
                }
                textView.setText(String.format(Locale.getDefault(), "%s%s", this.config.simplified ? "" : " - ", TextHelper.capitalizeWords(translation)));
            } else {
                int id = cursor.getInt(0);
                String label = cursor.getString(4);
                if (label == null || label.length() == 0) {
                    label = cursor.getString(2);
                }
                if (this.config.showEnglish) {
                    String detail = cursor.getString(this.config.tradChar == 0 ? 5 : 6);
                    if (detail != null) {
                        // The formatting mirrors column 1. With sourceMode 0, " - detail" is
                        // appended only when the detail is non-empty; any other sourceMode adds
                        // the indented translation line.
                        if (LinearTungFragment.sourceMode == 0) {
                            if (detail.length() == 0) {
                                textView.setText(String.format(Locale.getDefault(), "%s%s", this.config.simplified ? "" : " - ", TextHelper.capitalizeWords(label)));
                            } else {
                                textView.setText(String.format(Locale.getDefault(), "%s%s - %s", this.config.simplified ? "" : " - ", TextHelper.capitalizeWords(label), detail));
                            }
                        } else {
                            String translation = cursor.getString(3);
                            String localizedName = TungData.getNameById(this.config.database, id, TungData.getLanguage());
                            if (localizedName != null && localizedName.length() > 0) {
                                translation = localizedName;
                            }
                            if (detail.length() == 0) {
                                textView.setText(String.format(Locale.getDefault(), "%s%s\n   %s", this.config.simplified ? "" : " - ", TextHelper.capitalizeWords(label), TextHelper.capitalizeWords(translation)));
                            } else {
                                textView.setText(String.format(Locale.getDefault(), "%s%s - %s\n   %s", this.config.simplified ? "" : " - ", TextHelper.capitalizeWords(label), detail, TextHelper.capitalizeWords(translation)));
                            }
                        }
                    } else if (id > 1000) {
                        if (label == null) {
                            String translation = cursor.getString(3);
                            String localizedName = TungData.getNameById(this.config.database, id, TungData.getLanguage());
                            if (localizedName != null && localizedName.length() > 0) {
                                translation = localizedName;
                            }
                            textView.setText(TextHelper.capitalizeWords(translation));
                        } else {
                            textView.setText(String.format(Locale.getDefault(), "%s%s", this.config.simplified ? "" : " - ", TextHelper.capitalizeWords(label)));
                        }
                    }
                } else {
                    // Without showEnglish only the capitalised label is shown, with no prefix and
                    // no detail lookup.
                    textView.setText(TextHelper.capitalizeWords(label));
                }
            }
            if (this.config.showTraditional) {
                if (DatabaseHelper.queryInt(TungData.getCodeById(cursor.getInt(0)), this.config.database) > 0) {
                    textView.setTextColor(ViewCompat.MEASURED_STATE_MASK);
                } else {
                    textView.setTextColor(ContextCompat.getColor(this.config.context, R.color.quiz_text_blue));
                }
            }
            this.bound = true;
        }
        return this.bound;
    }
}
