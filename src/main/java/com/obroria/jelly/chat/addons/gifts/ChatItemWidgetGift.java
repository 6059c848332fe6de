/*
 * Renders a gift chat item. It picks the left or right layout depending on whether the local user
 * sent the item, then shows the gift's large icon, looked up by id in GiftsProvider.giftMap.
 */
package com.obroria.jelly.chat.addons.gifts;

import android.view.View;
import android.widget.ImageView;

import com.obroria.jelly.R;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.BaseChatItemWidget;

public class ChatItemWidgetGift extends BaseChatItemWidget {
	protected ChatItemWidgetGift(BaseChatItem chatItem) {
		super(chatItem);
	}

	@Override
	public int getLayout() {
		if( !chatItem.isSenderSelf() ){
			return R.layout.w_chat_widget_gift_left;
		} else {
			return R.layout.w_chat_widget_gift_right;
		}
	}

	@Override
	public void adaptView(View viewToAdapt) {
		super.adaptView(viewToAdapt);

		int imageViewId = R.id.w_chat_widget_gift_imageview;
		ImageView imageView = (ImageView) viewToAdapt.findViewById(imageViewId);
		Gift gift = GiftsProvider.giftMap.get(((ChatItemGift)chatItem).giftID);
		// An id with no catalogue entry leaves the image empty instead of failing.
		if( gift != null ) {
			imageView.setImageResource(gift.largeIconID);
		} else {
			imageView.setImageDrawable(null);
		}
	}
}
