/*
 * Chat add-on for picking a captioned meme and sending it as a meme chat item. Selecting it opens
 * MemeDialogFragment, targeted at the add-on's fragment. The dialog's result returns through
 * onActivityResult, is kept as selectedMeme and shown as a preview. On send, a chat item is built
 * from that meme and the typed text, plus a file made from the local uri when there is one.
 * Incoming meme messages are rebuilt from JSON. selectedMeme survives recreation through the
 * saved-state bundle.
 */
package com.obroria.wiire.core.meme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.meme.ChatItemMeme;
import com.obroria.wiire.core.message.MessageMetaData;
import com.obroria.wiire.core.util.FileFromUriFetcher;
import com.obroria.wiire.core.util.views.FitCenterImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MemeAddon extends ChatAddon {

    /**
     * The dialog hands this back through getTargetRequestCode, which lets onActivityResult pick
     * out its result.
     */
    private static final int DIALOG_REQUEST_CODE = 65415;
    private Meme selectedMeme;

    public MemeAddon(Context context) {
        super(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        outBundle.putParcelable("selected_meme", selectedMeme);
    }

    @Override
    public void onRestoreInstanceState(Bundle inBundle) {
        super.onRestoreInstanceState(inBundle);
        // Restores what onSaveInstanceState stored, null when nothing was selected.
        selectedMeme = inBundle.getParcelable("selected_meme");
    }

    @Override
    public int getKey() {
        return R.id.w_chat_addon_meme;
    }

    @Override
    public int getIconResourceID() {
        // The dark icon variant stands for the add-on being unusable.
        if (isUsable()) {
            return R.drawable.w_addon_ico_meme;
        } else {
            return R.drawable.w_addon_ico_meme_dark;
        }
    }

    @Override
    public String getName() {
        return "meme";
    }

    @Override
    public void wasSelected() {
        // Only a FragmentActivity has the support fragment manager the dialog needs; otherwise
        // selecting does nothing.
        if (isUsable() && activity instanceof FragmentActivity) {
            MemeDialogFragment dialogFragment = new MemeDialogFragment();
            // The target fragment lets MemeDialogFragment.sendRequested pass the meme straight
            // into that fragment's onActivityResult.
            dialogFragment.setTargetFragment(fragment, DIALOG_REQUEST_CODE);
            dialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DIALOG_REQUEST_CODE) {
            // Expects data with extras holding a "meme" entry, as sendRequested supplies.
            selectedMeme = data.getExtras().getParcelable("meme");
            chatAddonHelper.showAddonItemPreview(this);
        }
    }

    @Override
    public View getPreview(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.w_chat_addon_preview_meme, parent, false);
        adaptPreview(view);
        return view;
    }

    private void adaptPreview(View view) {
        MemeViewAdapter memeViewAdapter = new MemeViewAdapter(view.getContext());
        // Uses the overload without the editable flag and load callback that the dialog's edit
        // view passes.
        memeViewAdapter.adaptViewToMeme(selectedMeme,
                (FitCenterImageView ) view.findViewById(R.id.w_chat_addon_preview_meme_imageview),
                (TextView) view.findViewById(R.id.w_chat_addon_preview_meme_top_textview),
                (TextView) view.findViewById(R.id.w_chat_addon_preview_meme_bottom_textview));
    }

    @Override
    public boolean sendMessageWithText(final String messageText) {
        if (selectedMeme != null) {
            // A local meme carries one file fetched from its uri within MAX_WIDTH by MAX_HEIGHT; a
            // remote meme sends no file.
            inputBarController.sendChatItem(new ChatItemMeme(
                    Wiire.username,
                    messageText,
                    MessageMetaData.newMessageMetaData(),
                    selectedMeme
            ), selectedMeme.uri != null ? new File[]{new FileFromUriFetcher(context).fetchBitmapUri(selectedMeme.uri, Meme.MAX_WIDTH, Meme.MAX_HEIGHT)} : null );
        }
        // Returns false whether or not a meme was sent, and selectedMeme is kept.
        return false;
    }

    @Override
    public ChatItem chatItemForMessage(JSONObject jsonObject, int messageType, String senderId) throws JSONException {
        // Any other message type gives null.
        if (messageType == ChatItemType.MEME) {
            ChatItemMeme meme = new ChatItemMeme(senderId);
            meme.readJSON(jsonObject);

            return meme;
        }
        return null;
    }

    @Override
    public String getBriefTextDescription(ChatItem chatItem) {
        // Gives the same text for every meme item; the item itself is not read.
        return context.getString(R.string.w_meme_share_message);
    }

    @Override
    public boolean canHandleType(int messageType) {
        return messageType == ChatItemType.MEME;
    }
}
