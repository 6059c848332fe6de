/*
 * A chat addon that lets the user pick and send gifts and rebuilds gift messages from their JSON.
 * When selected and usable, it shows a paged gift keyboard above the input. Picking a gift spends
 * its cost in credits; on success it plays a sound and sends a ChatItemGift with that id, and
 * otherwise it hides the keyboard and opens the credits store. When the addon is not usable,
 * selecting it opens the premium store instead.
 */
package com.obroria.jelly.chat.addons.gifts;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.ChatItemType;
import com.obroria.jelly.chat.addons.JellyChatAddonsUtil;
import com.obroria.jelly.store.SmallStoreActivity;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.message.MessageMetaData;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftsAddon extends ChatAddon {

	public GiftsAddon(Context context) {
		super(context);
		isUsable = JellyChatAddonsUtil.shouldAllowAddonSelection(getName());
	}

	public String getName() { return "gifts"; }
	public int getKey() {return R.id.w_chat_addon_gifts;}
	public int getIconResourceID() {
		if( isUsable() ) {
			return R.drawable.btn_chat_gift;
		} else {
			return R.drawable.btn_chat_gift;
		}
	}

	public View getPreview(ViewGroup parent) {
		return null;
	}

	public boolean canHandleType(int messageType) {
		return messageType == ChatItemType.GIFT;
	}

	public void wasSelected() {
		if( isUsable() ) {
			View view = LayoutInflater.from(activity).inflate(R.layout.w_chat_addon_keyboard_gifts, null);
			ViewPager viewPager = (ViewPager) view.findViewById(R.id.w_chat_addon_keyboard_gifts_pager);
			GiftsKeyboardPagerAdapter pagerAdapter = new GiftsKeyboardPagerAdapter(activity,
																				   new GiftsKeyboardPageAdapter.Listener() {
				public void didSelectGift(int giftId) {
					// The id comes from a grid cell built from giftsForPager, and every entry
					// there is also in giftMap.
					Gift gift = GiftsProvider.giftMap.get(giftId);
					// trySpendCredits gates the send: when it returns false, no message goes out.
					if( Jelly.creditsManager().trySpendCredits(gift.cost) ) {
						// Analytics
						Jelly.analyticsTracker().trackEvent("chat",
								"giftsent",
								null,
								gift.cost,
								null);

						Wiire.sfxManager.playSFX(R.raw.send_gift, 0.5f);
						inputBarController.sendChatItem(new ChatItemGift(Wiire.username,
								"",MessageMetaData.newMessageMetaData(),giftId));
					} else {
						chatAddonHelper.hideOverKeyboardView();
						SmallStoreActivity.startNew(activity, "credits");
					}
				}
			});
			viewPager.setAdapter(pagerAdapter);

			chatAddonHelper.showOverKeyboardView(view);
		} else {
			JellyChatAddonsUtil.presentPremiumStore(activity, chatAddonHelper);
		}
	}

	@Override
	public ChatItem chatItemForMessage(JSONObject messageJSON, int messageType, String senderID) throws JSONException {
		if( messageType == ChatItemType.GIFT ) {
			// The sender id goes into the single-argument constructor. readJSON then restores the
			// base fields and gift_id.
			ChatItem chatItem = new ChatItemGift(senderID);
			chatItem.readJSON(messageJSON);
			return chatItem;
		}
		return null;
	}

	@Override
	public boolean sendMessageWithText(String message) {
		return true;
	}

	@Override
	public String getBriefTextDescription(ChatItem chatItem) {
		return context.getString(R.string.w_gift_share_message);
	}
}
