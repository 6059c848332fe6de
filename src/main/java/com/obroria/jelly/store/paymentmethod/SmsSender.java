package com.obroria.jelly.store.paymentmethod;

import android.content.Context;

public class SmsSender {

	/**
	 * isRemoteError separates a remote failure from a local one when reporting a failed send.
	 */
	public interface Listener {
		public void didSendSMS();

		public void didFailToSendSMS(boolean isRemoteError);
	}

	private Context context;
	private Listener listener;

	public SmsSender(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void sendSMS(String content, String shortCode) {
		// No-op: nothing is sent and the listener is not notified.
	}

}
