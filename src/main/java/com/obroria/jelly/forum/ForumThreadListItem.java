/*
 * Base class for the rows that ForumThreadListAdapter builds. Each subclass supplies its view
 * type, its layout and how it binds a view, and after every rebuild the adapter stores itself and
 * the row index on the item. The class also gives rows a way to open a profile: clicking a given
 * view fetches the user in the background behind a loading overlay, then shows a profile fragment
 * through the activity's content switcher.
 */
package com.obroria.jelly.forum;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.profile.view.ProfileFragment;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.ghost.GhostStatus;
import com.obroria.jelly.user.login.UserFetcherTask;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.util.AsyncTaskResult;

public abstract class ForumThreadListItem
{
	protected BaseAdapter adapter;
	/**
	 * Index of this row in the adapter's list; it is set by the adapter on each rebuild and is 0
	 * until then.
	 */
	protected int position;
	
	protected ForumThread thread;

	
	protected ForumThreadListItem(ForumThread thread)
	{
		this.thread = thread;
	}
	
	/**
	 * Must be in the range 0 to getViewTypeCount() - 1 and must be distinct for each layout,
	 * because the list view recycles views by this value.
	 */
	public abstract int getItemViewType();
	public abstract int getLayoutId();
	public abstract void adaptView(View view);
	
	public void setAdapter(BaseAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	public void setPosition(int position) 
	{
		this.position = position;
	}
	
	public int getPosition() 
	{
		return position;
	}
	
	/**
	 * All the given views share one listener; context and userId are captured here, so a recycled
	 * view must be set up again to point at another user.
	 */
	protected void setupToOpenProfile(final Context context ,View[] views,final String userId) 
	{
		View.OnClickListener listener = new View.OnClickListener()
		{		
			@Override
			public void onClick(View v) 
			{
				openProfile(context, userId);
			}
		};
		
		for (View view : views)
		{
			view.setOnClickListener(listener);
		}
	}

	protected void openProfile(Context context,String userId)
	{
		// Does nothing unless the context offers both content switching and a loading overlay: the
		// overlay covers the fetch, and the switcher shows the result.
		if (context instanceof ContentSwitcherActivity && context instanceof LoadingTogglerActivity)
		{
			((LoadingTogglerActivity) context).getLoadingFragmentToggler().loadingFragmentShow("");
			
			final Context finalContext = context;
			// The third argument is true only when the current user is not in ghost status.
			UserFetcherTask userFetcher = new UserFetcherTask(context, userId, !GhostStatus.getInstance().isGhost(), new AsyncTaskResult.Listener<User>()
			{
				@Override
				public void asyncTaskDone(AsyncTaskResult<User> asyncTaskResult)
				{
					// Any exception while building the profile, including a null user from the
					// fetch reaching getId, ends in the catch below.
					try
					{
						ContentFragmentSwitcher switcher = ((ContentSwitcherActivity) finalContext).getContentFragmentSwitcher();
						ProfileFragment profileFragment = new ProfileFragment();
						Bundle args = new Bundle();
						
						User fetchedUser = asyncTaskResult.getResult();
						// When a user is both a friend and in the roster, friend status wins.
						boolean isFriend = Wiire.presenceStatusPublisher.containsFriend(fetchedUser.getId());
						boolean isInRoster = Jelly.playerRoster().isUserInRoster(fetchedUser.getId());
						
						// 1 = friend, 3 = in roster, 0 = neither
						int matchStatus = isFriend
								? 1
								: isInRoster 
									? 3 
									: 0;
						fetchedUser.setUserMatchStatus(matchStatus);
						
						args.putParcelable("user", fetchedUser);
						
						// The null check keeps this working when no user is signed in; the flag is
						// put only when the ids match and is absent otherwise.
						if (User.getCurrentUser() != null && fetchedUser.getId().equals(User.getCurrentUser().getId()))
						{
							args.putBoolean("is_current_user", true);
						}
						
						profileFragment.setArguments(args);
						
						switcher.contentFragmentSwitcherShowFragment(profileFragment, true, "profile-menu");
					}
					catch (Exception exception)
					{
						// No profile opens, so the overlay shown for the fetch goes.
						((LoadingTogglerActivity) finalContext).getLoadingFragmentToggler().loadingFragmentHide();
					}
				}
			});
			
			userFetcher.execute();
		}
	}
}
