/*
 * Shows up to three recent Hurly entries on a profile card. Entries come from live notifications
 * on one's own profile and from the author's post history. adaptView draws rows from a
 * HistoryActivityAdapter over both lists. The first bind that finds fewer than three notifications
 * starts fetchHistory. That call resolves the Hurly id in the background, then loads the author
 * feed, refills historyItems and re-runs adaptView if the view is still tagged with this item.
 */
package com.obroria.jelly.profile.view.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.feed.FeedFetcher;
import com.obroria.hurly.core.history.AuthorHistoryFeedFetcher;
import com.obroria.hurly.core.history.HistoryActivity;
import com.obroria.hurly.core.history.HistoryActivityAdapter;
import com.obroria.hurly.core.history.HistoryItem;
import com.obroria.hurly.core.history.NotificationItem;
import com.obroria.hurly.core.history.NotificationsConsumer;
import com.obroria.hurly.core.post.Post;
import com.obroria.hurly.core.post.PostActivity;
import com.obroria.hurly.core.util.request.RequestSender;
import com.obroria.jelly.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ViewProfileHurlyActivityHistory extends ViewProfileItem {
	/**
	 * Cap on rows drawn inline; the more button appears only when the adapter holds more entries
	 * than this.
	 */
	public static final int MAX_ITEMS_IN_PAGE = 3;

	private View currentView;

	private HistoryActivityAdapter.LayoutOptions layoutOptions;
	private HistoryActivityAdapter adapter;
	private List<NotificationItem> notificationItems;
	private List<HistoryItem> historyItems;
	/**
	 * Limits fetchHistory to one run per instance, which also stops the re-bind after a fetch from
	 * starting another one.
	 */
	private boolean hasFetchedHistoryItems;
	/**
	 * Stays -1 until set from the session or the id lookup; zero or less counts as unresolved.
	 */
	private long hurlyId;
	private NotificationsConsumer notificationsConsumer;

	public ViewProfileHurlyActivityHistory(Context context) {
		super();

		layoutOptions = new HistoryActivityAdapter.LayoutOptions();
		layoutOptions.contentRightMargin = (int) (25 * context.getResources().getDisplayMetrics().density);
		layoutOptions.contentPadding = (int) (5 * context.getResources().getDisplayMetrics().density);

		historyItems = new ArrayList<HistoryItem>();
		hasFetchedHistoryItems = false;
		hurlyId = -1;

		notificationsConsumer = new NotificationsConsumer();
	}

	@Override
	public int layoutID() {
		return R.layout.view_profile_hurly_activity_history;
	}

	@Override
	public void adaptView(View layout) {
		currentView = layout;

		// The tag records which item owns this view, so a late feed result can check it before
		// re-binding.
		layout.setTag(this);

		LinearLayout itemsLayout;
		RelativeLayout itemsCard ;
		itemsLayout = (LinearLayout) layout.findViewById(R.id.view_profile_hurly_activity_history_items_layout);
		itemsLayout.removeAllViews();
		 itemsCard = (RelativeLayout)layout.findViewById(R.id.hurly_card);

		// Other users' profiles get an empty notification list, so only fetched history can fill
		// their card.
		notificationItems = isCurrentUser() ? Hurly.notificationsPublisher.getItems() : new ArrayList<NotificationItem>();
		adapter = new HistoryActivityAdapter(notificationItems, historyItems, layoutOptions);

		if (isCurrentUser()) {
			// A failed session read is ignored and leaves hurlyId unchanged, so fetchHistory falls
			// back to the id lookup.
			try {
				hurlyId = Hurly.session.getUserId();
			} catch (Exception e) {
			}
		}

		if (!hasFetchedHistoryItems && notificationItems.size() < MAX_ITEMS_IN_PAGE) {
			hasFetchedHistoryItems = true;

			fetchHistory();
		}

		for (int position = 0; position < adapter.getCount() && position < MAX_ITEMS_IN_PAGE; position++) {
			final int itemIndex = position;

			View listItem = adapter.getView(itemIndex, null, itemsLayout);
			if (listItem != null) {

				listItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object item = adapter.getItem(itemIndex);
						Context context = v.getContext();

						Post post = null;
						if (item instanceof HistoryItem) {
							post = ((HistoryItem) item).getPost();
						} else if (item instanceof NotificationItem) {
							NotificationItem notificationItem = (NotificationItem) item;
							post = notificationItem.getPost();
							// Tapping a notification marks it consumed and removes its row from
							// the layout at once, before the post opens.
							notificationsConsumer.consume((Activity) context, notificationItem.getId());

							adapter.notifyDataSetChanged();

							itemsLayout.removeView(v);
						}

						// An item without a post opens nothing, though a notification is still
						// consumed and its row removed.
						if (post != null) {
							Intent intent = new Intent(context, PostActivity.class);
							Bundle extras = new Bundle();
							extras.putParcelable("post", post);
							intent.putExtras(extras);

							context.startActivity(intent);
						}
					}
				});

				itemsLayout.addView(listItem);
			}
		}

		if(adapter.getCount() >0)
			itemsCard.setVisibility(View.VISIBLE);
		else
			itemsCard.setVisibility(View.GONE);

		View moreButton = layout.findViewById(R.id.view_profile_hurly_activity_history_more_button);
		moreButton.setVisibility(adapter.getCount() > MAX_ITEMS_IN_PAGE ? View.VISIBLE : View.GONE);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = v.getContext();

				Intent intent = new Intent(context, HistoryActivity.class);
				Bundle extras = new Bundle();
				// hurlyId is read at tap time, so the extra carries whatever id has been resolved
				// by then, or -1 if none has.
				extras.putLong("userId", hurlyId);
				intent.putExtras(extras);
				context.startActivity(intent);
			}
		});
	}

	private void fetchHistory() {
		final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The profile id is posted to "ids" and the Hurly id is read from the reply's "id"
				// field; any failure is swallowed and leaves the id unresolved.
				if (hurlyId <= 0) {
					try {
						RequestSender sender = new RequestSender();
						JSONObject entity = new JSONObject();
						entity.put("profileId", user.getId());
						HttpResponse response = sender.post("ids", entity);
						JSONObject ids = new JSONObject(EntityUtils.toString(response.getEntity()));
						hurlyId = ids.getLong("id");
					} catch (Exception e) {
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Without a positive id no feed is requested, and the card keeps only its
				// notifications.
				if (hurlyId > 0) {
					AuthorHistoryFeedFetcher fetcher = new AuthorHistoryFeedFetcher(hurlyId);
					fetcher.fetch(new FeedFetcher.Listener() {
						@Override
						public void didFetchFeed(FeedFetcher feedFetcher) {
							// The list is refilled in place, one HistoryItem per fetched post,
							// because adaptView builds its adapter over this same list object.
							historyItems.clear();
							for (Post post : feedFetcher.getFeed()) {
								HistoryItem item = new HistoryItem();
								item.setPost(post);
								historyItems.add(item);
							}

							// Only re-adapt if the view is still bound to this item
							if (currentView.getTag() == ViewProfileHurlyActivityHistory.this) {
								adaptView(currentView);
							}
						}
					});
				}
			}
		};

		asyncTask.execute();
	}
}
