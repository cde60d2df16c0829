// Stand-in for Unregistrar of the keyboard-visibility library: removes the listener that
// KeyboardVisibilityEvent.registerEventListener added.
package net.yslibrary.android.keyboardvisibilityevent;

public interface Unregistrar {
    void unregister();
}
