package com.drasalin.tcmaid.dialogs;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.FragmentBaseClass;

// Hides the keyboard on touch while the owner's flag is set; never consumes the event.
class HideKeyboardOnTouchListener implements View.OnTouchListener {
   final AddPointFragment owner;

   HideKeyboardOnTouchListener(AddPointFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // keyboardShown is read on every touch event, including moves.
      if(this.owner.keyboardShown) {
         FragmentBaseClass.hideKeyboard(this.owner.getActivity());
      }

      // Returning false lets the view still handle the touch, so focus and scrolling keep working.
      return false;
   }
}
