/*
 * Creates or edits a user-defined point category, with fields for category, description and
 * points, in a dialog fragment. newInstance puts three possible receiving fragments and a handler
 * mode in static fields that every instance shares, and puts the text values and flags in the
 * arguments. Each button listener chooses its receiver by that mode. onCreateDialog restores the
 * values, fills the inputs or shows hints, and builds one of two button sets depending on the
 * editing flag. In editing mode, onResume swaps the Save handler for one that closes the dialog
 * only when the receiver accepts the entry.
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
import com.drasalin.tcmaid.search.BaseFragment;
import com.drasalin.tcmaid.search2.LinearPointsFragment;
import com.drasalin.tcmaid.search3.PointsListFragment;
import com.drasalin.tcmaid.subclass.DialogCallback;

public class PointCategoryDialog extends androidx.fragment.app.DialogFragment {
    private String category;     // Bundled input argument.
    private String description;  // Bundled input argument.
    private String points;       // Bundled input argument.
    /**
     * false builds Save and Cancel; true builds Save, Delete and Cancel.
     */
    private boolean editing;
    private boolean allowPoints;
    private boolean allowEdit;

    // Used to send the validated points category back to the points category list.
    static BaseFragment manager;
    static LinearPointsFragment manager2;
    static PointsListFragment manager3;
    /**
     * Selects the receiver: 0 manager, 1 manager2, 2 manager3. The listeners read it statically,
     * without a reference to the dialog.
     */
    static int handlerMode;

    /**
     * The listeners read these when a button is pressed; they are assigned in onCreateDialog,
     * which also creates those listeners.
     */
    EditText categoryInput;
    EditText descriptionInput;
    EditText pointsInput;

    private PointCategoryCallback callback;

    // External identity of the dialog.
    public static PointCategoryDialog newInstance(String category, String description, String points, boolean isEditMode, boolean allowPoints, boolean allowEdit, int handlerToUse, BaseFragment manager, LinearPointsFragment manager2, PointsListFragment manager3) {
        PointCategoryDialog dialog = new PointCategoryDialog();

        // These fields are static, so each call replaces the receivers and the mode used by every
        // open instance of this dialog.
        PointCategoryDialog.manager = manager;
        PointCategoryDialog.manager2 = manager2;
        PointCategoryDialog.manager3 = manager3;
        handlerMode = handlerToUse;

        // Supply dialogue title and variables.
        Bundle args = new Bundle(1);
        // The same keys are read in onCreateDialog and written in onSaveInstanceState; all three
        // places must agree.
        args.putString("sipt24", category);
        args.putString("sipt25", description);
        args.putString("sipt26", points);
        args.putBoolean("sipt27", isEditMode);
        args.putBoolean("sipt28", allowPoints);
        args.putBoolean("sipt29", allowEdit);

        dialog.setArguments(args);

        return dialog;
    }

    // Opens the category dialog box.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restore dialogue instance state.
        if (savedInstanceState != null) {
            // After recreation these hold whatever the inputs contained, because
            // onSaveInstanceState stores the current field text rather than the original
            // arguments.
            category = savedInstanceState.getString("sipt24");
            description = savedInstanceState.getString("sipt25");
            points = savedInstanceState.getString("sipt26");
            editing = savedInstanceState.getBoolean("sipt27");
            allowPoints = savedInstanceState.getBoolean("sipt28");
            allowEdit = savedInstanceState.getBoolean("sipt29");
        } else {
            // Pull data from the dialog input arguments.
            category = getArguments().getString("sipt24");
            description = getArguments().getString("sipt25");
            points = getArguments().getString("sipt26");
            editing = getArguments().getBoolean("sipt27");
            allowPoints = getArguments().getBoolean("sipt28");
            allowEdit = getArguments().getBoolean("sipt29");
        }

        // The view supplies the three inputs; the buttons are added by the builder below.
        View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.pointcategory_add_sans_buttons, null);

        // Category text input
        categoryInput = (EditText) textEntryView.findViewById(R.id.ptcategory);
        // A null or empty category shows the hint instead, so a new entry starts blank.
        if (category != null && category.length() > 0)
            categoryInput.setText(category);
        else
            categoryInput.setHint(getActivity().getResources().getString(R.string.category_hint));

        // Description text input
        descriptionInput = (EditText) textEntryView.findViewById(R.id.description);
        if (description != null && description.length() > 0)
            descriptionInput.setText(description);
        else
            descriptionInput.setHint(getActivity().getResources().getString(R.string.description_hint));

        // Handle the pointsinput.
        pointsInput = (EditText) textEntryView.findViewById(R.id.points);
        pointsInput.setOnEditorActionListener (new PointCategoryEditorListener(this));

        if (points != null && points.length() > 0)
            pointsInput.setText(points);
        else
            pointsInput.setHint(getActivity().getResources().getString(R.string.points_hint));

        if (allowPoints) {}
        if (allowEdit) {}
        else {}

        // Show the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Creating: Save goes in the negative slot and Cancel in the neutral slot.
        // PointCategorySaveListener closes the dialog after onSave whatever onSave returns.
        if (!editing) {
            return builder.setTitle("User Defined Point Category")
                    .setView(textEntryView)
                    .setNegativeButton("Save", new PointCategorySaveListener(this))
                    .setNeutralButton("Cancel", new PointCategoryCancelListener(this))
                    .create();
        }
        else {
            // Editing: Save is the positive button, whose click handler onResume replaces; Delete
            // is neutral and Cancel is negative.
            return builder.setTitle("User Defined Point Category")
                    .setView(textEntryView)
                    .setPositiveButton("Save", new PointCategoryPositiveListener(this))
                    .setNeutralButton("Delete", new PointCategoryDeleteListener(this))
                    .setNegativeButton("Cancel", new PointCategoryNeutralListener(this))
                    .create();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Stores what is typed, so edits survive recreation. This needs onCreateDialog to have
            // run so that the inputs exist.
            savedInstanceState.putString("sipt24", categoryInput.getText().toString());
            savedInstanceState.putString("sipt25", descriptionInput.getText().toString());
            savedInstanceState.putString("sipt26", pointsInput.getText().toString());
            savedInstanceState.putBoolean("sipt27", editing);
            savedInstanceState.putBoolean("sipt28", allowPoints);
            savedInstanceState.putBoolean("sipt29", allowEdit);
        }
    } // onSaveInstanceState()

    @Override
    public void onResume() {
        super.onResume();    // Always call the superclass method first

        //
        // This is the way to validate a Dialog entry before it is passed back to the parent or onDismiss() triggers.
        //
        final AlertDialog d = (AlertDialog) getDialog();
        // getDialog returns null when the fragment is not showing as a dialog; then the builder's
        // handler stays on the button.
        if (d != null) {
            // A View listener set on the shown button replaces AlertDialog's own handler, which
            // dismisses on every click. With it replaced, a rejected entry keeps the dialog open.
            Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new PointCategoryValidateListener(this));
        }
    } // onResume()

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal, whichever button closed the dialog, and passes a null result
        // when a listener is set.
        if (this.listener != null)
            this.listener.onDialogResult(null);
    } // onDismiss()

    DialogCallback listener;

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    } // setListener()
} // PointCategoryDialog
