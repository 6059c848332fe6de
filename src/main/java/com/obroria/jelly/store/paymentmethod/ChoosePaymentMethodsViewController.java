/*
 * Builds the payment-method chooser inside a given container and reports the tapped method to a
 * Listener. It inflates one row per payment method, then wires each row's click to the method at
 * the same list index. When a TelcelPaymentMethod is listed and the item is a subscription, a
 * recover link opens a phone-number dialog. Confirming the dialog stores the number, watches every
 * subscription item and asks the store manager to re-check subscriptions.
 */
package com.obroria.jelly.store.paymentmethod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.store.AwardPresentingActivity;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.item.SubscriptionStoreItem;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelPaymentMethod;
import com.obroria.jelly.welcome.WelcomeFragment;

import java.util.List;

public class ChoosePaymentMethodsViewController {

	public interface Listener {
		public void didChoosePaymentMethod(PaymentMethod paymentMethod);
	}

	/**
	 * The dialog most recently shown. recoverSubscription dismisses it, and it is set before any
	 * recovery can start.
	 */
	private Dialog currentDialog;
	private Listener listener;
	private List<PaymentMethod> paymentMethods;
	private Context context;
	private StoreItem.Observer storeItemObserver;

	public ChoosePaymentMethodsViewController(ViewGroup container, List<PaymentMethod> paymentMethods, StoreItem storeItem, Listener listener) {
		context = container.getContext();
		this.paymentMethods = paymentMethods;
		this.listener = listener;

		View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.choose_payment_method_multiple, container, false);
		container.addView(layout);

		// Rows must be added before clicks are wired, since setupForMultiplePaymentMethods matches
		// child views to methods by index.
		addPaymentMethodViews(layout);
		setupForMultiplePaymentMethods(layout);

		View recoverSubscription = layout.findViewById(R.id.choose_preferred_payment_method_recover_subscription);
		TelcelPaymentMethod telcelPaymentMethod = null;

		// If several Telcel methods are present, the last one is picked; only its presence matters
		// here.
		for (PaymentMethod paymentMethod : paymentMethods) {
			if (paymentMethod instanceof TelcelPaymentMethod) telcelPaymentMethod = (TelcelPaymentMethod) paymentMethod;
		}

		// Without both conditions, the link is hidden with INVISIBLE, so it still keeps its layout
		// space.
		if (telcelPaymentMethod != null && storeItem instanceof SubscriptionStoreItem) {
			recoverSubscription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showRecoverSubscriptionDialog(context);
				}
			});
		} else recoverSubscription.setVisibility(View.INVISIBLE);
	}

	private void showRecoverSubscriptionDialog(final Context context) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		View promptsView = LayoutInflater.from(context).inflate(R.layout.telcel_recover_subscription, null);

		dialogBuilder.setView(promptsView);
		final EditText phoneEditText = (EditText) promptsView.findViewById(R.id.telcel_recover_subscription_phone_edittext);
		// Pre-fills the field with the number the shared fetcher holds. This needs
		// CarrierPaymentMethod.onCreate to have created that fetcher first.
		phoneEditText.setText(CarrierPaymentMethod.getPhoneNumberFetcher().getPhoneNumber());
		phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					recoverSubscription(String.valueOf(phoneEditText.getText()));
				}

				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		dialogBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				recoverSubscription(String.valueOf(phoneEditText.getText()));
			}
		});
		currentDialog = dialogBuilder.show();
		// The width is applied after show() to the live window. copyFrom keeps the window's other
		// attributes unchanged.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(currentDialog.getWindow().getAttributes());
		layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
		currentDialog.getWindow().setAttributes(layoutParams);
	}

	private void recoverSubscription(String phoneNumber) {
		CarrierPaymentMethod.getPhoneNumberFetcher().setPhoneNumber(phoneNumber);
		currentDialog.dismiss();

		storeItemObserver = new StoreItem.Observer() {
			@Override
			public void storeItemUpdated(StoreItem item) {
				// Reacts only once a subscription item reports itself purchased and the context
				// can present awards; other updates are ignored.
				if (item instanceof SubscriptionStoreItem && ((SubscriptionStoreItem) item).isSubscriptionPurchased() && context instanceof AwardPresentingActivity) {
					((AwardPresentingActivity) context).getAwardPresenter().presentAward(item);

					// With no open session, the user is also sent to the welcome screen after the
					// award is shown.
					if (context instanceof ContentSwitcherActivity && !Jelly.session().isOpen()) {
						((ContentSwitcherActivity) context).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(new WelcomeFragment(), false, "glance-pager-menu");
					}
				}
			}
		};

		// The observer is attached before checkItemSubscriptions runs, so updates triggered by
		// that check reach it.
		for (StoreItem item : Jelly.storeManager().getStoreItems()) {
			if (item instanceof SubscriptionStoreItem) {
				item.addObserver(storeItemObserver);
			}
		}

		Jelly.storeManager().checkItemSubscriptions();
	}

	private void addPaymentMethodViews(View layout) {
		ViewGroup container = (ViewGroup) layout.findViewById(R.id.choose_preferred_payment_method_container);

		for (PaymentMethod paymentMethod : paymentMethods) {
			LayoutInflater.from(container.getContext()).inflate(paymentMethod.getChoosePaymentMethodLayout(), container, true);
		}
	}

	private void setupForMultiplePaymentMethods(View layout) {
		ViewGroup container = (ViewGroup) layout.findViewById(R.id.choose_preferred_payment_method_container);

		// Assumes each method layout adds exactly one top-level child, so child i belongs to
		// paymentMethods.get(i). For example, with Google Play then Telcel, child 0 maps to Google
		// Play.
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			final PaymentMethod paymentMethod = paymentMethods.get(i);

			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					chosePaymentMethod(paymentMethod);
				}
			});
		}
	}

	private void chosePaymentMethod(PaymentMethod paymentMethod) {
		// With a null listener, taps do nothing.
		if (listener != null) listener.didChoosePaymentMethod(paymentMethod);
	}

}
