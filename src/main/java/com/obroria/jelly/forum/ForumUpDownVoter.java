package com.obroria.jelly.forum;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obroria.jelly.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class ForumUpDownVoter
{
	/**
	 * Every VoteViews registers here. Weak references let views be collected, and voteReverted
	 * prunes the dead entries.
	 */
	public static final ArrayList<WeakReference<VoteViews>> voteViewsList = new ArrayList<>();
	
	/**
	 * Adapt to Votable.
	 * 
	 * @param container
	 *            The container with all the vote views (subviews named
	 *            #forum_upvote, #forum_downvote, #forum_points_textview).
	 * @param votable
	 *            The votable object for which we handle the up/down/points
	 *            views. Must not be null.
	 */
	public static void adaptForVotable (View container, Votable votable)
	{
		ViewGroup upvoteButton = (ViewGroup) container
				.findViewById(R.id.forum_upvote);
		ViewGroup downvoteButton = (ViewGroup) container
				.findViewById(R.id.forum_downvote);
		TextView pointsTextView = (TextView) container
				.findViewById(R.id.forum_points_textview);

		VoteViews voteViews = new VoteViews(upvoteButton, downvoteButton,
				pointsTextView, votable);

		setupForCurrentState(voteViews, votable);
		setupClickListeners(voteViews, votable);
	}

	/**
	 * Setup stored vote views for the votable current (to be attributed to the
	 * user's preference).
	 * 
	 * @param voteViews
	 *            The views once adapted to.
	 * @param votable
	 *            The votable object.
	 */
	public static void setupForCurrentState (
			final VoteViews voteViews,
			final Votable votable)
	{
		int vote = votable.getCurrentUserVote();

		// Set button state.
		adjustButtonsToVote(voteViews, vote);

		// Set points.
		Context context = voteViews.pointsTextView.getContext();
		voteViews.pointsTextView.setText(context.getString(
				R.string.forum_points, votable.getPoints()));
	}

	/**
	 * Setup vote views for votable action.
	 * 
	 * @param voteViews
	 *            The views once adapted to.
	 * @param votable
	 *            The votable object.
	 */
	public static void setupClickListeners (
			final VoteViews voteViews,
			final Votable votable)
	{
		final Context context = voteViews.upvoteButton.getContext();

		voteViews.upvoteButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick (View view)
					{
						// Tapping up while already upvoted retracts the vote (0). Otherwise it
						// becomes 1, so -1 goes straight to 1.
						int voteAction = votable.getCurrentUserVote() == 1 ? 0
								: 1;
						// run() sets the new vote before the request, so the refresh below shows
						// it at once. A failure rolls it back later.
						new VoteActionRunnable(context, votable, voteAction)
								.run();
						setupForCurrentState(voteViews, votable);
					}
				});

		voteViews.downvoteButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick (View view)
					{
						int voteAction = votable.getCurrentUserVote() == -1 ? 0
								: -1;
						new VoteActionRunnable(context, votable, voteAction)
								.run();
						setupForCurrentState(voteViews, votable);
					}
				});
	}

	/**
	 * Adjust button graphics depending on user vote.
	 * 
	 * @param voteViews
	 *            The views once adapted to.
	 * @param vote
	 *            The vote to which we want to adjust the buttons states. Must
	 *            be either -1 or 0 or 1.
	 */
	public static void adjustButtonsToVote (VoteViews voteViews, int vote)
	{
		// Each button's first child must be an ImageView.
		ImageView upvoteImage = (ImageView) voteViews.upvoteButton.getChildAt(0);
		ImageView downvoteImage = (ImageView) voteViews.downvoteButton.getChildAt(0);
		
		if (vote == 1)
		{
			voteViews.upvoteButton
					.setBackgroundResource(R.drawable.squared_fullbtns2);
			upvoteImage.setImageResource(R.drawable.upvote_wico);
		}
		else
		{
			voteViews.upvoteButton
					.setBackgroundResource(R.drawable.squared_btns1);
			upvoteImage.setImageResource(R.drawable.upvote_ico);
		}

		if (vote == -1)
		{
			voteViews.downvoteButton
					.setBackgroundResource(R.drawable.squared_fullbtns2);
			downvoteImage.setImageResource(R.drawable.downvote_wico);
		}
		else
		{
			voteViews.downvoteButton
					.setBackgroundResource(R.drawable.squared_btns1);
			downvoteImage.setImageResource(R.drawable.downvote_ico);
		}
	}
	
	/**
	 * Setup vote views for the votable in case the vote has reverted.
	 * 
	 * @param votable
	 *            The votable object.
	 */
	public static void voteReverted (Votable votable)
	{
		// Walks backwards so remove(i) does not skip the next entry.
		for (int i = voteViewsList.size() - 1; i >= 0; --i)
		{
			VoteViews views = voteViewsList.get(i).get();
			
			if (views == null)
			{
				voteViewsList.remove(i);
				continue;
			}
			
			// Compared by identity, so every VoteViews showing this same Votable object is
			// refreshed.
			if (views.getTag() == votable)
			{
				setupForCurrentState(views, votable);
			}
		}
	}
	
	/**
	 * Convert a vote (-1, 0 or 1) to a type (type=down for unlike, type=delete
	 * for no vote, type=up for like).
	 * 
	 * @param vote
	 *            Either -1, 0 or 1. Must not be another value.
	 * @return Either "down", "delete" or "up".
	 */
	private static String typeForVote (int vote)
	{
		return vote < 0 ? "down" : (vote == 0 ? "delete" : "up");
	}
	
	public static class VoteActionRunnable implements Runnable
	{
		Context context;
		Votable votable;
		int targetVote;
		
		int origVote;
		
		public VoteActionRunnable (Context context, Votable votable, int targetVote)
		{
			this.context = context;
			this.votable = votable;
			this.targetVote = targetVote;
		}

		@Override
		public void run ()
		{
			// Saved so a failed request can restore the previous vote.
			origVote = votable.getCurrentUserVote();
			votable.setCurrentUserVote(targetVote);
			
			new AsyncTask<Void, Void, Void>() {
				boolean success;
				
				@Override
				protected Void doInBackground (Void... params)
				{
					try
					{
						JSONObject requestJSON = new JSONObject();
						votable.adjustVoteRequestJSON(requestJSON);
						requestJSON.put("type", typeForVote(targetVote));

						int statusCode = new ForumRequestSender()
								.post(votable.getVoteWSName(), requestJSON).getStatusLine().getStatusCode();
						// Any 2xx counts as success, for example 204 / 100 == 2. An exception
						// leaves success false, which triggers the rollback.
						success = statusCode / 100 == 2;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute (Void result)
				{
					super.onPostExecute(result);
					try
					{
						if (!success)
						{
							votable.setCurrentUserVote(origVote);
							voteReverted(votable);
							Toast.makeText(context, R.string.forum_vote_failed, Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception e)
					{
					}
				}
			}.execute();
		}
	}

	public static class VoteViews
	{
		ViewGroup upvoteButton, downvoteButton;
		TextView pointsTextView;

		/**
		 * @param upvoteButton
		 *            The upvote button. Must not be null.
		 * @param downvoteButton
		 *            The downvote button. Must not be null.
		 * @param pointsTextView
		 *            The points text view. Must not be null.
		 * @param tag
		 *            The votable object.
		 */
		public VoteViews (
				ViewGroup upvoteButton,
				ViewGroup downvoteButton,
				TextView pointsTextView,
				Votable tag)
		{
			this.upvoteButton = upvoteButton;
			this.downvoteButton = downvoteButton;
			this.pointsTextView = pointsTextView;

			// The tag lives on the view. If a button is reused, a new VoteViews re-tags it, and
			// getTag() of older VoteViews on that same button then returns the new Votable too.
			upvoteButton.setTag(tag);

			voteViewsList.add(new WeakReference<ForumUpDownVoter.VoteViews>(this));
		}
		
		public Votable getTag ()
		{
			return (Votable)upvoteButton.getTag();
		}
	}
}
