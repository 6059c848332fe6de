/*
 * Binds one Post to a feed row. It fills in text, an image, meme captions or a YouTube slot
 * depending on the post's content and type, and wires taps for opening the post, comments,
 * sharing, voting, flagging, unlocking NSFW content and deleting. adaptView runs again each time a
 * row is reused, so each branch sets the visibility of the views it touches, and click listeners
 * are replaced on every bind. Deletion goes through FeedItemDelete; on success the result goes to
 * the Listener held weakly by this item. Votes are announced with a local broadcast.
 */
package com.obroria.hurly.core.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.post.FlagUtil;
import com.obroria.hurly.core.post.ImageOverlayUtil;
import com.obroria.hurly.core.post.Post;
import com.obroria.hurly.core.post.PostActivity;
import com.obroria.hurly.core.post.ShareUtil;
import com.obroria.hurly.core.post.comment.CommentActivity;
import com.obroria.hurly.core.post.meme.MemeViewAdapter;
import com.obroria.hurly.core.quick.action.ActionItem;
import com.obroria.hurly.core.quick.action.QuickAction;
import com.obroria.hurly.core.util.AspectRatioImageView;
import com.obroria.hurly.core.util.PreferencesLayout;
import com.obroria.hurly.core.vote.VoteHelper;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class FeedItemPost extends FeedItem
{
	/**
	 * One FeedItemDelete per item, used by the delete confirmation in the options menu.
	 */
	private FeedItemDelete						feedItemDelete		= new FeedItemDelete();
	/**
	 * Held weakly so the item does not keep its listener alive; it stays null with the
	 * one-argument constructor, and sendNotificationDelete then does nothing.
	 */
	private WeakReference<FeedItemDelete.Listener>	listener;

	/**
	 * Action of the local broadcast sent after a vote, and the value it carries under "message".
	 */
	public static final String					RATE_VOTE_INTENT	= "rate-vote-intent";
	public static final String					RATE_VOTE			= "vote";

	private static long							timeAtLastIonLoad	= 0;
	private Post								post;
	/**
	 * Action ids for the options menu, matched in onItemClick.
	 */
	public static final int						ID_FLAG				= 1;
	public static final int						ID_DELETE			= 2;

	public FeedItemPost(Post post)
	{
		this.post = post;
	}

	public FeedItemPost(Post post, FeedItemDelete.Listener listener)
	{
		this.post = post;
		this.listener =  new WeakReference<FeedItemDelete.Listener>(listener);
	}

	@Override
	public int layoutId()
	{
		// The layout comes from global preferences, so all post rows use whichever layout is
		// chosen there when the adapter asks.
		return Hurly.preferences.getListLayoutId();
	}

	@Override
	public void adaptView(final View rowView)
	{
		final Context context = rowView.getContext();
		final TextView mtitle = (TextView) rowView.findViewById(R.id.h_feed_item_post_title);
		final TextView mAuthor = (TextView) rowView.findViewById(R.id.h_feed_item_post_author);
		final TextView mComments = (TextView) rowView.findViewById(R.id.h_feed_item_post_num_comments);
		final AspectRatioImageView mImageView = (AspectRatioImageView) rowView.findViewById(R.id.h_feed_item_post_imageview);
		final TextView mCaptionTop = (TextView) rowView.findViewById(R.id.h_feed_item_post_captionTop);
		final TextView mCaptionBottom = (TextView) rowView.findViewById(R.id.h_feed_item_post_captionBottom);
		final TextView mPostContent = (TextView) rowView.findViewById(R.id.h_feed_item_post_text);
		final ImageView mFlagButton = (ImageView) rowView.findViewById(R.id.h_feed_item_post_flag_button);
		final ImageView mOptionsButton = (ImageView) rowView.findViewById(R.id.h_feed_item_post_options);
		final View mWatermark = rowView.findViewById(R.id.h_feed_item_post_watermark);
		final YouTubeThumbnailView mThumbnail = (YouTubeThumbnailView) rowView.findViewById(R.id.thumbnail);
		final ImageView mPlayButton = (ImageView) rowView.findViewById(R.id.h_play_button);
		final FrameLayout youtubelayout = (FrameLayout) rowView.findViewById(R.id.h_feed_item_post_youtube);
		// Decoded on each bind and shared by the save and share handlers below.
		final Bitmap watermarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.h_watermark_share);

		TextView mHistoryActionTextView = (TextView) rowView.findViewById(R.id.h_history_action_textview);

		// The history label shows whenever the post has an activity type; its text then comes from
		// the three flags checked below.
		if (post.getActivityType() != null)
		{
			mHistoryActionTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			mHistoryActionTextView.setVisibility(View.GONE);
		}

		// Each combination of created, commented and voted has its own string; when none of the
		// three is set, no branch matches and the label keeps its previous text.
		if (post.isActivityCreated() && !post.isActivityCommented() && !post.isActivityVoted())
		{
			mHistoryActionTextView.setText(R.string.h_created);
		}
		else if (post.isActivityCreated() && !post.isActivityCommented() && post.isActivityVoted())
		{
			mHistoryActionTextView.setText(R.string.h_created_voted);
		}
		else if (post.isActivityCreated() && post.isActivityCommented() && !post.isActivityVoted())
		{
			mHistoryActionTextView.setText(R.string.h_created_commented);
		}
		else if (!post.isActivityCreated() && !post.isActivityCommented() && post.isActivityVoted())
		{
			mHistoryActionTextView.setText(R.string.h_voted);
		}
		else if (!post.isActivityCreated() && post.isActivityCommented() && !post.isActivityVoted())
		{
			mHistoryActionTextView.setText(R.string.h_commented);
		}
		else if (!post.isActivityCreated() && post.isActivityCommented() && post.isActivityVoted())
		{
			mHistoryActionTextView.setText(R.string.h_voted_commented);
		}
		else if (post.isActivityCreated() && post.isActivityCommented() && post.isActivityVoted())
		{
			mHistoryActionTextView.setText(R.string.h_created_voted_commented);
		}

		// Opens the post screen with the post as a parcelable extra under "post" and request code
		// 666; the cast requires the row's context to be an Activity.
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                Intent i = new Intent(rowView.getContext(), PostActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("post", post);
                i.putExtras(bundle);
				((Activity) context).startActivityForResult(i, 666);
			}
		});
		
		mImageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			
			@Override
			public boolean onLongClick(View v)
			{
				// The long press offers to save the shown picture: the bitmap comes straight from
				// a BitmapDrawable or through Ion for a LayerDrawable, and the watermark and
				// captions are drawn onto a blank ARGB_8888 bitmap of the same size.
				AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.h_save_image, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Drawable mDrawable = mImageView.getDrawable();
						Bitmap mBitmap = null;

						ImageOverlayUtil overlay = new ImageOverlayUtil();

						if (mDrawable instanceof BitmapDrawable)
						{
							mBitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
						}
						else if (mDrawable instanceof LayerDrawable)
						{
							mBitmap = Ion.with(mImageView).getBitmap();
							
						}
						// Other drawable types, or no drawable, give no bitmap, and nothing is
						// saved.
						if (mBitmap == null)
							return;

						
						Bitmap watermarkedBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(),
							Bitmap.Config.ARGB_8888);
						overlay.addWatermarkToBitmap(mBitmap, watermarkedBitmap, mImageView,
							post.isMeme(), true, watermarkBitmap, context, mCaptionTop, mCaptionBottom, false);
					}
				});

				Dialog dialog = builder.show();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				dialog.getWindow().setLayout(600, 500);

				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});

		mtitle.setText(post.getTitle());
		mAuthor.setText(post.getAuthorName());
		mAuthor.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The author tap depends on the current layout: BLAH_BLAH uses the profile helper
				// when one is set, PLAYFUEL starts the profile intent from preferences with the
				// author's id as "userId", and any other layout does nothing.
				if (Hurly.goToProfileHelper != null && Hurly.preferences.getCurrentLayout() == PreferencesLayout.BLAH_BLAH)
				{

					Hurly.goToProfileHelper.goToProfile(context, post.getAuthorId());
				}
				
				else if(Hurly.preferences.getCurrentLayout() == PreferencesLayout.PLAYFUEL){
					Intent in = Hurly.preferences.getProfileIntent();
					in.putExtra("userId", post.getAuthorId());
					context.startActivity(in);
				}

			}
		});
		// e.g. a post with 3 comments shows "3 " followed by the localized comments word.
		mComments.setText(post.getNumComments() + " " + context.getString(R.string.h_comments));
		// Clears the old picture and cancels any Picasso request still bound to this reused view,
		// then tags the view with this post so a late image callback can tell whether the row
		// still shows it.
		mImageView.setImageDrawable(null);
		Picasso.with(context).cancelRequest(mImageView);
		mImageView.setTag(post);
		
		// A post with text hides the YouTube views; the image and video branches below can still
		// change them.
		if (post.getContent() != null && !post.getContent().isEmpty())
		{

			mPostContent.setVisibility(View.VISIBLE);
			mThumbnail.setVisibility(View.GONE);
			mPlayButton.setVisibility(View.GONE);
			youtubelayout.setVisibility(View.GONE);

			mPostContent.setText(post.getContent());
		}
		else
		{
			mPostContent.setVisibility(View.GONE);
		}

		// The ratio is width over height, e.g. 800 by 600 gives about 1.33; a height of zero or
		// less skips this, so no division by zero happens and the reused view keeps its old ratio.
		if (post.getImageHeight() > 0)
		{

			mImageView.setAspectRatio(post.getImageWidth() * 1f / post.getImageHeight());
		}

		// An image URL shows the image, flag and watermark and hides the YouTube views; video
		// posts reverse this further down.
		if (post.getImageUrl() != null && !post.getImageUrl().isEmpty())
		{

			mImageView.setVisibility(View.VISIBLE);
			mThumbnail.setVisibility(View.GONE);
			mPlayButton.setVisibility(View.GONE);
			youtubelayout.setVisibility(View.GONE);
			mFlagButton.setVisibility(View.VISIBLE);
			mWatermark.setVisibility(View.VISIBLE);

		}
		else
		{
			mImageView.setVisibility(View.GONE);
			mFlagButton.setVisibility(View.GONE);
			mWatermark.setVisibility(View.GONE);
		}

		// Meme posts draw their captions over the image through MemeViewAdapter; other posts clear
		// and hide both captions so a reused row shows none.
		if (post.isMeme())
		{
			mCaptionTop.setVisibility(View.VISIBLE);
			mCaptionBottom.setVisibility(View.VISIBLE);
			MemeViewAdapter memeViewAdapter = new MemeViewAdapter(context);
			memeViewAdapter.adaptViewToMeme(post.getMeme(), mImageView, mCaptionTop, mCaptionBottom);
		}
		else
		{
			mCaptionTop.setText("");
			mCaptionBottom.setText("");
			mCaptionTop.setVisibility(View.GONE);
			mCaptionBottom.setVisibility(View.GONE);

			if (post.getImageUrl() != null && !post.getImageUrl().isEmpty())
			{

				int placeholderResId = R.drawable.h_vid_placeholder;

				// A post with a type other than "url_video" loads its image through Ion, with a
				// placeholder and the not-available image on error; a null type goes to the
				// YouTube branch just as "url_video" does.
				if (post.getType() != null && !post.getType().equals("url_video"))
				{

					if (mImageView.getTag() == post)
						Ion.with(mImageView).centerCrop().placeholder(placeholderResId).error(R.drawable.h_na)
							.load(post.getImageUrl()).setCallback(new FutureCallback<ImageView>()
						{
							@Override
							public void onCompleted(Exception e, ImageView result)
							{
								// If the load failed and the row still shows this post, the view
								// falls back to a 4:3 ratio and fixes its current pixel size in
								// its layout params.
								if (e != null && mImageView.getTag() == post)
								{
									mImageView.setAspectRatio(4f / 3f);
									ViewGroup.LayoutParams params = mImageView.getLayoutParams();
									params.width = mImageView.getWidth();
									params.height = mImageView.getHeight();
									mImageView.setLayoutParams(params);
								}
							}
						});
				}
				else
				{
					
					// Video posts show only the YouTube frame, thumbnail and play button;
					// FeedItemAdapter then loads the thumbnail into it.
					mImageView.setVisibility(View.GONE);
					mPostContent.setVisibility(View.GONE);
					mWatermark.setVisibility(View.GONE);
					mFlagButton.setVisibility(View.GONE);
					youtubelayout.setVisibility(View.VISIBLE);
					mThumbnail.setVisibility(View.VISIBLE);
					mPlayButton.setVisibility(View.VISIBLE);

				}

			}

		}

		// VoteHelper gets the up and down icons and the points label, with the localized points
		// word as label text; the notifyVote callback broadcasts RATE_VOTE_INTENT after each vote.
		VoteHelper.ViewsCombo viewCombo = new VoteHelper.ViewsCombo(
			(ImageView) rowView.findViewById(R.id.h_feed_item_post_upvote_icon),
			(ImageView) rowView.findViewById(R.id.h_feed_item_post_downvote_icon),
			(TextView) rowView.findViewById(R.id.h_feed_item_post_points));

		VoteHelper.Options options = new VoteHelper.Options("", " " + context.getString(R.string.h_points),
			new VoteHelper.onVote()
			{
				@Override
				public void notifyVote()
				{
					FeedItemPost.this.sendNotificationVote(rowView.getContext());
				}
			});
		VoteHelper.manageVote(post, viewCombo, options, false);

		// FlagUtil sets the flag button's white or active icon from the post's flag state.
		FlagUtil.manageFlag(post, mFlagButton, new FlagUtil.Options(R.drawable.h_flag_icon_white,
			R.drawable.h_flag_active));

		// Comments open in CommentActivity with the post as a parcelable extra under "post", the
		// same key the post screen uses.
		rowView.findViewById(R.id.h_feed_item_post_comment).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, CommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("post", post);
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});
		rowView.findViewById(R.id.h_feed_item_post_share).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TextView mCaptionTop = (TextView) rowView.findViewById(R.id.h_feed_item_post_captionTop);
				TextView mCaptionBottom = (TextView) rowView.findViewById(R.id.h_feed_item_post_captionBottom);
				// The share uses the same watermark bitmap as the save action, with captions
				// looked up from the row when the share button is tapped.
				ShareUtil.sharePost(post, context, mImageView, watermarkBitmap, mCaptionTop, mCaptionBottom);
			}
		});

		// The overlay covers NSFW posts unless the session settings allow them; tapping it asks a
		// logged-in user to allow NSFW, or prompts a login when a login helper is set.
		boolean isNsfwHidden = post.isNsfw() && !Hurly.session.getSettings().isNsfwAllowed();
		View nsfwOverlayView = rowView.findViewById(R.id.h_feed_item_post_nsfw_overlay);
		nsfwOverlayView.setVisibility(isNsfwHidden ? View.VISIBLE : View.GONE);
		nsfwOverlayView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Hurly.session.isOpen())
					showAllowNsfwDialog(rowView);
				else if (Hurly.loginPromptHelper != null)
					Hurly.loginPromptHelper.promptLogin(context);
			}
		});
		
		// The options menu always offers flag and adds delete only when the logged-in user wrote
		// the post.
		final QuickAction quickAction = new QuickAction(context, 1);
		
		
		// add action items into QuickAction
		final ActionItem flag = new ActionItem(ID_FLAG, context.getString(R.string.h_post_flag_option));
		final ActionItem delete = new ActionItem(ID_DELETE, context.getString(R.string.h_post_delete_option));
		
		
		quickAction.addActionItem(flag);
		
		if (Hurly.session.isOpen() && Hurly.session.getUserId() == post.getAuthorId()){
			
			quickAction.addActionItem(delete);
		
		}
		
		
		
		// Owners see the options button and lose the flag button, while everyone else sees only
		// the flag button; this overrides the flag visibility set by the image branch above.
		if (Hurly.session.isOpen() && Hurly.session.getUserId() == post.getAuthorId())
		{
			mOptionsButton.setVisibility(View.VISIBLE);
			mFlagButton.setVisibility(View.GONE);
		}
		else
		{
			mOptionsButton.setVisibility(View.GONE);
			mFlagButton.setVisibility(View.VISIBLE);
		}
		
		
		final ImageView flagButton = mFlagButton;
		
				
		mOptionsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View button)
			{
				// The item listener is set again on every open; flag toggles the row's flag button
				// through FlagUtil.
				quickAction.show(button);
				quickAction.setAnimStyle(4);
				quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
				{
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId)
					{
                        if (actionId == ID_FLAG)
                        {
                            FlagUtil.toggleFlag(post, flagButton, new FlagUtil.Options(R.drawable.h_flag_icon_white, R.drawable.h_flag_active));
                        }
                        else if (actionId == ID_DELETE)
                        {
                            // Delete asks for confirmation before calling FeedItemDelete; on
                            // success a toast shows and the result goes to the weakly held
                            // listener, and on failure a dialog with centered text shows the
                            // error.
                            AlertDialog.Builder builder = new AlertDialog.Builder(rowView.getContext(), AlertDialog.THEME_HOLO_DARK);
                            builder.setMessage(R.string.h_post_delete_confirm);
                            builder.setCancelable(true);
                            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    feedItemDelete.deleteThread(post.getId(), new FeedItemDelete.Listener()
                                    {
                                        @Override
                                        public void deletePostDone(boolean success)
                                        {
                                            if (success)
                                            {
                                                Toast.makeText(button.getContext(), R.string.h_post_delete, Toast.LENGTH_SHORT).show();
                                                FeedItemPost.this.sendNotificationDelete(button.getContext(), success);
                                            }
                                            else
                                            {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(rowView.getContext(), AlertDialog.THEME_HOLO_DARK);
                                                builder.setMessage(R.string.h_post_delete_failed);
                                                builder.setCancelable(true);
                                                builder.setNegativeButton(android.R.string.ok, null);
                                                AlertDialog alertDialog = builder.show();
                                                TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
                                                messageView.setGravity(Gravity.CENTER);
                                                alertDialog.show();
                                            }
                                        }
                                    });
                                }
                            });
                            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    dialogInterface.cancel();
                                }
                            });
                            AlertDialog alertDialog = builder.show();
                            // The message view is looked up after builder.show(), once the
                            // dialog's content exists, and then centered.
                            TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
                            messageView.setGravity(Gravity.CENTER);
                            alertDialog.show();
                        }

                    }
				});
			}
		});

	}
	

	/**
	 * FeedItemAdapter reads the type and image URL through this to decide whether a row needs a
	 * YouTube thumbnail.
	 */
	public Post getPost()
	{
		return post;
	}
	
	
	/**
	 * On yes, saves the NSFW setting and rebinds the same row with adaptView; the overlay then
	 * hides because the setting is now true.
	 */
	private void showAllowNsfwDialog(final View rowView)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(rowView.getContext(), AlertDialog.THEME_HOLO_DARK);
		builder.setMessage(R.string.h_allow_nsfw_dialog_message);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				
				// set NSFW allowed in preferences
				Hurly.session.getSettings().setIsNsfwAllowed(true);
				Hurly.session.getSettings().save();
				
				adaptView(rowView);
			}
		});

		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The local broadcast only reaches receivers inside this app that are registered for
	 * RATE_VOTE_INTENT.
	 */
	public void sendNotificationVote(Context context){
	   
	      Intent intent = new Intent(RATE_VOTE_INTENT);
	      intent.putExtra("message", RATE_VOTE);
	      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	   }

	  /**
	   * Forwards the result only while a listener is set and has not been collected; otherwise the
	   * result is dropped.
	   */
	  public void sendNotificationDelete(Context context, boolean success){
		   
	      if (listener != null && listener.get() != null)
				listener.get().deletePostDone(success);
	      	
	   }
}
