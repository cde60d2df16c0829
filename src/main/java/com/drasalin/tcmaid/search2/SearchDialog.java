/*
 * Builds a search dialog with a title, a message and a ClearableEditText. On first creation title
 * and message come from the arguments of newInstance and the phrase starts empty; after
 * re-creation all three come from saved state, which onSaveInstanceState fills with the trimmed
 * input. The keyboard input type follows herbSettings. The Search button and key presses go to
 * SubmitClickListener and SubmitKeyListener, and Cancel goes to ResetDismissListener.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialog extends DialogFragment {
	
	/**
	 * Text to put back in the field: empty on first creation, or the saved trimmed text after
	 * re-creation.
	 */
	String searchPhrase;
	/**
	 * Created anew by each onCreateDialog and read by onSaveInstanceState, so it must exist before
	 * state is saved.
	 */
	ClearableEditText input;
	String title;
	String message;
	
    public SearchDialog() {
        // Empty constructor required for DialogFragment
    }

    public static SearchDialog newInstance(String title, String message) {
        SearchDialog f = new SearchDialog();

        Bundle args = new Bundle();
        args.putString("title", title);       
        args.putString("message", message);       
        f.setArguments(args);

        return f;
    }
    
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

	      // the dialog has been recreated after being destroyed so show the last state
	      // of the dialog before things were destroyed
	      if (savedInstanceState != null) {
              searchPhrase = savedInstanceState.getString("searchPhrase");       
              title = savedInstanceState.getString("title");
              message = savedInstanceState.getString("message");
          }

	      else {
	    	  	// first time this dialog is being created
	    	    title = getArguments().getString("title");
	    	    searchPhrase = "";
	    	    message = getArguments().getString("message");
	      }
	      
  	      input = new ClearableEditText(getActivity());
  	      input.getEditText().setHint(getString(R.string.search_hint_15));
		  // Example: capitalize on with autocorrect off gives text plus cap-sentences only; both
		  // off gives text plus no-suggestions and the visible-password variation; both on adds
		  // cap-sentences and auto-correct.
		  int type = InputType.TYPE_CLASS_TEXT;
		  // Settings are read through HerbCategoryLinearFragment.instance. That static must
		  // be set before this dialog is created, or this throws NullPointerException.
		  if (HerbCategoryLinearFragment.instance.herbSettings.capitalizeSearch()) { 
			  type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		  }
		  if (HerbCategoryLinearFragment.instance.herbSettings.autoCorrect()) {
		      type |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		  } else if (!HerbCategoryLinearFragment.instance.herbSettings.capitalizeSearch()) {
			  // keep the keyboard from offering suggestions or capitalizing
			  type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		  }
  	      input.getEditText().setInputType(type);

  	      // A null or empty phrase leaves the field blank with its hint showing.
  	      if (searchPhrase != null && searchPhrase.length() > 0) {
              input.getEditText().setText(searchPhrase);
  	      }
  	      
 		  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

 		  builder.setTitle(title);
 		  builder.setMessage(message);
 		  builder.setView(input);
 		  // Set on the dialog, whose key listener is offered key events before the focused edit
 		  // text.
 		  builder.setOnKeyListener(new SubmitKeyListener(this));
 		  builder.setPositiveButton("Search", new SubmitClickListener(this));
 		  builder.setNegativeButton(android.R.string.cancel, new ResetDismissListener(this));

 		 return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Trimmed here, so leading and trailing spaces are gone after re-creation.
            savedInstanceState.putString("searchPhrase", input.getInputText().toString().trim());
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("message", message);
        }
    }
}
