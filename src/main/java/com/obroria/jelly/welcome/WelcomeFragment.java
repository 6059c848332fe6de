/*
 * Hosts the welcome screen: a swipeable tutorial pager with a page indicator, and a bottom panel
 * with two modes, a Facebook/Google sign-in panel and a signup panel. Page selection, the signup
 * button and the login links drive the shared flag bottomPanelModeSetToFacebook. They also drive
 * the static SignupLoginRootFragment.currentFragment, whose content type switches between
 * Facebook, Signup and Login. The panel shows the alternative to the last page's content: Signup
 * content pairs with the Facebook panel, and other content pairs with the signup panel. The setup
 * methods must find both panels before either mode method runs, because those methods dereference
 * them.
 */
package com.obroria.jelly.welcome;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.UserStatusCheck;
import com.obroria.jelly.user.facebook.FacebookUtil;
import com.obroria.jelly.user.google.GooglePlusUtil;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.fragments.FragmentsContainerFragment;
import com.obroria.jelly.util.pageindicator.IconPageIndicator;
import com.obroria.jelly.util.transformers.DimParallaxTransformer;
import com.obroria.jelly.util.typeface.JellyTypeface;
import com.obroria.jelly.util.views.CheckBoxView;

public class WelcomeFragment extends FragmentsContainerFragment {
	private View bottomPanelSignup;
	private View bottomPanelFacebook;
	private WelcomePagerAdapter welcomePagerAdapter;
	/**
	 * True while the Facebook panel is active; the delayed hide callbacks read it, so a panel is
	 * hidden only if the mode has not flipped back in the meantime.
	 */
	private boolean bottomPanelModeSetToFacebook = true;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.welcome, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// ADJUST_PAN pans the window to keep the focused field visible instead of resizing the
		// layout when the keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		if (getActivity() instanceof ActionBarControllerProvider)
			((ActionBarControllerProvider) getActivity()).getActionBarController().setState(ActionBarController.State.Hidden);
		
		final ViewPager viewPager = (ViewPager) view.findViewById(R.id.welcome_viewpager);
		// Uses the child fragment manager because the pager's pages are nested inside this
		// fragment.
		welcomePagerAdapter = new WelcomePagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(welcomePagerAdapter);
		viewPager.setPageTransformer(false, new DimParallaxTransformer());

		final IconPageIndicator pageIndicator = (IconPageIndicator) view.findViewById(R.id.welcome_pageindicator);
		pageIndicator.setViewPager(viewPager);
		// Captured once; the listener compares each position with numPages - 1 to detect the last
		// page.
		final int numPages = welcomePagerAdapter.getCount();
		// Each pager callback is forwarded to the indicator so it follows both dragging and
		// selection.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(final int position) {
				// The page position is sent both as the event's label string and as its numeric
				// value.
				Jelly.analyticsTracker().trackEvent("signup", "tut", String.valueOf(position), position, null);
				
				pageIndicator.onPageSelected(position);

				// Determine what type of content should be displayed, the login or the signup
				if (position == numPages-1) {
					// With no current fragment, null satisfies both branches' content checks, so
					// the panel mode simply flips to the other one.
					SignupLoginRootFragment currentFragment = SignupLoginRootFragment.currentFragment;
					if (bottomPanelModeSetToFacebook && (currentFragment==null || currentFragment.getCurrentContentType()!=SignupLoginRootFragment.ContentType.Signup)) {
						setBottomPanelModeToSignup();
					}
					else if (!bottomPanelModeSetToFacebook && (currentFragment==null || currentFragment.getCurrentContentType()==SignupLoginRootFragment.ContentType.Signup)) {
						setBottomPanelModeToFacebook();
					}
				}
				else if (position != numPages-1) {
					// Leaving the last page restores the Facebook panel and resets the content to
					// Facebook, so a later return starts from that pairing.
					if (!bottomPanelModeSetToFacebook) setBottomPanelModeToFacebook();
					if (SignupLoginRootFragment.currentFragment != null) {
						if (SignupLoginRootFragment.currentFragment.getCurrentContentType()!=SignupLoginRootFragment.ContentType.Facebook) SignupLoginRootFragment.currentFragment.setContentType(SignupLoginRootFragment.ContentType.Facebook);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				pageIndicator.onPageScrollStateChanged(state);
			}
		});

		if (getActivity() instanceof ActionBarControllerProvider)
			((ActionBarControllerProvider) getActivity()).getActionBarController().setState(ActionBarController.State.Hidden);

		// Both setup methods must run before setBottomPanelModeToFacebook, which uses the panel
		// fields they assign.
		setupBottomPanelSignupViews();
		setupBottomPanelFacebookViews();

		setBottomPanelModeToFacebook();

		if (getActivity() != null) {
			// Only an activity implementing DefineLocationActivity is asked for stored
			// credentials; any other activity is skipped.
			if (getActivity() instanceof UserStatusCheck.DefineLocationActivity) {
				UserStatusCheck.DefineLocationActivity defineLocationActivity = (UserStatusCheck.DefineLocationActivity) getActivity();
				defineLocationActivity.getStoredCredentials();
			}
		}
	}

	private void setupBottomPanelSignupViews() {
		if (getView() != null) {
			bottomPanelSignup = getView().findViewById(R.id.welcome_bottom_panel_signup);
			TextView loginLinkTextView = (TextView) getView().findViewById(R.id.welcome_bottom_panel_signup_login_link_textview);
			View loginLinkButton = getView().findViewById(R.id.welcome_bottom_panel_signup_login_link_button);
			final View signupButton = getView().findViewById(R.id.welcome_signup);

			signupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Jelly.analyticsTracker().trackEvent("signup", "create_account", null, -1L, null);
					
					// The delay is the value returned by ButtonAnimatorUtil.scaleAndBack, so
					// signup() runs after the button's scale animation.
					Jelly.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							signup();
						}
					}, ButtonAnimatorUtil.scaleAndBack(signupButton, 1.1f));
				}
			});

			// OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags while underlining the
			// link text.
			loginLinkTextView.setPaintFlags(loginLinkTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			loginLinkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					login();
				}
			});
		}
	}

	private void setupBottomPanelFacebookViews() {
		if (getView() != null) {
			bottomPanelFacebook = getView().findViewById(R.id.welcome_bottom_panel_facebook);
			TextView loginLinkButton = (TextView) getView().findViewById(R.id.welcome_bottom_panel_login_link_button);
			final FacebookLoginButton facebookLoginButton = (FacebookLoginButton) getView().findViewById(R.id.welcome_facebook_login);
			TextView detailTextView2 = (TextView) getView().findViewById(R.id.welcome_bottom_panel_detail_textview_2);
			final CheckBoxView blockFriendsCheckbox = (CheckBoxView) getView().findViewById(R.id.welcome_facebook_block_friends_checkbox);

			setupFacebookMessageToTexts(getActivity(), detailTextView2);

			facebookLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Jelly.analyticsTracker().trackEvent("signup", "facebook", "small", -1L, null);
					Jelly.analyticsTracker().trackEvent("signup", "signup_start", "facebook", -1L, null);
					
					// Defaults to false when the layout has no checkbox; the value is handed to
					// the button before the session is opened.
					Boolean blockFacebookFriends = false;
					if (blockFriendsCheckbox != null) {
						blockFacebookFriends = blockFriendsCheckbox.isChecked();
					}
					
					facebookLoginButton.setBlockFacebookFriends(blockFacebookFriends);
					
					Jelly.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// getActivity() is read when the delayed runnable runs, not at click
							// time.
							FacebookUtil.openSession(getActivity(), facebookLoginButton);
							
						}
					}, ButtonAnimatorUtil.scaleAndBack(facebookLoginButton, 1.1f));
					
				}
			});
			
			loginLinkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					login();
				}
			});

			final SignInButton googlePlusButton = (SignInButton) getView().findViewById(R.id.sign_in_button);
			googlePlusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						GooglePlusUtil.signIn(getActivity());
					}
				}
			});
			googlePlusButton.setScopes(GooglePlusUtil.getSignInOptions().getScopeArray());

			setGooglePlusButtonText(googlePlusButton, "GOOGLE");

		}
	}

	/*
	 * Replace the default text of the GooglePlus button.
	 */
	protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
		// Find the TextView that is inside of the SignInButton and set its text
		for (int i = 0; i < signInButton.getChildCount(); i++) {
			// Only the first TextView child is changed; if the button has none, its label is left
			// as it was.
			View v = signInButton.getChildAt(i);

			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				tv.setText(buttonText);
				tv.setAllCaps(true);
				return;
			}
		}
	}
	
	/**
	 * Builds a three-part styled message: a regular face on text2, a bold-oblique face on text3
	 * and the regular face again on text4. It is static, so any screen can call it with a Context.
	 * Each range gets its own span object because a span can be attached only once; for example,
	 * lengths 10, 7 and 5 give ranges [0,10), [10,17) and [17,22).
	 */
	public static void setupFacebookMessageToTexts(Context context, TextView detailTextView2) {
		String text2 = context.getString(R.string.welcome_bottom_panel_text_2);
		String text3 = " " + context.getString(R.string.welcome_bottom_panel_text_3);
		String text4 = " " + context.getString(R.string.welcome_bottom_panel_text_4);

		String text = text2 + text3 + text4;
		Spannable spannable;
		spannable = new SpannableString(text);
		int pos = 0;
		pos += text2.length();
		spannable.setSpan(JellyTypeface.getAppTypefaceSpan(context, JellyTypeface.Style.HelveticaLT), pos - text2.length(), pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pos += text3.length();
		spannable.setSpan(JellyTypeface.getAppTypefaceSpan(context, JellyTypeface.Style.HelveticaLTBoldObl), pos - text3.length(), pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pos += text4.length();
		spannable.setSpan(CharacterStyle.wrap(JellyTypeface.getAppTypefaceSpan(context, JellyTypeface.Style.HelveticaLT)), pos - text4.length(), pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		detailTextView2.setText(spannable);
	}

	private void setBottomPanelModeToFacebook() {
		// animate
		bottomPanelModeSetToFacebook = true;
		// 300 ms is both the fade duration and the delay before the faded-out panel is made
		// invisible.
		final long duration = 300;
		// Made visible before the fade-in starts so the alpha animation can be seen.
		bottomPanelFacebook.setVisibility(View.VISIBLE);
		bottomPanelFacebook.animate().alpha(1f).setDuration(duration);
		bottomPanelSignup.animate().alpha(0f).setDuration(duration);

		// Controls on the panel that is fading out are disabled so they take no clicks while it
		// fades.
		bottomPanelFacebook.setEnabled(true);
		bottomPanelFacebook.findViewById(R.id.welcome_bottom_panel_login_link_button).setEnabled(true);
		bottomPanelSignup.setEnabled(false);
		bottomPanelSignup.findViewById(R.id.welcome_signup).setEnabled(false);
		bottomPanelSignup.findViewById(R.id.welcome_bottom_panel_signup_login_link_button).setEnabled(false);

		// wait for animation to complete
		Jelly.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Guarded by the flag: if setBottomPanelModeToSignup ran within the 300 ms, the
				// signup panel stays visible.
				if (bottomPanelModeSetToFacebook) bottomPanelSignup.setVisibility(View.INVISIBLE);
			}
		}, duration);
	}

	private void setBottomPanelModeToSignup() {
		// animate
		bottomPanelModeSetToFacebook = false;
		final long duration = 300;
		bottomPanelSignup.setVisibility(View.VISIBLE);
		bottomPanelFacebook.animate().alpha(0f).setDuration(duration);
		bottomPanelSignup.animate().alpha(1f).setDuration(duration);

		bottomPanelFacebook.setEnabled(false);
		bottomPanelFacebook.findViewById(R.id.welcome_bottom_panel_login_link_button).setEnabled(false);
		bottomPanelSignup.setEnabled(true);
		bottomPanelSignup.findViewById(R.id.welcome_signup).setEnabled(true);
		bottomPanelSignup.findViewById(R.id.welcome_bottom_panel_signup_login_link_button).setEnabled(true);

		// wait for animation to complete
		Jelly.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Guarded by the flag: if setBottomPanelModeToFacebook ran within the 300 ms, the
				// Facebook panel stays visible.
				if (!bottomPanelModeSetToFacebook) bottomPanelFacebook.setVisibility(View.INVISIBLE);
			}
		}, duration);
	}

	private void signup() {
		if (getView() != null) {
			// Switch viewpager to the last page
			ViewPager viewPager = (ViewPager) getView().findViewById(R.id.welcome_viewpager);
			// Index count - 1 is the last page; if the page changes, setCurrentItem also fires
			// onPageSelected, which checks the panel against the content.
			viewPager.setCurrentItem(welcomePagerAdapter.getCount()-1);
		}
		
		// Switch the content of the fragment to the signup screen
		if (SignupLoginRootFragment.currentFragment != null) {
			SignupLoginRootFragment.currentFragment.setContentType(SignupLoginRootFragment.ContentType.Signup);
		}
		
		// Signup content is paired with the Facebook panel, matching the pairing kept in
		// onPageSelected.
		setBottomPanelModeToFacebook();
	}

	private void login() {
		if (getView() != null) {
			// Switch viewpager to the last page
			ViewPager viewPager = (ViewPager) getView().findViewById(R.id.welcome_viewpager);
			viewPager.setCurrentItem(welcomePagerAdapter.getCount()-1);
		}
		
		// Switch the content of the fragment to the login screen
		if (SignupLoginRootFragment.currentFragment != null) {
			SignupLoginRootFragment.currentFragment.setContentType(SignupLoginRootFragment.ContentType.Login);
		}
		
		// Login content is paired with the signup panel, whose button leads back to signup().
		setBottomPanelModeToSignup();
	}

}
