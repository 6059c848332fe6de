/*
 * Connects the Jelly session to a Hurly account. loginOrCreateAccountAndUpdate logs in with Jelly
 * credentials, signs up when the login returns 404, and then calls updateAccount. updateAccount
 * applies a one-time NSFW default, pushes the current Jelly profile as the Hurly user in the
 * background, and refetches notifications. It also sets a session listener that restarts the login
 * whenever the Hurly session closes. Everything goes through the static Hurly session, fetcher and
 * publisher, plus the "hurly_preferences" file.
 */
package com.obroria.jelly.hurly;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.history.NotificationItem;
import com.obroria.hurly.core.history.NotificationsFetcher;
import com.obroria.hurly.core.session.Session;
import com.obroria.hurly.core.settings.Settings;
import com.obroria.hurly.core.user.login.User;
import com.obroria.hurly.core.user.login.UserLoginTask;
import com.obroria.hurly.core.util.request.RequestSender;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.hurly.login.JellyLoginMethod;
import com.obroria.jelly.hurly.login.JellySignupMethod;
import com.obroria.jelly.util.NameUtil;

import java.util.List;

import org.json.JSONObject;

public class HurlyHelper
{
	/**
	 * A login reply with this code means there is no Hurly account yet, which triggers signup.
	 */
	public static final int NO_USER_STATUS_CODE = 404;

	/**
	 * If Jelly is open and Hurly is closed, this logs in and then updates. If both are open, it
	 * only updates. If Jelly is closed, it does nothing.
	 */
	public static void loginOrCreateAccountAndUpdate(final Context context, final String registrationId)
	{
		if(Jelly.session().isOpen() && !Hurly.session.isOpen())
		{
			new UserLoginTask(new JellyLoginMethod(), registrationId, new UserLoginTask.Listener()
			{
				@Override
				public void loginDone(int statusCode, String errorMsg)
				{
					// Signup reuses the same registration id. Any other non-2xx login result ends
					// the flow silently.
					if(statusCode == NO_USER_STATUS_CODE)
					{
						new UserLoginTask(new JellySignupMethod(), registrationId, new UserLoginTask.Listener()
						{
							@Override
							public void loginDone(int statusCodeSignup, String errorMsgSignup)
							{
								// Integer division matches any 2xx code: 201/100 is 2, while
								// 302/100 is 3.
								if(statusCodeSignup / 100 == 2)
									updateAccount(context);
							}
						}).execute();
					}
					else if(statusCode / 100 == 2)
						updateAccount(context);
				}
			}).execute();
		}
		else if(Jelly.session().isOpen() && Hurly.session.isOpen())
			updateAccount(context);
	}

	public static void updateAccount(Context context)
	{
		if(Hurly.session.isOpen())
		{
			// The flag is stored before the settings are written, so the NSFW default is applied
			// once while the flag stays in the preference file.
			if(!getSharedPreferences(context).getBoolean("has_set_nsfw", false))
			{
				getSharedPreferences(context).edit().putBoolean("has_set_nsfw", true).apply();
				setInitialHurlySettings();
			}

			// Without a current Jelly user, the profile push and notification fetch are skipped,
			// but the session listener below is still installed.
			com.obroria.jelly.user.User user = com.obroria.jelly.user.User.getCurrentUser();

			// The session always holds a Hurly user (read from its preferences), so the feed user is
			// rebuilt from the logged-in Jelly user, sent and the notifications fetched on each call.
			if(user != null)
			{
				final com.obroria.hurly.core.user.login.User finalHurlyUser = getHurlyUserFromJellyUser(
						com.obroria.jelly.user.User.getCurrentUser());
				Hurly.session.setUser(finalHurlyUser);

				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						try
						{
							RequestSender sender = new RequestSender();
							sender.setCloseSessionIfUnauthorized(false);
							JSONObject json = finalHurlyUser.toJSON();
							json.put("action", "update");
							sender.post("user", json);
						}
						catch(Exception ignored)
						{}
						return null;
					}
				}.execute();

				// Each call replaces the previous fetcher, and its result replaces every item held
				// by the publisher.
				Hurly.notificationsFetcher = new NotificationsFetcher();
				Hurly.notificationsFetcher.fetch(new NotificationsFetcher.Listener()
				{
					@Override
					public void ownedItemFetched(List<NotificationItem> notificationItem)
					{
						Hurly.notificationsPublisher.replaceAll(notificationItem);
					}
				});
			}

			// The listener is kept by the static session beyond this call, so it captures the
			// application context rather than the caller's.
			final Context appContext = context.getApplicationContext();
			Hurly.session.setListener(new Session.Listener()
			{
				@Override
				public void sessionStatusChanged(Session session)
				{
					if(!session.isOpen())
						loginOrCreateAccountAndUpdate(appContext, null);
				}
			});
		}
	}

	private static void setInitialHurlySettings()
	{
		Settings settings = Hurly.session.getSettings();
		settings.setIsNsfwAllowed(true);
		settings.save();
	}

	private static User getHurlyUserFromJellyUser(com.obroria.jelly.user.User jellyUser)
	{
		User user = new User();
		// The id comes from the Hurly session; the other fields come from the Jelly user.
		user.setId(Hurly.session.getUserId());
		user.setName(NameUtil.getFirstName(jellyUser.getFullName()));
		user.setPhoto(jellyUser.getProfileImageURL());
		// Any gender value other than "gender.male" becomes "female".
		user.setGender(jellyUser.getGender().equals("gender.male") ? "male" : "female");
		try
		{
			// If the birth date cannot be formatted, it is left unset and the other fields are
			// still filled.
			user.setBirthDate(RequestSender.getWSDateFormat().format(jellyUser.getBirthDate()));
		}
		catch(Exception ignored) {}
		user.setEmail(jellyUser.getEmail());

		return user;
	}

	protected static SharedPreferences getSharedPreferences(Context context)
	{
		return context.getSharedPreferences("hurly_preferences", Context.MODE_PRIVATE);
	}
}
