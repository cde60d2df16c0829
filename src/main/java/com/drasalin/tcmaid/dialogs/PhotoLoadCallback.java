package com.drasalin.tcmaid.dialogs;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Copies the flag passed to onVisibilityChanged() into the fragment's canSave.
 */
class PhotoLoadCallback implements KeyboardVisibilityEventListener {
	final TongueDiagAddFragment fragment;

	PhotoLoadCallback(TongueDiagAddFragment host) {
		fragment = host;
	}

	@Override
	public void onVisibilityChanged(boolean canSave) {
		fragment.canSave = canSave;
	}
}
