/*
 * Abstract fragment base: subclasses must accept a string id, and may report handling back presses
 * (false here by default).
 */
package com.intel.masterbrandapp;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract void initFragmentWithId(String id);
    public boolean overrideOnBackPressed() { return false; }
}
