/*
 * Profile how-to overlay. It marks the profile how-to as consumed and hides the action bar. It
 * then fades in two hints and an OK button on timers, and on OK replaces everything with the real
 * profile of the current user. The fragment registers with OnBackPressedManager while its view
 * exists and reports itself active only between onResume and onPause. onDestroyView undoes both
 * the listener registration and the hidden action bar.
 */
package com.obroria.jelly.howto.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.profile.view.ProfileFragment;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.wiire.core.util.OnBackPressedListener;
import com.obroria.wiire.core.util.OnBackPressedManager;

/**
 * It reuses ProfileFragment's view setup on a how-to layout.
 */
public class HowToProfileFragment extends ProfileFragment implements OnBackPressedListener
{
	/**
	 * onBackPressed returns this flag, so the answer is true only while the fragment is resumed.
	 */
	private boolean isActive;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.howto_profile, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The how-to counts as consumed as soon as it is shown, even if OK is never tapped.
		Jelly.howToManager().consumeHowTo("profile");
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();

		final View textLayout1 = view.findViewById(R.id.howto_text1_layout);
		final View textLayout2 = view.findViewById(R.id.howto_text2_layout);
		final View textArrow1 = view.findViewById(R.id.howto_text1_arrow);
		final View textArrow2 = view.findViewById(R.id.howto_text2_arrow);

		// Every hint starts at alpha 0 so that the delayed animations below are what reveal it.
		textArrow1.setAlpha(0);
		textArrow2.setAlpha(0);
		textLayout1.setAlpha(0);
		textLayout2.setAlpha(0);

		// Both hint pairs start at 1000 ms. The first fades for 1100 ms and ends at 2100 ms; the
		// second fades for 500 ms and ends at 1500 ms.
		Jelly.handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				textArrow1.animate().alpha(1).setDuration(1100);
				textLayout1.animate().alpha(1).setDuration(1100);
			}
		}, 1000);

		Jelly.handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				textArrow2.animate().alpha(1).setDuration(500);
				textLayout2.animate().alpha(1).setDuration(500);
			}
		}, 1000);

		final View okButton = view.findViewById(R.id.howto_ok_button);

		okButton.setAlpha(0);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The value returned by ButtonAnimatorUtil.scaleAndBack is used as the delay in ms
				// before moving on.
				Jelly.handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						nextFragment();
					}
				}, ButtonAnimatorUtil.scaleAndBack(okButton, 1.1f));
			}
		});

		// The OK button appears at 2500 ms over 300 ms, after both hints have fully faded in.
		Jelly.handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				okButton.animate().alpha(1).setDuration(300);
			}
		}, 2500);

		// The listener is removed again in onDestroyView, which keeps the manager's listener set
		// paired with the view's lifetime.
		OnBackPressedManager.getInstance().addListener(this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// This shows the action bar that onViewCreated hid.
		OnBackPressedManager.getInstance().removeListener(this);
		((AppCompatActivity) getActivity()).getSupportActionBar().show();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		isActive = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		isActive = false;
	}

	/**
	 * It builds a ProfileFragment for the current user and clears the back stack before showing
	 * it, so back cannot reopen this how-to.
	 */
	protected void nextFragment()
	{
		ProfileFragment fragment = new ProfileFragment();

		Bundle arguments = new Bundle();
		arguments.putBoolean("is_current_user", true);
		arguments.putParcelable("user", User.getCurrentUser());
		fragment.setArguments(arguments);

		ContentFragmentSwitcher slider = ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher();
		slider.contentFragmentSwitcherClearBackStack();
		slider.contentFragmentSwitcherShowFragment(fragment, false, "profile-menu");
	}

	@Override
	public boolean onBackPressed()
	{
		return isActive;
	}
}
