/*
 * Host callback that shows a message notification from a title and text.
 */
package com.obroria.wiire.core.addon;

public interface ChatAddonNotificationHelper {
    void showMessageNotification(String title, String text);
}
