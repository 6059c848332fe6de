package android.support.v4.app;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter whose restored pages can read their own Parcelables: the saved state
 * handed to a page gets the page class's class loader before the page unmarshals it. It sits in
 * the support package to reach the fragment's saved state.
 */
public abstract class FixedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public FixedFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        Bundle savedFragmentState = fragment.mSavedFragmentState;
        if (savedFragmentState != null) {
            savedFragmentState.setClassLoader(fragment.getClass().getClassLoader());
        }
        return fragment;
    }
}
