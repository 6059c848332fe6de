package com.obroria.jelly.store.paymentmethod;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

/**
 * Keeps the user's phone number for the carrier payment methods. A number that was set is saved
 * in its own preferences, so a later instance (or a later start) reads it back; otherwise the
 * number is taken from the SIM when the device reports one.
 */
public class PhoneNumberFetcher {

	private static final String PREFS = "phone_number";
	private static final String PHONE_NUMBER = "phone_number";

	private Context context;
	private String phoneNumber = "";

	public PhoneNumberFetcher(Context context) {
		this.context = context;
	}

	public void fetchPhone() {
		phoneNumber = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PHONE_NUMBER, "");

		if (phoneNumber.isEmpty()) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String line1Number = telephonyManager.getLine1Number();
				if (line1Number != null) phoneNumber = line1Number;
			} catch (Exception ex) {}
		}
	}

	/**
	 * Never returns null: "" while no number is known.
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber != null ? phoneNumber : "";

		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(PHONE_NUMBER, this.phoneNumber);
		editor.apply();
	}

}
