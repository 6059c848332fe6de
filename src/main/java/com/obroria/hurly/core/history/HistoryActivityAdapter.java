/*
 * Feeds a ListView with notifications followed by history items, treating the two lists as one
 * range of positions. getItem and getItemViewType split a position at the notification count.
 * getView inflates the matching layout, fills the text, and applies the margins, padding and text
 * size held in LayoutOptions. Both lists are kept by reference, so callers change them and then
 * call notifyDataSetChanged.
 */
package com.obroria.hurly.core.history;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obroria.hurly.core.R;

import java.util.List;

public class HistoryActivityAdapter extends BaseAdapter {

    private List<NotificationItem> notificationItems;
    private List<HistoryItem> historyItems;
    private LayoutOptions layoutOptions;

    public HistoryActivityAdapter(List<NotificationItem> notificationItems,
            List<HistoryItem> historyItems, LayoutOptions layoutOptions) {
        super();
        this.notificationItems = notificationItems;
        this.historyItems = historyItems;
        this.layoutOptions = layoutOptions;
    }

    @Override
    public int getCount() {
        int size = notificationItems.size() + historyItems.size();
        return size;
    }

    @Override
    public Object getItem(int position) {
        // For example, with 3 notifications and 5 history items, position 4 maps to history index
        // 1 and position 2 to notification index 2.
        List<? extends Parcelable> list = position < notificationItems.size() ? notificationItems
                : historyItems;
        position = position < notificationItems.size() ? position : position
                - notificationItems.size();
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id shifts whenever rows are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();
        // With both lists empty, the incoming view is returned unchanged.
        if (getCount() > 0) {

            Object item = getItem(position);
            if (!(item instanceof NotificationItemLoading)) {
                Boolean isHistory = false;
                NotificationItem notificationItem = null;
                if (item instanceof HistoryItem) {
                    isHistory = true;
                } else {
                    notificationItem = (NotificationItem) item;
                }

                // A recycled view holding the progress indicator belongs to a loading row and has
                // no text to fill, so a fresh view is inflated instead.
                if (convertView == null || convertView.findViewById(R.id.notification_progress) != null) {
                    int layoutId = !isHistory ? notificationItem.layoutId() : R.layout.h_history_item;
                    convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent,
                            false);
                }

                TextView contentTextView = (TextView) convertView
                        .findViewById(R.id.h_history_item_textview);

                if (!isHistory) {
                    // Notification rows sit at the start, so the position indexes
                    // notificationItems directly.
                    NotificationItem notification = notificationItems.get(position);
                    contentTextView.setText(notification.getSpannableForListView(context));

                    // Make the notification text bold only if it's unread.
                    Typeface style = notification.getConsumeStatus() == 2 ? Typeface.DEFAULT
                            : Typeface.DEFAULT_BOLD;
                    contentTextView.setTypeface(style);
                } else {
                    // History positions follow the notifications, so the notification count is
                    // subtracted.
                    HistoryItem historyItem = historyItems.get(position - notificationItems.size());
                    contentTextView.setText(historyItem.getSpannableForListView(context));
                }

                // Integer.MAX_VALUE means no padding override, so the layout's own top and bottom
                // padding stay.
                int topPadding = layoutOptions.contentPadding == Integer.MAX_VALUE ? contentTextView
                        .getPaddingTop() : layoutOptions.contentPadding;
                int bottomPadding = layoutOptions.contentPadding == Integer.MAX_VALUE ? contentTextView
                        .getPaddingBottom() : layoutOptions.contentPadding;

                // The left and right margins are applied as text padding, not as view margins.
                contentTextView.setPadding(layoutOptions.contentLeftMargin, topPadding,
                        layoutOptions.contentRightMargin, bottomPadding);

                // The default of -1 leaves the layout's text size; positive values are read as
                // dip.
                if (layoutOptions.textSize > 0) {
                    contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layoutOptions.textSize);
                }
            } else {
                // Loading rows are inflated afresh every time and never reuse convertView.
                int layoutId = getItemViewType(position) == 0 ? R.layout.h_feed_item_loading
                        : R.layout.h_history_item;
                convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent,
                        false);
            }

        }

        return convertView;

    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 covers notification positions and type 1 covers history positions, so the
        // ListView recycles each kind only into its own rows; this must stay consistent with
        // getViewTypeCount.
        return position < notificationItems.size() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public static class LayoutOptions {

        public int contentLeftMargin;
        public int contentRightMargin;
        public int textSize = -1;
        public int contentPadding = Integer.MAX_VALUE;

        /**
         * Sets the size and returns this, so settings can be chained.
         */
        public LayoutOptions textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

    }

}
