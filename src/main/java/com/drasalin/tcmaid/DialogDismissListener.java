package com.drasalin.tcmaid;

import android.content.DialogInterface;

import com.drasalin.tcmaid.subclass.DialogCallback;

class DialogDismissListener implements DialogCallback {
    final FragmentBaseClass fragment;

    DialogDismissListener(FragmentBaseClass baseClass) {
        fragment = baseClass;
    }

    @Override
    public void onDialogResult(DialogInterface data) {
        // Only the Search (depth 2) and point search (depth 4) entries set returnToHome, so other
        // dialogs leave lastPosition2 unchanged.
        if (((fragment.navigationDepth == 4) || (fragment.navigationDepth == 2))
                && (fragment.returnToHome == true)) {
            /**
             * Reset the last position so the same menu entry can be selected again.
             */
            MainFragment2.lastPosition2 = -1;
        }
    }
}
