/*
 * Hurly feed screen configured for Jelly. It initialises both libraries, and its static message
 * hook sets an isJelly flag on new post messages. Items come from JellyFeedItemsProvider, which
 * fetches through JellyFeedFetcher, and author views are restyled as items are decorated. A local
 * "rate-vote-intent" broadcast shows or hides the floating button. The Jelly menu drawer tints the
 * status bar while it slides and restores the captured colour when it closes.
 */
package com.obroria.jelly.hurly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.feed.FeedActivity;
import com.obroria.hurly.core.feed.FeedItem;
import com.obroria.hurly.core.feed.FeedItemAdapter;
import com.obroria.hurly.core.feed.FeedItemsProvider;
import com.obroria.hurly.core.history.NotificationsHelper;
import com.obroria.hurly.core.post.NewPostUtil;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.menu.MenuDrawer;
import com.obroria.jelly.util.typeface.JellyTypeface;

import org.json.JSONObject;

public class JellyFeedActivity extends FeedActivity implements FeedItemAdapter.Decorator
{
	private MenuDrawer menu;
	private android.support.v4.widget.DrawerLayout mDrawerLayout;
	private MenuDrawer.OnDrawerToggleListener drawerListener;
	/**
	 * Holds the status bar colour read on the first drawer slide; onDrawerClosed restores it. If
	 * the drawer closes before any slide, it is still 0.
	 */
	private int lastStatusColor = 0;
	private boolean statusColorCaptured = false;

	// Built in a static context so the hook holds no reference to any activity instance.
	private static final NewPostUtil.MessageConfigurator JELLY_MESSAGE_CONFIGURATOR = new NewPostUtil.MessageConfigurator()
	{
		@Override
		public void configureMessage(JSONObject json)
		{
			try
			{
				json.put("isJelly", true);
			}
			catch(Exception ignored)
			{}
		}
	};

	/**
	 * Looked up in onCreate and toggled only by mMessageReceiver, which checks it for null.
	 */
	private FrameLayout fab;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The orientation comes from a resource integer, so it can differ between resource
		// configurations.
		setRequestedOrientation(getResources().getInteger(R.integer.orientation));

		Hurly.onCreate(this, savedInstanceState);
		Jelly.onCreate(this, savedInstanceState);

		// This is a static assignment, so the hook applies to every message NewPostUtil configures
		// from now on, not only to this screen.
		NewPostUtil.messageConfigurator = JELLY_MESSAGE_CONFIGURATOR;

		(findViewById(R.id.h_feed_activity_actionbar_back_button)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The action bar's back button opens the menu drawer instead of closing the
				// screen.
				mDrawerLayout.openDrawer(Gravity.START);
			}
		});

		fab = (FrameLayout) findViewById(R.id.h_feed_activity_fab);

		// The receiver is unregistered in onDestroy before super.onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("rate-vote-intent"));

		new NotificationsHelper(this).addNotificationsWidgetToView((RelativeLayout) findViewById(R.id.h_feed_action_bar));

		setupMenu();
	}

	@Override
	protected FeedItemsProvider makeFeedItemsProvider()
	{
		return new JellyFeedItemsProvider();
	}

	@Override
	public void decorateView(View view, FeedItem feedItem)
	{
		// Density is truncated to an int before multiplying: at 2.75 it becomes 2, giving 10 px of
		// right padding and a -8 px top margin. Any failure, such as a missing view or non-margin
		// params, leaves the item unstyled.
		try
		{
			final int extraPadding = 5 * (int) getResources().getDisplayMetrics().density;
			final int topMargin = -4 * (int) getResources().getDisplayMetrics().density;

			TextView author = (TextView) view.findViewById(R.id.h_feed_item_post_author);
			author.setTypeface(JellyTypeface.getAppTypeface(this, JellyTypeface.Style.Pacifico));

			author.setPadding(
					author.getPaddingLeft(),
					author.getPaddingTop(),
					extraPadding,
					author.getPaddingBottom());

			((ViewGroup.MarginLayoutParams) author.getLayoutParams()).topMargin = topMargin;
		}
		catch(Exception ignored)
		{
 		}
	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only "gone" and "visible", in any case, change the button; any other message or a
			// missing extra is ignored.
			String message = intent.getStringExtra("message");
			if("gone".equalsIgnoreCase(message))
			{
				if(fab != null)
					fab.setVisibility(View.GONE);
			}
			else if("visible".equalsIgnoreCase(message))
			{
				if(fab != null)
					fab.setVisibility(View.VISIBLE);
			}
		}
	};

	private void setupMenu()
	{
		menu = new MenuDrawer(
				this,
				((ExpandableListView) findViewById(R.id.left_drawer)),
				findViewById(R.id.menu_header),
				findViewById(R.id.banner_menu),
				true);

		mDrawerLayout = (android.support.v4.widget.DrawerLayout) findViewById(R.id.drawer_layout);

		menu.setOnItemClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping any menu item closes the drawer.
				mDrawerLayout.closeDrawers();
			}
		});

		mDrawerLayout.setDrawerListener(new android.support.v4.widget.DrawerLayout.DrawerListener()
		{
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset)
			{
				try
				{
					// setStatusBarColor exists only from API 21, so older devices keep their
					// status bar unchanged.
					if(android.os.Build.VERSION.SDK_INT >= 21)
					{
						Window window = getWindow();

						// The original colour is read only on the first slide.
						if(!statusColorCaptured)
						{
							lastStatusColor = window.getStatusBarColor();
							statusColorCaptured = true;
						}

						// clear FLAG_TRANSLUCENT_STATUS flag:
						window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

						// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

						// The tint is reapplied on every slide callback, not just once.
						window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkTrans));
					}
				}
				catch(Exception e) {}
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				// The banner is refreshed each time the drawer finishes opening.
				if(menu != null)
					menu.updateBanner();
				if(drawerListener != null)
					drawerListener.onToggle(true);
			}

			@Override
			public void onDrawerClosed(View drawerView)
			{
				if(drawerListener != null)
					drawerListener.onToggle(false);

				try
				{
					if(android.os.Build.VERSION.SDK_INT >= 21)
					{
						Window window = getWindow();
						// clear FLAG_TRANSLUCENT_STATUS flag:
						window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

						// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

						// This puts back the colour captured on the first slide.
						window.setStatusBarColor(lastStatusColor);
					}
				}
				catch(Exception e) {}
			}

			@Override
			public void onDrawerStateChanged(int state)
			{

			}
		});

		menu.updateHeader();
		// The Hurly entry is selected so the drawer marks this screen as the current one.
		menu.findAndSelect(HurlyMenuItem.HURLY_MENU_ITEM);
	}
}
