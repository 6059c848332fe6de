/*
 * Menu action that opens EmailActivity for a Chattable. Subscribers go straight through. Others
 * first run ProductConsumer for the email product and then either go on to the email screen or are
 * sent to the small store. As with the profile action, a non-User Chattable is fetched by ID
 * behind a loading overlay before the intent is built.
 */
package com.obroria.jelly.user.chatactions;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.email.EmailActivity;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.store.ProductConsumer;
import com.obroria.jelly.store.SmallStoreActivity;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.login.UserFetcherTask;
import com.obroria.wiire.core.util.AsyncTaskResult;

import java.util.Date;

public class SendEmailToFriendItem extends ChattableActionItem {

	public SendEmailToFriendItem(Activity activity, Chattable user) {
		super(activity, user);
	}

	@Override
	public String getName() {
		return activity.getString(R.string.send_email);
	}

	@Override
	public void doAction() {
		
		// Any positive quantity reported by the consumer allows the email, while zero or less
		// opens the store's products_email page. A consume exception is only logged, so the user
		// sees nothing happen.
		if(!Jelly.storeManager().isSubscribed()) {
			new ProductConsumer("email", false, new ProductConsumer.ProductConsumerListener() {
				
				@Override
				public void OnProductConsume(String productType, int quantity, Boolean success, Date expirationDate) {

					if(quantity > 0) {
						showEmailActivity();
					}
					else {
						SmallStoreActivity.startNew(activity, "products_email");
					}
				}
				
				@Override
				public void OnConsumeException(Exception e) {
					Log.e("Product consumer host", String.valueOf(e.getMessage()));
				}
			}).execute();

		} else {
			showEmailActivity();
		}
	}

	private void showEmailActivity(){
		if(user instanceof User) {
			sendEmailToUser((User) user);
		} else {
			if (activity instanceof LoadingTogglerActivity) {
				((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentShow("");
			}

			new UserFetcherTask(activity, user.getId(), new AsyncTaskResult.Listener<User>() {
				@Override
				public void asyncTaskDone(AsyncTaskResult<User> task) {
					// Any exception while hiding the overlay, reading the result or starting the
					// activity is only printed, so no email screen opens.
					try {
						if (activity instanceof LoadingTogglerActivity) {
							((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
						}

						sendEmailToUser(task.getResult());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).execute();
		}
	}

	/**
	 * Passes the full User as the jelly_user extra.
	 */
	private void sendEmailToUser(User user) {
		Intent intent = new Intent(activity, EmailActivity.class);
		intent.putExtra("jelly_user", user);
		activity.startActivity(intent);
	}

	@Override
	public int getIcon() {
		return R.drawable.chat_addon_email;
	}
}
