/*
 * Shows the user's current topics as one comma-separated HTML text and highlights topics the
 * viewer shares. On the viewer's own profile, the button opens an edit dialog for the topics.
 * After the dialog finishes, changed topics are sent to the server in the background, and the text
 * is redrawn from the local user object.
 */
package com.obroria.jelly.profile.view.items;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.profile.edit.EditCurrentsHelper;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.ConnectionErrorUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewProfileCurrents extends ViewProfileItem {
	/**
	 * Reset on each button click and set by the dialog's update callback, so a save happens only
	 * if that particular dialog changed something.
	 */
	private boolean userCurrentsChangedDuringDialog;
	private Activity activity;

	public ViewProfileCurrents(Activity activity) {
		this.activity = activity;
	}

	public int layoutID() {
		return R.layout.view_profile_currents;
	}

	public void adaptView(final View convertView) {
		adaptToUserCurrents(convertView);
		View button = convertView.findViewById(R.id.view_profile_currents_update_button);
		if (isCurrentUser()) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					userCurrentsChangedDuringDialog = false;
					EditCurrentsHelper.showDialog(activity, user, new EditCurrentsHelper.UserCurrentsUpdatedListener() {
						public void editCurrentsHelperDidUpdateUserCurrents() {
							userCurrentsChangedDuringDialog = true;
						}

						public void editCurrentsHelperDidFinishUpdatingUser() {
							if (userCurrentsChangedDuringDialog) {
								Jelly.analyticsTracker().trackEvent("editprofile", "changecurrent", "profile", -1L, null);
								// The PUT runs off the main thread and the text is refreshed on
								// the main thread. A request failure is reported with a toast, and the
								// text is refreshed either way from the local user object.
								new AsyncTask<Void, Void, Void>() {
									private boolean saveFailed;

									protected Void doInBackground(Void... params) {
										try {
											JSONObject json = new JSONObject();
											// The whole topic list is sent as a JSON array under
											// currentTopics in a PUT to profileProps; any
											// exception, including while building the JSON, marks
											// the save as failed.
											json.put("currentTopics", new JSONArray(user.getCurrentTopics()));
											new RequestSender().put("profileProps", json);
										} catch (Exception e) {
											saveFailed = true;
										}
										return null;
									}

									protected void onPostExecute(Void result) {
										super.onPostExecute(result);
										if (saveFailed) {
											ConnectionErrorUtil.showToast(activity, null);
										}
										adaptToUserCurrents(convertView);
									}
								}.execute(new Void[0]);
							}
						}
					});
				}
			});
			return;
		}
		// Hides the button on other users' profiles.
		button.setVisibility(View.GONE);
	}

	private void adaptToUserCurrents(View convertView) {
		int i;
		String htmlString = "";
		// Topics are joined with ", " and no trailing separator; with profile topics music, art
		// and a viewer who also lists music, the result is "<font color='#00AEEF'>music</font>,
		// art".
		for (i = 0; i < user.getCurrentTopics().size(); i++) {
			htmlString = htmlString + getFormattedString(user.getCurrentTopics().get(i));
			if (i < user.getCurrentTopics().size() - 1) {
				htmlString = htmlString + ", ";
			}
		}
		((TextView) convertView.findViewById(R.id.view_profile_currents_textview)).setText(Html.fromHtml(htmlString));
	}

	private String getFormattedString(String text) {
		// No highlighting on one's own profile, without a logged-in user, or when the viewer has
		// no topic list; otherwise a topic that exactly matches one of the viewer's topics is
		// wrapped in a colored font tag.
		if (isCurrentUser() || User.getCurrentUser() == null || User.getCurrentUser().getCurrentTopics() == null || !User.getCurrentUser().getCurrentTopics().contains(text)) {
			return text;
		}
		return "<font color='#00AEEF'>" + text + "</font>";
	}
}
