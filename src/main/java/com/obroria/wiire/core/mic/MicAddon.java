/*
 * Chat addon for voice messages. Selecting it while usable shows a record keyboard from a lazily
 * built MicAddonKeyboardViewController; that controller calls sendRecording with the finished
 * file's path, which wraps it in a ChatItemAudio and hands it to the input bar with the file
 * attached. Incoming messages of the AUDIO type are rebuilt from JSON by chatItemForMessage, and
 * pausing the addon cancels any recording in progress.
 */
package com.obroria.wiire.core.mic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.audio.ChatItemAudio;
import com.obroria.wiire.core.message.MessageMetaData;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MicAddon is a Wiire ChatAddon that lets users send audio recordings. The
 * recordings are done by holding a Record button and then sending with
 * finger-up.
 *
 */
public class MicAddon extends ChatAddon {

    private MicAddonKeyboardViewController keyboardController;

    public MicAddon(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "mic";
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller exists only after the first selection, so a pause before that has nothing
        // to cancel.
        if (keyboardController != null) {
            keyboardController.cancelRecording();
        }
    }

    @Override
    public boolean canHandleType(int type) {
        // 1 is the audio message type
        if (type == ChatItemType.AUDIO) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getKey() {
        return R.id.w_chat_addon_mic;
    }

    @Override
    public int getIconResourceID() {
        // The dark icon marks the addon as not usable; wasSelected also does nothing in that
        // state.
        if (isUsable()) {
            return R.drawable.w_addon_ico_mic;
        } else {
            return R.drawable.w_addon_ico_mic_dark;
        }
    }

    @Override
    public void wasSelected() {
        if (isUsable()) {
            chatAddonHelper.showOverKeyboardView(getKeyboardController()
                    .provideKeyboard());
        }
    }

    public void sendRecording(String path) {
        // Fresh metadata gives the item a clock-based id and STATUS_SENDING; the same path is also
        // passed as the single file attached to the item.
        inputBarController.sendChatItem(
                new ChatItemAudio(Wiire.username, MessageMetaData.newMessageMetaData(), path),
                new File[]{new File(path)});
    }

    @Override
    public View getPreview(ViewGroup container) {
        return null;
    }

    @Override
    public boolean sendMessageWithText(String text) {
        return false;
    }

    @Override
    public ChatItem chatItemForMessage(JSONObject object, int type, String id)
            throws JSONException {
        // Any type other than AUDIO yields null; for AUDIO the item is built with the given id and
        // filled from the JSON object, which may throw JSONException.
        if (type == ChatItemType.AUDIO) {
            ChatItemAudio item = new ChatItemAudio(id);
            item.readJSON(object);
            return item;
        } else {
            return null;
        }
    }

    @Override
    public String getBriefTextDescription(ChatItem item) {
        // The description is the same string for every audio item.
        return context.getString(R.string.w_mic_share_message);
    }

    protected MicAddonKeyboardViewController getKeyboardController() {
        // The addon's activity serves as the controller's context, and the one instance is reused
        // so its recorder and touch state persist across selections.
        if (keyboardController == null) {
            keyboardController = new MicAddonKeyboardViewController(activity,
                    this);
        }
        return keyboardController;
    }
}
