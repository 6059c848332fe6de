/*
 * Binds one comment row of a thread view: the author's first name, date, text, a replies indicator
 * and the profile picture, and then wires up voting, the reply option and opening the profile.
 * While binding, if the signed-in user wrote the comment, the row hands the thread's current
 * counts for that user's comments to ForumNotificationsConsumer. Tapping the reply option reports
 * this comment and the row's position to the NewCommentRequestListener.
 */
package com.obroria.jelly.forum.threadlistitems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.forum.ForumComment;
import com.obroria.jelly.forum.ForumDateUtils;
import com.obroria.jelly.forum.ForumThread;
import com.obroria.jelly.forum.ForumThreadListItem;
import com.obroria.jelly.forum.ForumUpDownVoter;
import com.obroria.jelly.forum.NewCommentRequestListener;
import com.obroria.jelly.forum.UserPropertiesHelper;
import com.obroria.jelly.forum.activity.ForumNotificationsConsumer;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.NameUtil;

/**
 * A ForumThreadListItem that displays a ForumComment.
 *
 * @see ForumThread
 */
public class ForumThreadListCommentItem extends ForumThreadListItem {

    protected ForumComment forumComment;
    protected NewCommentRequestListener newCommentRequestListener;

    public ForumThreadListCommentItem(ForumThread thread,
                                      ForumComment forumComment,
                                      NewCommentRequestListener newCommentRequestListener) {

        super(thread);
        this.forumComment = forumComment;
        this.newCommentRequestListener = newCommentRequestListener;
    }

    @Override
    public int getItemViewType() {
        // View type 1 separates comment rows from main (0) and loading (3) rows, so recycled views
        // match their layout.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.forum_thread_comment;
    }

    @Override
    public void adaptView(View layout) {
        Context context = layout.getContext();

        TextView dateTV = (TextView) layout.findViewById(R.id.forum_thread_comment_date_textview);
        TextView bodyTV = (TextView) layout.findViewById(R.id.forum_thread_comment_body_textview);
        TextView nameTV = (TextView) layout.findViewById(R.id.forum_thread_comment_user_name_textview);
        ImageView pictureIV = (ImageView) layout.findViewById(R.id.forum_thread_comment_user_picture_imageview);
        View repliesIV = layout.findViewById(R.id.forum_thread_comment_replies_indicator);

        nameTV.setText(NameUtil.getFirstName(forumComment.getAuthorName()));
        dateTV.setText(ForumDateUtils.makePretty(context,forumComment.getDate()));
        bodyTV.setText(forumComment.getText());
        // The indicator shows only when the comment has at least one reply.
        repliesIV.setVisibility(forumComment.getReplies().size() > 0 ? View.VISIBLE : View.GONE);
        new UserPropertiesHelper().showProfilePictureInImageView(pictureIV, forumComment.getAuthorId());

        adaptOptions(layout);
        ForumUpDownVoter.adaptForVotable(layout, forumComment);
        // Runs on every bind, so the counts passed on are whatever the thread holds at that
        // moment.
        consumeNotificationIfApplicable(context);

        setupToOpenProfile(context, new View[]{ nameTV, pictureIV }, forumComment.getAuthorId());

    }

    private void consumeNotificationIfApplicable(Context context) {
        User user = User.getCurrentUser();
        String authorId = forumComment.getAuthorId();

        // A missing signed-in user, or a comment by anyone else, consumes nothing.
        if (user != null && user.getId().equals(authorId)) {
            // The key "c" plus the thread id has the same form NotificationItem.getResId builds
            // for comment notifications; the counts are the upvotes and replies to this author's
            // comments in the thread.
            new ForumNotificationsConsumer(context).consume(
                    "c" + forumComment.getThreadId(),
                    thread.getUpvotesToComments(authorId),
                    thread.getRepliesToComments(authorId));
        }
    }

    private void adaptOptions(View layout) {
        View newReplyOption = layout.findViewById(R.id.forum_thread_options_comment);
        newReplyOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this comment as the target of the new reply, together with the row's
                // position.
                newCommentRequestListener.newCommentRequested(forumComment, position);
            }
        });
    }
}
