/*
 * Decides when to prompt the user about email verification or a country-based premium award, and
 * shows those prompts as AlertFragment panels or a change-email dialog. The instance methods show
 * the verification alert, then either resend the verification mail or open the change-email
 * dialog, with server requests run on AsyncTask background threads. Each of these outcomes stamps
 * LAST_PROMPT in a private preferences file, and the static shouldVerifyEmail reads that stamp to
 * allow at most one prompt per day. The static country path reads a country list from config,
 * resolves the last known location to a country code and shows the award alert on a match.
 */
package com.obroria.jelly.profile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.menu.MenuDrawer;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.fragments.AlertFragment;
import com.obroria.jelly.util.location.LocationNameFetcher;
import com.obroria.jelly.util.location.LocationProviderWithSingleUpdate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountEmailVerificationHelper {
	private Dialog currentDialog;
	/**
	 * The activity is held weakly so the helper does not keep it alive; the alert and dialog
	 * methods call get() on it at the moment they run.
	 */
	private WeakReference<Activity> activityWeakReference;
	private User user;
	/**
	 * Set by showEmailVerificationAlert and read later in doEmailChange's onPostExecute, so the
	 * listener from the most recent alert is the one told about an email change.
	 */
	private OnVerificationListener listener;

	public interface OnVerificationListener {
		public void OnEmailChanged();
		public void OnResend();
	}

	public AccountEmailVerificationHelper(Activity activity, User user) {
		activityWeakReference = new WeakReference<>(activity);
		this.user = user;

		// The static methods open the same preferences file by name, so instance and static code
		// share the LAST_PROMPT and COUNTRY_PROMPT values.
		preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Starts the resend request on a background thread and stamps LAST_PROMPT right away on the
	 * calling thread without waiting for the request, so a failed resend still delays the next
	 * prompt by a day; exceptions are printed and dropped.
	 */
	private void doResendEmail() {
		AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... unusedParams) {
				try {
					JSONObject params = new JSONObject();
					params.put("type", "resend");
					params.put("language", Locale.getDefault().getLanguage());

					(new RequestSender()).put("emailVerification", params);
				} catch (Exception ignored) {
					ignored.printStackTrace();
					//Could not resend email - we are not doing anything
				}
				return null;
			}
		};
		asyncTask.execute();

		preferences.edit().putLong(LAST_PROMPT, (new Date()).getTime()).apply();
	}

	public void showEmailVerificationAlert(final OnVerificationListener listener) {
		this.listener = listener;

		AlertFragment alert = new AlertFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("layout", R.layout.alert_email);
		arguments.putInt("title_id", R.string.verify_email_alert_title);
		// The body is the localized message followed by the user's current address in parentheses
		// on a new line.
		arguments.putString("body", activityWeakReference.get().getString(R.string.verify_email_alert_body) + "\n("+user.getEmail()+")");
		arguments.putInt("accept_id", R.string.verify_email_alert_change_email); //We invert the buttons
		arguments.putInt("dismiss_id", R.string.verify_email_alert_send_email);
		alert.setArguments(arguments);
		((PanelSwitchingActivity)activityWeakReference.get()).getPanelFragmentSwitcher().switchPanelToFragment(alert);
		alert.setListener(new AlertFragment.Listener() {
			@Override
			public void didSelectButton(int buttonIndex) {
				// Index 0 is handled as the resend choice and any other index opens the
				// change-email dialog; the user is marked pending as soon as the resend starts,
				// before the server has answered.
				if (buttonIndex == 0) {
					doResendEmail();
					user.setEmailVerificationPending(true);
					if (listener != null)
						listener.OnResend();
				} else {
					showEmailChangeAlert();
				}
			}
		});
	}

	/**
	 * Holds the millisecond time of the last email prompt; shouldVerifyEmail treats 0 as nothing
	 * stored yet and -1 as never prompt.
	 */
	public static final String LAST_PROMPT = "last_prompt";
	public static final String COUNTRY_PROMPT = "country_prompt";

	private static final String PREFERENCES_NAME = "account-email-verification";
	private SharedPreferences preferences;

	/**
	 * Only button index 1 acts: the user is marked an early adopter locally and the menu drawer
	 * activity is notified first, then the flag is sent to profileProps in the background with the
	 * response body logged and any failure ignored, so the local flag stays set even if the
	 * request fails.
	 */
	public static void showCountryVerificationAlert(final User user, final Activity activity, final String countryName) {
		AlertFragment alert = new AlertFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("layout", R.layout.alert_country);
		arguments.putInt("title_id", R.string.verify_country_alert_title);
		arguments.putString("body", activity.getString(R.string.verify_country_alert_body, countryName));
		arguments.putInt("accept_id", R.string.verify_country_alert_send_email);
		alert.setArguments(arguments);
		((PanelSwitchingActivity)activity).getPanelFragmentSwitcher().switchPanelToFragment(alert);
		alert.setListener(new AlertFragment.Listener() {
			@Override
			public void didSelectButton(int buttonIndex) {
				if (buttonIndex == 1) {
					User.getCurrentUser().setEarlyAdopter(true);
					if (activity instanceof MenuDrawer.MenuDrawerActivity) {
						((MenuDrawer.MenuDrawerActivity) activity).onPremiumUpgrade();
					}

					AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... unusedParams) {
							try {
								Jelly.v("[GoPremiumStoreItem] updating premium status");

								JSONObject params = new JSONObject();
								params.put("isEarlyAdopter", true);

								RequestSender sender = new RequestSender();
								HttpResponse response = sender.put("profileProps", params);
								String responseString = EntityUtils.toString(response.getEntity());
								Jelly.v("[GoPremiumStoreItem] updating premuim status response " + responseString);
							} catch (Exception ignored) {
								//Could not update premium status - we are not doing anything
							}

							return null;
						}

						@Override
						protected void onPostExecute(Void unusedParams) {
							super.onPostExecute(unusedParams);
						}
					};
					asyncTask.execute();
				}
			}
		});
	}

	/**
	 * Returns false on every path, and any award happens later through the location and
	 * country-code callbacks, which call showCountryVerificationAlert when the detected code
	 * matches a configured country. Users who already have early-adopter or premium status, or who
	 * already have the country prompt stored, are turned away before any location lookup.
	 */
	public static Boolean shouldAwardByCountry(final User user, final Activity activity) {
		if (user == null)
			return false;

		if (user.isEarlyAdopter() || user.isPremium() || user.isServerPremium())
			return false;

		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (Boolean.valueOf(preferences.getBoolean(COUNTRY_PROMPT, false)))
			return false;

		//Read countries from config
		final ArrayList<String> countryList = new ArrayList<>();
		JSONArray countries = Jelly.config().getJSON().optJSONArray("premium_countries");

		if (countries != null) {
			int num = countries.length();

			for (int i=0; i<num; i++) {
				countryList.add(countries.optString(i));
			}
		}

		LocationProviderWithSingleUpdate.getBestLastKnownLocation(activity, new LocationProviderWithSingleUpdate.Listener() {
			@Override
			public void updateLocation(Location lastKnownLocation) {
				//We got a last known location for the country
				if (lastKnownLocation != null) {
					// The flag is stored as soon as a location is reported and before the country
					// lookup, so a later failed or empty lookup still stops future checks; a null
					// location leaves the flag unset, so the next call tries again.
					preferences.edit().putBoolean(COUNTRY_PROMPT, true).apply();

					(new LocationNameFetcher()).fetchCountryCode(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), new LocationNameFetcher.CountryListener() {
						@Override
						public void didFetchLocationNameCode(String country, String code) {
							//Failed to get a valid country code
							if (code == null || code.isEmpty()) {
								return;
							}

							//Check if country is eligible
							for (String currentCountry : countryList) {
								// Matching ignores case and the loop does not stop at a match, so
								// a code listed twice in config shows the alert twice.
								if (currentCountry.equalsIgnoreCase(code)) {
									showCountryVerificationAlert(user, activity, country);
								}
							}

							//Track the detected country
							Jelly.analyticsTracker().trackTopic("country-" + code);
						}
					});
				}
			}
		});

		return false;
	}

	/**
	 * Builds a custom dialog from the change_email layout; both the Done button and the keyboard's
	 * done action pass the field text to doEmailChange, while Cancel only dismisses. Returning
	 * false from the editor listener leaves the default IME handling in place.
	 */
	private void showEmailChangeAlert() {
		currentDialog = new Dialog(activityWeakReference.get(), R.style.CustomDialog);

		LayoutInflater factory = LayoutInflater.from(activityWeakReference.get());
		final View view = factory.inflate(R.layout.change_email, null);
		currentDialog.setContentView(view);

		final EditText emailEditText = (EditText) view.findViewById(R.id.change_email_edittext);
		emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doEmailChange(String.valueOf(emailEditText.getText()));
				}

				return false;
			}
		});

		TextView titleView = (TextView) view.findViewById(R.id.alert_details_title_textview);
		TextView cancelButton = (TextView) view.findViewById(R.id.alert_dismiss_button);
		TextView okButton = (TextView) view.findViewById(R.id.alert_accept_button);
		titleView.setText(R.string.verify_email_alert_title);
		okButton.setText(R.string.done);
		cancelButton.setText(android.R.string.cancel);

		currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		currentDialog.show();

		//Click listeners to dismiss dialog on tap
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doEmailChange(String.valueOf(emailEditText.getText()));
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentDialog.dismiss();
			}
		});
	}

	/**
	 * The dialog is dismissed before validation, so a blank address closes it and shows an error
	 * alert instead. For a non-blank address the method returns true as soon as the request
	 * starts; the user's email and pending flag change only in onPostExecute, and only when the
	 * request threw no exception.
	 */
	private Boolean doEmailChange(final String email) {
		currentDialog.dismiss();

		//Try to change email
		if (email == null || email.isEmpty()) {
			AlertFragment alert = new AlertFragment();
			Bundle arguments = new Bundle();
			arguments.putInt("title_id", R.string.exception);
			arguments.putInt("body_id", R.string.exception_blank_field);
			alert.setArguments(arguments);
			((PanelSwitchingActivity)activityWeakReference.get()).getPanelFragmentSwitcher().switchPanelToFragment(alert);
			preferences.edit().putLong(LAST_PROMPT, (new Date()).getTime()).apply();

			//Fail
			return false;
		}

		AsyncTask<Void,Void,Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... unusedParams) {
				try {
					JSONObject params = new JSONObject();
					params.put("type", "changeEmail");
					params.put("language", Locale.getDefault().getLanguage());
					params.put("email", email);

					(new RequestSender()).put("emailVerification", params);
				} catch (Exception ignored) {
					ignored.printStackTrace();
					//Could not change email - we are not doing anything
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean changed) {
				if (!changed)
					return;

				//Email change went ok
				user.setEmail(email);
				user.setEmailVerificationPending(true);

				//Done
				if (listener != null)
					listener.OnEmailChanged();
			}
		};
		asyncTask.execute();

		preferences.edit().putLong(LAST_PROMPT, (new Date()).getTime()).apply();
		return true;
	}

	/** =============================
	 *  Application of rules
	 ================================ */

	public static Boolean shouldVerifyEmail(final User user, Activity activity, Boolean overrideSetting) {
		if (user == null)
			return false;

		//Checks if already verifed or if uses FB
		if (user.isEmailVerified() || !user.getFacebookID().isEmpty() || activity == null)
			return false;

		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (overrideSetting) {
			return false;
		}

		// A first call finds no stored time, stores now and then computes a zero-day gap, so it
		// returns false. Whole days come from integer division: a gap of 23 hours gives 0 days and
		// no prompt, while 25 hours gives 1 day and a prompt.
		Date date = new Date();
		Long lastPrompt = preferences.getLong(LAST_PROMPT, 0);

		if (lastPrompt == 0) {
			lastPrompt = date.getTime();
			preferences.edit().putLong(LAST_PROMPT, lastPrompt).apply();
		}

		//Never prompt user
		if (lastPrompt == -1) {
			return false;
		}

		//Check for last prompt
		Date lastDate = new Date(lastPrompt);
		long msDiff = date.getTime() - lastDate.getTime();
		long daysDiff = msDiff / (1000 * 60 * 60 * 24);

		if (daysDiff < 1) return false;

		return true;
	}

	public static Boolean shouldVerifyEmail(User user, Activity activity) {
		return shouldVerifyEmail(user, activity, false);
	}

	/**
	 * Stamping the current time restarts the one-day wait; the user parameter is not used.
	 */
	public static void resetVerifyEmail(User user, Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		preferences.edit().putLong(LAST_PROMPT, (new Date()).getTime()).apply();
	}



}
