/*
 * Decides when to ask the player for a rating, keeping all state in a private preferences file: a
 * shared counter "show_attempt_count", an "in_show_attmpt" flag and a "dont_show_again" flag.
 * checkShowAppRate bumps the counter and shows a simple three-button dialog on every tenth call.
 * incrementInteractionForRate bumps the same counter and, on each multiple of ten, sets
 * in_show_attmpt; showFilteredRateDialog later clears that flag and shows the star-rating dialog.
 * Choices that rate or decline set dont_show_again, which stops both paths.
 */
package com.obroria.apprater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidsx.rateme.OnRatingListener;
import com.androidsx.rateme.RateMeDialog;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

/**
 * Quick and easy app rating support: once a certain interaction count is reached,
 * it'll display a simple message asking if the player wants to rate the app.
 */
public class AppRater {
	/**
	 * Prompts fall on multiples of this value, for example counts 10, 20 and 30.
	 */
	private static final int ATTEMPTS_UNTIL_PROMPT = 10;
	private static final String PREFERENCES_NAME = "apprater";

	/**
	 * Synchronous check if the app rate rules are matched.
	 */
	public static boolean checkShowAppRate(final Activity activity) {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The status check also increments the stored counter, so each call here counts as one
		// interaction.
		boolean shouldShow = checkShowAppRateStatus(activity, preferences, ATTEMPTS_UNTIL_PROMPT);
		if (shouldShow) {
			showRateDialog(activity, preferences);
		}

		return shouldShow;
	}

	/**
	 * Increase the number of interactions performed so we can show a real rating to people who have played some more.
	 */
	public static void incrementInteractionForRate(Activity activity) {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		int appInteractionCounter = 0;

		// Counting pauses while dont_show_again is set or while a prompt is still waiting for
		// showFilteredRateDialog, so the counter stays at the multiple until that prompt is
		// consumed.
		if (!preferences.getBoolean("dont_show_again", false) && !preferences.getBoolean("in_show_attmpt", false)) {
			appInteractionCounter = preferences.getInt("show_attempt_count", 0) + 1;
			preferences.edit().putInt("show_attempt_count", appInteractionCounter).apply();

			// Example: a stored 9 becomes 10, and 10 % 10 == 0 arms the prompt; counts 11 to 19 do
			// not arm it.
			if (appInteractionCounter % ATTEMPTS_UNTIL_PROMPT == 0) {
				preferences.edit().putBoolean("in_show_attmpt", true).apply();
			}
		}
	}

	/**
	 * For debug / testing purposes
	 */
	public static void deleteRaterSettings(Activity activity) {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		// Clears all three keys so that counting and prompting start over.
		preferences.edit().putBoolean("in_show_attmpt", false).apply();
		preferences.edit().putBoolean("dont_show_again", false).apply();
		preferences.edit().putInt("show_attempt_count", 0).apply();
	}

	/**
	 * Advances the same counter that incrementInteractionForRate uses, so the two paths shift each
	 * other's multiples. Once dont_show_again is set, it returns false without counting. Example:
	 * a stored 9 becomes 10 and returns true with the default of 10.
	 */
	public static boolean checkShowAppRateStatus(final Activity activity, final SharedPreferences preferences, int attemptsUntilPrompt) {
		if (preferences.getBoolean("dont_show_again", false)) {
			return false;
		}

		int appInteractionCounter = preferences.getInt("show_attempt_count", 0) + 1;
		preferences.edit().putInt("show_attempt_count", appInteractionCounter).apply();

		if (appInteractionCounter % attemptsUntilPrompt == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Show a dialog with yes/no/later buttons.
	 * If the user agrees, launch the Google Play page.
	 */
	private static void showRateDialog(final Activity activity, final SharedPreferences preferences) {
		Jelly.analyticsTracker().trackEvent("apprater", "appratershown", "", 0L, null);
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle(R.string.app_rater_title);

		LinearLayout ll = new LinearLayout(activity);
		ll.setLayoutParams(new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(activity);
		tv.setText(R.string.app_rater_body);
		// Density turns dp into pixels; 10 dp of padding becomes 20 px at a density of 2.0.
		float scale = activity.getResources().getDisplayMetrics().density;
		int pad = (int) (10 * scale);
		tv.setPadding(pad, pad, pad, pad);
		ll.addView(tv);

		Button b1 = new Button(activity);
		b1.setText(R.string.app_rater_yes);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Jelly.analyticsTracker().trackEvent("apprater", "apprater_yes", "", 0L, null);
				// A market URI built from the package name opens this app's store listing.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
				// Setting dont_show_again means neither dialog appears again. The "later" button
				// changes no preference, so the next multiple of the counter prompts again.
				preferences.edit().putBoolean("dont_show_again", true).apply();
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		Button b2 = new Button(activity);
		b2.setText(R.string.app_rater_later);
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Jelly.analyticsTracker().trackEvent("apprater", "apprater_later", "", 0L, null);
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(activity);
		b3.setText(R.string.app_rater_no_thank_you);
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Jelly.analyticsTracker().trackEvent("apprater", "apprater_no", "", 0L, null);
				preferences.edit().putBoolean("dont_show_again", true).apply();
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);
		// Copies the window's current attributes and overrides only the width, 300 dp scaled to
		// pixels, then applies them to the window after show().
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(dialog.getWindow().getAttributes());
		wmlp.width = (int) (300 * scale);
		dialog.show();
		dialog.getWindow().setAttributes(wmlp);
	}

	/**
	 * Show a dialog that allows the user to rate the app selectively based on a score.
	 * An optional callback passed in is notified of each rating action.
	 */
	public static boolean showFilteredRateDialog(final Activity activity, final OnRatingListener onRatingListener) {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		/* If we should not'n show it yet, skip */
		if (!preferences.getBoolean("in_show_attmpt", false)) {
			return false;
		}

		/* Reset for...uhm...next time */
		preferences.edit().putBoolean("in_show_attmpt", false).apply();

		/* Oh...we already did this... */
		if (preferences.getBoolean("dont_show_again", false)) {
			return false;
		}

		Jelly.analyticsTracker().trackEvent("apprater", "appfilterratershown", "", 0L, null);

		// Builds the star-rating dialog with the app's colours and a feedback e-mail address. The
		// anonymous JellyRater overrides onRating, so the base class's log line does not run here.
		new RateMeDialog.Builder(activity.getPackageName(), activity.getResources().getString(R.string.app_name))
			.setHeaderBackgroundColor(activity.getResources().getColor(R.color.text_white))
			.setBodyBackgroundColor(activity.getResources().getColor(R.color.text_white))
			.setBodyTextColor(activity.getResources().getColor(R.color.jelly_dark_gray))
			.setRateButtonBackgroundColor(activity.getResources().getColor(R.color.jelly_green))
			.setRateButtonPressedBackgroundColor(activity.getResources().getColor(R.color.jelly_material_gray))
			.enableFeedbackByEmail(activity.getResources().getString(R.string.app_rater_comments_email))
			.setOnRatingListener(new JellyRater() {

				@Override
				public void onRating(RatingAction action, float rating) {
					// The caller's listener is told about every action first, before analytics and
					// preferences are updated.
					if (onRatingListener != null) {
						onRatingListener.onRating(action, rating);
					}

					// SHARED_APP and DISMISSED_WITH_CROSS log the same "later" event and leave
					// dont_show_again unset, so a later armed prompt can show the dialog again.
					// Every other listed action stops future prompts.
					switch (action) {
						case HIGH_RATING_WENT_TO_GOOGLE_PLAY:
							Jelly.analyticsTracker().trackEvent("apprater", "starrater_high", "rate " + rating, 0L, null);
							preferences.edit().putBoolean("dont_show_again", true).apply();
							break;
						case SHARED_APP:
							Jelly.analyticsTracker().trackEvent("apprater", "appfilterrater_later", "", 0L, null);
							break;
						case LOW_RATING:
							Jelly.analyticsTracker().trackEvent("apprater", "starrater_low", "rate " + rating, 0L, null);
							preferences.edit().putBoolean("dont_show_again", true).apply();
							break;
						case LOW_RATING_GAVE_FEEDBACK:
							Jelly.analyticsTracker().trackEvent("apprater", "starrater_lowfeedback", "rate " + rating, 0L, null);
							preferences.edit().putBoolean("dont_show_again", true).apply();
							break;
						case LOW_RATING_REFUSED_TO_GIVE_FEEDBACK:
							Jelly.analyticsTracker().trackEvent("apprater", "starrater_lownofeedback", "rate " + rating, 0L, null);
							preferences.edit().putBoolean("dont_show_again", true).apply();
							break;
						case DISMISSED_WITH_CROSS:
							Jelly.analyticsTracker().trackEvent("apprater", "appfilterrater_later", "", 0L, null);
							break;
					}
				}
			})
			.build()
			.show(activity.getFragmentManager(), "plain-dialog");

		// True only when the dialog was built and shown. Both earlier exits return false.
		return true;
	}

}
