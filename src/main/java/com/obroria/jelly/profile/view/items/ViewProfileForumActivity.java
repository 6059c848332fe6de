/*
 * Shows a preview of forum activity on a profile: up to three entries inflated into a linear
 * layout, plus a more button that opens the full history fragment. Entries come from the app-wide
 * forum notifications when the profile is the viewer's own. Otherwise they come from the history
 * passed in at construction.
 */
package com.obroria.jelly.profile.view.items;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.forum.activity.ForumActivityFragment;
import com.obroria.jelly.forum.activity.ForumActivityHistory;
import com.obroria.jelly.forum.activity.ForumActivityItem;

import java.util.ArrayList;

public class ViewProfileForumActivity extends ViewProfileItem {
    /**
     * Maximum number of entries shown inline.
     */
    public static final int MAX_ITEMS_IN_PAGE = 3;
    private Activity activity;
    private ForumActivityItem.LayoutOptions layoutOptions = new ForumActivityItem.LayoutOptions();
    private ForumActivityHistory forumActivityHistory;

    public ViewProfileForumActivity(Activity activity, ForumActivityHistory forumActivityHistory) {
        this.activity = activity;
        this.forumActivityHistory = forumActivityHistory;
    }

    public int layoutID() {
        return R.layout.view_profile_hurly_activity_history;
    }

    public void adaptView(View view) {

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.view_profile_hurly_activity_history_items_layout);
        // The row view may be recycled, so earlier entries are removed before new ones are added;
        // without this they would pile up.
        layout.removeAllViews();
        ArrayList<? extends ForumActivityItem> forumActivityItems = getItems();
        int i;
        // Stops at the cap or at the end of the list, whichever comes first.
        for (i = 0; i < forumActivityItems.size() && i < MAX_ITEMS_IN_PAGE; i++) {
            addForumActivityItemViewAtPosition(layout, i);
        }
        View moreButton = view.findViewById(R.id.view_profile_hurly_activity_history_more_button);
        // The button shows only when entries exceed the cap,
        // for example 4 entries show 3 plus the button.
        if (forumActivityItems.size() > MAX_ITEMS_IN_PAGE) {
            i = View.VISIBLE;
        } else {
            i = View.GONE;
        }
        moreButton.setVisibility(i);
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only an activity with a content fragment switcher can open the full history; in
                // any other activity the click does nothing.
                if (activity instanceof ContentSwitcherActivity) {
                    ContentFragmentSwitcher switcher = ((ContentSwitcherActivity) activity).getContentFragmentSwitcher();
                    ForumActivityFragment forumActivityFragment = new ForumActivityFragment();
                    Bundle args = new Bundle();
                    // The fragment receives the history passed in, the own-profile flag and the
                    // user id.
                    args.putParcelable("forum_activity", forumActivityHistory);
                    args.putBoolean("is_current_user", isCurrentUser());
                    args.putString("user_id", user.getId());
                    forumActivityFragment.setArguments(args);
                    switcher.contentFragmentSwitcherShowFragment(forumActivityFragment, true, "forum-menu");
                }
            }
        });

    }

    private ArrayList<? extends ForumActivityItem> getItems() {
        return isCurrentUser() ? Jelly.forumNotificationsPublisher().getItems() : this.forumActivityHistory.getItems();
    }

    private void addForumActivityItemViewAtPosition(LinearLayout layout, int i) {
        Context context = layout.getContext();
        // getItems is read again here, so the entry comes from the same source chosen in
        // adaptView.
        ForumActivityItem activityItem = (ForumActivityItem) getItems().get(i);
        View activityItemView = LayoutInflater.from(context).inflate(activityItem.layoutID(), layout, false);
        // One options object is reused for every entry: entries 0 and 1 get a divider, entry 2
        // does not, and the text size is 12.
        activityItem.adaptView(activityItemView, this.layoutOptions.withDivider(i < 2).textSize(12));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each entry spans the width and takes its
        // own height.
        layout.addView(activityItemView, new LinearLayout.LayoutParams(-1, -2));
    }
}
