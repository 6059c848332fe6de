/*
 * Sets up app-wide libraries when the process starts and installs a profile-navigation hook on the
 * shared Hurly object. The hook turns a numeric user id into an open profile in two asynchronous
 * hops. First, a background POST to "ids" maps the id to a profile id string. Then a
 * UserFetcherTask loads that user, and GoToProfileItem opens the profile. A lazily built analytics
 * tracker is shared through a synchronized getter, and the face detector set up in onCreate is
 * released in onTerminate.
 */
package com.obroria.jelly;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.user.login.GoToProfileHelper;
import com.obroria.hurly.core.user.login.LoginPromptHelper;
import com.obroria.hurly.core.util.request.RequestSender;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.actions.GoToProfileItem;
import com.obroria.jelly.user.login.UserFetcherTask;
import com.obroria.wiire.core.util.AsyncTaskResult;
import com.rohitarya.picasso.facedetection.transformation.core.PicassoFaceDetector;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JellyApplication extends MultiDexApplication {

	/**
	 * Built on the first getTracker call and reused after that; it is read and written only under
	 * the getter's lock.
	 */
	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		AppEventsLogger.activateApp(this);
		FirebaseApp.initializeApp(this);
		PicassoFaceDetector.initialize(this);

		// Set up goToProfileHelper
		Hurly.goToProfileHelper = new GoToProfileHelper() {
			@Override
			public void goToProfile(final Context context, final long userId) {
				new AsyncTask<Void, Void, Void>() {

					// Carries the lookup result from the background thread to onPostExecute. It
					// stays null if the request, the parsing or the "profileId" lookup throws,
					// because the exception is swallowed.
					String jellyProfileId;

					@Override
					protected Void doInBackground(Void... data) {
					 	try {
							RequestSender requestSender = new RequestSender();
							JSONObject params = new JSONObject();
							params.put("id", userId);
							HttpResponse response = requestSender
									.post("ids", params);
							JSONObject resultJSON = new JSONObject(EntityUtils.toString(response.getEntity()));
							jellyProfileId = resultJSON.getString("profileId");
						} catch (Exception ignored) {

						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// A null or empty profile id, which includes every failed lookup, shows a
						// toast instead of fetching the user.
						if (jellyProfileId != null && !jellyProfileId.isEmpty()) {
							new UserFetcherTask(context, jellyProfileId, false, new AsyncTaskResult.Listener<User>() {
								@Override
								public void asyncTaskDone(AsyncTaskResult<User> asyncTaskResult) {
									try {
										// GoToProfileItem needs an Activity, so for any other
										// Context nothing happens and no toast is shown.
										if (context instanceof Activity) {
											new GoToProfileItem((Activity) context, asyncTaskResult.getResult()).doAction();
										}
									} catch (Exception fePExp) {
										fePExp.printStackTrace();
										Toast.makeText(context, R.string.profile_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}).execute();
						} else {
							Toast.makeText(context, R.string.profile_not_available, Toast.LENGTH_LONG).show();
						}
					}
				}.execute();
			}
		};

		Hurly.loginPromptHelper = new LoginPromptHelper() {
			@Override
			public void promptLogin(Context context) {

			}
		};
	}

	/**
	 * Synchronized so that two threads racing on the first call still build only one tracker.
	 * Advertising id collection is enabled once, when the tracker is created.
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);
			tracker = analytics.newTracker(getString(R.string.google_analytics_property_id));
			tracker.enableAdvertisingIdCollection(true);
		}
		return tracker;
	}

	@Override public void onTerminate() {
		super.onTerminate();
		PicassoFaceDetector.releaseDetector();
	}
}
