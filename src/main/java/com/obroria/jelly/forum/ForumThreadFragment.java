/*
 * Shows one forum thread, taken from the "thread" Parcelable argument, as a list backed by
 * ForumThreadListAdapter. Creating the view starts a background fetch of the full thread, and
 * later fetches run on a sort request or on a forum notification for this same thread; overlapping
 * requests are merged into at most one queued refetch. The adapter and the fetcher share the same
 * ForumThread object, so a finished fetch only needs notifyDataSetChanged. An overlay composer
 * writes a new comment or a reply, closes on back or when the keyboard hides, and submits through
 * ForumCommentCreator, which inserts the result into the shared thread.
 */
package com.obroria.jelly.forum;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.jelly.BaseJellyActivityInterface;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.forum.sort.ForumSortChronological;
import com.obroria.jelly.forum.sort.ForumSortStrategy;
import com.obroria.jelly.forum.threadlistitems.ForumThreadListMainItem;
import com.obroria.jelly.gcm.ForumNotificationsReceiver;
import com.obroria.jelly.loading.LoadingFragmentToggler;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.jelly.util.NameUtil;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.util.AsyncTaskResult;
import com.obroria.wiire.core.util.KeyboardStatus;
import com.obroria.wiire.core.util.OnBackPressedListener;
import com.obroria.wiire.core.util.OnBackPressedManager;
import com.squareup.picasso.Picasso;

public class ForumThreadFragment extends Fragment implements
        NewCommentRequestListener,
        OnBackPressedListener,
        KeyboardStatus.Observer,
        ForumThreadListMainItem.SortRequestListener,
        ForumNotificationsReceiver.Observer {

    // View
    private ListView listView;

    // New comment view
    private boolean isShowingNewCommentView;
    /**
     * Text typed in the composer, kept current by a TextWatcher; empty or null disables the submit
     * button and stops submitNewComment.
     */
    private String newComment;

    // Adapter
    private ForumThreadListAdapter adapter;

    // Data
    private ForumThread forumThread;
    /**
     * Starts chronological; its getWSCode value is sent as the sort order with every fetch.
     */
    private ForumSortStrategy currentSortStrategy = new ForumSortChronological();

    // Data Fetch
    private boolean isFetchingFullThread;
    /**
     * Set when a fetch is asked for while one is already running; the finished fetch then starts
     * exactly one more, however many requests came in.
     */
    private boolean shouldRefetchWhenDone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_thread, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // View Common
        if (getActivity() instanceof ActionBarControllerProvider) {
            ActionBarController actionBarController = ((ActionBarControllerProvider) getActivity()).getActionBarController();
            actionBarController.setState(ActionBarController.State.Full, true, false, true, false);
        }

        // Data
        forumThread = getArguments().getParcelable("thread");

        // List
        listView = (ListView) view.findViewById(R.id.forum_thread_listview);
        // The adapter gets the same forumThread instance that the fetcher later updates in place.
        adapter = new ForumThreadListAdapter(forumThread, this, this);
        listView.setAdapter(adapter);

        // UI
        OnBackPressedManager.getInstance().addListener(this);
        Wiire.keyboardStatus().register(this);

        // Data Fetch
        fetchFullThread();

        // GCM
        ForumNotificationsReceiver.setCurrentObserver(this);
    }

    /**
     * Coalesces requests: while a fetch runs, further calls only mark a refetch, so at most one
     * fetch is in flight and at most one waits.
     */
    private synchronized void fetchFullThread() {
        if (isFetchingFullThread) {
            shouldRefetchWhenDone = true;
            return;
        }

        shouldRefetchWhenDone = false;
        isFetchingFullThread = true;

        ForumThreadFetcher forumThreadFetcher = new ForumThreadFetcher();
        forumThreadFetcher.fetchThread(forumThread, currentSortStrategy.getWSCode(), new AsyncTaskResult.Listener<ForumThread>() {
            @Override
            public void asyncTaskDone(AsyncTaskResult<ForumThread> result) {
                // The result is not inspected, so success and failure alike clear the loading row
                // and redraw the list.
                adapter.setShowLoading(false);
                adapter.notifyDataSetChanged();

                synchronized (this) {
                    isFetchingFullThread = false;
                    if (shouldRefetchWhenDone) {
                        // The queued refetch reads currentSortStrategy again, so a sort chosen
                        // mid-fetch takes effect here.
                        fetchFullThread();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        OnBackPressedManager.getInstance().removeListener(this);
        ForumNotificationsReceiver.setCurrentObserver(null);
    }

    // <editor-fold desc="New comment UI">
    @Override
    public void newCommentRequested(final ForumComment originalComment, final int listViewPosition) {
        // A null originalComment means a top-level comment, otherwise a reply to it;
        // listViewPosition is the list row scrolled to the top once the composer opens.
        final View fragmentView = getView();
        if (fragmentView == null) {
            return;
        }

        isShowingNewCommentView = true;
        newComment = "";
        final boolean isReply = originalComment != null;

        // Both composer layouts are hidden first, so only the one chosen below becomes visible.
        fragmentView.findViewById(R.id.forum_thread_new_comment).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.forum_thread_new_reply).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.forum_thread_new_comment_or_reply_dark_overlay).setVisibility(View.VISIBLE);

        final View newCommentLayout = fragmentView.findViewById(isReply ? R.id.forum_thread_new_reply : R.id.forum_thread_new_comment);
        final TextView newCommentUserNameTextView = (TextView) fragmentView.findViewById(isReply ? R.id.forum_thread_new_reply_user_name_textview : R.id.forum_thread_new_comment_user_name_textview);
        final TextView newCommentReplyToNameTextView = (TextView) fragmentView.findViewById(R.id.forum_thread_new_reply_to_name_textview);
        final ImageView newCommentUserImageView = (ImageView) fragmentView.findViewById(isReply ? R.id.forum_thread_new_reply_user_picture_imageview : R.id.forum_thread_new_comment_user_picture_imageview);
        final EditText newCommentEditText = (EditText) fragmentView.findViewById(isReply ? R.id.forum_thread_new_reply_edittext : R.id.forum_thread_new_comment_edittext);
        final View submitButton = fragmentView.findViewById(isReply ? R.id.forum_thread_new_reply_submit_button : R.id.forum_thread_new_comment_sumbit_button);

        newCommentLayout.setVisibility(View.VISIBLE);
        newCommentEditText.setText("");

        User user = User.getCurrentUser();
        String userName = NameUtil.getFirstName(user.getFullName());
        String userImageURL = user.getProfileImageURL();

        newCommentUserNameTextView.setText(userName);
        newCommentUserImageView.setImageResource(R.drawable.forums_placeholder);
        newCommentUserImageView.setBackgroundResource(R.color.main_background);
        // Shows the placeholder until the profile image loads, then scales it to fit and
        // center-crops it into the view.
        Picasso.with(getActivity()).load(userImageURL).placeholder(R.drawable.forums_placeholder).fit().centerCrop().into(newCommentUserImageView);
        if (isReply) {
            newCommentReplyToNameTextView.setText(NameUtil.getFirstName(originalComment.getAuthorName()));
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delay is the value returned by scaleAndBack for the button; only after it
                // does the composer close and the comment go out.
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideNewCommentView();
                        // Runs after hiding, which leaves newComment untouched, so the typed text
                        // is still there to submit.
                        submitNewComment(originalComment);
                    }
                }, ButtonAnimatorUtil.scaleAndBack(submitButton, 1.1f));
            }
        });

        newCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                newComment = (editable != null) ? String.valueOf(editable) : "";
                checkSubmitButtonAvailability(submitButton);
            }
        });

        // Posted to the handler, so focus, keyboard and scrolling happen after this method has
        // finished setting up the composer.
        Jelly.handler.post(new Runnable() {
            @Override
            public void run() {
                // Request focus on our new comment edittext
                newCommentEditText.requestFocus();

                // Show keyboard
                final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(newCommentEditText, InputMethodManager.SHOW_IMPLICIT);

                // Go to the item
                listView.smoothScrollToPositionFromTop(listViewPosition, 0, 300);
                // The same scroll is issued once more after 1000 ms, again over 300 ms.
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPositionFromTop(listViewPosition, 0, 300);
                    }
                }, 1000);
            }
        });

        // newComment was just reset to "", so the button starts disabled at alpha 0.3.
        checkSubmitButtonAvailability(submitButton);
    }

    /**
     * The flag is cleared even when the view is gone, so a later back press is not consumed.
     */
    private void hideNewCommentView() {
        final View fragmentView = getView();

        isShowingNewCommentView = false;

        if (fragmentView == null) {
            return;
        }

        fragmentView.findViewById(R.id.forum_thread_new_comment).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.forum_thread_new_reply).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.forum_thread_new_comment_or_reply_dark_overlay).setVisibility(View.GONE);
        EditText newCommentEditText = (EditText) fragmentView.findViewById(R.id.forum_thread_new_comment_edittext);

        // Hide keyboard
        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(newCommentEditText.getWindowToken(), 0);
    }

    private void checkSubmitButtonAvailability(View submitButton) {
        // A non-empty text gives an enabled button fading to alpha 1.0 over 300 ms; otherwise it
        // is disabled and fades to 0.3.
        boolean makeVisible = newComment != null && !newComment.isEmpty();
        submitButton.setEnabled(makeVisible);
        submitButton.animate().alpha(makeVisible ? 1.0f : 0.3f).setDuration(300);
    }

    private void submitNewComment(final ForumComment originalComment) {
        final boolean isReply = originalComment != null;
        // Does nothing unless an activity is attached, the text is non-empty and the activity
        // implements LoadingTogglerActivity.
        if (getActivity() != null && newComment != null && !newComment.isEmpty() && getActivity() instanceof LoadingTogglerActivity) {
            final LoadingFragmentToggler loadingFragmentToggler = ((LoadingTogglerActivity) getActivity()).getLoadingFragmentToggler();
            loadingFragmentToggler.loadingFragmentShow(R.string.forum_creating_new_comment);

            ForumCommentCreator forumCommentCreator = new ForumCommentCreator();
            forumCommentCreator.createNewComment(forumThread, originalComment, newComment, new ForumCommentCreator.Listener() {
                @Override
                public void forumCommentCreated(ForumComment forumComment) {
                    loadingFragmentToggler.loadingFragmentHide();
                    if (forumComment != null) {
                        if (isReply) {
                            // A reply is appended to the original comment's replies, and the
                            // adapter is then told through onShowMore for that comment.
                            originalComment.getReplies().add(forumComment);
                            adapter.onShowMore(originalComment);
                        } else {
                            // A new top-level comment is inserted at index 0, at the head of the
                            // list.
                            forumThread.getComments().add(0, forumComment);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (getActivity() != null && getActivity() instanceof BaseJellyActivityInterface && ((BaseJellyActivityInterface)getActivity()).isRunning()) {
                        ConnectionErrorUtil.showToast(getActivity(), "ForumThreadFragment: submitNewComment :: forumComment == null");
                    }
                }
            });
        }
    }
    // </editor-fold>

    // <editor-fold desc="OnBackPressedListener">
    @Override
    public boolean onBackPressed() {
        if (getView() != null && getActivity() != null) {
            // Back is consumed, returning true, only while the composer is showing; otherwise the
            // default handling runs.
            if (isShowingNewCommentView) {
                hideNewCommentView();
                return true;
            }
        }

        return false;
    }
    // </editor-fold>

    // <editor-fold desc="KeyboardStatus.Observer">
    @Override
    public void keyboardStatusDidChange(KeyboardStatus keyboardStatus) {
        // Hiding the keyboard closes the composer, which also clears isShowingNewCommentView.
        if (!keyboardStatus.isKeyboardShowing()) {
            hideNewCommentView();
        }
    }
    // </editor-fold>

    // <editor-fold desc="SortRequestListener">
    @Override
    public void didRequestSort(ForumSortStrategy sortStrategy) {
        // Stored before fetching, because fetchFullThread reads the sort code from this field.
        currentSortStrategy = sortStrategy;
        fetchFullThread();
    }
    // </editor-fold>

    // <editor-fold desc="ForumNotificationsReceiver.Observer">
    @Override
    public boolean shouldShowNotification(ForumThread thread) {
        // For the open thread, the notification is suppressed by returning false and the thread is
        // refetched instead; any other thread's notification is shown.
        if (thread.getId() == forumThread.getId()) {
            // While a fetch is running, one further fetch is queued unless one is already queued.
            if (!isFetchingFullThread || !shouldRefetchWhenDone) {
                // Posted to Jelly.handler, so the fetch starts on that handler's thread rather
                // than the caller's.
                Jelly.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fetchFullThread();
                    }
                });

            }
            return false;
        }

        return true;
    }
    // </editor-fold>
}
