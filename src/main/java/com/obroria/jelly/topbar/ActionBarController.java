/*
 * Runs a top bar: it wires the drawer-or-back, chats, search-options, search, report-user and
 * forum-pendings buttons, and keeps the two pending-count labels current. The constructor
 * registers with two Jelly publishers. Chat and user counts arrive through setPendingChats and
 * pendingUsersUpdated, and the forum count arrives through update. setState applies a fixed look
 * (alpha, clickability, elevation, status-bar colour). transition drives alpha from a scroll-like
 * position and marks the state Transitioning, so the next setState is not skipped as unchanged.
 * Elevation takes effect only when the three-argument constructor supplied barLayout.
 */
package com.obroria.jelly.topbar;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.ChatTabsPagerFragment;
import com.obroria.jelly.chat.pager.pending.PendingsPublisher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.forum.activity.ForumActivityFragment;
import com.obroria.jelly.menu.MenuDrawer;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.searchoptions.SearchOptionsChangedListener;
import com.obroria.jelly.searchoptions.SearchOptionsFragment;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.chatactions.ReportItem;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.wnafee.vector.MorphButton;

import java.util.Observable;
import java.util.Observer;

public class ActionBarController implements PendingsPublisher.Observer, Observer {

	private Activity activity;
	private View view;

	private View barLayout;

	private Chattable currentlySeeingUser;
	private ReportUserListener reportUserListener;

	private View backgroundAndLogoLayout;
	private View buttonsLayout;
	private MorphButton drawerButton;
	private View chatsButton;
	private View searchOptionsButton;
	private View searchButton;
	private View reportUserButton;
	private TextView pendingsTextView;
	private ImageView chatsButtonIcoImageView;

	private View forumPendingsButton;
	private ImageView forumPendingsIconView;
	private TextView forumPendingsTextView;
	private View forumPendingsPlusView;

	private TextView titleTextView;

	/**
	 * Starting as Full means a first setState(Full, ..., false, false, ...) returns early and
	 * leaves the views as inflated.
	 */
	private State state = State.Full;

	/**
	 * Flags from the last setState call that was not skipped; setState compares them for its early
	 * return, and transition reuses them for clickability.
	 */
	private boolean lastHadSearchOptions;
	private boolean lastHadForumPendings;
	/**
	 * -1 means no chat count has arrived yet; setPendingChats skips the pulse for the first value,
	 * and the sums treat -1 as 0.
	 */
	private int pendingChats = -1;
	private int pendingUsers;
	/**
	 * True while the drawer button acts as back; set by showBackButton and cleared after one back
	 * press.
	 */
	private Boolean hasBackButton = false;
	/**
	 * Stored by setTitle and shown only when transition passes 0.9.
	 */
	private String barTitle = null;

	private ChatButtonListener chatButtonListener;

	public ActionBarController(final Activity activity, View view) {
		this.activity = activity;
		this.view = view;

		Jelly.pendingsPublisher().addObserver(this);
		Jelly.forumNotificationsPublisher().addObserver(this);
		// Seeded from the publisher so the first label already includes pending users before any
		// callback.
		pendingUsers = Jelly.pendingsPublisher().getPendingUsers();

		backgroundAndLogoLayout = view.findViewById(R.id.top_bar_background_and_logo);
		buttonsLayout = view.findViewById(R.id.top_bar_buttons_layout);
		drawerButton = (MorphButton) view.findViewById(R.id.top_bar_drawer_button);
		if (activity instanceof MenuDrawer.MenuDrawerActivity) {
			((MenuDrawer.MenuDrawerActivity)activity).setDrawerListener(new MenuDrawer.OnDrawerToggleListener() {
				@Override
				public void onToggle(Boolean open) {
				}
			});
		}
		drawerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasBackButton) {
					activity.onBackPressed();
					hasBackButton = false;
				} else if (activity instanceof MenuDrawer.MenuDrawerActivity) {
					Boolean open = ((MenuDrawer.MenuDrawerActivity) activity).toggleDrawer();
					toggleMenuButton(!open, false);
				}
			}
		});

		chatsButton = view.findViewById(R.id.top_bar_chats_button);
		chatsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener fires before the activity check, so it runs even where chat tabs
				// cannot be shown.
				if (chatButtonListener != null) {
					chatButtonListener.didClickOnChats();
				}
				if (!(activity instanceof ContentSwitcherActivity)) {
					return;
				}
				// When the how-to check returns true, that check consumes the click and no tabs
				// open.
				if (Jelly.howToManager().checkShowChatTabsHowTo(activity)) {
					return;
				}
				ChatTabsPagerFragment tabs = new ChatTabsPagerFragment();
				((ContentSwitcherActivity) activity).getContentFragmentSwitcher().
										contentFragmentSwitcherShowFragment(tabs, true, "chats-menu");
			}
		});
		searchOptionsButton = view.findViewById(R.id.top_bar_searchoptions_button);
		searchOptionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!(activity instanceof PanelSwitchingActivity)) {
					return;
				}
				Jelly.searchOptions().startListeningForEdits();
				SearchOptionsFragment fragment = new SearchOptionsFragment();
				((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().
						switchPanelToFragment(fragment);

			}
		});
		searchButton = view.findViewById(R.id.top_bar_search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!(activity instanceof SearchOptionsChangedListener)) {
					return;
				}
				((SearchOptionsChangedListener)activity).showSearch();
			}
		});
		showSearchButton(false);
		reportUserButton = view.findViewById(R.id.top_bar_reportuser_button);
		reportUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentlySeeingUser == null) {
					return;
				}
				// Captured now so the callback reports the user shown at click time, even if
				// setCurrentlySeeingUser changes it before the report finishes.
				final String currentReportUserId = currentlySeeingUser.getId();
				ReportItem reportItem = new ReportItem(activity, currentlySeeingUser);
				reportItem.withWarningDialog(false).withSuccessToast(true).
						withListener(new ReportItem.Listener() {

							@Override
							public void reportDone() {
								if (reportUserListener != null) {
									reportUserListener.didReportUser(currentReportUserId);
								}
							}
						}).doAction();
			}
		});

		pendingsTextView = (TextView) view.findViewById(R.id.top_bar_pendings_textview);
		chatsButtonIcoImageView = (ImageView) view.findViewById(R.id.top_bar_chats_button_ico);
		// The -1 sentinel (chats not yet known) counts as 0 here.
		setPendingsText(Math.max(pendingChats, 0) + pendingUsers);

		forumPendingsButton = view.findViewById(R.id.top_bar_forum_pendings_button);
		forumPendingsIconView = (ImageView) view.findViewById(R.id.top_bar_forum_pendings_icon_view);
		forumPendingsTextView = (TextView) view.findViewById(R.id.top_bar_forum_pendings_textview);
		forumPendingsPlusView = view.findViewById(R.id.top_bar_forum_pendings_plus_textview);
		forumPendingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception while building or showing the fragment is only logged, and the
				// click then does nothing.
				try {
					if (activity instanceof ContentSwitcherActivity) {
						ForumActivityFragment forumActivityFragment = new ForumActivityFragment();
						Bundle bundle = new Bundle();
						bundle.putBoolean("is_current_user", true);
						bundle.putString("user_id", User.getCurrentUser().getId());
						forumActivityFragment.setArguments(bundle);
						((ContentSwitcherActivity)activity).getContentFragmentSwitcher().
								contentFragmentSwitcherShowFragment(forumActivityFragment,
										true, "");
					}
				} catch (Exception ex) {
					Jelly.e("[TopBar] Could not open forum activity: " + ex);
				}

			}
		});
		setForumPendingsViews();

		titleTextView = (TextView) view.findViewById(R.id.top_bar_title);
		titleTextView.setVisibility(View.GONE);

		// No user is set yet, so this hides the report button.
		checkReportUserButtonState();
	}

	/**
	 * barLayout is assigned after the main constructor finishes, so only later setElevation calls
	 * can use it.
	 */
	public ActionBarController(final Activity activity, View view, View barLayout) {
		this(activity, view);

		this.barLayout = barLayout;
	}

	public void setChatButtonListener(ChatButtonListener chatButtonListener) {
		this.chatButtonListener = chatButtonListener;
	}

	/**
	 * true morphs to END and false to START.
	 */
	private void toggleMenuButton(Boolean open, Boolean animate) {
		if (open) {
			drawerButton.setState(MorphButton.MorphState.END, animate);
		} else {
			drawerButton.setState(MorphButton.MorphState.START, animate);
		}
	}

	/**
	 * Skips work when state and both flags match the last call. Note that the flags are stored
	 * before the Transitioning check, so a refused Transitioning call still records them.
	 */
	public void setState(State state, boolean animate, boolean searchOptions, boolean forumPendings, boolean showSearchButton) {
		showSearchButton(showSearchButton);
		// Every call sets the search button first, even when it returns here with nothing else
		// changed.
		if (this.state == state && lastHadSearchOptions == searchOptions && lastHadForumPendings == forumPendings) {
			return;
		}

		lastHadSearchOptions = searchOptions;
		lastHadForumPendings = forumPendings;

		if (state == State.Transitioning) {
			Jelly.e("[TopBar] Warning, can't set transitioning state directly");
			return;
		}

		this.state = state;

		// Full: clickable, background. ButtonsOnly: clickable, no background. Hidden: neither.
		// BackgroundAndLogoOnly and Search: background, not clickable; Search keeps buttons at
		// opacity 1.
		boolean eventsActive = state == State.Full || state == State.ButtonsOnly;
		boolean background = state != State.Hidden && state != State.ButtonsOnly;

		if (eventsActive) {
			buttonsLayout.setAlpha(1);
			setElevation(7);
		} else {
			setElevation(0);
		}

		drawerButton.setClickable(eventsActive);
		chatsButton.setClickable(eventsActive);
		searchOptionsButton.setClickable(eventsActive && searchOptions);
		forumPendingsButton.setClickable(eventsActive && forumPendings);

		float buttonsOpacity = 1;
		if (state == State.Hidden || state == State.BackgroundAndLogoOnly) {
			buttonsOpacity = 0;
		}

		// From Lollipop the status bar is tinted with colorPrimaryDark on every applied state
		// change.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (activity instanceof MenuDrawer.MenuDrawerActivity) {
				((MenuDrawer.MenuDrawerActivity) activity).setStatusColor(activity.getResources().getColor(R.color.colorPrimaryDark));
			}
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
		}

		if (animate) {
			// Fade time scales with the alpha distance, 1000 ms for a full 0 to 1 change. The
			// distance is measured on buttonsLayout.
			float duration = Math.abs(buttonsLayout.getAlpha() - buttonsOpacity) * 1000;
			// For example, alpha 0.25 to 1 takes 750 ms, and no change takes 0 ms.
			buttonsLayout.animate().alpha(buttonsOpacity).setDuration((long)duration);
		} else {
			buttonsLayout.setAlpha(buttonsOpacity);
		}

		if (searchOptions) {
			searchOptionsButton.setVisibility(View.VISIBLE);
		}

		// Only showing is animated, with a 200 ms fade to 1. Hiding sets alpha 0 and GONE at once,
		// even when animate is true.
		if (animate && searchOptions) {
			searchOptionsButton.animate().alpha(searchOptions ? 1 : 0).setDuration(200);
		} else {
			searchOptionsButton.setAlpha(searchOptions ? 1 : 0);
			if (!searchOptions) {
				searchOptionsButton.setVisibility(View.GONE);
			}
		}

		if (forumPendings) {
			forumPendingsButton.setVisibility(View.VISIBLE);
		}

		// Same rule as search options: animated fade-in only, immediate hide.
		if (animate && forumPendings) {
			forumPendingsButton.animate().alpha(forumPendings ? 1 : 0).setDuration(200);
		} else {
			forumPendingsButton.setAlpha(forumPendings ? 1 : 0);
			if (!forumPendings) {
				forumPendingsButton.setVisibility(View.GONE);
			}
		}

		if (animate) {
			float alphaToReach = background ? 1 : 0;
			// Background fades at 300 ms per full alpha unit; for example, 0.5 to 0 takes 150 ms.
			float duration = Math.abs(backgroundAndLogoLayout.getAlpha() - alphaToReach) * 300;
			backgroundAndLogoLayout.animate().alpha(alphaToReach).setDuration((long)duration);
		} else {
			backgroundAndLogoLayout.setAlpha(background ? 1 : 0);
		}

		// This final block decides elevation: 0 for Hidden and ButtonsOnly, 7 otherwise,
		// overriding the value set earlier.
		if (state == State.Hidden || state == State.ButtonsOnly) {
			setElevation(0);
		} else {
			setElevation(7);
		}
	}

	/**
	 * The short overloads pass false for both flags and for the search button, so they also hide
	 * search options, forum pendings and the search button.
	 */
	public void setState(State state) {
		this.setState(state, true, false, false, false);
	}

	public void setState(State state, boolean animate) {
		this.setState(state, animate, false, false, false);
	}

	/**
	 * Morphs with animation only when the button is not already in the target state; the flag is
	 * always updated.
	 */
	public void showBackButton(Boolean show) {
		if (show) {
			if (drawerButton.getState() != MorphButton.MorphState.END) {
				drawerButton.setState(MorphButton.MorphState.END, true);
			}
			hasBackButton = true;
		} else {
			if (drawerButton.getState() != MorphButton.MorphState.START) {
				drawerButton.setState(MorphButton.MorphState.START, true);
			}
			hasBackButton = false;
		}
	}

	/**
	 * Sets alpha directly; it neither cancels running fades nor changes state.
	 */
	public void setBackground(Boolean visible) {
		backgroundAndLogoLayout.setAlpha(visible ? 1 : 0);
	}

	/**
	 * The ButtonAnimatorUtil call returns the delay used for postDelayed. Showing sets VISIBLE at
	 * once and again after the animation. Hiding sets GONE only after the delay, so the disappear
	 * animation stays visible.
	 */
	public void showSearchButton(Boolean show) {
		if (show) {
			searchButton.setVisibility(View.VISIBLE);
			Jelly.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					searchButton.setVisibility(View.VISIBLE);
				}
			}, ButtonAnimatorUtil.scaleDownAndAppearUp(searchButton));
		} else {
			Jelly.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					searchButton.setVisibility(View.GONE);
				}
			}, ButtonAnimatorUtil.scaleUpAndDisappearDown(searchButton));
		}
	}

	/**
	 * position is used directly as alpha, so 0 to 1 is the useful range. With animateButtons,
	 * buttons are clickable only above 0.1; for example, 0.05 disables them. Without it they stay
	 * clickable, and buttons alpha is left unchanged.
	 */
	public void transition(float position, boolean animateButtons) {
		state = State.Transitioning;

		boolean eventsActive = animateButtons ? position > 0.1 : true;
		drawerButton.setClickable(eventsActive);
		chatsButton.setClickable(eventsActive);
		searchOptionsButton.setClickable(eventsActive && lastHadSearchOptions);
		forumPendingsButton.setClickable(eventsActive && lastHadForumPendings);

		// Running fades are cancelled first so they do not overwrite the alpha set here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			backgroundAndLogoLayout.animate().cancel();
		}
		backgroundAndLogoLayout.setAlpha(position);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			buttonsLayout.animate().cancel();
		}
		if (animateButtons) {
			buttonsLayout.setAlpha(position);
		}

		if (position > 0.9) {
			setElevation(7);

			// The GONE check starts the title fade only once: alpha 0 and 40 px lower, then 300 ms
			// to full alpha and its resting place.
			if (barTitle != null && titleTextView.getVisibility() == View.GONE) {
				titleTextView.setVisibility(View.VISIBLE);
				titleTextView.setText(barTitle);
				ViewHelper.setAlpha(titleTextView, 0);
				ViewHelper.setTranslationY(titleTextView, 40);
				ViewPropertyAnimator.animate(titleTextView).setDuration(300).alpha(1).translationY(0);
			}
		} else {
			if (titleTextView.getVisibility() != View.GONE) {
				titleTextView.setVisibility(View.GONE);
			}
			setElevation(0);
		}
	}

	/**
	 * A non-null title is only stored and appears on the next transition above 0.9; null hides it
	 * at once.
	 */
	public void setTitle(String title) {
		barTitle = title;
		if (barTitle == null) {
			titleTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * elevation is in dp and scaled by screen density; for example, 7 at density 2 gives 14 px.
	 * The method does nothing without barLayout or before Lollipop.
	 */
	public void setElevation(int elevation) {
		if (barLayout == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		barLayout.setElevation(elevation * activity.getResources().getDisplayMetrics().density);
	}

	/**
	 * Pulses when a previous count exists and the new one is equal or higher; for example, 2 then
	 * 2 still pulses. The label uses the new number before it is stored.
	 */
	public void setPendingChats(int number) {
		if (pendingChats != -1 && pendingChats <= number) {
			animateChats();
		}
		setPendingsText(pendingUsers + number);
		pendingChats = number;
	}

	@Override
	public void pendingUsersUpdated(int number) {
		if (pendingUsers != number && number > 0) {
			animateChats();
		}
		setPendingsText(Math.max(pendingChats, 0) + number);
		pendingUsers = number;
	}

	/**
	 * Posted with runOnUiThread so the animation runs on the UI thread whichever thread calls.
	 */
	private void animateChats() {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AnimatorSet mAnimatorSet  = new AnimatorSet();
				// Scales the chats button up to 1.3 and back over 400 ms on both axes, shaped by
				// the sigmoid interpolator below.
				mAnimatorSet.play(ObjectAnimator.ofFloat(chatsButton, "scaleX", 1f, 1.3f, 1f).setDuration(400))
						.with(ObjectAnimator.ofFloat(chatsButton, "scaleY", 1f, 1.3f, 1f).setDuration(400));
				mAnimatorSet.setInterpolator(interpolator);
				mAnimatorSet.start();
			}
		});
	}

	private void setPendingsText(final int pendings) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The white cloud icon shows only for exactly 0. The label is empty for 0 or less,
				// a digit for 1 to 9, and "9+" from 10.
				chatsButtonIcoImageView.setImageResource(pendings == 0 ? R.drawable.cloud_white_ico : R.drawable.cloud_ico);
				if (pendings <= 0) {
					pendingsTextView.setText("");
				} else if (pendings < 10) {
					pendingsTextView.setText("" + pendings);
				} else {
					pendingsTextView.setText("9+");
				}
			}
		});
	}

	/* Observer */
	@Override
	public void update(Observable publisher, Object data) {
		// Any notification from the forum publisher triggers a refresh; data is ignored.
		setForumPendingsViews();
	}

	private void setForumPendingsViews() {
		// Registration at construction happens before these views are looked up, so an early
		// update would find them null.
		if (forumPendingsTextView == null || forumPendingsPlusView == null || forumPendingsIconView == null) {
			return;
		}
		int numPendings = Jelly.forumNotificationsPublisher().getNumItems();

		// For example, 12 shows "9" with the plus view visible and the coloured icon. 0 shows an
		// empty label and the white icon.
		String text = numPendings > 0 ? String.valueOf(Math.min(9, numPendings)) : "";
		forumPendingsTextView.setText(text);

		int plusVisibility = numPendings > 9 ? View.VISIBLE : View.GONE;
		forumPendingsPlusView.setVisibility(plusVisibility);

		forumPendingsIconView.setImageResource(numPendings > 0 ? R.drawable.forum_notif_ico : R.drawable.forum_notif_white_ico);
	}

	public void setCurrentlySeeingUser(Chattable user, ReportUserListener listener) {
		currentlySeeingUser = user;
		reportUserListener = listener;
		checkReportUserButtonState();
	}

	/**
	 * Cancels any running fade before setting alpha, so the fade cannot override the value set
	 * here.
	 */
	private void checkReportUserButtonState() {
		if (currentlySeeingUser == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				reportUserButton.animate().cancel();
			}
			reportUserButton.setAlpha(0);
			reportUserButton.setVisibility(View.GONE);
		} else {
			reportUserButton.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				reportUserButton.animate().cancel();
			}
			reportUserButton.setAlpha(1);
		}
	}

	public interface ReportUserListener {
		void didReportUser(String userId);
	}

	public interface ActionBarSearchListener {
		void onChange(String text);
		void onDismiss(Boolean withSelect);
		void onSubmit(String text);
	}

	public interface ChatButtonListener {
		void didClickOnChats();
	}

	/**
	 * Builds the curve from two half-scaled sigmoids. Inputs 0 and 1 are returned exactly, because
	 * sigmoid(0) is about 0.018 rather than 0. At 0.25 the result is 0.25. Just below 0.5 it is
	 * about 0.491, and at 0.5 about 0.509.
	 */
	private Interpolator interpolator = new Interpolator() {
		public float sigmoid(float x) {
			return (float) (1.0f / (1.0f + Math.pow(Math.E, -8*(x - 0.5f))));
		}

		@Override
		public float getInterpolation(float input) {
			if (input == 0 || input == 1) {
				return input;
			}
			float x;
			if (input < 0.5) {
				x = sigmoid(2*input)/2;
			} else {
				x = sigmoid(2*(input - 0.5f))/2 + 0.5f;
			}
			return x;
		}
	};

	/**
	 * Only transition sets Transitioning, and setState refuses it. Search gets no case of its own;
	 * it behaves like a background-visible, non-clickable state.
	 */
	public enum State {
		Full, ButtonsOnly, Transitioning, Hidden, BackgroundAndLogoOnly, Search
	}
}
