/*
 * Decodes the PDU array of a received-SMS broadcast with its format extra. The sender comes from
 * the first part that decodes, and each part's body is appended in order. The listener is called
 * at most once per broadcast.
 */
package com.obroria.jelly.store.paymentmethod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Registered for android.provider.Telephony.SMS_RECEIVED while a carrier purchase waits for its
 * confirmation message: hands each received message, its parts joined, to the listener.
 */
public class SmsReceiver extends BroadcastReceiver {

	public interface Listener {
		public void smsReceived(String sender, String message);
	}

	private Listener listener;

	public SmsReceiver(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) return;

		Object[] pdus = (Object[]) extras.get("pdus");
		if (pdus == null) return;

		String format = extras.getString("format");
		String sender = null;
		StringBuilder message = new StringBuilder();
		for (Object pdu : pdus) {
			// The format extra tells createFromPdu how to read the bytes. A long message arrives
			// as several PDUs.
			SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (smsMessage == null) continue;
			if (sender == null) sender = smsMessage.getOriginatingAddress();
			message.append(smsMessage.getMessageBody());
		}

		// If no part decoded, sender stays null and nothing is reported, so the listener never
		// gets a null sender.
		if (sender != null) listener.smsReceived(sender, message.toString());
	}

}
