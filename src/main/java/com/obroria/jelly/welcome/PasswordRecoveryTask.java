/*
 * Runs a background request that posts a passwordRecovery call with the email and the device's
 * language code, then hands the HTTP status code to its Listener in onPostExecute. An email that
 * fails validation skips the request and reports INVALID_EMAIL_CODE instead.
 */
package com.obroria.jelly.welcome;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;

import com.obroria.jelly.request.RequestSender;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class PasswordRecoveryTask extends AsyncTask<Void, Void, Void> {
	private String email;
	private Listener listener;
	/**
	 * Starts at 0 and stays 0 if the request throws, because the catch below ignores the
	 * exception. Listeners therefore receive 0 for any failed request.
	 */
	private int statusCode;

	public static final int SUCCESS_CODE = 200;
	public static final int FACEBOOK_USER_CODE = 201;
	public static final int INVALID_EMAIL_CODE = -1;

	public PasswordRecoveryTask(String email, Listener listener) {
		this.email = email;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (isEmailValid(email)) {
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("language", Locale.getDefault().getLanguage());
				jobj.put("email", email);

				RequestSender requestSender = new RequestSender();
				HttpResponse response = requestSender.post("passwordRecovery", jobj);
				statusCode = response.getStatusLine().getStatusCode();

			} catch (Exception e) {
			}
		} else {
			statusCode = INVALID_EMAIL_CODE;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		listener.passwordRecoveryDone(statusCode);
	}

	private static boolean isEmailValid(String email) {
		// Null or empty input fails before the pattern is applied. Otherwise the whole string must
		// match Android's EMAIL_ADDRESS pattern.
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public interface Listener {
		void passwordRecoveryDone(int statusCode);
	}
}
