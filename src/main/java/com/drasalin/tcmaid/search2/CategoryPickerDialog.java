package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * Multi-select herb picker. Selected names are joined with ":" into selectionText, which SAVE
 * passes on as the category contents.
 */
public class CategoryPickerDialog extends DialogFragment {

	String title;
	String name;
	CharSequence[] possibleItems;
	ArrayList<CharSequence> selectedItems;
	StringBuilder selectionText;

    public CategoryPickerDialog() {}
    
    public static CategoryPickerDialog newInstance(String title, String name, CharSequence[] items, ArrayList<CharSequence> selected) {
        CategoryPickerDialog f = new CategoryPickerDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("name", name);
        args.putCharSequenceArray("possible", items);
        args.putCharSequenceArrayList("selected", selected);
        f.setArguments(args);
        // Back presses and outside taps cannot close the picker. Only Cancel and Save end it.
        f.setCancelable(false);
        return f;
    }
    
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

	      // the dialog has been recreated after being destroyed so show the last state
	      // of the dialog before things were destroyed
	      if (savedInstanceState != null) {
              title = savedInstanceState.getString("title");
              name = savedInstanceState.getString("name");
              possibleItems = savedInstanceState.getCharSequenceArray("possible");
              selectedItems = savedInstanceState.getCharSequenceArrayList("selected");
              // onSaveInstanceState always writes "items", as "" when no text existed, so this
              // receives a string on that path.
              selectionText = new StringBuilder(savedInstanceState.getString("items"));
          } else {
	          // First time this dialog is being created
              title = getArguments().getString("title");
              name = getArguments().getString("name");
              possibleItems = getArguments().getCharSequenceArray("possible");
              selectedItems = getArguments().getCharSequenceArrayList("selected");
              // Starts empty. The loop below fills it from the pre-selected items.
              selectionText = new StringBuilder();
          }

	      // One flag per possible item, in the same order, so the checkboxes line up with
	      // possibleItems.
	      boolean[] checked = new boolean[possibleItems.length];
	      boolean first = true;
	      
	      // On first creation, possible {A, B, C} with B and C selected gives checked {false,
	      // true, true} and the text "B:C".
	      for (int i = 0, count = possibleItems.length; i < count; i++) {
	    	  // contains() compares with equals, so a selected entry must be equal to the listed
	    	  // CharSequence, not merely read the same.
	    	  if (selectedItems.contains(possibleItems[i])) {
	    		  checked[i] = true;		    
	    		  // The restored text already lists the selection, so only the flags are set.
	    		  if (savedInstanceState != null)
	    			  continue;
	    		  if (first) {
	    			  selectionText.append(possibleItems[i]);
	    			  first = false;
	    		  }
	    		  else
	    			  selectionText.append(":" + possibleItems[i].toString());
	    	  }
	      }
	      
          DialogInterface.OnMultiChoiceClickListener itemsClickListener = new ItemCheckListener(this);
 
  		  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

  		  builder.setTitle(title);
          builder.setMultiChoiceItems(possibleItems, checked, itemsClickListener);
          builder.setCancelable(false);
		  builder.setNegativeButton("Cancel", new PickerCancelListener(this));
		  // Sets the button label only. The click handling is replaced after show() below.
		  builder.setPositiveButton("Save", new PickerNoOpListener(this));

		  AlertDialog dialog = builder.create();
		  // NB: show() is called here so the SAVE button below can be accessed
		  dialog.show();
		  
    	  // NB: override the click listener on the positive button to prevent dismiss
          // from occurring if no items have actually been selected.
          dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PickerSaveListener(this, dialog));
 
          // Returned already showing. The replacement SAVE handler does not close the dialog by
          // itself, so PickerSaveListener dismisses it.
          return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save the current dialog state so it can be rebuilt in onCreateDialog
        if (savedInstanceState != null) {
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("name", name);
            savedInstanceState.putCharSequenceArray("possible", possibleItems);
            savedInstanceState.putCharSequenceArrayList("selected", selectedItems);
            // A null selectionText is saved as "", so the restore path always has a string to
            // wrap.
            savedInstanceState.putString("items", selectionText == null ? "" : selectionText.toString());
        }
    }

    /**
     * Appends every selected item and does not clear selectionText first. Callers that want only
     * the current selection must reset its length beforehand.
     */
    protected void buildSelectionText() {
        // When the text is not empty, even the first item gets a ":" prefix. Example: text "A"
        // with selection [B] becomes "A:B".
        boolean first = selectionText.length() == 0;

        for (CharSequence s : selectedItems) {
            if (first) {
                selectionText.append(s);
                first = false;
            } else {
                selectionText.append(":" + s.toString());
            }
        }
    }

}
