/*
 * Asks for a keyword and a password to share favorite data, in a dialog fragment whose confirm
 * button reads Grab or Post according to a flag. newInstance stores the values in the arguments
 * and the starting fragment in a static field. onCreateDialog restores the values from saved state
 * or arguments, fills the inputs or shows hints, and wires buttons that come from its own layout.
 * The confirm listener passes the trimmed text and the flag to the starting fragment, both buttons
 * remove the fragment, and onDismiss notifies a listener when one is set.
 */
package com.drasalin.tcmaid.dialogs2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.favorites.FavoritesFragment;
import com.drasalin.tcmaid.subclass.DialogCallback;

public class ShareFavoriteDialog extends androidx.fragment.app.DialogFragment{
	private String keyword;           // Bundled input argument.
    private String password;          // Bundled input argument.
    /**
     * true labels the confirm button Grab and false labels it Post; the value goes unchanged to
     * onShare.
     */
    boolean grabMode;
    /**
     * Static, so each newInstance call replaces the receiver for every instance; ShareGrabListener
     * reads it.
     */
    static FavoritesFragment manager;
	
    EditText keywordInput;
    EditText passwordInput;
    Button saveButton;
    Button cancelButton;
	private View.OnClickListener grabListener = new ShareGrabListener(this);
	private View.OnClickListener cancelListener = new ShareCancelListener(this);

    // External identity of the dialog.
    public static ShareFavoriteDialog newInstance(String keyword, String password, boolean grab, FavoritesFragment manager)  {
        ShareFavoriteDialog t = new ShareFavoriteDialog();

        // Supply dialogue title and variables.
        Bundle args = new Bundle(1);
        args.putString("siuid1", keyword);
        args.putString("siuid2", password);
        args.putBoolean("siuid3", grab);

        // Remember the class that started the dialog here.
        t.manager = manager;
        t.setArguments(args);
        
        return t;
    }

	// Opens the share favorite dialog box.
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)	{
		// Restore dialogue instance state.
		if (savedInstanceState != null) {
			keyword = savedInstanceState.getString("siuid1");
			password = savedInstanceState.getString("siuid2");
			grabMode = savedInstanceState.getBoolean("siuid3");
		}else{
			// Pull data from the dialog input arguments.
		    keyword = getArguments().getString("siuid1");
		    password = getArguments().getString("siuid2");
		    grabMode = getArguments().getBoolean("siuid3");
		}

		// The buttons come from this layout, not from the alert builder, so the alert adds none of
		// its own.
		View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.useridpassword_dialog, null);
	
		// Keyword text input
		keywordInput = (EditText) textEntryView.findViewById(R.id.keyword);
		if(keyword != null && keyword.length() > 0)
			keywordInput.setText(keyword);
		else
			keywordInput.setHint(getActivity().getResources().getString(R.string.keyword_hint));
		
		// Password text input
		passwordInput = (EditText) textEntryView.findViewById(R.id.password);
		if(password != null && password.length() > 0)
			passwordInput.setText(password);
		else
			passwordInput.setHint(getActivity().getResources().getString(R.string.password_hint));

		// Save button.
		saveButton = (Button) textEntryView.findViewById(R.id.buttonOK);
		saveButton.setText(grabMode == true ? "Grab" : "Post");
		saveButton.setOnClickListener(grabListener);

		// Cancel button.
		cancelButton = (Button) textEntryView.findViewById(R.id.buttonCancel);
		cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(cancelListener);

		// Show the dialog.
		return (new AlertDialog.Builder(getActivity())
				.setTitle("    Share Favorite Data      ")
				.setView(textEntryView)
				.create());
	}// onCreateDialog(Bundle savedInstanceState)
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)	{		
		super.onSaveInstanceState(savedInstanceState);

		if(savedInstanceState != null){
			// Saves the current text rather than the original arguments, so edits survive
			// recreation. This needs onCreateDialog to have run first.
			savedInstanceState.putString("siuid1", keywordInput.getText().toString());
			savedInstanceState.putString("siuid2", passwordInput.getText().toString());
			savedInstanceState.putBoolean("siuid3", grabMode);
		}// if
		
	}// onSaveInstanceState(Bundle savedInstanceState)
	
	@Override
	public void onDismiss(DialogInterface dialog) {		
        super.onDismiss(dialog);
        
        // Passes a null result on every dismissal when a listener is set.
        if(this.listener != null)
            this.listener.onDialogResult(null);
        
    } // onDismiss()
	
	DialogCallback listener;
} // ShareFavoriteDialog
