/*
 * Keeps a Bundle across configuration changes inside a retained fragment without views, found by a
 * fixed tag. Callers merge state into it and later take it, which returns the Bundle and empties
 * the holder, so each saved state is handed out once; taking with nothing merged gives null.
 */
package com.drasalin.tcmaid.misc;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class SavedInstanceFragment extends Fragment {
  private Bundle savedState = null;

  public SavedInstanceFragment()
  {
    super();
    setRetainInstance(true);
  }

  public SavedInstanceFragment mergeState(Bundle state)
  {
    // The first Bundle is kept by reference, not copied, so later merges write their keys into the
    // caller's first Bundle.
    if (savedState == null)
      savedState = state;
    else
      savedState.putAll(state);
    return this;
  }

  public Bundle takeState()
  {
    Bundle result = savedState;
    savedState = null;
    return result;
  }

  public final static SavedInstanceFragment getOrCreate(FragmentManager fm)
  {
    SavedInstanceFragment result =
        (SavedInstanceFragment) fm.findFragmentByTag("SavedInstanceFragment");
    if (result == null) {
      result = new SavedInstanceFragment();
      fm.beginTransaction()
              .add(result, "SavedInstanceFragment")
              .commit();
    }
    return result;
  }
}
