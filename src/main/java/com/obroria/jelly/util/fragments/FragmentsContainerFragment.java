package com.obroria.jelly.util.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that hold child fragments of their own (pagers), through
 * getChildFragmentManager.
 */
public class FragmentsContainerFragment extends Fragment {
}
