/*
 * Binds the thread's top row (title, body, author first name, date and picture) and attaches
 * voting, a reply option, a sort option and opening the profile. The sort option opens a dialog
 * listing the three strategies in SORT_STRATEGIES with the current one checked. Choosing a
 * different strategy updates currentSortStrategy and tells the SortRequestListener. When the
 * signed-in user wrote the thread, binding also consumes its notifications, keyed by the thread
 * id, with the current upvote and comment counts.
 */
package com.obroria.jelly.forum.threadlistitems;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.forum.ForumDateUtils;
import com.obroria.jelly.forum.ForumThread;
import com.obroria.jelly.forum.ForumThreadListItem;
import com.obroria.jelly.forum.ForumUpDownVoter;
import com.obroria.jelly.forum.NewCommentRequestListener;
import com.obroria.jelly.forum.UserPropertiesHelper;
import com.obroria.jelly.forum.activity.ForumNotificationsConsumer;
import com.obroria.jelly.forum.sort.ForumSortChronological;
import com.obroria.jelly.forum.sort.ForumSortControversial;
import com.obroria.jelly.forum.sort.ForumSortPopular;
import com.obroria.jelly.forum.sort.ForumSortStrategy;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.NameUtil;
import com.obroria.jelly.util.dialog.CheckedOptionsArrayAdapter;
import com.obroria.jelly.util.dialog.OptionsDialogUtil;

/**
 * A ForumThreadListItem that displays the top part of a forum thread.
 *
 * @see ForumThread
 */
public class ForumThreadListMainItem extends ForumThreadListItem {

    /**
     * An interface implemented by callback objects that wish to be notified when this
     * item's currently selected sort strategy has been changed.
     */
    public interface SortRequestListener {

        /**
         * Called when the user changed the sort strategy for this item.
         * @param sortStrategy A non-null ForumSortStrategy representing the new sort strategy.
         */
        void didRequestSort(ForumSortStrategy sortStrategy);

    }

    private NewCommentRequestListener newCommentRequestListener;
    private SortRequestListener sortRequestListener;

    /**
     * Order matters: the dialog lists names in this order, so the index it returns is used
     * directly to find the chosen strategy.
     */
    private static final ForumSortStrategy[] SORT_STRATEGIES = new ForumSortStrategy[] {
            new ForumSortChronological(),
            new ForumSortPopular(),
            new ForumSortControversial()
    };

    /**
     * Each item starts on the chronological strategy; this field is per instance, and only the
     * array is shared.
     */
    public ForumSortStrategy currentSortStrategy = SORT_STRATEGIES[0];

    public ForumThreadListMainItem(ForumThread forumThread,
                                   NewCommentRequestListener newCommentRequestListener,
                                   SortRequestListener sortRequestListener) {

        super(forumThread);
        this.newCommentRequestListener = newCommentRequestListener;
        this.sortRequestListener = sortRequestListener;
    }

    @Override
    public int getItemViewType() {
        // View type 0 marks the main row apart from comment (1) and loading (3) rows.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.forum_thread_main;
    }

    @Override
    public void adaptView(View layout) {
        Context context = layout.getContext();

        TextView titleTV = (TextView) layout.findViewById(R.id.forum_thread_main_title_textview);
        TextView bodyTV = (TextView) layout.findViewById(R.id.forum_thread_main_body_textview);
        TextView nameTV = (TextView) layout.findViewById(R.id.forum_thread_main_user_name_textview);
        ImageView pictureIV = (ImageView) layout.findViewById(R.id.forum_thread_main_user_picture_imageview);
        TextView dateTV = (TextView) layout.findViewById(R.id.forum_thread_main_date_textview);

        nameTV.setText(NameUtil.getFirstName(thread.getAuthorName()));
        titleTV.setText(thread.getTitle());
        bodyTV.setText(thread.getBody());
        dateTV.setText(ForumDateUtils.makePretty(context, thread.getDate()));
        new UserPropertiesHelper().showProfilePictureInImageView(pictureIV, thread.getAuthorId());

        adaptOptions(layout);
        ForumUpDownVoter.adaptForVotable(layout, thread);
        // Runs on every bind, using the thread's counts at that moment.
        consumeNotificationIfApplicable(context);
        setupToOpenProfile(context, new View[]{ nameTV, pictureIV }, thread.getAuthorId());
    }

    private void consumeNotificationIfApplicable(Context context) {
        User user = User.getCurrentUser();
        String authorId = thread.getAuthorId();

        if (user != null && user.getId().equals(authorId)) {
            // The key is the bare thread id, for example "42", the form NotificationItem.getResId
            // gives for non-comment types; the counts are the thread's upvotes and the size of its
            // comment list.
            new ForumNotificationsConsumer(context).consume(
                    String.valueOf(thread.getId()),
                    thread.getUpvotes(),
                    thread.getComments().size());
        }
    }

    private void adaptOptions(final View layout) {
        View newReplyOption = layout.findViewById(R.id.forum_thread_options_comment);
        newReplyOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No parent comment is passed here, unlike comment rows, which pass the comment
                // being replied to.
                newCommentRequestListener.newCommentRequested(null, position);
            }
        });

        View sortOption = layout.findViewById(R.id.forum_thread_options_sort);
        sortOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = layout.getContext();

                // The dialog needs an Activity; from any other context the tap does nothing.
                if (context instanceof Activity) {

                    Activity activity = (Activity) context;
                    final CheckedOptionsArrayAdapter adapter = new CheckedOptionsArrayAdapter(context, R.layout.edit_profile_dialog_list_item);

                    for (ForumSortStrategy strategy : SORT_STRATEGIES)
                        adapter.add(context.getResources().getString(strategy.getName()));

                    // Checks the current strategy's label so the dialog opens with it marked.
                    adapter.selectedString(context.getResources().getString(currentSortStrategy.getName()));

                    OptionsDialogUtil.showDialog(activity, R.string.cancel, adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking the strategy already in use changes nothing and makes no
                            // callback.
                            if (SORT_STRATEGIES[which] == currentSortStrategy)
                                return;

                            // Labels are matched by their resolved strings, so the old one is
                            // unchecked before the new one is checked.
                            adapter.deselectedString(context.getResources().getString(currentSortStrategy.getName()));
                            currentSortStrategy = SORT_STRATEGIES[which];
                            adapter.selectedString(context.getResources().getString(currentSortStrategy.getName()));
                            // The listener always gets a non-null strategy taken from
                            // SORT_STRATEGIES.
                            sortRequestListener.didRequestSort(currentSortStrategy);
                        }
                    });
                }
            }
        });
    }
}
