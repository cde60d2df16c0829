/*
 * Compound widget: a RelativeLayout holding a text field and a clear button, loaded from the
 * clearable_edit_text layout. Every constructor runs initView, which finds both views, hides the
 * button and wires ClearButtonListener and ClearableTextWatcher. Those two listeners reach back
 * into the package-private editText and clearButton fields. The remaining accessors pass straight
 * through to the inner EditText.
 */
package com.drasalin.tcmaid.subclass;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.drasalin.tcmaid.R;

public class ClearableEditText extends RelativeLayout
{
	EditText editText;
	Button clearButton;
	
	LayoutInflater inflater = null;

	public ClearableEditText(Context context) {
		super(context);
		initView();
	}
	
	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	void initView()
	{
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, the layout's views become children of this widget, which
		// is why findViewById on this widget finds them next.
		inflater.inflate(R.layout.clearable_edit_text, this, true);

		editText = (EditText) findViewById(R.id.clearable_edit);
		clearButton = (Button) findViewById(R.id.clearable_button_clear);
		// The button starts hidden because the field starts empty; INVISIBLE keeps the button's
		// space in the layout.
		clearButton.setVisibility(View.INVISIBLE);
		
		// Bound only after both views are found, because the listeners dereference them.
		bindClearButton();
		bindTextWatcher();
	}
	
	void bindClearButton()
	{
		clearButton.setOnClickListener(new ClearButtonListener(this));
	}
	
	void bindTextWatcher()
	{
		editText.addTextChangedListener(new ClearableTextWatcher(this));
	}

	public Editable getText() {
		return editText.getText();
	}

	/** The text typed into the field; the name the search dialogs use for getText. */
	public Editable getInputText() {
		return editText.getText();
	}

	/**
	 * Exposes the inner field for settings this widget does not forward, such as other listeners
	 * or the input type.
	 */
	public EditText getEditText() {
		return editText;
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setImeOption(int imeOption) {
		editText.setImeOptions(imeOption);
	}
}
