/*
 * Builds an alert dialog with a clearable text field for entering a key, and keeps its title,
 * message, type and typed text across recreation. The type sets the wording of both the hint and
 * the positive button: 13 shows "Post" and any other value shows "Grab". The positive button goes
 * to SaveAndDismissListener, and cancel goes to NegativeKeyDialogListener, which reports this
 * fragment's type.
 */
package com.drasalin.tcmaid.favorites;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.subclass.ClearableEditText;

// Dialog asking for the key used to post or grab favorites.
public class KeyEntryDialogFragment extends DialogFragment
{
	String message;
	String title;
	ClearableEditText keyInput;

	int type;
	String name;

	/**
	 * The arguments must be set through this factory, because onCreateDialog reads them whenever
	 * there is no saved state.
	 */
	public static KeyEntryDialogFragment newInstance(String title, String message, int type)
	{
		KeyEntryDialogFragment frag = new KeyEntryDialogFragment();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putInt("type", type);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(final Bundle bundle)
	{
		// Saved state takes precedence over the arguments, so text typed before the dialog was
		// recreated comes back in the field.
		if (bundle != null)
		{
			type = bundle.getInt("type");
			name = bundle.getString("name");
			title = bundle.getString("title");
			message = bundle.getString("message");
		}
		else
		{
			this.title = getArguments().getString("title");
			this.name = "";
			this.message = getArguments().getString("message");
			this.type = getArguments().getInt("type");
		}

		keyInput = new ClearableEditText(getActivity());

		// With type 13 the hint reads "Enter Post key."; with any other value it reads "Enter Grab
		// key.".
		keyInput.getEditText().setHint("Enter " + (type == 13 ? "Post" : "Grab") + " key.");
		if (this.name != null && this.name.length() > 0)
			keyInput.getEditText().setText(this.name);

		return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setView(keyInput)
				.setPositiveButton(type == 13 ? "Post" : "Grab", new SaveAndDismissListener(this))
				.setNegativeButton(android.R.string.cancel, new NegativeKeyDialogListener(this)).create();
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		if (bundle != null)
		{
			bundle.putInt("type", type);
			// keyInput is only created in onCreateDialog, so saving relies on the dialog having
			// been built; the typed key is saved trimmed.
			bundle.putString("name", keyInput.getText().toString().trim());
			bundle.putString("title", title);
			bundle.putString("message", message);
		}
	}
}
