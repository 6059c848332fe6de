/*
 * Binds a flag icon to a post and toggles the post's flag on the server. manageFlag sets the icon
 * from the post's flagged state and wires clicks to toggleFlag. toggleFlag flips the local state
 * first and sends a flag action in the background. It then shows a toast and either rebinds the
 * icon on success or flips the state back on failure. The static isFlagging guard blocks another
 * toggle on any post until the current one finishes.
 */
package com.obroria.hurly.core.post;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.util.request.RequestSender;

import org.json.JSONObject;

public class FlagUtil {

	/**
	 * Shared by all posts; set before the request starts and cleared in onPostExecute.
	 */
	public static boolean isFlagging = false;

	public static class Options {

		public int unflaggedIconId;
		public int flaggedIconId;

		/**
		 * Leaves both icon ids at 0.
		 */
		public Options() {

		}

		public Options(int unflaggedIconId, int flaggedIconId) {
			super();
			this.unflaggedIconId = unflaggedIconId;
			this.flaggedIconId = flaggedIconId;
		}

	}

	public static void manageFlag(final Post post, final ImageView img, Options options) {
		if (options == null) {
			options = new Options();
		}
		final Options finalOptions = options;
		img.setImageResource(post.isFlaggedByMe() ? options.flaggedIconId : options.unflaggedIconId);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FlagUtil.toggleFlag(post, img, finalOptions);
			}
		});
	}

	public static void toggleFlag(final Post post, final ImageView img, final Options options) {
		if (isFlagging) {
			return;
		}
		// Without an open session, it only prompts for login when a helper is set and leaves the
		// flag state unchanged.
		if (!Hurly.session.isOpen()) {
			if (Hurly.loginPromptHelper != null) {
				Hurly.loginPromptHelper.promptLogin(img.getContext());
			}
			return;
		}
		isFlagging = true;
		// Flipped before the request so the toast can choose its message from the new state.
		post.setIsFlaggedByMe(!post.isFlaggedByMe());
		new AsyncTask<Void, Void, Void>() {

			boolean success;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					RequestSender requestSender = new RequestSender();
					JSONObject action = new JSONObject();
					action.put("action", "flag");
					action.put("threadId", post.getId());
					// Dividing the status code by 100 gives its class: 204 becomes 2 and counts as
					// success, while 404 becomes 4; any exception leaves success false.
					int resultCode = requestSender.post("thread", action).getStatusLine().getStatusCode() / 100;
					success = resultCode == 2;
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void param) {
				super.onPostExecute(param);
				int message = success ? (post.isFlaggedByMe() ? R.string.h_post_flagged : R.string.h_post_unflagged) : R.string.h_post_flag_failed;
				Toast.makeText(img.getContext(), message, Toast.LENGTH_SHORT).show();
				if (success) {
					manageFlag(post, img, options);
				} else {
					// Restores the state flipped before the request; the icon was never changed,
					// so it needs no rebind.
					post.setIsFlaggedByMe(!post.isFlaggedByMe());
				}
				isFlagging = false;
			}
		}.execute();
	}

}
