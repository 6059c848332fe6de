/*
 * Plugs location sharing into the chat input as an addon. Selecting it opens LocationShareActivity
 * for a result, and the returned camera position is kept and shown as a map preview. Sending
 * snapshots that preview into a JPEG that goes out with a ChatItemLocation. Incoming messages of
 * the location type are turned back into ChatItemLocation objects from JSON. currentCameraPosition
 * is shared by the result handler, the preview, the send path and instance-state saving, while
 * currentPreviewMapFragment links getPreview to sendMessageWithText, so a preview must have been
 * built before sending does anything.
 */
package com.obroria.wiire.core.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.location.ChatItemLocation;
import com.obroria.wiire.core.message.MessageMetaData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationAddon extends ChatAddon {
    /**
     * Request code that ties onActivityResult back to the startActivityForResult call in
     * wasSelected; results with any other request code are ignored here.
     */
    private static final int LOCATION_SHARE_ACTIVITY_KEY = 56577;

    private LocationPreviewMapFragment currentPreviewMapFragment;
    /**
     * Set from the share activity's result or from restored state; while it is null getPreview
     * returns no view.
     */
    private CameraPosition currentCameraPosition;

    public LocationAddon(Context context) {
        super(context);
    }

    @Override
    public int getKey() {
        return R.id.w_chat_addon_location;
    }

    @Override
    public int getIconResourceID() {
        // The dark icon goes with isUsable being false, which also makes wasSelected do nothing.
        if (isUsable()) {
            return R.drawable.w_addon_ico_location;
        } else {
            return R.drawable.w_addon_ico_location_dark;
        }
    }

    @Override
    public void wasSelected() {
        if (isUsable()) {
            chatAddonHelper.hideOverKeyboardView();
            // The picked position comes back to onActivityResult below under this request code.
            fragment.startActivityForResult(new Intent(activity, LocationShareActivity.class), LOCATION_SHARE_ACTIVITY_KEY);
        }
    }

    @Override
    public String getName() {
        return "location";
    }

    @Override
    public View getPreview(ViewGroup parent) {
        if (currentCameraPosition != null) {
            // Each call builds a new map fragment and removes the previous one in the same
            // transaction, so only one preview map stays attached.
            LocationPreviewMapFragment previousPreviewMapFragment = currentPreviewMapFragment;
            currentPreviewMapFragment = new LocationPreviewMapFragment();
            Bundle bundle = new Bundle();
            // Same key that LocationPreviewMapFragment reads in onViewCreated.
            bundle.putParcelable("camera_position", currentCameraPosition);
            currentPreviewMapFragment.setArguments(bundle);

            LayoutInflater inflater = LayoutInflater.from(activity);
            View rootView = inflater.inflate(R.layout.w_chat_addon_preview_location, parent, false);

            // The activity must be a FragmentActivity, or this cast throws.
            FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
            if (previousPreviewMapFragment != null) {
                transaction.remove(previousPreviewMapFragment);
            }
            // commit runs asynchronously, so rootView, which holds this container id, has to be in
            // the view hierarchy by the time the transaction executes.
            transaction.add(R.id.w_chat_addon_preview_location_map_container, currentPreviewMapFragment);
            transaction.commit();

            return rootView;
        } else {
            return null;
        }
    }

    @Override
    public boolean sendMessageWithText(final String text) {
        // Without a preview fragment nothing is sent, but true is still returned.
        if (currentPreviewMapFragment != null) {
            currentPreviewMapFragment.snapshot(new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    // LocationPreviewMapFragment.snapshot passes null when its map is not ready
                    // yet.
                    if (bitmap != null) {
                        File file = saveBitmap(bitmap);
                        // The bitmap is needed only for compression, so it is recycled as soon as
                        // the file is written.
                        bitmap.recycle();
                        // saveBitmap deletes the file on any failure, so the file's existence is
                        // the success check.
                        if (!file.exists()) {
                            Toast.makeText(context, R.string.w_error_sending_location, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The camera target is the shared point, and the image goes out as a
                        // content URI from the package name plus ".provider" authority, so for
                        // package a.b the authority is a.b.provider.
                        ChatItemLocation chatItemLocation = new ChatItemLocation(Wiire.username, text, MessageMetaData.newMessageMetaData(),
                                currentCameraPosition.target, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file));

                        inputBarController.sendChatItem(chatItemLocation, new File[]{file});
                        // Passing null clears the preview once the item has been handed to the
                        // input bar.
                        chatAddonHelper.showAddonItemPreview(null);
                    } else {
                        Toast.makeText(context, R.string.w_error_sending_location, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return true;
    }

    @Override
    public ChatItem chatItemForMessage(JSONObject jsonObject, int messageType, String senderId) throws JSONException {
        // 4 is the location message type
        if (messageType == ChatItemType.LOCATION) {
            ChatItemLocation chatItemLocation = new ChatItemLocation(senderId);
            // readJSON fills the remaining fields from the payload; a JSONException from it
            // propagates to the caller.
            chatItemLocation.readJSON(jsonObject);
            return chatItemLocation;
        }
        // Null tells the caller that this addon built no item for the type.
        return null;
    }

    @Override
    public boolean canHandleType(int messageType) {
        return messageType == ChatItemType.LOCATION;
    }

    @Override
    public String getBriefTextDescription(ChatItem chatItem) {
        // Every location item gets the same text; chatItem is not inspected.
        return context.getString(R.string.w_location_share_message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOCATION_SHARE_ACTIVITY_KEY && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            // This is the CameraPosition that LocationShareActivity puts under "camera_position"
            // when it finishes with RESULT_OK.
            currentCameraPosition = (CameraPosition) bundle.get("camera_position");
            // Asks the helper to show this addon's preview now that a position is set.
            chatAddonHelper.showAddonItemPreview(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position is saved, not the preview fragment; getPreview can build a new preview
        // from it.
        outState.putParcelable("camera_position", currentCameraPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Null when nothing was saved, which leaves no preview.
        currentCameraPosition = savedInstanceState.getParcelable("camera_position");
    }

    /**
     * Writes a JPEG at quality 85 into the app's external files dir, named w_l_ plus the current
     * millis. Errors are printed and the file is deleted, and the File is returned in every case.
     */
    public File saveBitmap(Bitmap bitmap) {
        File f = new File(activity.getExternalFilesDir(null), "/w_l_" + System.currentTimeMillis() + ".jpg");

        FileOutputStream fileOutputStream = null;
        boolean saved = false;
        try {
            fileOutputStream = new FileOutputStream(f);
            // compress can also fail without throwing by returning false, which leaves saved
            // false.
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close also counts as a failure, since the JPEG may be incomplete.
                    saved = false;
                }
            }
        }

        if (!saved) {
            f.delete();
        }

        return f;
    }
}
