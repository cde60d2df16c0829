/*
 * Restores the menu list scroll position and top offset saved by ItemClickListener before it
 * rebuilt the menu.
 */
package com.drasalin.tcmaid;

class ScrollRestoreTask implements Runnable {
    final FragmentBaseClass fragment;

    ScrollRestoreTask(FragmentBaseClass baseClass) {
        fragment = baseClass;
    }

    @Override
    public void run() {
        fragment.menuList.setSelectionFromTop(fragment.savedScrollPosition, fragment.savedTopOffset);
    }
}
