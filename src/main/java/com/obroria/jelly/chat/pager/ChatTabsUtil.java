/*
 * Turns a held Parcelable array back into ChatUser objects by casting each element. A null array
 * gives null, and any element that is not a ChatUser throws ClassCastException.
 */
package com.obroria.jelly.chat.pager;

import android.os.Parcelable;

import com.obroria.jelly.user.ChatUser;

public class ChatTabsUtil {

    public static ChatUser[] getChatUsersFromParcelableArray(Parcelable[] parcelables) {
        ChatUser[] chatUsers = null;
        if (parcelables != null) {
            chatUsers = new ChatUser[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                chatUsers[i] = (ChatUser) parcelables[i];
            }
        }
        return chatUsers;
    }
}
