/*
 * Sends the user's profile plus the current location as a PUT to "profile" on a background thread.
 * Back on the main thread, it either reports the failure or refetches the profile by session ID
 * and stores it as the current user before notifying the listener. Every background failure is
 * replaced by one generic localized exception and triggers a downtime check. The listener receives
 * null on success and an exception otherwise.
 */
package com.obroria.jelly.user;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.request.DowntimeFetcher;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.login.UserFetcherTask;
import com.obroria.wiire.core.util.AsyncTaskResult;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileUpdateTask extends AsyncTask<Void, Void, Void> {

	public interface Listener {
		public void userProfileUpdateTaskFinished(Exception exception);
	}

	private Context context;
	private User user;
	private Listener listener;

	/**
	 * Set only in doInBackground and read in onPostExecute; null means the PUT succeeded.
	 */
	private Exception exception;

	public UserProfileUpdateTask(Context context, User user, Listener listener) {
		this.context = context;
		this.user = user;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject data = user.toJSON();
			// JSONObject.put replaces any "location" key that toJSON produced.
			data.put("location", getLocationJSON());
			Jelly.v("[UserProfileUpdateTask] Attempting to update profile " + data);

			HttpResponse response = new RequestSender().put("profile", data);
			Jelly.v("[UserProfileUpdateTask] Response code " + response.getStatusLine().getStatusCode());
			HttpEntity responseEntity = response.getEntity();
			// The response body is read only for logging.
			if (responseEntity != null) {
				Jelly.v("[UserProfileUpdateTask] Put response " + EntityUtils.toString(responseEntity));
			}

			// Only 200 and 204 count as success; any other status code goes through the throw into
			// the shared catch.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
				updateUserProperties(user);
			} else {
				throw new Exception();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The real cause reaches only the stack trace; the listener gets the generic localized
			// message.
			exception = new Exception(context.getString(R.string.exception_something_went_wrong));
			new DowntimeFetcher(context, null).checkDowntimeAndAlert();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		super.onPostExecute(param);

		if (exception != null) {
			listener.userProfileUpdateTaskFinished(exception);
		} else {
			// refetch the profile and store it as the current user
			new UserFetcherTask(context, Jelly.session().getProfileID(), new AsyncTaskResult.Listener<User>() {
				@Override
				public void asyncTaskDone(AsyncTaskResult<User> result) {
					// Any exception while storing the refetched user is passed to the listener
					// instead of null.
					try {
						User.setCurrentUser(result.getResult(), context);
						listener.userProfileUpdateTaskFinished(null);
					} catch (Exception ex) {
						ex.printStackTrace();
						listener.userProfileUpdateTaskFinished(ex);
					}
				}
			}).execute();
		}
	}

	/**
	 * With no known location, both coordinates are the string "0" rather than numbers, so the JSON
	 * value type differs between the two cases.
	 */
	public static JSONObject getLocationJSON() throws JSONException {
		JSONObject location = new JSONObject();

		Location location2 = Jelly.locationKeeper().getLocation();
		location.put("lon", location2 != null ? location2.getLongitude() : "0");
		location.put("lat", location2 != null ? location2.getLatitude() : "0");
		return location;
	}

	public static void updateUserProperties(User user) {
		if (user != null) {
			if (user.getProfileImageURL() != null) {
				// A null URL leaves this property unset, while an empty URL sets it to FALSE; the
				// telephone property works the same way.
				Jelly.analyticsTracker().setUserProperty("user_has_photo", !user.getProfileImageURL().isEmpty() ? "TRUE" : "FALSE");
			}
			if (user.getTelephone() != null) {
				Jelly.analyticsTracker().setUserProperty("has_telephone", !user.getTelephone().isEmpty() ? "TRUE" : "FALSE");
			}
			Jelly.analyticsTracker().setUserProperty("is_premium", user.isPremium() ? "TRUE" : "FALSE");
			Jelly.analyticsTracker().setUserProperty("is_verified", user.isEmailVerified() ? "TRUE" : "FALSE");
			Jelly.analyticsTracker().setUserProperty("is_certified", user.isCertified() ? "TRUE" : "FALSE");
			Jelly.analyticsTracker().setUserProperty("is_early_adopter", user.isEarlyAdopter() ? "TRUE" : "FALSE");
			// Gender is passed through unchanged, unlike the TRUE or FALSE flags above.
			Jelly.analyticsTracker().setUserProperty("user_gender", user.getGender());
		}
	}
}
