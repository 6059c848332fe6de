/*
 * Defines the pending tab of the chat pager and its badge. It subscribes to the pendings publisher
 * when constructed, keeps the latest count of undecided users, and redraws the icon, title colour
 * and badge whenever that count changes; PendingFragment and PendingListAdapter are the ones that
 * set the count. Counts up to 9 show as digits, and 10 or more show "9" with a plus sign over a
 * wider background.
 */
package com.obroria.jelly.chat.pager.pending;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.TabItem;

public class PendingTabItem extends TabItem implements PendingsPublisher.Observer {

    private int pendingUsers;

    public PendingTabItem() {
        // The current count is read right after registering so the first decorateView already
        // shows the right badge.
        Jelly.pendingsPublisher().addObserver(this);
        pendingUsers = Jelly.pendingsPublisher().getPendingUsers();
    }

    @Override
    public int getIcon() {
        return pendingUsers > 0 ? R.drawable.tab_ico_pending : R.drawable.pendinglist_ico;
    }

    @Override
    public int getName() {
        return R.string.pending;
    }

    @Override
    public Fragment getFragment() {
        return new PendingFragment();
    }

    @Override
    public void decorateView(View view) {
        super.decorateView(view);

        adaptViewToPendingUsers();

    }

    protected void adaptViewToPendingUsers() {
        try {
            // If the tab view is gone, the lookups throw and the catch below ends the redraw
            // without error.
            View view = weakView.get();

            view.findViewById(R.id.chat_tab_item_pending).setVisibility(pendingUsers > 0 ? View.VISIBLE : View.INVISIBLE);
            ((ImageView) view.findViewById(R.id.chat_tab_item_icon)).setImageResource(getIcon());
            ((TextView) view.findViewById(R.id.chat_tab_item_title)).setTextColor(view.getContext().getResources().getColor(pendingUsers > 0 ? R.color.jelly_blue : R.color.text_white));

            // Badge parts are updated only for a positive count; at 0 the whole badge is hidden
            // above.
            if (pendingUsers > 0) {
                TextView pendingText = ((TextView) view.findViewById(R.id.chat_tab_item_pending_textview));
                View tvPlus = view.findViewById(R.id.chat_tab_item_pending_plus_textview);
                ((ImageView) view.findViewById(R.id.chat_tab_item_pending_bg)).setImageResource(pendingUsers < 10 ? R.drawable.pendingcircle_blueico : R.drawable.pendingcircle2_blueico);

                // For example, 7 shows "7" with no plus, and 12 shows "9" with the plus sign and
                // the wider circle.
                pendingText.setText(pendingUsers < 10 ? pendingUsers + "" : "9");
                tvPlus.setVisibility(pendingUsers >= 10 ? View.VISIBLE : View.INVISIBLE);

            }

        } catch (Exception e) {
            // the tab view may no longer exist
        }
    }

    @Override
    public void pendingUsersUpdated(int pendingUsers) {
        this.pendingUsers = pendingUsers;
        adaptViewToPendingUsers();
    }

    @Override
    public int getLayout() {
        return R.layout.chat_tab_item_pending;
    }

    @Override
    public String getAnalyticsName() {
        return "pending_list";
    }

}
