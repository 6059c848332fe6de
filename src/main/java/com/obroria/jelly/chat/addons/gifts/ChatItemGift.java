/*
 * A chat item that carries one gift id on top of the base chat item data. It saves and restores
 * that id through both Android Parcel and JSON, each time after the base class handles its own
 * part. Its widget is created on first request and cached, and it has no media page.
 */
package com.obroria.jelly.chat.addons.gifts;

import android.os.Parcel;
import android.os.Parcelable;

import com.obroria.jelly.chat.ChatItemType;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItemMediaPage;
import com.obroria.wiire.core.chatitem.ChatItemWidget;
import com.obroria.wiire.core.message.MessageMetaData;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatItemGift extends BaseChatItem {

	protected int giftID;
	/* Parcelable part */
	public static final Parcelable.Creator<ChatItemGift> CREATOR = new Parcelable.Creator<ChatItemGift>() {
		public ChatItemGift createFromParcel(Parcel parcel) {
			return new ChatItemGift(parcel);
		}

		public ChatItemGift[] newArray(int size) {
			return new ChatItemGift[size];
		}
	};

	public ChatItemGift(Parcel parcel) {
		super(parcel);
		
		// This must be read right after super(parcel), the same spot where writeToParcel writes
		// it, because Parcel values come back strictly in write order.
		giftID = parcel.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeInt(giftID);
	}
	/* End parcelable part. */

	public ChatItemGift(String senderName, String senderID, MessageMetaData metaData, int giftID) {
		super(senderName, senderID, metaData);
		this.giftID = giftID;
	}


	/**
	 * This constructor leaves giftID at 0. GiftsAddon fills it by calling readJSON right after
	 * construction.
	 */
	public ChatItemGift(String senderName) {
		super(senderName);
	}

	@Override
	public int type() {
		return ChatItemType.GIFT;
	}

	@Override
	public ChatItemMediaPage getMediaPage() {
		return null;
	}

	@Override
	public ChatItemWidget getWidget() {
		if( widget == null ) widget = new ChatItemWidgetGift(this);
		return widget;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject objectForJSON = super.toJSON();
		objectForJSON.put("gift_id", giftID);
		return objectForJSON;
	}

	@Override
	public void readJSON(JSONObject jsonObject) throws JSONException {
		super.readJSON(jsonObject);

		// getInt throws JSONException when "gift_id" is missing or not a number, so such a message
		// never becomes a gift item.
		giftID = jsonObject.getInt("gift_id");
	}


}
