/*
 * Displays a single post in full screen. The post arrives as a parcel in the launching intent and
 * is rendered at once by adaptToCurrentPost, then fetched again from the server and rendered a
 * second time with the fuller copy. That method picks one of three presentations: a video post
 * becomes a thumbnail that swaps in an embedded player on tap, a text post shows only its content,
 * and any other post becomes an image, either a meme or a plain picture. While the activity is
 * resumed, a pair of handler runnables cycles through the post's comments as a fading preview. An
 * options menu offers flagging and, for the post's author, deletion behind a confirmation dialog.
 */
package com.obroria.hurly.core.post;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.obroria.hurly.core.BaseActivity;
import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.feed.FeedItemDelete;
import com.obroria.hurly.core.history.NotificationItem;
import com.obroria.hurly.core.history.NotificationsConsumer;
import com.obroria.hurly.core.post.comment.Comment;
import com.obroria.hurly.core.post.comment.CommentActivity;
import com.obroria.hurly.core.post.meme.MemeViewAdapter;
import com.obroria.hurly.core.quick.action.ActionItem;
import com.obroria.hurly.core.quick.action.QuickAction;
import com.obroria.hurly.core.util.AspectRatioImageView;
import com.obroria.hurly.core.util.PreferencesLayout;
import com.obroria.hurly.core.util.request.RequestSender;
import com.obroria.hurly.core.vote.VoteHelper;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PostActivity extends BaseActivity {

    /**
     * Passed both to the thumbnail view and to the player fragment when each is initialized.
     */
    private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Result code set just before finishing after a successful delete, so the calling screen can
     * drop the post.
     */
    public static final int RESULT_DELETE_POST = 654789;

    /**
     * True only between onResume and onPause; both comment runnables check it and stop the preview
     * cycle while the activity is not in the foreground.
     */
    private boolean isRunning;
    /**
     * Created in onCreate on the main thread, so runnables posted to it can touch views.
     */
    private Handler handler;

    /**
     * Starts as the parcelled copy and is replaced by the server copy once fetchFullPost succeeds.
     */
    private Post post;

    /**
     * True while a comment is faded in; adaptToCurrentPost and onResume read it to decide whether
     * to schedule the next show or the next hide.
     */
    private boolean isCommentShowing;
    private View commentLayout;

    /**
     * Display time per comment in milliseconds scales linearly with comment length between these
     * bounds; see timeForComment.
     */
    private static final long MIN_TIME_FOR_COMMENT = 2000;
    private static final long MAX_TIME_FOR_COMMENT = 6000;
    private static final int COMMENT_LENGTH_FOR_MAX_TIME = 100;
    /**
     * Starts at -1 so the first increment in showCommentRunnable selects comment 0.
     */
    private int currentlyShowingCommentIndex = -1;

    private ThumbnailListener thumbnailListener;
    /**
     * One loader per thumbnail view, kept so a replaced loader can be released and all of them can
     * be released in onStop.
     */
    private Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViewToLoaderMap;

    private YouTubePlayerSupportFragment youTubePlayerFragment;
    private YouTubePlayer youtubePlayer;
    /**
     * Mirrors the player's fullscreen state so onBackPressed can leave fullscreen instead of
     * closing the screen.
     */
    private boolean isFullscreen;

    private WeakReference<FeedItemDelete.Listener> listener;


    private FeedItemDelete feedItemDelete = new FeedItemDelete();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from preferences, so every view id looked up below must exist in each
        // layout that preferences can return.
        setContentView(Hurly.preferences.getPostLayoutId());

        findViewById(R.id.h_history_action_bar_mark_all).setVisibility(View.GONE);

        thumbnailListener = new ThumbnailListener();
        thumbnailViewToLoaderMap = new HashMap<>();

        final AspectRatioImageView postImageview = (AspectRatioImageView) findViewById(R.id.h_post_imageview);

        handler = new Handler();
        commentLayout = findViewById(R.id.h_post_comment);

        try{
            // A missing or unreadable post extra throws here and is swallowed, so neither the
            // fetch nor the first render happens and post stays null.
            post = getIntent().getExtras().getParcelable("post");
            Hurly.analyticsTracker.trackPageView("Post " + post.getId());
            // The fetch runs in the background; adaptToCurrentPost below renders the parcelled
            // copy right away, and the fetch renders again when it finishes.
            fetchFullPost(post.getId());

            adaptToCurrentPost();



        }catch (Exception e){
        }

        try{
            // Only present when the screen was opened from a notification; marks that notification
            // as consumed, and its absence is ignored by the empty catch.
            NotificationItem item = getIntent().getExtras().getParcelable("notification");
            new NotificationsConsumer().consume(this,item.getId());

        }catch (Exception e){
        }

        findViewById(R.id.h_post_ab_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.h_post_fab_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current post object is handed over, which after the fetch is the server copy
                // rather than the parcelled one.
                Intent intentCommentAct = new Intent(getApplicationContext(), CommentActivity.class);

                Bundle bundlex = new Bundle();
                bundlex.putParcelable("post", post);
                intentCommentAct.putExtras(bundlex);
                startActivity(intentCommentAct);

            }
        });


        FlagUtil.manageFlag(post, (ImageView) findViewById(R.id.h_post_flag_button),new FlagUtil.Options(R.drawable.h_flag_icon_gray, R.drawable.h_flag_active));


        // Watermark bitmap decoded once and reused by every share click.
        final Bitmap bm = BitmapFactory.decodeResource(PostActivity.this.getResources(), R.drawable.h_watermark_share);

        findViewById(R.id.h_post_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                TextView captionTextView = (TextView)findViewById(R.id.h_post_captionTop);
                TextView captionBottomTextView = (TextView)findViewById(R.id.h_post_captionBottom);

                ShareUtil.sharePost(post,PostActivity.this,postImageview,bm, captionTextView, captionBottomTextView);

            }
        });

        final QuickAction quickAction = new QuickAction(this, 1);
        ActionItem deleteItem;
        // Action ids: 1 = flag, 2 = delete
        ActionItem flagItem = new ActionItem(1, getString(R.string.h_post_flag_option));

        deleteItem = new ActionItem(2, getString(R.string.h_post_delete_option));


        quickAction.addActionItem(flagItem);

        // Deletion is offered only when a session is open and its user id equals the post's author
        // id; everyone else sees just the flag item.
        if (Hurly.session != null && Hurly.session.isOpen() && post != null && Hurly.session.getUserId() == post.getAuthorId()){
            quickAction.addActionItem(deleteItem);
        }


        findViewById(R.id.h_post_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                quickAction.show(v);
                quickAction.setAnimStyle(4);
                // The click listener is set again on every menu open; the ids it checks are the
                // ones given to the two ActionItems above.
                quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {


                        if (actionId == 1) {



                            FlagUtil.Options options = new FlagUtil.Options(R.drawable.h_flag_icon_gray, R.drawable.h_flag_active);
                            // Uses the same drawables as manageFlag in onCreate, so the menu and
                            // the flag button show the same state.
                            FlagUtil.toggleFlag(post, (ImageView) findViewById(R.id.h_post_flag_button),options);




                        } else if (actionId == 2) {


                            AlertDialog.Builder alert = new AlertDialog.Builder(PostActivity.this, AlertDialog.THEME_HOLO_DARK);
                            alert.setMessage(R.string.h_post_delete_confirm);
                            alert.setCancelable(true);
                            alert.setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The callback reports success or failure of the
                                            // server delete; on success the result code and finish
                                            // let the opener react.
                                            feedItemDelete.deleteThread(post.getId(), new FeedItemDelete.Listener() {
                                                @Override
                                                public void deletePostDone(boolean success) {

                                                    if (success) {
                                                        // Uses the context of the clicked options view,
                                                        // captured as a final parameter.
                                                        Toast.makeText(v.getContext(), R.string.h_post_delete, Toast.LENGTH_SHORT).show();
                                                        setResult(RESULT_DELETE_POST);
                                                        finish();
                                                    } else {
                                                        AlertDialog.Builder alert = new AlertDialog.Builder(PostActivity.this, AlertDialog.THEME_HOLO_DARK);
                                                        alert.setMessage(R.string.h_post_delete_failed);
                                                        alert.setCancelable(true);
                                                        alert.setNegativeButton(android.R.string.ok, null);
                                                        AlertDialog alertDialog = alert.show();
                                                        // The message TextView exists only after the dialog
                                                        // has been shown, which is why show() comes before
                                                        // it is centred.
                                                        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                                                        messageText.setGravity(Gravity.CENTER);
                                                        alertDialog.show();

                                                    }

                                                }
                                            });
                                        }
                                    });
                            alert.setNegativeButton(android.R.string.no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alertDialog = alert.show();
                            TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                            messageText.setGravity(Gravity.CENTER);
                            alertDialog.show();
                        }
                    }
                });
            }
        });

    }

    /**
     * Binds every view to the current post and is safe to call again, since each branch sets the
     * visibility of all media views. It runs once with the parcelled post and again after a
     * successful fetch. Click listeners are replaced on each call, and the comment preview is
     * restarted only if no comment is currently shown.
     */
    private void adaptToCurrentPost() {

        final YouTubeThumbnailView thumbnail = (YouTubeThumbnailView) findViewById(R.id.h_post_thumbnail);
        final ImageView playButtonImageView = (ImageView) findViewById(R.id.h_post_play_button);
        final FrameLayout frameYoutube = (FrameLayout) findViewById(R.id.h_post_youtube);


        // Separate watermark bitmap for the save-image dialog, decoded again on each call.
        final Bitmap bm = BitmapFactory.decodeResource(PostActivity.this.getResources(), R.drawable.h_watermark_share);


        final AspectRatioImageView imageView = (AspectRatioImageView) findViewById(R.id.h_post_imageview);
        final TextView captionTextView = (TextView)findViewById(R.id.h_post_captionTop);
        final TextView captionBottomTextView = (TextView)findViewById(R.id.h_post_captionBottom);
        final FrameLayout watermarkLayout = (FrameLayout)(findViewById(R.id.h_post_watermark));
        final TextView textView = (TextView)findViewById(R.id.h_post_text);
        // Any type other than url_video, including text, runs the image branch first; the text
        // block further down then overrides the visibility set here.
        if(post.getType().equals("url_video")) {

            thumbnail.setVisibility(View.VISIBLE);
            playButtonImageView.setVisibility(View.VISIBLE);
            frameYoutube.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            captionBottomTextView.setVisibility(View.GONE);
            captionTextView.setVisibility(View.GONE);
            watermarkLayout.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);

            // Returns null when the stored URL does not match any recognised video link form,
            // which leads to the placeholder branch.
            final String idVideo = extractYTId(post.getImageUrl());

            if (idVideo != null) {
                thumbnail.setVisibility(View.VISIBLE);
                // The tag carries the video id to ThumbnailListener, which reads it once the
                // loader is ready.
                thumbnail.setTag(idVideo);
                try {
                    // The result arrives asynchronously in ThumbnailListener; a failure thrown at
                    // once leaves the placeholder image.
                    thumbnail.initialize(DEVELOPER_KEY, thumbnailListener);
                } catch (Exception e) {
                    thumbnail.setImageResource(R.drawable.h_na);
                }

            } else {
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setImageResource(R.drawable.h_na);
                // Without a video id there is nothing to play, so the play button is hidden.
                playButtonImageView.setVisibility(View.GONE);

            }


            frameYoutube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    // The post id doubles as the id of the container holding the player fragment
                    FrameLayout layoutx = new FrameLayout(getApplicationContext());
                    // The post id, cast to int, serves as the container's view id so the fragment
                    // transaction and the later lookup can find it.
                    layoutx.setId((int) post.getId());
                    layoutx.setLayoutParams(params);

                    frameYoutube.addView(layoutx);
                    // Found right after being added, this is the container that onStopped and
                    // onError later remove to return to the thumbnail.
                    View videoFragment = findViewById((int) post.getId());
                    playButtonImageView.setVisibility(View.GONE);

                    youTubePlayerFragment = new YouTubePlayerSupportFragment();
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    transaction.replace((int) post.getId(), youTubePlayerFragment);
                    transaction.commit();

                    // Zero starts playback from the beginning.
                    int loadInTimeMillis = 0;
                    initializeYoutubePlayer(idVideo, loadInTimeMillis, thumbnail, videoFragment, frameYoutube);

                }
            });

        }else{
            thumbnail.setVisibility(View.GONE);
            playButtonImageView.setVisibility(View.GONE);
            frameYoutube.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            captionBottomTextView.setVisibility(View.VISIBLE);
            captionTextView.setVisibility(View.VISIBLE);
            watermarkLayout.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            // For example a 800 by 600 image gives a ratio of about 1.33; a zero height skips the
            // division and also hides the watermark.
            if (post.getImageHeight() > 0) {
                imageView.setAspectRatio(post.getImageWidth() * 1.0f / post.getImageHeight());
            } else {
                imageView.setAspectRatio(0);
                watermarkLayout.setVisibility(View.GONE);
            }
            if (post.isMeme()) {
                MemeViewAdapter memeViewAdapter = new MemeViewAdapter(this);
                // Meme posts are drawn by the adapter, which fills the caption views too; plain
                // images leave the captions empty.
                memeViewAdapter.adaptViewToMeme(post.getMeme(), imageView, captionTextView, captionBottomTextView, true, null, false);

            } else {
                ((Builders.IV.F)Ion.with(imageView)
                        .placeholder(R.drawable.h_placeholder))
                        .load(post.getImageUrl());
                captionTextView.setText("");
                captionBottomTextView.setText("");
            }

            final AspectRatioImageView postImageview = imageView;
            final TextView captionTopTextView = captionTextView;
            final TextView captionBottomTextView2 = captionBottomTextView;
            // Long press offers saving the image currently shown, with the watermark and captions
            // added by ImageOverlayUtil.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(PostActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    alert.setCancelable(true);
                    alert.setPositiveButton(R.string.h_save_image,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Bitmap bitmap = null;
                                    Bitmap bitmap1 = null;
                                    Drawable drawable = postImageview.getDrawable();
                                    ImageOverlayUtil imageOverlayUtil = new ImageOverlayUtil();
                                    // A plain bitmap is read straight from the drawable; a
                                    // LayerDrawable is asked from Ion instead, and any other
                                    // drawable leaves bitmap1 null so nothing is saved.
                                    if (drawable instanceof BitmapDrawable) {
                                        bitmap1 = ((BitmapDrawable)postImageview.getDrawable()).getBitmap();
                                    } else if (drawable instanceof LayerDrawable) {
                                        bitmap1 = Ion.with(postImageview).getBitmap();
                                    }

                                    if (bitmap1 != null) {
                                        // Blank ARGB_8888 target with the same size as the source,
                                        // filled by addWatermarkToBitmap.
                                        bitmap = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
                                        imageOverlayUtil.addWatermarkToBitmap(bitmap1, bitmap,postImageview, post.isMeme(), true, bm, PostActivity.this, captionTopTextView, captionBottomTextView2, false);
                                    }



                                }
                            });

                    AlertDialog alertDialog = alert.show();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                    // The window size in pixels is applied after showing, since the dialog window
                    // is laid out by then.
                    alertDialog.getWindow().setLayout(600, 500);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }

            });
        }

        // Overrides the image-branch visibility so a text post shows only its content view.
        if(post.getType().equals("text")){
            thumbnail.setVisibility(View.GONE);
            playButtonImageView.setVisibility(View.GONE);
            frameYoutube.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            captionBottomTextView.setVisibility(View.GONE);
            captionTextView.setVisibility(View.GONE);
            watermarkLayout.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(post.getContent());
        }
        ((TextView)findViewById(R.id.h_post_title)).setText(post.getTitle());
        final TextView authorTextView = ((TextView)findViewById(R.id.h_post_author));
        authorTextView.setText(post.getAuthorName());
        authorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorTextView.setTextColor(Color.WHITE);
                // Flashes the author name white, then restores its usual colour one second later
                // through the application handler.
                Hurly.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        authorTextView.setTextColor(0xffbfd22b);
                    }
                }, 1000);

                // Navigation only happens when the application has a profile helper installed;
                // otherwise the click just flashes.
                if (Hurly.goToProfileHelper != null){
                    Hurly.goToProfileHelper.goToProfile(PostActivity.this, post.getAuthorId());

                }

            }
        });
        ((TextView)findViewById(R.id.h_post_num_comments)).setText("\u00b7  " + post.getNumComments() + " " + getString(R.string.h_comments));

        if (Hurly.preferences.getCurrentLayout() == PreferencesLayout.BLAH_BLAH) {
            TextView tags = (TextView) findViewById(R.id.h_post_tags);
            if (post.getTags() != null) {
                // The tag list's toString form has its brackets stripped, so a list holding a and
                // b shows as "a, b".
                tags.setText(post.getTags().toString().replace("[", "").replace("]", ""));
            }
            // The container is hidden when the post has no tag list or an empty one.
            findViewById(R.id.h_post_tags_container).setVisibility((post.getTags() == null || post.getTags().size() == 0) ? View.GONE : View.VISIBLE);
        }

        // Passed to VoteHelper as the text placed around the points count, with a points label
        // after it.
        VoteHelper.Options options = new VoteHelper.Options(" ", " " + getString(R.string.h_points));
        options.upvoteResId = R.drawable.h_upvote_gray;
        options.downvoteResId = R.drawable.h_downvote_gray;
        VoteHelper.manageVote(post, new VoteHelper.ViewsCombo((ImageView) findViewById(R.id.h_post_upvote_icon),
                (ImageView) findViewById(R.id.h_post_downvote_icon),
                (TextView) findViewById(R.id.h_post_points)),
                options, true);

        // If a comment is already faded in, the running cycle carries on and nothing is
        // rescheduled; otherwise any pending show is removed first so only one cycle runs, and the
        // preview starts after half a second.
        if (!isCommentShowing) {
            handler.removeCallbacks(showCommentRunnable);
            commentLayout.setVisibility(post.getComments().size() > 0?View.VISIBLE:View.GONE);
            if (post.getComments().size() > 0) {
                handler.postDelayed(showCommentRunnable, 500);

            }
        }

    }

    /**
     * Broadcasts a local intent that only receivers registered for that action through
     * LocalBroadcastManager in this process will get.
     */
    public void sendNotificationVote(Context context) {
        Intent i = new Intent("rate-vote-intent");
        i.putExtra("message", "vote");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Requests the thread with the given id from the server and, on success, replaces post and
     * renders again. Any network or JSON error is swallowed, so resultPost stays null and the
     * parcelled copy stays on screen.
     */
    private void fetchFullPost(final long postId) {
        new AsyncTask<Void, Void, Void>() {
            Post resultPost;

            @Override
            protected Void doInBackground(Void... voids) {
                try {

                    RequestSender requestSender = new RequestSender();

                    JSONObject args = new JSONObject();
                    args.put("action", "get");
                    args.put("threadId", postId);
                    // Sent along with the thread request.
                    args.put("sort", 3);

                    HttpResponse httpResponse = requestSender.post("thread",
                            args);
                    String result = EntityUtils.toString(httpResponse.getEntity());

                    JSONObject jObj = new JSONObject(result);
                    // The post is read from the "thread" object of the JSON reply.
                    resultPost = Post.fromJSON(jObj.getJSONObject("thread"));


                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread, so post and the views can be updated here.
                if (resultPost != null) {
                    post = resultPost;
                    adaptToCurrentPost();
                }
            }
        }.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases every thumbnail loader collected by ThumbnailListener when the screen is no
        // longer visible.
        for (YouTubeThumbnailLoader loader : thumbnailViewToLoaderMap.values()) {
            loader.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        // Both pending callbacks are cleared first so resuming never leaves two cycles running. A
        // comment that was showing gets hidden after three seconds, otherwise a new one is shown
        // after half a second.
        handler.removeCallbacks(hideCommentRunnable);
        handler.removeCallbacks(showCommentRunnable);
        if (isCommentShowing) {
            handler.postDelayed(hideCommentRunnable, 3000);
        } else {
            if (post.getComments().size() > 0) {
                handler.postDelayed(showCommentRunnable, 500);
            }
        }
        commentLayout.setVisibility(post.getComments().size() > 0?View.VISIBLE:View.GONE);
    }





    /**
     * Forwards the delete result to the weakly held listener; nothing happens when the field is
     * null or the listener has been collected.
     */
    public void sendNotificationDelete(Context context, boolean isComplete) {

        if (listener != null){
            if (listener.get() != null) {
                listener.get().deletePostDone(isComplete);
            }
        }



    }



    // Rotating preview of the post's comments


    private Runnable hideCommentRunnable = new Runnable() {
        @Override
        public void run() {
            // While paused the cycle stops here; onResume restarts it.
            if (!isRunning) {
                return;
            }
            isCommentShowing = false;
            commentLayout.animate().alpha(0).setDuration(500).start();
            // A faded-out comment is followed by the next one a second later, so the cycle
            // alternates hide and show.
            handler.postDelayed(showCommentRunnable, 1000);
        }
    };

    private Runnable showCommentRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunning) {
                return;
            }

            // Wraps around, so with three comments the indices shown are 0, 1, 2, 0 and so on.
            currentlyShowingCommentIndex++;
            if (currentlyShowingCommentIndex >= post.getComments().size()) {
                currentlyShowingCommentIndex = 0;
            }
            final Comment comment = post.getComments().get(currentlyShowingCommentIndex);
            final String content = comment.getContent().trim();
            ((TextView)findViewById(R.id.h_post_comment_text)).setText(content);
            final ImageView commentImage = (ImageView)findViewById(R.id.h_post_comment_imageview);
            // A missing or empty author image cancels any load still pending for the view before
            // setting the default picture, so a late load cannot overwrite it.
            if (comment.getAuthorImageUrl() != null && !comment.getAuthorImageUrl().isEmpty()) {
                Picasso.with(PostActivity.this).load(comment.getAuthorImageUrl()).into(commentImage);
            } else {
                Picasso.with(PostActivity.this).cancelRequest(commentImage);
                commentImage.setImageResource(R.drawable.h_no_picture);
            }

            isCommentShowing =  true;
            commentLayout.animate().alpha(1).setDuration(500).start();
            // With a single comment it stays shown and no hide is scheduled, which ends the cycle.
            if (post.getComments().size() > 1) {
                handler.postDelayed(hideCommentRunnable, timeForComment(content));
            }
        }
    };

    /**
     * Linear in length from MIN at zero characters up to MAX at COMMENT_LENGTH_FOR_MAX_TIME
     * characters, then clamped. For example 50 characters give 50 * 4000 / 100 + 2000 = 4000 ms,
     * and 150 characters give 8000, clamped to 6000. The arithmetic is done in long because the
     * constants are long.
     */
    private long timeForComment(String content) {
        return Math.min(MAX_TIME_FOR_COMMENT, Math.max(MIN_TIME_FOR_COMMENT, content.length() * (MAX_TIME_FOR_COMMENT - MIN_TIME_FOR_COMMENT) / COMMENT_LENGTH_FOR_MAX_TIME + MIN_TIME_FOR_COMMENT));
    }

    /**
     * Receives both the loader from thumbnail initialization and the outcome of loading each
     * thumbnail image; one instance serves the post's thumbnail view.
     */
    private final class ThumbnailListener implements
            YouTubeThumbnailView.OnInitializedListener,
            YouTubeThumbnailLoader.OnThumbnailLoadedListener {

        @Override
        public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
            loader.setOnThumbnailLoadedListener(this);
            // A view that gets a new loader has its old one released, so no more than one stays
            // active per view.
            YouTubeThumbnailLoader previous = thumbnailViewToLoaderMap.put(view, loader);
            if (previous != null && previous != loader) {
                previous.release();
            }
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.h_vid_placeholder);
            // The video id comes from the tag set in adaptToCurrentPost before initialize was
            // called.
            loader.setVideo(view.getTag().toString());
        }

        @Override
        public void onInitializationFailure(YouTubeThumbnailView view,
                                            YouTubeInitializationResult loader) {
            view.setImageResource(R.drawable.h_na);

        }

        @Override
        public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
        }

        @Override
        public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason) {
            view.setImageResource(R.drawable.h_na);

        }
    }

    /**
     * Sets up the player inside the fragment just committed into the post-id container. On success
     * it plays the video from loadInTimeMillis and hides the thumbnail. Stopping playback or a
     * player error removes the container and shows the thumbnail and play button again, so the
     * next tap can build a new player.
     */
    private void initializeYoutubePlayer(final String idYoutube, final int loadInTimeMillis, final View thumbnail, final View videoFragment, final FrameLayout parentFrameLayout) {

        youTubePlayerFragment.initialize(DEVELOPER_KEY, new YouTubePlayer.OnInitializedListener() {

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                YouTubePlayer player, boolean wasRestored) {
                // Kept so onBackPressed can leave fullscreen.
                youtubePlayer = player;
                thumbnail.setVisibility(View.GONE);

                player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean b) {
                        isFullscreen = b;

                    }
                });
                player.loadVideo(idYoutube, loadInTimeMillis);

                player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                    @Override
                    public void onPlaying() {
                    }

                    @Override
                    public void onPaused() {

                    }

                    @Override
                    public void onStopped() {
                        parentFrameLayout.removeView(videoFragment);
                        thumbnail.setVisibility(View.VISIBLE);
                        // The play button is looked up inside the parent frame, so it must be a
                        // descendant of that frame in the layout.
                        View playButton = parentFrameLayout.findViewById(R.id.h_post_play_button);
                        playButton.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onBuffering(boolean b) {

                    }

                    @Override
                    public void onSeekTo(int i) {

                    }
                });


                player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onLoaded(String s) {

                    }

                    @Override
                    public void onAdStarted() {

                    }

                    @Override
                    public void onVideoStarted() {

                    }

                    @Override
                    public void onVideoEnded() {

                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {

                        parentFrameLayout.removeView(videoFragment);
                        thumbnail.setVisibility(View.VISIBLE);
                        View playButton = parentFrameLayout.findViewById(R.id.h_post_play_button);
                        playButton.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                YouTubeInitializationResult errorReason) {

                Toast.makeText(getApplicationContext(), "Problema con youtube", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the video id captured after a recognised marker such as a youtu.be path, an embed
     * path or a v= query parameter, or null when the URL has no such marker. For example a link
     * ending in watch?v=abc123&t=10 yields abc123, because the capture stops at the first #, & or
     * ?. The input must not be null, since Pattern.matcher throws on null.
     */
    public static String extractYTId(String ytUrl) {
        String vId = null;
        Pattern pattern = Pattern.compile(
                ".*(?:youtu.be\\/|e\\/|v\\/|u\\/\\w\\/|embed\\/|\\?v=|\\&v=)([^#\\&\\?]*).*");
        Matcher matcher = pattern.matcher(ytUrl);
        if (matcher.matches()) {
            vId = matcher.group(1);
        }
        return vId;
    }

    @Override
    public void onBackPressed() {
        // In fullscreen the first back press only leaves fullscreen; a later press closes the
        // screen as usual.
        if (isFullscreen) {
            if (youtubePlayer != null) {
                youtubePlayer.setFullscreen(false);
                isFullscreen = false;
            }
        } else {
            super.onBackPressed();
        }

    }


}
