/*
 * Chat add-on that lets the user pick a video, shows it as a preview and sends it as a chat item.
 * Selecting the add-on opens the picker dialog with this add-on's fragment as its target.
 * onActivityResult takes the chosen video from the result intent and keeps it in selectedVideo,
 * which is saved to and restored from the Bundle. getPreview renders the stored video and
 * sendMessageWithText sends it. chatItemForMessage rebuilds incoming items of the YOUTUBE type
 * from JSON.
 */
package com.obroria.wiire.core.youtube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.youtube.ChatItemYoutube;
import com.obroria.wiire.core.message.MessageMetaData;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeAddon extends ChatAddon{
    /**
     * Given to the dialog as its target request code; the dialog passes it back with its result,
     * and onActivityResult accepts only results that carry it.
     */
    private static final int DIALOG_REQUEST_CODE = 0xff88;
    private YoutubeVideo selectedVideo;

    public YoutubeAddon(Context context) {
        super(context);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // The key must match the one read in onRestoreInstanceState.
        out.putParcelable("selectedVideo", selectedVideo);
    }

    @Override
    public void onRestoreInstanceState(Bundle in) {
        super.onRestoreInstanceState(in);
        selectedVideo = in.getParcelable("selectedVideo");
    }

    @Override
    public int getKey() {
        return R.id.w_chat_addon_youtube;
    }

    @Override
    public String getName() {
        return "youtube";
    }

    @Override
    public int getIconResourceID() {
        return isUsable() ? R.drawable.w_addon_ico_youtube : R.drawable.w_addon_ico_youtube_dark;
    }

    @Override
    public void wasSelected() {
        // Showing the dialog needs the support fragment manager, so in other activities, or while
        // the add-on is not usable, selecting it does nothing.
        if (isUsable() && activity instanceof FragmentActivity){
            YoutubeDialogFragment dialog = newDialogFragment();
            dialog.setTargetFragment(fragment, DIALOG_REQUEST_CODE);
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extra name matches the one the dialog puts in its result intent; the video is stored
        // before the helper is asked to show the preview.
        if (requestCode == DIALOG_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("youtubevideo")){
            selectedVideo = data.getExtras().getParcelable("youtubevideo");
            chatAddonHelper.showAddonItemPreview(this);
        }
    }

    @Override
    public View getPreview(ViewGroup containerView) {
        if (selectedVideo != null){
            View view = LayoutInflater.from(activity).inflate(R.layout.w_chat_addon_preview_youtube, containerView, false);
            ImageView imageView = (ImageView)view.findViewById(R.id.w_chat_addon_preview_youtube_imageview);
            // The image view is sized from the stored high-thumbnail dimensions before loading, so
            // the preview has its final size while the image downloads.
            imageView.getLayoutParams().width = selectedVideo.getThumbnailHighWidth();
            imageView.getLayoutParams().height = selectedVideo.getThumbnailHighHeight();
            Picasso.with(fragment.getActivity()).load(selectedVideo.getThumbnailHighURL()).into(imageView);
            return view;
        }
        return null;
    }

    @Override
    public boolean sendMessageWithText(String text) {
        // Without a selected video nothing is sent; in both cases the method returns false.
        if (selectedVideo != null)
            inputBarController.sendChatItem(new ChatItemYoutube(Wiire.username, text, MessageMetaData.newMessageMetaData(), selectedVideo));
        return false;
    }

    @Override
    public boolean canHandleType(int type) {
        return type == ChatItemType.YOUTUBE;
    }

    @Override
    public ChatItem chatItemForMessage(JSONObject message, int type, String username) throws JSONException {
        // Only YOUTUBE items are built here; any other type yields null.
        if (type == ChatItemType.YOUTUBE){
            ChatItem item = new ChatItemYoutube(username);
            item.readJSON(message);
            return item;
        }
        return null;
    }

    @Override
    public String getBriefTextDescription(ChatItem item) {
        return context.getString(R.string.w_youtube_share_message);
    }

    /**
     * Subclasses can override this to supply a dialog subclass, for example one whose getDecorator
     * returns a decorator.
     */
    protected YoutubeDialogFragment newDialogFragment(){
        return new YoutubeDialogFragment();
    }
}
