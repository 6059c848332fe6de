/*
 * YouTube search dialog that styles its own views by acting as its own decorator. getDecorator
 * returns this fragment, so the parent class's dialog code calls back here. decorateListItem puts
 * an oblique face on a result's title and a regular face on its details. decorateDialog puts the
 * regular face on the search field.
 */
package com.obroria.jelly.chat.addons.youtube;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.util.typeface.JellyTypeface;
import com.obroria.wiire.core.youtube.YoutubeAddonDecorator;
import com.obroria.wiire.core.youtube.YoutubeDialogFragment;

public class JellyYoutubeDialogFragment extends YoutubeDialogFragment implements YoutubeAddonDecorator {

	@Override
	public void decorateListItem(View view) {
		((TextView) view.findViewById(R.id.w_chat_addon_dialog_youtube_item_title_textview)).setTypeface(JellyTypeface
				.getAppTypeface(view.getContext(), JellyTypeface.Style.HelveticaOblique));
		((TextView) view.findViewById(R.id.w_chat_addon_dialog_youtube_item_details_textview)).setTypeface(JellyTypeface
				.getAppTypeface(view.getContext(), JellyTypeface.Style.HelveticaLT));
	}

	@Override
	public void decorateDialog(Dialog dialog) {
		((TextView) dialog.findViewById(R.id.w_chat_addon_dialog_youtube_search_edittext)).setTypeface(JellyTypeface
				.getAppTypeface(dialog.getContext(), JellyTypeface.Style.HelveticaLT));
	}

	@Override
	protected YoutubeAddonDecorator getDecorator() {
		return this;
	}
}
