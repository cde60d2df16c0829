package com.drasalin.tcmaid.dialogs;

import com.b.a.b_2;

/**
 * Copies the flag passed to a() into the fragment's canSave.
 */
class PhotoLoadCallback implements b_2 {
	final TongueDiagAddFragment fragment;

	PhotoLoadCallback(TongueDiagAddFragment host) {
		fragment = host;
	}

	@Override
	public void a(boolean canSave) {
		fragment.canSave = canSave;
	}
}
