/*
 * Shows either the user's notifications or their activity history in one list, chosen by the
 * intent's "notification" extra. Notification mode shows the publisher's items and refreshes when
 * that publisher reports a change. History mode fills its own list from a HistoryFetcher.
 * Scrolling to the end loads the next page from the active source, and tapping a row opens its
 * post. Opening the screen for the signed-in user marks unseen notifications as seen.
 */
package com.obroria.hurly.core.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.post.Post;
import com.obroria.hurly.core.post.PostActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class HistoryActivity extends Activity implements Observer {

    List<HistoryItem> historyItems = new ArrayList<HistoryItem>();
    String notification;
    long userId;

    HistoryFetcher historyFetcher;
    HistoryActivityAdapter adapter;
    HistoryActivityAdapter.LayoutOptions layoutOptions = new HistoryActivityAdapter.LayoutOptions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.h_history_activity);
        Hurly.analyticsTracker.trackPageView("Notifications");

        findViewById(R.id.h_history_action_bar_mark_all).setVisibility(View.VISIBLE);
        findViewById(R.id.h_post_ab_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the fetch check below, since it sets the notification mode and userId
        // that the check and fetch use.
        setupListView();

        userId = getIntent().getExtras().getLong("userId");
        boolean isMine = userId == Hurly.session.getUserId();
        if (isMine) {
            // Only the signed-in user's own screen changes notification status on open.
            markAllNotificationsAsSeen();
        }

        findViewById(R.id.h_history_action_bar_mark_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markAllNotificationsAsRead();
            }
        });

        // History mode loads its first page here; notification mode shows what the publisher
        // already holds.
        if (!"notification".equalsIgnoreCase(notification)) {
            fetch();
        }
    }

    private void markAllNotificationsAsRead() {

        // Collects every notification not yet at status 2 and sends them in one update to status
        // 2, which the adapter draws in the normal typeface.
        List<NotificationItem> items = new ArrayList<NotificationItem>();

        List<NotificationItem> notifications = Hurly.notificationsPublisher.getItems();
        for (NotificationItem item : notifications) {
            if (item.getConsumeStatus() != 2) {
                items.add(item);
            }
        }

        NotificationsConsumer consumer = new NotificationsConsumer();
        consumer.updateConsumeStatus(this, items, 2);

    }

    private void markAllNotificationsAsSeen() {
        // Collects only notifications at status 0 and moves them to status 1; items already at 1
        // or 2 are left alone.
        List<NotificationItem> items = new ArrayList<NotificationItem>();

        List<NotificationItem> notifications = Hurly.notificationsPublisher.getItems();
        for (NotificationItem item : notifications) {
            if (item.getConsumeStatus() == 0) {
                items.add(item);
            }
        }

        NotificationsConsumer consumer = new NotificationsConsumer();
        consumer.updateConsumeStatus(this, items, 1);

    }

    private void setupListView() {

        // Stays false when the extras are missing or lack the "notification" string, which gives
        // history mode.
        boolean showNotifications = false;
        try {
            notification = getIntent().getExtras().getString("notification");
            showNotifications = "notification".equalsIgnoreCase(notification);
        } catch (Exception e) {
            // Ignore, we just pass false.
        }

        userId = getIntent().getExtras().getLong("userId");
        boolean historyIsFirst = userId < Hurly.session.getUserId();

        layoutOptions.contentLeftMargin = getResources()
                .getDimensionPixelSize(R.dimen.h_history_activity_left_margin);
        layoutOptions.contentRightMargin = getResources()
                .getDimensionPixelSize(R.dimen.h_history_activity_right_margin);

        // In notification mode the adapter gets the publisher's items and an empty history list.
        // Otherwise it gets an empty notification list and this activity's historyItems, which
        // fetch refills in place.
        adapter = new HistoryActivityAdapter(showNotifications ? Hurly.notificationsPublisher.getItems() : new ArrayList<NotificationItem>(),
                showNotifications ? new ArrayList<HistoryItem>() : historyItems, layoutOptions);
        ListView listView = (ListView) findViewById(R.id.h_history_activity_listview);
        listView.setAdapter(adapter);

        // Registers for publisher changes, which arrive in update(); onDestroy removes the
        // registration.
        Hurly.notificationsPublisher.addObserver(this);

        historyFetcher = new HistoryFetcher();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object item = adapter.getItem(position);
                Post post = null;
                if (item instanceof HistoryItem) {
                    HistoryItem historyItem = (HistoryItem) item;
                    post = historyItem.getPost();
                } else if (item instanceof NotificationItem) {
                    NotificationItem notificationItem = (NotificationItem) item;
                    post = notificationItem.getPost();
                    NotificationsConsumer consumer = new NotificationsConsumer();
                    // Tapping a notification also marks it consumed by id before its post opens.
                    consumer.consume(HistoryActivity.this, notificationItem.getId());
                }

                if (post != null) {
                    Intent intent = new Intent(HistoryActivity.this, PostActivity.class);
                    intent.putExtra("post", post);
                    startActivity(intent);
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

                // Load the next page when the last item becomes visible.
                if ((firstVisibleItem + visibleItemCount - 1) == totalItemCount - 1
                        && firstVisibleItem != 0) {
                    if (!"notification".equalsIgnoreCase(notification)) {
                        fetch();
                        return;
                    }
                    Hurly.notificationsFetcher.fetch(new NotificationsFetcher.Listener() {

                        @Override
                        public void ownedItemFetched(List<NotificationItem> itemList) {
                            // New notification pages go to the publisher rather than the adapter;
                            // the list changes once the publisher notifies its observers.
                            Hurly.notificationsPublisher.addNextPage(itemList);
                        }
                    });
                }

            }
        });

    }

    private void fetch() {

        // The fetcher returns its whole accumulated list, so the activity's list is cleared and
        // refilled rather than appended to. Clearing keeps the same list object the adapter was
        // built with.
        historyFetcher.fetch(userId, new HistoryFetcher.Listener() {
            @Override
            public void didFetchActivity(long userId, List<HistoryItem> items) {
                historyItems.clear();
                historyItems.addAll(items);
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Without this the publisher would keep a reference to the finished activity and keep
        // refreshing its adapter.
        Hurly.notificationsPublisher.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Ignores any other Observable this activity might be registered with.
        if (observable == Hurly.notificationsPublisher) {
            adapter.notifyDataSetChanged();
        }
    }

}
