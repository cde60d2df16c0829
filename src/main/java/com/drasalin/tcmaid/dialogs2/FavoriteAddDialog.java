package com.drasalin.tcmaid.dialogs2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.favorites.FavoriteListFragment;
import com.drasalin.tcmaid.subclass.DialogCallback;

public class FavoriteAddDialog extends androidx.fragment.app.DialogFragment {
	private String title;          // Bundled input argument.
    private String originalName;   // Bundled argument.
    /**
     * Static, so it is shared by every instance. The most recent newInstance call decides which
     * list gets the save, cancel and delete calls.
     */
    static FavoriteListFragment manager;
    private static FavoriteAddDialog instance;
    int mode;                      // Passed back to the manager on save.

    EditText nameInput;
    Button saveButton;
    Button cancelButton;
    Button deleteButton;
    
    private FavoriteCallback callback;

    private View.OnClickListener saveListener = new FavoriteSaveListener(this);
    private View.OnClickListener cancelListener = new FavoriteCancelListener(this);
    private View.OnClickListener deleteListener = new FavoriteDeleteListener(this);

    // External identity of the dialog.
    public static FavoriteAddDialog newInstance(String title, String originalName, int mode, FavoriteListFragment manager) {
        FavoriteAddDialog dialog = new FavoriteAddDialog();

        // Supply dialogue title and variables.
        Bundle args = new Bundle(1);
        // Keys sinf1 to sinf3 must match those read in onCreateDialog and written in
        // onSaveInstanceState.
        args.putString("sinf1", originalName);
        args.putString("sinf2", title);
        args.putInt("sinf3", mode);

        // Remember the class that started the dialog here.
        dialog.manager = manager;
        dialog.setArguments(args);
        
        return dialog;
    }
    
    // Opens the favorite name dialog box.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Restore dialogue instance state.
        if (savedInstanceState != null) {
            originalName = savedInstanceState.getString("sinf1");
            title = savedInstanceState.getString("sinf2");
            mode = savedInstanceState.getInt("sinf3");
        } else {
            // Pull data from the dialog input arguments.
            originalName = getArguments().getString("sinf1");
            title = getArguments().getString ("sinf2");
            mode = getArguments().getInt("sinf3");
        }

        // The parent is null because setView supplies the container later.
        View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.namedfavorite_add, null);

        instance = this;

        // Handle the nameInput.
        nameInput = (EditText) textEntryView.findViewById(R.id.name);
        // A non-empty original name means an existing favorite. Its text is prefilled and the
        // buttons are relabelled.
        if(originalName != null && originalName.length() > 0)
            nameInput.setText(originalName);
        else
            nameInput.setHint(getActivity().getResources().getString(R.string.name_hint));

        // Only letters, digits, spaces and underscores are accepted.
        NameInputFilter nameFilter = new NameInputFilter(this);
        nameInput.setFilters(new InputFilter[]{nameFilter});

        // Save button.
        saveButton = (Button) textEntryView.findViewById(R.id.buttonOK);
        // With no original name, the button keeps the text from the layout.
        if(originalName != null && originalName.length() > 0)
            saveButton.setText("Save");
        saveButton.setOnClickListener(saveListener);

        // Delete button.
        if(originalName != null && originalName.length() > 0) {
            // Delete appears only for an existing name with mode 2. Otherwise deleteButton stays
            // null.
            if (mode == 2) {
                deleteButton = (Button) textEntryView.findViewById(R.id.buttonDelete);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(deleteListener);
            }
        }

        // Cancel button.
        cancelButton = (Button) textEntryView.findViewById(R.id.buttonCancel);
        if(originalName != null && originalName.length() > 0)
            cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(cancelListener);

        // Show the dialog .
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(title);

        //
        // The dialog is only closed through its buttons.
        //
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setView(textEntryView);

        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if(savedInstanceState != null) {
            // This saves the original name under sinf1. After recreation a non-empty original
            // name is treated as an existing name: Save and Cancel are relabelled and,
            // with mode 2, Delete shows.
            savedInstanceState.putString("sinf1", originalName);
            savedInstanceState.putString("sinf2", title);
            savedInstanceState.putInt("sinf3", mode);
        } // if
        
    } // onSaveInstanceState()

    @Override
    public void onDetach() { callback = null; super.onDetach(); }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal, whichever button closed the dialog. The result passed on is
        // always null.
        if (this.listener != null)
            this.listener.onDialogResult(null);
    } // onDismiss()
    
    DialogCallback listener;
    
    public void setListener(DialogCallback listener) { this.listener = listener; }

} // FavoriteAddDialog
