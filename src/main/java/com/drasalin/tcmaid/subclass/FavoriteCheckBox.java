/*
 * Checkbox driven by its text: setting the text to "1" checks it and any other non-empty text
 * unchecks it, and the text is then cleared so no label shows.
 */
package com.drasalin.tcmaid.subclass;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class FavoriteCheckBox extends AppCompatCheckBox
{

    public FavoriteCheckBox(Context context,
                            AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    public FavoriteCheckBox(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteCheckBox(Context context) {
        super(context);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        if (text.toString().compareTo("") != 0) {
            setChecked(text.toString().compareTo("1") == 0);
            // Clearing re-enters onTextChanged with empty text, which the guard skips, so the
            // recursion ends there.
            setText("");
        }
    }


}
