/*
 * Lets a user pick a web image in a dialog and attach it to an outgoing chat message, and turns
 * incoming image messages back into chat items. Selecting the addon shows an
 * ImageSearchDialogFragment targeted at the hosting fragment. The chosen URL comes back through
 * onActivityResult, which stores it and asks the helper to show a preview. The preview loads the
 * image with Picasso and records its intrinsic size, and sendMessageWithText sends an image item
 * only once URL, width and height are all set. The URL and size are kept across recreation through
 * the saved-state bundle.
 */
package com.obroria.wiire.core.imagesearch;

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
import com.obroria.wiire.core.chatitem.image.ChatItemImage;
import com.obroria.wiire.core.message.MessageMetaData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSearchAddon extends ChatAddon {

    /**
     * Passed to the dialog as its target request code; onActivityResult ignores results that carry
     * any other code.
     */
    private static final int DIALOG_REQUEST_CODE = 0xFF89;

    /**
     * Selected image URL; it is null until the dialog returns a result, and while it is null
     * getPreview returns no view.
     */
    private String imageUrl;
    /**
     * Intrinsic drawable size, recorded when the preview load succeeds; zero means not yet known,
     * which blocks sending.
     */
    private int imageWidth;
    private int imageHeight;

    public ImageSearchAddon(Context context){
        super(context);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read in onRestoreInstanceState; a width or height that is
        // not yet known is saved as 0.
        bundle.putString("image_search_url", imageUrl);
        bundle.putInt("image_search_width", imageWidth);
        bundle.putInt("image_search_height", imageHeight);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        imageUrl = bundle.getString("image_search_url");
        imageWidth = bundle.getInt("image_search_width");
        imageHeight = bundle.getInt("image_search_height");
    }

    @Override
    public String getName() {
        return "image_search";
    }

    @Override
    public int getKey() {
        return R.id.w_chat_addon_imagesearch;
    }

    @Override
    public int getIconResourceID(){
        // The dark icon variant is shown whenever isUsable() reports false.
        return isUsable()?R.drawable.w_addon_ico_imagesearch:R.drawable.w_addon_ico_imagesearch_dark;
    }

    @Override
    public void wasSelected() {
        if(isUsable()) {
            // The dialog needs the support fragment manager, so with any other activity type
            // selecting the addon does nothing.
            if (activity instanceof FragmentActivity) {
                ImageSearchDialogFragment newFragment = newDialogFragment();
                // Targeting the host fragment is what routes the dialog's pick back into
                // onActivityResult with DIALOG_REQUEST_CODE.
                newFragment.setTargetFragment(fragment, DIALOG_REQUEST_CODE);
                newFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == DIALOG_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            if(data != null && data.hasExtra("image_search_url")){
                imageUrl = data.getExtras().getString("image_search_url");
                // The size is reset so the previous image's dimensions are never sent with the new
                // URL; it becomes non-zero again only when the new preview load succeeds.
                imageWidth = 0;
                imageHeight = 0;
                chatAddonHelper.showAddonItemPreview(this);
            }
        }
    }

    @Override
    public View getPreview(ViewGroup parent) {
        if(imageUrl != null) {
            return getPreviewForImage(parent);
        }
        return null;
    }

    private View getPreviewForImage(ViewGroup parent){
        View view = LayoutInflater.from(activity).inflate(R.layout.w_chat_addon_preview_photo, parent, false);
        final View loadingView = view.findViewById(R.id.w_chat_addon_preview_loading);
        loadingView.setVisibility(View.VISIBLE);

        final ImageView imageView = (ImageView) view.findViewById(R.id.w_chat_addon_preview_photo_imageview);
        Picasso.with(context)
                .load(imageUrl)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // This runs after Picasso has set the drawable, so the intrinsic size is
                        // that of the loaded image; it is the only place the dimensions become
                        // non-zero.
                        imageWidth = imageView.getDrawable().getIntrinsicWidth();
                        imageHeight = imageView.getDrawable().getIntrinsicHeight();
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    // On failure the loading indicator stays visible and the size stays 0, so
                    // sendMessageWithText will not send this image.
                    @Override
                    public void onError() {

                    }
                });
        return view;
    }

    @Override
    public boolean sendMessageWithText(String text) {
        // Example: a URL is picked but the preview is still loading, so width is 0, nothing is
        // sent and true is returned; after a 640x480 load the item is sent with those sizes and
        // false is returned.
        if(imageUrl != null && imageWidth != 0 && imageHeight != 0) {
            inputBarController.sendChatItem(
                new ChatItemImage(
                    Wiire.username,
                    text,
                    MessageMetaData.newMessageMetaData(),
                    imageUrl,
                    imageWidth,
                    imageHeight
                )
            );
            return false;
        }
        return true;
    }

    @Override
    public boolean canHandleType(int type) {
        return type == ChatItemType.IMAGE;
    }

    @Override
    public ChatItem chatItemForMessage(JSONObject rawMessage, int type, String senderID) throws JSONException {
        if(type == ChatItemType.IMAGE){
            // Only the sender ID is given up front; readJSON fills in the rest from the raw
            // message and may throw JSONException to the caller.
            ChatItem item = new ChatItemImage(senderID);
            item.readJSON(rawMessage);
            return item;
        }
        return null;
    }

    @Override
    public String getBriefTextDescription(ChatItem item) {
        if(item.type() == ChatItemType.IMAGE){
            return context.getString(R.string.w_picture_share_message);
        }
        return null;
    }

    /**
     * Overridable factory for the dialog that wasSelected shows.
     */
    protected ImageSearchDialogFragment newDialogFragment(){
        return new ImageSearchDialogFragment();
    }

}
