/*
 * Binds one reply into the reply row layout: the reply author's first name, the first name of the
 * comment it answers, a formatted date, the reply text and the author's picture. adaptView fills
 * the views, then sets up the optional show-more button and passes the name and picture views with
 * the author id to setupToOpenProfile. setDisplayShowMoreButton has to be called before adaptView
 * for the button to appear. Tapping show-more hands the parent comment, not the reply, to the
 * listener.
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
import com.obroria.jelly.forum.UserPropertiesHelper;
import com.obroria.jelly.util.NameUtil;

public class ForumThreadListReplyItem extends ForumThreadListItem {

    /**
     * The reply this row shows; its author, date and text fill the views.
     */
    protected ForumComment forumComment;
    /**
     * The comment being answered; its replies list decides whether the replies indicator shows.
     */
    protected ForumComment originalComment;
    protected OnShowMoreListener onShowMoreListener;
    private boolean displayShowMoreButton;

    public ForumThreadListReplyItem(ForumThread thread, ForumComment forumComment,
                                    ForumComment originalComment,
                                    OnShowMoreListener onShowMoreListener) {
        super(thread);
        this.forumComment = forumComment;
        this.originalComment = originalComment;
        this.onShowMoreListener = onShowMoreListener;
    }

    @Override
    public void adaptView(View view) {

        Context context = view.getContext();

        TextView userNameTextView = (TextView) view.findViewById(R.id.forum_thread_reply_user_name_textview);
        TextView replyToNameTextView = (TextView) view.findViewById(R.id.forum_thread_reply_to_name_textview);
        TextView dateTextView = (TextView) view.findViewById(R.id.forum_thread_reply_date_textview);
        TextView bodyTextView = (TextView) view.findViewById(R.id.forum_thread_reply_body_textview);
        ImageView userPictureImageView = (ImageView) view.findViewById(R.id.forum_thread_reply_user_picture_imageview);
        View repliesIndicatorView = view.findViewById(R.id.forum_thread_reply_replies_indicator);

        String userNameToDisplay = NameUtil.getFirstName(forumComment.getAuthorName());
        String originalUserName = NameUtil.getFirstName(originalComment.getAuthorName());

        userNameTextView.setText(userNameToDisplay);
        replyToNameTextView.setText(originalUserName);
        dateTextView.setText(ForumDateUtils.makePretty(context, forumComment.getDate()));
        bodyTextView.setText(forumComment.getText());
        // The indicator hides only for the last reply: with three replies and this one at index 2,
        // 2 == 3 - 1 gives INVISIBLE. If the reply is not in the list, indexOf gives -1, so the
        // indicator stays VISIBLE unless the list is empty, where -1 == -1 hides it.
        repliesIndicatorView.setVisibility(originalComment.getReplies().indexOf(this.forumComment) == originalComment.getReplies().size() - 1 ? View.INVISIBLE : View.VISIBLE);

        UserPropertiesHelper userPropertiesHelper = new UserPropertiesHelper();

        userPropertiesHelper.showProfilePictureInImageView(userPictureImageView, forumComment.getAuthorId());

        adaptShowMoreButton(view);
        // Both the name and the picture get the reply author's id.
        setupToOpenProfile(context, new View[]{userNameTextView, userPictureImageView}, forumComment.getAuthorId());
    }

    /**
     * When hidden the button is GONE, so it takes no space and gets no click listener.
     */
    private void adaptShowMoreButton(View view) {
        View moreButton = view.findViewById(R.id.forum_thread_reply_show_more);

        moreButton.setVisibility(displayShowMoreButton ? View.VISIBLE : View.GONE);

        if (displayShowMoreButton) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShowMoreListener.onShowMore(originalComment);
                }
            });
        }
    }

    /**
     * Defaults to false and takes effect on the next adaptView call.
     */
    public void setDisplayShowMoreButton(boolean display) {
        displayShowMoreButton = display;
    }

    public interface OnShowMoreListener {
        void onShowMore(ForumComment forumComment);
    }

    @Override
    public int getItemViewType() {
        // Fixed type for reply rows, paired with the reply layout from getLayoutId.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.forum_thread_reply;
    }
}
