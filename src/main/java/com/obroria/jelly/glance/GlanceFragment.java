/*
 * Shows one user's photo as a pager page and dims it, or adds a check or cross icon, according to
 * the user's match status. The user comes from the arguments, from saved state, or, for pages
 * built with only a position, from the activity's UsersFetcher, which this fragment observes and
 * reads through usersFetcherUpdated. The status bar and action bar are restyled both when the view
 * is created and on every start.
 */
package com.obroria.jelly.glance;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obroria.jelly.BaseJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.menu.MenuDrawer;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserPictureAdapter;
import com.obroria.jelly.user.UsersFetcher;
import com.obroria.jelly.user.UsersFetcherProvider;
import com.obroria.jelly.user.datenight.DateNightUtil;
import com.obroria.jelly.user.ghost.GhostHelper;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.squareup.picasso.Callback;

public class GlanceFragment extends Fragment implements UsersFetcher.Observer
{
	private User user;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.glance, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Arguments take priority; with no arguments the field keeps any user already held, and
		// saved state is tried only if the user is still null.
		user = getArguments() != null ? (User)getArguments().getParcelable("user") : user;
		if (user == null) {
			user = savedInstanceState != null ? (User)savedInstanceState.getParcelable("user") : null;
		}
		// Hidden only when a picture load succeeds or fails, so it stays visible for a user with
		// no pictures or while no user is loaded.
		view.findViewById(R.id.glance_loading_view).setVisibility(View.VISIBLE);
		if (user != null) {
			adaptToUser(view, user);
		} else if (getActivity() instanceof UsersFetcherProvider) {
			// Position-only pages register for updates and apply whatever users are loaded right
			// away, so a fetch that already finished is not missed.
			UsersFetcher usersFetcher = ((UsersFetcherProvider)getActivity()).getUsersFetcherWithKey(GlanceUsersFetcher.KEY);
			usersFetcher.addObserver(this);
			view.findViewById(R.id.glance_request_sent_text).setVisibility(View.INVISIBLE);
			usersFetcherUpdated(usersFetcher);
		}
		updateActionBar();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		updateActionBar();
	}
	
	public void updateActionBar()
	{
		// setStatusBarColor needs API 21, so older versions keep their status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (getActivity() instanceof MenuDrawer.MenuDrawerActivity) {
				((MenuDrawer.MenuDrawerActivity)getActivity()).setStatusColor(getActivity().getResources().getColor(R.color.jelly_green));
			}
			final Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getActivity().getResources().getColor(R.color.jelly_green));
		}
		// The glance page shows no title, back button or bar background.
		if (getActivity() instanceof ActionBarControllerProvider) {
			ActionBarController actionBarController = ((ActionBarControllerProvider)getActivity()).getActionBarController();
			actionBarController.setTitle(null);
			actionBarController.showBackButton(false);
			actionBarController.setBackground(false);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Restored by onViewCreated when the arguments give no user.
		outState.putParcelable("user", user);
	}
	
	private void adaptToUser(View view, final User user)
	{
		final View loadingView = view.findViewById(R.id.glance_loading_view);
		ViewGroup uiItem = (ViewGroup)view.findViewById(R.id.glance_imageview);
		if (user.getProfilePictures().size() > 0) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)uiItem.findViewById(R.id.image_view_w_tag_tag).getLayoutParams();
			// Raises the tag 100 dp above the bottom; at density 2.0 that is 200 px.
			layoutParams.bottomMargin = (int)(100 * getResources().getDisplayMetrics().density);
			new UserPictureAdapter().adaptView(uiItem, user.getProfilePictures().get(0), new Callback() {
				@Override
				public void onSuccess()
				{
					loadingView.setVisibility(View.GONE);
					// The date-night query is offered only when the ghost reminder was not shown,
					// so at most one prompt appears.
					if (!GhostHelper.showPeriodicalGhostReminder(getActivity())) {
						DateNightUtil.tryShowDateNightPreferenceQuery(getActivity());
					}
				}
				
				@Override
				public void onError()
				{
					loadingView.setVisibility(View.GONE);
					ConnectionErrorUtil.showToast(getActivity(), "GlanceFragment : UserPictureAdapter :: adaptview onError :: "+user.getProfilePictures().get(0).uri);
				}
			}).tagParams(layoutParams);
		}
		adaptToMatchStatus(user, false);
	}
	
	public void adaptToMatchStatus(User user, boolean animated)
	{
		// Returns early when there is no view, since this public method can be called outside the
		// view's lifetime.
		if (getView() == null) {
			return;
		}
		View imageFrameLayout = getView().findViewById(R.id.glance_imageview);
		ViewGroup iconContainer = (ViewGroup)getView().findViewById(R.id.glance_match_status_icon_container);
		View requestSentTextView = getView().findViewById(R.id.glance_request_sent_text);
		// Clearing first keeps repeated calls from stacking icons.
		iconContainer.removeAllViews();
		// Example: status 2 gives a cross icon, image at 0.15 and no request text; status 1 is the
		// same with a check and the request text at full alpha; a null user or another status
		// leaves the image opaque.
		float requestSentAlpha = 0.0f;
		float imageViewAlpha = 0.15f;
		// Statuses 1 and 2 get a check or cross icon; the image stays dimmed for statuses 1 to 3
		if (user != null
				&& (user.getUserMatchStatus() == 1 || user.getUserMatchStatus() == 2)) {
			ImageView iconView = new ImageView(getActivity());
			iconView.setImageResource(user.getUserMatchStatus() == 1 ? R.drawable.greencheck_btn : R.drawable.red_x_btn);
			iconContainer.addView(iconView);
			if (animated) {
				iconView.setAlpha(0.0f);
				iconView.animate().alpha(1.0f).setDuration(300);
			}
		} else if (user == null || user.getUserMatchStatus() != 3) {
			imageViewAlpha = 1.0f;
		}
		if (user != null && user.getUserMatchStatus() == 1) {
			requestSentAlpha = 1.0f;
		}
		// Animated calls fade to the targets over 300 ms, the same length as the icon fade-in.
		if (animated) {
			imageFrameLayout.animate().alpha(imageViewAlpha).setDuration(300);
			requestSentTextView.animate().alpha(requestSentAlpha).setDuration(300);
		} else {
			imageFrameLayout.setAlpha(imageViewAlpha);
			requestSentTextView.setAlpha(requestSentAlpha);
		}
	}
	
	public User getUser()
	{
		return user;
	}
	
	@Override
	public void usersFetcherUpdated(UsersFetcher usersFetcher)
	{
		// Ignored while detached or when hosted by an activity that is not a BaseJellyActivity.
		if (getActivity() == null || !(getActivity() instanceof BaseJellyActivity)) {
			return;
		}
		int position = getArguments() != null ? getArguments().getInt("position", -1) : -1;
		// Skips the settings-overridden and rate pages. With the settings page at 2, position 3
		// reads user 2, and position 2 itself is rejected below.
		int index = position - (position > usersFetcher.getSettingsOverriddenIndex() ? 1 : 0) - (position > usersFetcher.getRateIndex() ? 1 : 0);
		// A missing position (-1) or a position past the loaded users leaves the page unchanged
		// until a later update.
		if (index < 0 || position == usersFetcher.getSettingsOverriddenIndex() || index >= usersFetcher.getUsers().size()) {
			return;
		}
		user = usersFetcher.getUsers().get(index);
		// The user is stored in the field even when the view is not redrawn.
		if (getView() != null && ((BaseJellyActivity)getActivity()).isRunning()) {
			adaptToUser(getView(), user);
		}
	}
	
}
