/*
 * Shows a post's comments as a flat list of rows and lets the user add top-level comments and
 * replies. The post arrives as a Parcelable extra; createItemsFromComments flattens its comments
 * into commentActivityItems, each top-level comment followed by its loaded replies, and a
 * CommentAdapter renders that list. Paging uses one CommentFetcher reused on scroll, expanding a
 * thread uses a fresh fetcher given the parent comment, and writing goes through CommentCreator.
 * Each callback edits the Comment model and commentActivityItems together and then calls
 * notifyDataSetChanged, so the two must stay in step; rows are matched to comments by object
 * identity.
 */
package com.obroria.hurly.core.post.comment;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obroria.hurly.core.BaseActivity;
import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.post.Post;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity implements CommentItem.CommentListener {

    private Post post;
    private List<Comment> comments;
    private List<CommentActivityItem> commentActivityItems;
    private CommentAdapter commentAdapter;

    private CommentFetcher commentFetcher;
    private CommentCreator commentCreator = new CommentCreator();

    /**
     * Non-null while the user is replying; the send button routes to writeReplyComment when it is
     * set and to writeComment otherwise.
     */
    private CommentItem currentReplyCommentItem;

    /**
     * True between showLoadingView and hideLoadingView; checked when the fade-out ends so that a
     * show started during the fade keeps the overlay visible.
     */
    private boolean isShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Hurly.preferences.getCommentsLayout());
        ListView listView = (ListView) findViewById(R.id.h_comment_listview);

        Bundle extras = getIntent().getExtras();
        // The caller must supply the post under the "post" extra; the first rows come from the
        // comments it already carries, before the first fetch returns.
        post = extras.getParcelable("post");

        if (Hurly.analyticsTracker != null) {
            Hurly.analyticsTracker.trackEvent("core", "comment", "", post.getId(), null);
            Hurly.analyticsTracker.trackPageView("Comments " + post.getId());
        }

        comments = post.getComments();
        commentActivityItems = new ArrayList<CommentActivityItem>();
        createItemsFromComments();

        commentAdapter = new CommentAdapter(commentActivityItems);
        listView.setAdapter(commentAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible and the list is not at its top. Example:
                // firstVisibleItem 5, visibleItemCount 10, totalItemCount 15 gives 5 + 10 - 1 = 14
                // = 15 - 1, so a fetch starts; a list that fits on screen from row 0 never
                // triggers it.
                if (visibleItemCount + firstVisibleItem - 1 == totalItemCount - 1 && firstVisibleItem != 0) {
                    fetchMoreComments();
                }
            }
        });

        View sendView = findViewById(R.id.h_comment_send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an open session only the login prompt, if one is configured, is shown
                // and nothing is sent.
                if (Hurly.session == null || !Hurly.session.isOpen()) {
                    if (Hurly.loginPromptHelper != null) {
                        Hurly.loginPromptHelper.promptLogin(CommentActivity.this);
                    }
                    return;
                }

                String text = String.valueOf(((EditText) findViewById(R.id.h_comment_write_edit)).getText());
                // Blank or whitespace-only text is ignored; both write methods read the field
                // again themselves.
                if (text != null && !text.trim().isEmpty()) {
                    if (currentReplyCommentItem != null) {
                        writeReplyComment(currentReplyCommentItem);
                    } else {
                        writeComment();
                    }
                }
            }
        });

        findViewById(R.id.h_post_ab_back_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommentActivity.this.finish();
                EditText mInputCommentEditText = (EditText) findViewById(R.id.h_comment_write_edit);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mInputCommentEditText.getWindowToken(), 0);
            }
        });

        fetchMoreComments();
    }

    private void createItemsFromComments() {
        commentActivityItems.clear();
        // Discards and rebuilds every row from the comments list, so rows made earlier are no
        // longer referenced by the adapter.
        final int totalSize = comments.size();
        for (int i = 0; i < totalSize; i++) {
            final Comment comment = comments.get(i);
            final int numReplies = comment.getReplies().size();
            final CommentItem item = new CommentItem(false, false, i == totalSize - 1, numReplies > 0, comment, null);
            item.setCommentListener(this);
            commentActivityItems.add(item);

            for (int j = 0; j < numReplies; j++) {
                // Each reply row gets two flags: repliesEnded when j is the last index of the
                // server's count, and last when it is that or the last loaded reply. Example:
                // numReplies 5 with 2 loaded gives, for j = 1, repliesEnded false (1 ≠ 4) but last
                // true.
                boolean repliesEnded = j == comment.getNumReplies() - 1;
                boolean last = repliesEnded || j == numReplies - 1;
                final CommentItem replyItem = new CommentItem(true, last, repliesEnded, false, comment.getReplies().get(j), comment);
                replyItem.setCommentListener(this);
                commentActivityItems.add(replyItem);
            }
        }

        findViewById(R.id.h_comment_no_comments_textview).setVisibility(comments.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void fetchMoreComments() {
        // The fetcher is created once and reused for each later call; its callback replaces the
        // whole comments field and rebuilds all rows.
        if (commentFetcher == null) {
            commentFetcher = new CommentFetcher(post, null, new CommentFetcher.Listener() {

                @Override
                public void didFetchComments(List<Comment> comments, long nextPageToken) {
                    CommentActivity.this.comments = comments;
                    createItemsFromComments();
                    commentAdapter.notifyDataSetChanged();
                }
            });
        }

        commentFetcher.fetchMoreComments();
    }

    private void expandComment(final Comment comment) {
        // Fetches only when fewer replies are loaded than the server count and the parent still
        // has a row; each expansion uses its own fetcher given the parent comment.
        if (comment.getReplies().size() < comment.getNumReplies()) {
            final CommentItem commentItem = itemForComment(comment);
            if (commentItem != null) {
                CommentFetcher expandFetcher = new CommentFetcher(post, comment, new CommentFetcher.Listener() {
                    @Override
                    public void didFetchComments(List<Comment> fullReplies, long nextPageToken) {
                        // Computed before the merge, as the slot just after the replies already
                        // shown.
                        // The rows may have been rebuilt since the request, so the parent row is
                        // looked up again.
                        final CommentItem currentItem = itemForComment(comment);
                        if (currentItem == null) {
                            return;
                        }
                        int position = commentActivityItems.indexOf(currentItem) + 1 + comment.getReplies().size();
                        int addFrom = comment.getReplies().size();
                        addAllWithoutRepeat(comment.getReplies(), fullReplies);
                        comment.setNextPageToken(nextPageToken);

                        ((CommentItem) commentActivityItems.get(position - 1)).setIsTheLastVisible(false);

                        final List<Comment> replies = comment.getReplies();
                        final int totalSize = replies.size();
                        // Example: parent row at index 3 with 2 replies loaded gives position 6
                        // and addFrom 2; if the fetch returns 5 replies, 2 of them already loaded,
                        // the merge leaves 5 and rows for replies 2, 3 and 4 go in at 6, 7 and 8.
                        for (int i = addFrom; i < replies.size(); i++) {
                            CommentItem reply = new CommentItem(true, i == totalSize - 1, i == comment.getNumReplies() - 1, false, comment.getReplies().get(i), comment);
                            commentActivityItems.add(position, reply);
                            reply.setCommentListener(CommentActivity.this);
                            position++;
                        }

                        commentAdapter.notifyDataSetChanged();
                    }
                });
                expandFetcher.fetchMoreComments();
            }
        }
    }

    private void addAllWithoutRepeat(List<Comment> set, List<Comment> list) {
        // Appends, in order, each comment of list whose id is not already in set; the id check
        // comes from Comment.equals.
        for (int i = 0, length = list.size(); i < length; i++) {
            Comment listComment = list.get(i);
            if (!set.contains(listComment)) {
                set.add(listComment);
            }
        }
    }

    private CommentItem itemForComment(Comment comment) {
        for (CommentActivityItem item : commentActivityItems) {
            if (item instanceof CommentItem) {
                final CommentItem commentItem = (CommentItem) item;
                // Compares by reference, not by id, so a Comment that is not the very instance
                // held by a row finds no row and null is returned.
                if (commentItem.getComment() == comment) {
                    return commentItem;
                }
            }
        }
        return null;
    }

    // ITEM COMMENT INTERACTION

    @Override
    public void loadMoreRequested(CommentItem commentItem) {
        // Expands the thread the tapped row belongs to, through its parent comment.
        expandComment(commentItem.getParentComment());
    }

    @Override
    public void replyComment(final CommentItem commentItem) {
        currentReplyCommentItem = commentItem;
        focusEditText();

        final TextView userTagTextView = (TextView) findViewById(R.id.h_comment_user_tag);
        userTagTextView.setVisibility(View.VISIBLE);
        userTagTextView.setText("@" + commentItem.getComment().getAuthorName());

        // Tapping the tag cancels reply mode, so the next send writes a top-level comment.
        userTagTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTagTextView.setVisibility(View.GONE);
                currentReplyCommentItem = null;
            }
        });
    }

    private void focusEditText() {
        EditText editText = (EditText) findViewById(R.id.h_comment_write_edit);
        editText.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

        final ListView listView = (ListView) findViewById(R.id.h_comment_listview);
        // Scrolls the target row to the top over 300 ms, then scrolls to it again 500 ms later,
        // after the first scroll has had time to finish.
        listView.smoothScrollToPositionFromTop(commentActivityItems.indexOf(currentReplyCommentItem), 0, 300);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(commentActivityItems.indexOf(currentReplyCommentItem));
            }
        }, 500);
    }

    // WRITE COMMENT

    public void writeReplyComment(final CommentItem commentItem) {
        showLoadingView();
        // Replying to a reply prefixes "@author " to the text, yet the comment is still sent with
        // the top-level comment as its parent, so threads stay one level deep.
        String content = commentItem.getIsReply() ? "@" + commentItem.getComment().getAuthorName() + " " : "";
        content += ((EditText) findViewById(R.id.h_comment_write_edit)).getText();

        final Comment parentComment = commentItem.getParentComment() != null ? commentItem.getParentComment() : commentItem.getComment();
        commentCreator.createComment(post.getId(), content, parentComment.getId(), new CommentCreator.Listener() {

            @Override
            public void commentCreationDone(Comment comment) {
                if (comment != null) {
                    CommentItem parentItem = itemForComment(parentComment);
                    // The new reply goes right after the parent's loaded replies; the previous
                    // last reply row loses both last flags so only the new row carries them.
                    int position = commentActivityItems.indexOf(parentItem) + 1 + parentComment.getReplies().size();

                    if (parentComment.getReplies().size() > 0) {
                        CommentItem lastReplyItem = itemForComment(parentComment.getReplies().get(parentComment.getReplies().size() - 1));
                        if (lastReplyItem != null) {
                            lastReplyItem.setIsTheLast(false);
                            lastReplyItem.setIsTheLastVisible(false);
                        }
                    }

                    // The third flag is true when every reply the server counted was already
                    // loaded, checked before the count is raised. Example: 3 of 3 loaded gives
                    // true, 2 of 3 gives false.
                    CommentItem item = new CommentItem(true, true, parentComment.getReplies().size() == parentComment.getNumReplies(), false, comment, parentComment);
                    parentComment.getReplies().add(item.getComment());
                    parentComment.setNumReplies(parentComment.getNumReplies() + 1);
                    commentActivityItems.add(position, item);
                    item.setCommentListener(CommentActivity.this);

                    // A top-level target now has at least one reply, so its row is marked as
                    // having replies.
                    if (!commentItem.getIsReply()) {
                        commentItem.setHasReplies(true);
                    }

                    commentAdapter.notifyDataSetChanged();
                    currentReplyCommentItem = null;
                    ((EditText) findViewById(R.id.h_comment_write_edit)).setText("");
                    findViewById(R.id.h_comment_user_tag).setVisibility(View.GONE);
                    findViewById(R.id.h_comment_no_comments_textview).setVisibility(View.GONE);
                } else {
                    // Failure, a null comment from CommentCreator, only shows a toast; the text
                    // stays in the field for another try.
                    try {
                        Toast.makeText(CommentActivity.this, R.string.h_unable_to_send_comment, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        // Nothing here
                    }
                }

                // Reached on both branches, so the loading overlay fades out whether or not the
                // comment was created.
                hideLoadingView();
            }
        });
    }

    public void writeComment() {
        showLoadingView();
        String content = String.valueOf(((EditText) findViewById(R.id.h_comment_write_edit)).getText());
        // Parent id 0 makes CommentCreator leave out parentId, creating a top-level comment.
        commentCreator.createComment(post.getId(), content, 0, new CommentCreator.Listener() {

            @Override
            public void commentCreationDone(Comment comment) {
                if (comment != null) {
                    int position = commentActivityItems.size();

                    // The previous last row stops being last only when it is a top-level comment;
                    // when the list ends in a reply, that row is left as it is.
                    if (commentActivityItems.size() > 0) {
                        CommentActivityItem lastItem = commentActivityItems.get(commentActivityItems.size() - 1);
                        if (lastItem instanceof CommentItem) {
                            final CommentItem commentItem = (CommentItem) lastItem;
                            if (!commentItem.getIsReply()) {
                                commentItem.setIsTheLast(false);
                            }
                        }
                    }

                    CommentItem item = new CommentItem(false, false, true, false, comment, null);
                    // New top-level comments are appended at the end of both the post's comment
                    // list and the rows.
                    post.getComments().add(item.getComment());
                    commentActivityItems.add(position, item);
                    item.setCommentListener(CommentActivity.this);
                    commentAdapter.notifyDataSetChanged();
                    ((EditText) findViewById(R.id.h_comment_write_edit)).setText("");
                    findViewById(R.id.h_comment_no_comments_textview).setVisibility(View.GONE);
                } else {
                    try {
                        Toast.makeText(CommentActivity.this, R.string.h_unable_to_send_comment, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        // Nothing here
                    }
                }

                hideLoadingView();
            }
        });
    }

    private void showLoadingView() {
        isShowing = true;
        final View loadingView = findViewById(R.id.h_comment_loading);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.animate().alpha(1).setDuration(300).start();
    }

    private void hideLoadingView() {
        isShowing = false;
        final View loadingView = findViewById(R.id.h_comment_loading);
        loadingView.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Nothing here
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isShowing) {
                    // INVISIBLE rather than GONE keeps the overlay's space in the layout.
                    loadingView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Nothing here
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Nothing here
            }
        }).start();
    }
}
