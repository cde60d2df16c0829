/*
 * Shows a title and a message with a single button in a dialog fragment. newInstance stores both
 * strings as arguments, and onCreateDialog reads them from saved state when there is one and from
 * the arguments otherwise. onSaveInstanceState writes them back under the same keys, so a
 * recreated dialog shows the same text. The button's listener removes the fragment, and onDismiss
 * reports to a listener when one is set.
 */
package com.drasalin.tcmaid.dialogs2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.drasalin.tcmaid.subclass.DialogCallback;

// MessageDialog
public class MessageDialog extends androidx.fragment.app.DialogFragment {
	String title;			// Bundled input argument
	String message;			// Bundled input argument
	
	public static MessageDialog newInstance(String title, String message) {
		// External identity of the dialog.
		MessageDialog t = new MessageDialog();
		
		// Supply dialogue title and variables.
		Bundle args = new Bundle(1);
		args.putString("title", title);
		args.putString("message", message);

        t.setArguments(args);
        
        return t;
	} // newInstance()
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)	{
		// Restore dialogue instance state.
		if (savedInstanceState != null)	{
			title = savedInstanceState.getString("title");
			message = savedInstanceState.getString("message");
		}else{
			// Pull data from the dialog input arguments.
		    title = getArguments().getString("title");
		    message = getArguments().getString("message");
		}
		// The only button is the positive one, labelled with the platform's yes string.
		return (new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.yes, new MessageOkListener(this))
			.create());
	} // onCreateDialog()
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if(savedInstanceState != null){
			savedInstanceState.putString("title", title);
			savedInstanceState.putString("message", message);
		}// if
		
	} // onSaveInstanceState()

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
        if (this.listener != null)
        	this.listener.onDialogResult(null);
        
    } // onDismiss()
	
	/**
	 * Package-visible with no setter here; when it is non-null, onDismiss passes it a null result.
	 */
	DialogCallback listener;
	
	} // MessageDialog
