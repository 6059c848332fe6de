/*
 * Builds one text from the selected chat items, puts it on the system clipboard and shows a short
 * confirmation toast. Only BaseChatItem selections with non-empty text contribute, each on its own
 * line.
 */
package com.obroria.wiire.core.menu.selection;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItem;

import java.util.ArrayList;

/**
 * ActionBar MenuItem for copying any text in selected chat items to the
 * clipboard.
 *
 */
public class Copy extends SelectionMenuItem {

    public Copy(Activity activity, Provider provider) {
        super(activity, provider);
    }

    @Override
    public int getName() {
        return R.string.w_copy;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void doAction() {
        // Each text is added with a newline after it; items "hi" and "yo" give "hi\nyo\n".
        String clipText = "";
        ArrayList<ChatItem> items = provider.getSelectedItems();
        for (ChatItem item : items) {
            if (item instanceof BaseChatItem) {
                BaseChatItem baseItem = (BaseChatItem) item;
                if (!baseItem.text.isEmpty()) {
                    clipText += baseItem.text + "\n";
                }
            }
        }
        // Drops the final newline, so the example becomes "hi\nyo"; the length check keeps
        // substring away from an empty string when nothing was collected.
        if (clipText.length() > 0) {
            clipText = clipText.substring(0, clipText.length() - 1);
        }
        // Below API level 11 only the older text clipboard exists, since ClipData and the content
        // ClipboardManager came with level 11; this branch is why deprecation warnings are
        // suppressed.
        if (Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
                    .getSystemService(Activity.CLIPBOARD_SERVICE);
            clipboard.setText(clipText);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity
                    .getSystemService(Activity.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText(
                    "Copied Wiires", clipText);
            clipboard.setPrimaryClip(clip);
        }
        // The toast shows even when no text was found, in which case an empty string was placed on
        // the clipboard.
        Toast toast = Toast.makeText(activity, R.string.w_copied_text,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_action_copy;
    }
}
