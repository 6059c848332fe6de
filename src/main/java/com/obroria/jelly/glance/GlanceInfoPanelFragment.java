/*
 * Shows a bottom panel with a short profile of the user passed in the arguments: a header, an
 * activity and distance row for recently seen users, and the bio when one exists. A tap on the
 * list or the knob, or the more button, opens the full profile. The doShow, doShowBounce and
 * doHide overrides slide the panel vertically and return their animation length in milliseconds.
 */
package com.obroria.jelly.glance;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelKnob;
import com.obroria.jelly.profile.view.ViewProfileListAdapter;
import com.obroria.jelly.profile.view.items.ViewProfileActivityDistance;
import com.obroria.jelly.profile.view.items.ViewProfileBio;
import com.obroria.jelly.profile.view.items.ViewProfileHeader;
import com.obroria.jelly.profile.view.items.ViewProfileItem;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.actions.GoToProfileItem;
import com.obroria.jelly.util.blur.BlurPanelFragment;

import java.util.ArrayList;

public class GlanceInfoPanelFragment extends BlurPanelFragment
{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.glance_info, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Starts pushed down by the default height, away from its resting place, until doShow
		// slides it up to the bottom margin.
		view.findViewById(R.id.panel_container).setTranslationY(getActivity().getResources().getDimensionPixelSize(R.dimen.glance_info_default_height));
		knob.setSide(PanelKnob.Side.Bottom);
		knob.setOffset(getResources().getDimensionPixelSize(R.dimen.glance_info_bottom_margin));
		
		// Requires a "user" argument; the list cannot be built without one.
		final User user = (User)getArguments().getParcelable("user");
		ArrayList<ViewProfileItem> viewProfileItems = new ArrayList<ViewProfileItem>();
		viewProfileItems.add(new ViewProfileHeader(getActivity()));
		// The window is 1000 * 60 * 60 * 24 * 365 = 31,536,000,000 ms, one year; the l suffix
		// keeps the product in long arithmetic, since it exceeds the int range.
		if (user.getXmppPresence().equals("1") || user.getXmppPresence().equals("2")
				|| (System.currentTimeMillis() - user.getLastActive()) < (1000l * 60 * 60 * 24 * 365)) {
			viewProfileItems.add(new ViewProfileActivityDistance());
		}
		if (!user.getBio().isEmpty()) {
			viewProfileItems.add(new ViewProfileBio(false));
		}
		// Every item shows the same user and is marked as someone else's profile.
		for (ViewProfileItem item : viewProfileItems) {
			item.setUser(user);
			item.setIsCurrentUser(false);
		}
		ViewProfileListAdapter glanceListAdapter = new ViewProfileListAdapter(getActivity(), viewProfileItems);
		
		final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				// The knob drops the touch it was tracking before the profile opens.
				knob.cancelCurrentTouch();
				new GoToProfileItem(getActivity(), user).doAction();
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e)
			{
				return false;
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e)
			{
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e)
			{
			}
		});
		knob.setGestureDetector(gestureDetector);
		
		ListView listView = (ListView)view.findViewById(R.id.glance_info_listview);
		listView.setAdapter(glanceListAdapter);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true consumes every event, so the ListView never scrolls or handles
				// clicks on its own; touches only reach the gesture detector.
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
		view.findViewById(R.id.glance_info_more_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				new GoToProfileItem(getActivity(), user).doAction();
			}
		});
	}
	
	@Override
	protected int doHide()
	{
		if (getView() == null) {
			// Without a view there is nothing to animate, so no wait is reported.
			return 0;
		}
		final View bottomPanelContainer = getView().findViewById(R.id.panel_container);
		// Moves down by the panel's own height, fully off the bottom.
		bottomPanelContainer.animate().translationY(bottomPanelContainer.getHeight()).setInterpolator(new DecelerateInterpolator()).setDuration(300);
		return 300;
	}
	
	@Override
	protected int doShowBounce()
	{
		if (getView() == null) {
			return 300;
		}
		final View bottomPanelContainer = getView().findViewById(R.id.panel_container);
		// Overshoots upward: with a bounce of 30 px and a margin of 10 px the target is -20.
		bottomPanelContainer.animate()
				.translationY(-getResources().getDimensionPixelSize(R.dimen.panel_overlay_bounce)
						+ getResources().getDimensionPixelSize(R.dimen.glance_info_bottom_margin))
				.setInterpolator(new DecelerateInterpolator()).setDuration(300);
		return 300;
	}
	
	@Override
	protected int doShow()
	{
		if (getView() == null) {
			return 200;
		}
		final View bottomPanelContainer = getView().findViewById(R.id.panel_container);
		// The resting place is the bottom margin below the origin.
		bottomPanelContainer.animate()
				.translationY(getResources().getDimensionPixelSize(R.dimen.glance_info_bottom_margin))
				.setInterpolator(new DecelerateInterpolator()).setDuration(200);
		return 200;
	}
	
}
