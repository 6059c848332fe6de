/*
 * Container that shows one of three child screens (Facebook, Signup or Login) in the
 * signup_login_root view, using the activity's fragment manager. It remembers the type it last
 * set, and it exposes the live instance through a static field from view creation until view
 * destruction.
 */
package com.obroria.jelly.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.R;

public class SignupLoginRootFragment extends Fragment {

	public static enum ContentType {
		Signup,
		Login,
		Facebook
	}

	/**
	 * Set in onCreateView and cleared in onDestroyView, so it is null whenever this fragment has
	 * no live view.
	 */
	public static SignupLoginRootFragment currentFragment;

	private ContentType currentContentType = ContentType.Facebook;

	public SignupLoginRootFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.signup_login_root, container, false);

		// Runs only on first creation. When saved state exists, no replace is issued, which leaves
		// in place whichever child the fragment manager restored.
		if (savedInstanceState == null) {
			setContentType(currentContentType, false);
		}

		currentFragment = this;

		return view;
	}

	public void setContentType(ContentType contentType, boolean animate) {
		currentContentType = contentType;

		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		if (animate) {
			transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		}

		// commitAllowingStateLoss avoids an exception when this is called after state was saved,
		// but the replacement is then missing from that saved state.
		transaction.replace(R.id.signup_login_root, makeFragment(contentType));
		transaction.commitAllowingStateLoss();
	}

	public void setContentType(ContentType contentType) {
		this.setContentType(contentType, true);
	}

	public ContentType getCurrentContentType() {
		return currentContentType;
	}

	private Fragment makeFragment(ContentType contentType) {
		switch (contentType) {
			case Facebook:
				return new FacebookSignupFragment();
			case Signup:
				return new SignupFragment();
			case Login:
				return new LoginFragment();
		}

		return null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		currentFragment = null;
	}

}
