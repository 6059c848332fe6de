/*
 * Binds a Votable to an up arrow, a down arrow and a points label, and turns arrow clicks into
 * optimistic vote changes. manageVote tags the up arrow with the item's id, paints the views and
 * installs the listeners. Each click computes the toggled vote, updates the model and the views at
 * once, then posts the vote from an AsyncTask through RequestSender. A reply outside 2xx, or any
 * exception, restores the previous vote and repaints. The id tag stops a late callback from
 * painting views that now show a different item.
 */
package com.obroria.hurly.core.vote;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.util.PreferencesLayout;
import com.obroria.hurly.core.util.request.RequestSender;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class VoteHelper {

    /**
     * Icons and label text used when painting. The two active icons depend on the preferences
     * layout current at the moment an Options is constructed.
     */
    public static class Options {
        public int upvoteActiveResId = Hurly.preferences.getCurrentLayout() == PreferencesLayout.PLAYFUEL ? R.drawable.h_upvote_red : R.drawable.h_upvote_green2;
        public int downvoteActiveResId = Hurly.preferences.getCurrentLayout() == PreferencesLayout.PLAYFUEL ? R.drawable.h_downvote_red : R.drawable.h_downvote_green2;
        public int upvoteResId = R.drawable.h_upvote_white;
        public int downvoteResId = R.drawable.h_downvote_white;

        /**
         * Text placed around the points number; for example, prefix "+", points 12 and suffix "
         * pts" display "+12 pts".
         */
        public String pointsPrefix, pointsSuffix;
        /**
         * Optional; when set, it is notified after each upvote click, once the optimistic update
         * and request have been started.
         */
        public onVote voteRate;

        public Options(String pointsPrefix, String pointsSuffix) {
            this.pointsPrefix = pointsPrefix;
            this.pointsSuffix = pointsSuffix;
        }

        public Options(String pointsPrefix, String pointsSuffix, onVote voteRate) {
            this.pointsPrefix = pointsPrefix;
            this.pointsSuffix = pointsSuffix;
            this.voteRate = voteRate;
        }
    }

    public interface onVote {
        public void notifyVote();
    }

    public static class ViewsCombo {
        public ViewsCombo(ImageView upvoteImageView, ImageView downvoteImageView, TextView pointsTextView) {
            this.upvoteImageView = upvoteImageView;
            this.downvoteImageView = downvoteImageView;
            this.pointsTextView = pointsTextView;
        }

        public ImageView upvoteImageView, downvoteImageView;
        public TextView pointsTextView;
    }

    public static void manageVote(Votable votable, ViewsCombo viewsCombo, Options options, boolean absolutePosition) {
        // The tag records which item these views currently show. updateVoteRelatedViews paints
        // only while the tag still matches, which protects views later bound to another item from
        // an earlier request's rollback.
        viewsCombo.upvoteImageView.setTag(R.id.h_votable_tag, votable.getId());

        updateVoteRelatedViews(votable, viewsCombo, options);
        setupClickListeners(votable, viewsCombo, options);
    }

    private static void updateVoteRelatedViews(Votable votable, ViewsCombo viewsCombo, Options options) {
        // getId() is boxed to Long both when stored and here, so equals compares values: tag 42
        // with id 42 paints, while tag 57 with id 42 skips the whole update.
        if (viewsCombo.upvoteImageView.getTag(R.id.h_votable_tag).equals(votable.getId())) {
            viewsCombo.pointsTextView.setText(options.pointsPrefix + votable.getPoints() + options.pointsSuffix);

            // UP lights only the up arrow and DOWN only the down arrow; any other value, including
            // the empty string, shows both arrows plain.
            if (Vote.UP.equals(votable.getVote())) {
                viewsCombo.upvoteImageView.setImageResource(options.upvoteActiveResId);
                viewsCombo.downvoteImageView.setImageResource(options.downvoteResId);
            } else if (Vote.DOWN.equals(votable.getVote())) {
                viewsCombo.upvoteImageView.setImageResource(options.upvoteResId);
                viewsCombo.downvoteImageView.setImageResource(options.downvoteActiveResId);
            } else {
                viewsCombo.upvoteImageView.setImageResource(options.upvoteResId);
                viewsCombo.downvoteImageView.setImageResource(options.downvoteResId);
            }
        }
    }

    private static void setupClickListeners(final Votable votable, final ViewsCombo viewsCombo, final Options options) {
        viewsCombo.upvoteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Hurly.analyticsTracker != null) {
                    Hurly.analyticsTracker.trackEvent("core", "up_vote", "", votable.getId(), null);
                }

                String lastVote = votable.getVote();
                String newVote;

                // Clicking an active upvote clears it.
                if (Vote.UP.equals(lastVote)) {
                    newVote = "";
                } else { //Caso seja down ou vazio (new)
                    newVote = Vote.UP;
                }

                updateVote(votable, viewsCombo, options, lastVote, newVote);

                if (options.voteRate != null) {
                    options.voteRate.notifyVote();
                }
            }
        });

        viewsCombo.downvoteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Hurly.analyticsTracker != null) {
                    Hurly.analyticsTracker.trackEvent("core", "down_vote", "", votable.getId(), null);
                }

                String lastVote = votable.getVote();
                String newVote;

                // Clicking an active downvote clears it.
                if (Vote.DOWN.equals(lastVote)) {
                    newVote = "";
                } else { //Caso seja up ou vazio (new)
                    newVote = Vote.DOWN;
                }

                updateVote(votable, viewsCombo, options, lastVote, newVote);
            }
        });
    }

    /**
     * Acts only on an open session; otherwise it shows the login prompt when a helper is set, and
     * the vote and views stay unchanged.
     */
    private static void updateVote(final Votable votable, final ViewsCombo viewsCombo, final Options options, final String lastVote, final String nextVote) {
        if (Hurly.session.isOpen()) {
            // Optimistic update: the model and views change before the server answers, and
            // lastVote is kept so onPostExecute can roll back.
            votable.setVote(nextVote);

            updateVoteRelatedViews(votable, viewsCombo, options);

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                // Written on the background thread in doInBackground and read in onPostExecute on
                // the UI thread; AsyncTask runs the second after the first finishes.
                boolean success = false;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        RequestSender requestSender = new RequestSender();

                        JSONObject request = new JSONObject();

                        request.put("action", "vote");
                        // When clearing, the previous vote is sent as the type. For example,
                        // lastVote up with nextVote empty sends up, and lastVote down with
                        // nextVote up also sends up.
                        request.put("type", nextVote.isEmpty() ? lastVote : nextVote);

                        votable.adjustVoteRequestJSON(request);

                        // The endpoint name comes from the Votable. A 403 here also makes
                        // RequestSender close the session unless that behaviour was turned off.
                        HttpResponse response = requestSender.post(votable.getVoteWSName(), request);

                        // Integer division keeps only the hundreds digit: 200 and 204 give 2 and
                        // succeed, while 302 gives 3 and 403 gives 4 and fail.
                        success = (response.getStatusLine().getStatusCode() / 100 == 2);
                    } catch (Exception e) {

                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    if (!success) { //Se nao houve sucesso restaura o estado anterior de voto
                        votable.setVote(lastVote);
                        // The repaint goes through the tag check, so a rollback leaves alone any
                        // views that have since been rebound to another item.
                        updateVoteRelatedViews(votable, viewsCombo, options);
                    }
                }
            };
            task.execute();
        } else if(Hurly.loginPromptHelper != null){
            // The up arrow's context is used to show the login prompt.
            Hurly.loginPromptHelper.promptLogin(viewsCombo.upvoteImageView.getContext());
        }
    }
}
