/*
 * Binds one comment, top-level or reply, into a list row: author, date, text, avatar, votes, plus
 * a divider margin and a "load more" link that reflect where the row sits in the thread. Four
 * flags, given at construction and changeable through the setters, pick the layout and that
 * indentation, so the owning list must set them before the row is bound. Clicks are routed out of
 * the row. The avatar goes to the app-wide profile helper, and the reply icon and load-more link
 * go to the CommentListener, which gets nothing until it is set.
 */
package com.obroria.hurly.core.post.comment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.vote.VoteHelper;
import com.squareup.picasso.Picasso;

public class CommentItem extends CommentActivityItem {
    private Comment comment;
    private Comment parentComment;
    private boolean isReply;
    private boolean isTheLast;
    /**
     * For a reply that is not isTheLast, true makes the row show the load-more link.
     */
    private boolean isTheLastVisible;
    private boolean hasReplies;
    private CommentListener commentListener;

    public CommentItem(boolean isReply, boolean isTheLastVisible, boolean isTheLast,
            boolean hasReplies, Comment comment, Comment parentComment) {
        this.isReply = isReply;
        this.isTheLastVisible = isTheLastVisible;
        this.isTheLast = isTheLast;
        this.hasReplies = hasReplies;
        this.comment = comment;
        this.parentComment = parentComment;
    }

    @Override
    public int layoutId() {
        // Replies and top-level comments use separate layouts from the app-wide preferences, so
        // both layouts must contain every view id that adaptView looks up.
        return isReply ? Hurly.preferences.getCommentReplyLayout() : Hurly.preferences
                .getCommentItemLayout();
    }

    @Override
    public void adaptView(final View view) {
        TextView authorNameTextView = (TextView) view.findViewById(R.id.h_comment_author);
        authorNameTextView.setText(comment.getAuthorName());

        TextView creationDateTextView = (TextView) view.findViewById(R.id.h_comment_creationdate);
        creationDateTextView.setText(comment.getCreationDate());

        TextView contentTextView = (TextView) view.findViewById(R.id.h_comment_content);
        contentTextView.setText(comment.getContent());
        
        // These are the divider's own params, edited in place; branches below that set no margins
        // leave whatever values the params already hold.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.h_comment_divider).getLayoutParams();

        TextView loadMoreTextView = (TextView) view.findViewById(R.id.h_reply_load_more);

        View commentImageView = view.findViewById(R.id.h_comment_imageview);
        commentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Hurly.goToProfileHelper != null) {
                    Hurly.goToProfileHelper.goToProfile(view.getContext(), comment.getAuthorId());
                }
            }
        });
        // A null or empty URL shows the placeholder. Cancelling first stops a pending load for
        // this reused ImageView from later replacing it.
        if (comment.getAuthorImageUrl() != null && !comment.getAuthorImageUrl().isEmpty()) {
            Picasso.with(view.getContext()).load(comment.getAuthorImageUrl()).into((ImageView) commentImageView);
        } else {
            Picasso.with(view.getContext()).cancelRequest((ImageView) commentImageView);
            ((ImageView) commentImageView).setImageResource(R.drawable.h_no_picture);
        }
        // Checked in order, and only the first matching branch applies. Example: a reply with
        // isTheLastVisible true and isTheLast false shows the link and keeps its margins. A reply
        // with both flags true reaches the third branch and hides it. A top-level comment with
        // replies gets a 60 left margin whatever isTheLast is. Margin values are raw pixels.
        if (isReply && !isTheLastVisible && !isTheLast) {
            // this is a reply but not the last and not visible
            marginParams.setMargins(110, 0, 10, 0);
            loadMoreTextView.setVisibility(View.GONE);
        } else if (isReply && isTheLastVisible && !isTheLast) {
            loadMoreTextView.setVisibility(View.VISIBLE); // this is the last visible reply of a parent
        } else if (isReply && isTheLast) {
            loadMoreTextView.setVisibility(View.GONE); //this is the last reply of all parents
        } else if (!isReply && isTheLast && !hasReplies) {
            // this is the last parent
        } else if (!isReply && !isTheLast && !hasReplies) {
            // this has no replies and it's not the last
            marginParams.setMargins(10, 0, 10, 0);
        } else if (!isReply && hasReplies) {
            marginParams.setMargins(60, 0, 10, 0);

        }

        // Only layouts that contain h_reply_load_more get a click listener.
        if (loadMoreTextView != null) {
            loadMoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag first means the next binding of this item hides the link,
                    // since the load-more branch requires isTheLastVisible.
                    isTheLastVisible = false;
                    if (commentListener != null) {
                        commentListener.loadMoreRequested(CommentItem.this);
                    }
                }
            });
        }

        View iconView = view.findViewById(R.id.h_comment_icon);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentListener != null) {
                    commentListener.replyComment(CommentItem.this);
                }
            }
        });

        // Replaces the default arrows with comment-specific drawables for both directions, idle
        // and active.
        VoteHelper.Options options = new VoteHelper.Options(" ", " " + view.getContext().getString(R.string.h_points));
        options.upvoteActiveResId = R.drawable.h_comment_arrow_up_active;
        options.upvoteResId = R.drawable.h_comment_arrow_up;
        options.downvoteActiveResId = R.drawable.h_comment_arrow_down_active;
        options.downvoteResId = R.drawable.h_comment_arrow_down;
        VoteHelper.manageVote(comment, new VoteHelper.ViewsCombo((ImageView) view.findViewById(R.id.h_comment_upvote_icon), ((ImageView) view.findViewById(R.id.h_comment_downvote_icon)), ((TextView) view.findViewById(R.id.h_comment_points))), options, false);
    }

    public Comment getComment() {
        return comment;
    }

    public boolean getIsReply() {
        return isReply;
    }

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * These setters only change state; the row reflects them on its next adaptView call.
     */
    public void setIsTheLast(boolean isTheLast) {
        this.isTheLast = isTheLast;
    }
    public void setIsTheLastVisible(boolean isTheLastVisible) {
        this.isTheLastVisible = isTheLastVisible;
    }
    public void setHasReplies(boolean hasReplies) {
        this.hasReplies = hasReplies;
    }
    
    /**
     * The parent comment exactly as passed to the constructor.
     */
    public Comment getParentComment() {
        return parentComment;
    }

    /**
     * Both callbacks receive the item itself, so the handler can read its comment, parent and
     * reply flag.
     */
    public static interface CommentListener {
        public void loadMoreRequested(CommentItem viewItem);

        public void replyComment(CommentItem viewItem);
    }
}
