package com.drasalin.tcmaid.dialogs;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.FragmentBaseClass;

// Hides the keyboard on touch while the owner's flag is set; never consumes the event.
class KeyboardHideTouchListener2 implements View.OnTouchListener {
   final AuricularAddFragment owner;

   KeyboardHideTouchListener2(AuricularAddFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // pendingCheck is read on every touch event, including moves.
      if(this.owner.pendingCheck) {
         FragmentBaseClass.hideKeyboard(this.owner.getActivity());
      }

      // Returning false lets the view still handle the touch, so focus and scrolling keep working.
      return false;
   }
}
