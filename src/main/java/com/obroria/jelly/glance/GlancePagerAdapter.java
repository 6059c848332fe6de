/*
 * Maps pager positions to pages: user pages, a settings-overridden page and a rate page inserted
 * at fixed positions, and a last page that is a connection error, a no-more-users notice or a
 * placeholder that loads from the fetcher. Fetcher state is copied into fields at construction and
 * on each notifyDataSetChanged, so counts stay fixed between notifications.
 */
package com.obroria.jelly.glance;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UsersFetcher;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.jelly.util.fragments.ConnectionErrorFragment;

import java.util.ArrayList;

public class GlancePagerAdapter extends FixedFragmentStatePagerAdapter
{
	private UsersFetcher usersFetcher;
	private ArrayList<User> users;
	private boolean isBusy;
	private boolean hasMoreUsers;
	private boolean hadConnectionIssues;
	private int settingsOverriddenIndex;
	private int rateIndex;
	
	public GlancePagerAdapter(UsersFetcher usersFetcher, FragmentManager fragmentManager, Context context)
	{
		super(fragmentManager);
		this.usersFetcher = usersFetcher;
		readStateFromUsersFetcher();
		if (GlanceRateFragment.shouldShowFragment(context)) {
			// 5 puts the rate page at position 5; 99999 shows no rate page unless the list holds
			// more than 99999 users. The fetcher gets the same index so GlanceFragment's position
			// math matches.
			rateIndex = 5;
			this.usersFetcher.setRateIndex(rateIndex);
		} else {
			rateIndex = 99999;
			this.usersFetcher.setRateIndex(rateIndex);
		}
	}
	
	private void readStateFromUsersFetcher()
    {
		users = new ArrayList<User>(usersFetcher.getUsers());
		isBusy = usersFetcher.isBusy();
		settingsOverriddenIndex = usersFetcher.getSettingsOverriddenIndex();
		hadConnectionIssues = usersFetcher.hadConnectionIssues();
		hasMoreUsers = usersFetcher.hasMoreUsers();
    }
	
	public void notifyDataSetChanged()
	{
		// Refreshed before the base call so getCount and getItem see the new state.
		readStateFromUsersFetcher();
		super.notifyDataSetChanged();
	}
	
	private boolean areThereUsers()
    {
		return users.size() > 0;
    }
	
    @Override
    public int getItemPosition(Object object)
    {
    	// These pages are rebuilt on every data change; pages bound to a user keep their position.
    	if ((object instanceof GlanceFragment && ((GlanceFragment)object).getUser() == null)
    			|| object instanceof GlanceSettingsOverriddenFragment
    			|| object instanceof GlanceNoMoreUsersFragment
                || object instanceof GlanceRateFragment) {
    		return POSITION_NONE;
    	}
    	return super.getItemPosition(object);
    }
	
	@Override
	public Fragment getItem(int position)
	{
		// The position here is the view in the pager so there is an offset from the real index
		// we have to account for.
		int index = position;
		// Example: settings index 2, rate index 5 and position 6 give index 6 - 1 - 1 = 4.
		index = index - (settingsOverriddenIndex < position ? 1 : 0);
		index = index - (rateIndex < position ? 1 : 0);
		// The last position is checked first, so it takes priority over the settings and rate
		// positions.
		if (hadConnectionIssues && position == getCount()-1) {
			return ConnectionErrorUtil.getFragment(ConnectionErrorFragment.RetryAction.GlancePager);
		} else if (position == getCount()-1) {
			return hasMoreUsers ? getNewFragment(position) : new GlanceNoMoreUsersFragment();
		} else if (position == settingsOverriddenIndex) {
			return new GlanceSettingsOverriddenFragment();
		} else if (position == rateIndex) {
            return new GlanceRateFragment();
		} else if (index >= 0 && index < users.size()) {
			final GlanceFragment glanceFragment = new GlanceFragment();
			final Bundle args = new Bundle();
			args.putParcelable("user", users.get(index));
			glanceFragment.setArguments(args);
			return glanceFragment;
		}
		return getNewFragment(position);
	}
	
	private GlanceFragment getNewFragment(int position)
	{
		final GlanceFragment glanceFragment = new GlanceFragment();
		final Bundle args = new Bundle();
		args.putInt("position", position);
		glanceFragment.setArguments(args);
		return glanceFragment;
	}
	
	@Override
	public int getCount()
	{
		// Example: 10 users, settings index 2 and rate index 5 give 10 + 1 + 1 + 1 = 13 pages.
		// With no users there are 0 pages while busy, else 1.
		return areThereUsers()
				? users.size() + (settingsOverriddenIndex < users.size() ? 1 : 0) + (rateIndex < users.size() ? 1 : 0) + 1
				: isBusy ? 0 : 1;
	}
	
	public void finishUpdate(ViewGroup container)
	{
		// A NullPointerException from the base class is caught and printed instead of propagating.
		try {
			super.finishUpdate(container);
		} catch (NullPointerException nullPointerException) {
			System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
		}
	}
	
}
