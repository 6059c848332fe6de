/*
 * Shows one forum topic's threads, lets the user change the server-side sort order, open a thread,
 * and write a new thread in an inline panel. onViewCreated reads the topic argument and restores
 * the draft state. It then either fetches threads for the current sort strategy or reuses a list
 * already held, and wires the header buttons and list clicks. Each fetch callback drops results
 * for a strategy that is no longer current, and adaptToThreads pushes the list into the ListView
 * adapter. The draft title, body and panel visibility are kept in fields and saved in instance
 * state, and back presses or a hidden keyboard close the panel.
 */
package com.obroria.jelly.forum;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.forum.sort.ForumSortChronological;
import com.obroria.jelly.forum.sort.ForumSortControversial;
import com.obroria.jelly.forum.sort.ForumSortPopular;
import com.obroria.jelly.forum.sort.ForumSortStrategy;
import com.obroria.jelly.loading.LoadingFragmentToggler;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.jelly.util.NameUtil;
import com.obroria.jelly.util.dialog.CheckedOptionsArrayAdapter;
import com.obroria.jelly.util.dialog.OptionsDialogUtil;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.util.KeyboardStatus;
import com.obroria.wiire.core.util.OnBackPressedListener;
import com.obroria.wiire.core.util.OnBackPressedManager;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ForumTopicFragment extends Fragment implements OnBackPressedListener, KeyboardStatus.Observer
{
	/**
	 * Read from the "topic" argument in onViewCreated; its id is sent with every thread fetch and
	 * with thread creation.
	 */
	private ForumTopic topic;
	/**
	 * Stays null until the first fetch completes. It lives on the fragment instance, not the view,
	 * so a recreated view can reuse it without fetching again.
	 */
	private List<ForumThread> threads;
	
	/**
	 * Defaults to index 0 (chronological). SORT_STRATEGIES is static, so it is already initialised
	 * when this instance initialiser runs, even though it is declared below.
	 */
	private ForumSortStrategy currentSortStrategy = SORT_STRATEGIES[0];
	/**
	 * Order matters: the sort dialog lists names in this order and maps the clicked index straight
	 * back into this array.
	 */
	private static final ForumSortStrategy[] SORT_STRATEGIES = new ForumSortStrategy[] {
		new ForumSortChronological(),
		new ForumSortPopular(),
		new ForumSortControversial()
	};
	
	/**
	 * True while the compose panel is visible; saved in instance state so a recreated view reopens
	 * the panel.
	 */
	private boolean isShowingNewThreadView;
	/**
	 * Guards adaptNewThreadsView so text watchers and the submit listener are attached once per
	 * view hierarchy.
	 */
	private boolean hasAdaptedNewThreadView;
	/**
	 * Draft text mirrored from the edit fields by text watchers: null until typed or restored, and
	 * "" after a successful post.
	 */
	private String newThreadTitle;
	private String newThreadBody;
	
	@Override
	public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.forum_topic, container, false);
	}

	@Override
	public void onViewCreated (final View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// ActionBar.
		if (getActivity() instanceof ActionBarControllerProvider)
		{
			((ActionBarControllerProvider)getActivity()).getActionBarController().setState(ActionBarController.State.Full, true, false, true, false);
		}
		
		// Initialize.
		topic = getArguments().getParcelable("topic");
		// Reset on every view creation because the fragment instance can outlive its view, and the
		// new views need their own listeners.
		hasAdaptedNewThreadView = false;
		
		// Only present after recreation from saved state; otherwise any values already in the
		// fields are kept.
		if (savedInstanceState != null)
		{
			isShowingNewThreadView = savedInstanceState.getBoolean("isShowingNewThreadView");
			newThreadTitle = savedInstanceState.getString("newThreadTitle");
			newThreadBody = savedInstanceState.getString("newThreadBody");
		}
		
		if (threads == null)
		{
			// Captured so a late response for an older strategy is ignored. For example, if the
			// user switches to Popular before the chronological response arrives, that callback
			// sees requestedSortStrategy != currentSortStrategy and returns.
			final ForumSortStrategy requestedSortStrategy = currentSortStrategy;
			ForumThreadsFetcher fetcher = new ForumThreadsFetcher(getActivity(), new ForumThreadsFetcher.Listener() {

				@Override
				public void didFetchForumThreads (List<ForumThread> threads)
				{
					if (requestedSortStrategy != currentSortStrategy) return;
					ForumTopicFragment.this.threads = threads;
					adaptToThreads();
				}
			});
			
			// The sort order is requested from the server by the strategy's code rather than
			// applied to the list here.
			fetcher.fetch(topic.getId(), currentSortStrategy.getWSCode());
		}
		else
		{
			// The new ListView has no adapter yet, so the threads already held are pushed into it
			// without a refetch.
			adaptToThreads();
		}
		
		view.findViewById(R.id.forum_topic_header_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View view)
			{
				getActivity().onBackPressed();
			}
		});
		
		((TextView)view.findViewById(R.id.forum_topic_header_title)).setText(topic.getTitle());
		
		view.findViewById(R.id.forum_topic_header_options_new_thread).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View view)
			{
				showNewThreadView();
			}
		});
		
		view.findViewById(R.id.forum_topic_header_options_sort_options).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v)
			{
				// Names are added in SORT_STRATEGIES order so the dialog's which index lines up
				// with the array.
				final CheckedOptionsArrayAdapter arrayAdapter = new CheckedOptionsArrayAdapter(getActivity(), R.layout.edit_profile_dialog_list_item);
				
				for (ForumSortStrategy strategy : SORT_STRATEGIES)
				{
					arrayAdapter.add(getResources().getString(strategy.getName()));
				}
				
				// Marks the active strategy as checked in the dialog.
				arrayAdapter.selectedString(getResources().getString(currentSortStrategy.getName()));
				
				OptionsDialogUtil.showDialog(getActivity(), R.string.cancel, arrayAdapter, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick (DialogInterface dialog, int which)
					{
						// Picking the strategy that is already active does nothing, so no refetch
						// happens.
						if (SORT_STRATEGIES[which] != currentSortStrategy)
						{
							// Moves the check mark from the old option to the new one. The list
							// keeps showing the old threads until the new response arrives.
							arrayAdapter.deselectedString(getResources().getString(currentSortStrategy.getName()));
							
							currentSortStrategy = SORT_STRATEGIES[which];
							
							arrayAdapter.selectedString(getResources().getString(currentSortStrategy.getName()));
							
							// Same stale-response guard as on first load.
							final ForumSortStrategy requestedSortStrategy = currentSortStrategy;
							ForumThreadsFetcher fetcher = new ForumThreadsFetcher(getActivity(), new ForumThreadsFetcher.Listener() {

								@Override
								public void didFetchForumThreads (List<ForumThread> threads)
								{
									if (requestedSortStrategy != currentSortStrategy) return;
									ForumTopicFragment.this.threads = threads;
									adaptToThreads();
								}
							});
							
							fetcher.fetch(topic.getId(), currentSortStrategy.getWSCode());
						}
					}
				});
			}
		});
		
		((ListView)view.findViewById(R.id.forum_topic_listview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick (AdapterView<?> parent, View clickedView, int position, long id)
			{
				// Opening a thread needs the host's content switcher; in any other host, item
				// clicks do nothing.
				if (!(getActivity() instanceof ContentSwitcherActivity)) return;
				
				ForumThreadFragment fragment = new ForumThreadFragment();
				
				Bundle arguments = new Bundle();
				// Uses the row position as an index into threads, the same list handed to the
				// adapter.
				arguments.putParcelable("thread", threads.get(position));
				
				fragment.setArguments(arguments);
				
				((ContentSwitcherActivity)getActivity()).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(fragment, true, "");
			}
		});
		
		// Show new thread view if needed.
		if (isShowingNewThreadView) showNewThreadView();
		
		// Check availability of new thread submit button.
		checkSubmitButtonAvailability(view.findViewById(R.id.forum_topic_new_thread_sumbit_button));
		
		// OnBackPressedListener.
		OnBackPressedManager.getInstance().addListener(this);
		
		// KeyboardStatus.Observer.
		Wiire.keyboardStatus().register(this);
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// These keys must match the ones read back in onViewCreated.
		outState.putBoolean("isShowingNewThreadView", isShowingNewThreadView);
		outState.putString("newThreadTitle", newThreadTitle);
		outState.putString("newThreadBody", newThreadBody);
	}
	
	/**
	 * Runs its setup only once per view. Later calls, even with another user, change nothing until
	 * the view is recreated.
	 */
	private void adaptNewThreadsView (final View view, User user)
	{
		if (!hasAdaptedNewThreadView)
		{
			hasAdaptedNewThreadView = true;
			
			// Get views.
			ImageView userPictureView = (ImageView)view.findViewById(R.id.forum_topic_new_thread_user_picture_imageview);
			TextView userNameView = (TextView)view.findViewById(R.id.forum_topic_new_thread_user_name_textview);
			
			final View submitButton = view.findViewById(R.id.forum_topic_new_thread_sumbit_button);
			// Kept final because the delayed submit runnable rereads these fields when it runs.
			final EditText titleEditText = (EditText)view.findViewById(R.id.forum_topic_new_thread_title_edittext);
			final EditText bodyEditText = (EditText)view.findViewById(R.id.forum_topic_new_thread_body_edittext);
			
			// Restore new thread values if needed.
			if (newThreadTitle != null) titleEditText.setText(newThreadTitle);
			// Restoring the text happens before the watchers are attached, so it does not trigger
			// them.
			if (newThreadBody != null) bodyEditText.setText(newThreadBody);
			
			// Watch title input.
			titleEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged (CharSequence s, int start, int before, int count) {}
				
				@Override
				public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged (Editable s)
				{
					// Every edit copies the text into the field, so onSaveInstanceState and
					// checkSubmitButtonAvailability always see the current draft.
					newThreadTitle = s.toString();
					checkSubmitButtonAvailability(submitButton);
				}
			});
			
			// Watch body input.
			bodyEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged (CharSequence s, int start, int before, int count) {}
				
				@Override
				public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged (Editable s)
				{
					newThreadBody = s.toString();
					checkSubmitButtonAvailability(submitButton);
				}
			});
			
			// Adapt.
			userNameView.setText(NameUtil.getFirstName(user.getFullName()));
			
			// The placeholder shows at once and Picasso replaces it when the image loads; fit()
			// waits until the view has been measured.
			userPictureView.setImageResource(R.drawable.forums_placeholder);
			userPictureView.setBackgroundResource(R.color.main_background);
			
			Picasso.with(getActivity())
					.load(user.getProfileImageURL())
					.placeholder(R.drawable.forums_placeholder)
					.fit()
					.centerCrop()
					.into(userPictureView);
			
			submitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick (View v)
				{
					// Animate button.
					int duration = ButtonAnimatorUtil.scaleAndBack(submitButton, 1.1f);
					
					// Create new thread once the animation is done.
					Jelly.handler.postDelayed(new Runnable() {

						@Override
						public void run ()
						{							
							// Runs after the delay returned by the button animation, so creation
							// starts once the scale effect ends. The fields are read at that
							// moment.
							if (titleEditText.getText() == null || bodyEditText.getText() == null) return;
							
							// Get thread's title and body.
							String title = String.valueOf(titleEditText.getText());
							String body = String.valueOf(bodyEditText.getText());
							
							// An empty title or body aborts without any message.
							if (title == null || title.isEmpty() || body == null || body.isEmpty()) return;
							
							// The loading overlay comes from the host activity, so without one
							// nothing is posted.
							if (!(getActivity() instanceof LoadingTogglerActivity)) return;
							
							// Show a loading view.
							final LoadingFragmentToggler loadingToggler = ((LoadingTogglerActivity)getActivity()).getLoadingFragmentToggler();
							loadingToggler.loadingFragmentShow(R.string.forum_creating_new_thread);
							
							// Create the thread.
							ForumThreadCreator creator = new ForumThreadCreator();
							
							creator.createNewThread(view.getContext(), topic.getId(), title, body, new ForumThreadCreator.Listener() {

								@Override
								public void forumThreadCreated (ForumThread thread)
								{
									// Hide loading view.
									loadingToggler.loadingFragmentHide();
									
									// A null thread means creation failed. The panel and draft are
									// then left as they are, so the user can retry.
									if (thread != null)
									{
										// Add the new thread to the list of threads.
										if (threads != null)
										{
											// Prepended whatever the sort strategy is. If the
											// first fetch is still pending, threads is null and
											// the new thread appears only when that fetch lands.
											threads.add(0, thread);
											adaptToThreads();
										}
										
										// Hide the new thread's view and clear its fields.
										hideNewThreadView();
										// Resets the draft to "" and disables the submit button
										// again.
										clearNewThreadFields();
									}
									else if (getActivity() != null)
									{
										ConnectionErrorUtil.showToast(getActivity(), "ForumTopicFragment: adaptNewTheats :: Creator :: thread == null");
									}
								}
							});
						}
					}, duration);
				}
			});
		}
	}
	
	/**
	 * Enabled only when both title and body are non-empty. For example, title "Hi" with body ""
	 * gives a disabled button faded to alpha 0.3 over 300 ms.
	 */
	private void checkSubmitButtonAvailability (View view)
	{
		boolean enabled = newThreadTitle != null && !newThreadTitle.isEmpty() &&
						  newThreadBody != null && !newThreadBody.isEmpty();
		
		view.setEnabled(enabled);
		
		view.animate()
			.alpha(enabled ? 1.0f : 0.3f)
			.setDuration(300);
	}
	
	private void showNewThreadView ()
	{
		// With no view or no signed-in user, the method returns and the showing flag stays
		// unchanged.
		final User user = User.getCurrentUser();
		final View view = getView();
		
		if (view == null || user == null) return;
		
		isShowingNewThreadView = true;
		
		adaptNewThreadsView(view, user);
		
		view.findViewById(R.id.forum_topic_new_thread).setVisibility(View.VISIBLE);
		
		// Posted so focus and the keyboard request happen after the panel's visibility change has
		// been processed.
		Jelly.handler.post(new Runnable() {
			
			@Override
			public void run ()
			{
				EditText titleEditText = (EditText)view.findViewById(R.id.forum_topic_new_thread_title_edittext);
				titleEditText.requestFocus();
				
				((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(titleEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}
	
	private void hideNewThreadView ()
	{
		View view = getView();
		
		if (view == null) return;
		
		// Only hides the panel; the draft text stays, so reopening it shows what was typed.
		isShowingNewThreadView = false;
		
		view.findViewById(R.id.forum_topic_new_thread).setVisibility(View.GONE);
		
		// The title field's window token is used to dismiss the soft keyboard.
		EditText titleEditText =(EditText)view.findViewById(R.id.forum_topic_new_thread_title_edittext);
		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
	}
	
	/**
	 * Called only after a successful post.
	 */
	private void clearNewThreadFields ()
	{
		View view = getView();
		
		if (view == null) return;

		// Get views.
		final EditText titleEditText = (EditText)view.findViewById(R.id.forum_topic_new_thread_title_edittext);
		final EditText bodyEditText = (EditText)view.findViewById(R.id.forum_topic_new_thread_body_edittext);
		
		titleEditText.setText("");
		bodyEditText.setText("");
		
		// Set to "" rather than null; both make checkSubmitButtonAvailability disable the button.
		newThreadTitle = "";
		newThreadBody = "";
		
		checkSubmitButtonAvailability(view.findViewById(R.id.forum_topic_new_thread_sumbit_button));
	}
	
	/**
	 * Does nothing without a view, while threads stays set for the next onViewCreated. Reuses an
	 * existing adapter where possible, and hides the loading view even when the list is empty.
	 */
	private void adaptToThreads ()
	{
		View view = getView();
		
		if (view == null) return;
		
		ListView listView = (ListView)view.findViewById(R.id.forum_topic_listview);
		View loadingView = view.findViewById(R.id.forum_topic_loadingview);
		
		if (listView.getAdapter() instanceof ForumThreadsAdapter)
		{
			((ForumThreadsAdapter)listView.getAdapter()).setThreads(threads);
		}
		else
		{
			ForumThreadsAdapter adapter = new ForumThreadsAdapter(threads);
			listView.setAdapter(adapter);
		}
		
		loadingView.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onBackPressed ()
	{
		// Returning false leaves the back press to other handlers.
		if (getActivity() == null || getView() == null) return false;
		
		// Back is consumed only to close the compose panel.
		if (isShowingNewThreadView)
		{
			hideNewThreadView();
			return true;
		}
		
		return false;
	}

	@Override
	public void keyboardStatusDidChange (KeyboardStatus keyboardStatus)
	{
		// Closing the keyboard also closes the compose panel.
		if (!keyboardStatus.isKeyboardShowing()) hideNewThreadView();
	}
}
