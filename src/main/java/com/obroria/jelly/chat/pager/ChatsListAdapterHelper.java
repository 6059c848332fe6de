/*
 * Fills one chat list row from a Chattable: the name and age texts, a profile picture loaded with
 * Picasso behind a placeholder, and a presence icon bound to the user's id. It also shows a dialog
 * that lists the names of menu actions and runs the one picked. The three public entry points call
 * the same private steps and differ only in whether texts are filled and whether the picture opens
 * the profile. Every view is found by a fixed id, so the row layout must contain all of them. A
 * null user gives blank texts, no picture and a cleared presence icon.
 */
package com.obroria.jelly.chat.pager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.chatactions.GoToProfileItem;
import com.obroria.jelly.util.AgeUtil;
import com.obroria.jelly.util.MenuActionItem;
import com.obroria.jelly.util.NameUtil;
import com.obroria.jelly.util.dialog.OptionsDialogUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatsListAdapterHelper {

	/**
	 * Goes through the two-argument adaptPicture, which passes true, so the picture click always
	 * opens the profile.
	 */
	public void adaptViewToUser(View view, Chattable user) {

		adaptTexts(view, user);

		adaptPicture(view, user);
    adaptOnlineStatus(view, user);
	}

  /**
   * Skips adaptTexts, so the name and age views keep whatever they already show, and the picture
   * is always clickable.
   */
  public void adaptViewToOnlineUser(View view, Chattable user) {
    adaptPicture(view, user, true);
    adaptOnlineStatus(view, user);
  }

	public void adaptViewToUser(View view, Chattable user, Boolean showClickAction) {
		adaptTexts(view, user);
		adaptPicture(view, user, showClickAction);
    adaptOnlineStatus(view, user);
	}

  private void adaptOnlineStatus(final View view, final Chattable user) {
    PresenceIconView presenceIconView = (PresenceIconView) view.findViewById(R.id.chats_list_row_online_status);
    // With a user, the icon is drawn right away from the publisher's current status for that id.
    if (user != null) {
      presenceIconView.setUserID(user.getId());
    } else {
      presenceIconView.setImageDrawable(null);
    }
    // From here on, later status updates for an offline user draw no icon.
    presenceIconView.setShowOfflineIco(false);
  }

  private void adaptTexts(View view, final Chattable user) {
		final TextView nameTextView = (TextView) view.findViewById(R.id.chats_list_row_name_textview);
		final TextView ageTextView = (TextView) view.findViewById(R.id.chats_list_row_age_textview);

		// in some cases we have no user object. Accept this and show a generic info.
		if(user != null) {
			// The age comes from the birth date through AgeUtil.
			NameUtil.adaptTextViewsToNameAndAge(nameTextView, ageTextView, user.getFullName(), AgeUtil.getAge(user.getBirthDate()));
		} else {
			// With no user, the name is empty and the age is 0.
			NameUtil.adaptTextViewsToNameAndAge(nameTextView, ageTextView, "", 0);
		}
	}

	private void adaptPicture(final View view, final Chattable user) {
		this.adaptPicture(view, user, true);
	}

	private void adaptPicture(final View view, final Chattable user, Boolean showClickAction) {
		final View picturePlaceholder = view.findViewById(R.id.chats_list_row_picture_placeholder);
		// The placeholder stays visible until Picasso reports success or failure, or stays for
		// good when there is nothing to load.
		picturePlaceholder.setVisibility(View.VISIBLE);
		final ImageView pictureView = (ImageView) view.findViewById(R.id.chats_list_row_picture_imageview);

		if(user != null && user.getProfileImageURL() != null && !user.getProfileImageURL().isEmpty()) {
			// fit().centerCrop() scales the image to the ImageView's measured size. Both callbacks
			// hide the placeholder, so a failed load shows an empty picture view rather than the
			// placeholder.
			Picasso.with(view.getContext()).load(user.getProfileImageURL()).fit().centerCrop().into(pictureView, new Callback() {
				@Override
				public void onSuccess() {
					picturePlaceholder.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onError() {
					picturePlaceholder.setVisibility(View.INVISIBLE);
				}
			});
		} else {
			// Cancelling stops a load that is still pending for this view from landing in it after
			// the user has changed, as happens when list rows are reused.
			Picasso.with(view.getContext()).cancelRequest(pictureView);
			pictureView.setImageDrawable(null);
		}

		// When this is false, no listener is set or removed.
		if(showClickAction) {
			pictureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening a profile needs an Activity; with any other context the click does
					// nothing.
					if(view.getContext() instanceof Activity) {
						final GoToProfileItem goToProfileItem = new GoToProfileItem((Activity)view.getContext(), user, true);
						goToProfileItem.doAction();
					}
				}
			});
		}
	}

	/**
	 * Names go into the adapter in list order, so the index `which` picked in the dialog maps
	 * straight back to the same MenuActionItem. The context is cast to Activity and must be one.
	 */
	public void showContextMenu(final Context context, final ArrayList<MenuActionItem> menuActionItems) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.chat_friends_dialog_list_item);
		for(MenuActionItem item : menuActionItems) {
			adapter.add(item.getName());
		}

		OptionsDialogUtil.showDialog((Activity)context, R.string.cancel, adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				menuActionItems.get(which).doAction();
			}
		});
	}
}
