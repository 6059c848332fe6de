/*
 * Runs the emoji keyboard through its real layout. It loads the emoji data, inflates the keyboard,
 * wraps it in the controller and records what the listener receives. It then taps two cells on the
 * faces page and checks both the typed symbol and the recents list in the "emoji" shared
 * preferences.
 */
package com.obroria.wiire.core.emoji;

import android.app.Application;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.obroria.wiire.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EmojiKeyboardViewControllerTest {

    @Test
    public void aTappedEmojiIsTypedAndKeptFirstAmongTheRecents() {
        Context context = RuntimeEnvironment.getApplication();
        // The emoji data must be loaded before the keyboard is built, since the pages draw from
        // it.
        Emoji.onCreate(context, null);
        View keyboard = LayoutInflater.from(context).inflate(R.layout.w_chat_emoji_keyboard, null);
        EmojiKeyboardViewController controller = new EmojiKeyboardViewController(keyboard);
        final List<String> typed = new ArrayList<String>();
        controller.setListener(new EmojiKeyboardViewController.Listener() {
            @Override public void onEmojiSelected(String symbol) { typed.add(symbol); }
            @Override public void onBackspace() {}
        });

        ViewPager pager = (ViewPager) keyboard.findViewById(R.id.w_chat_emoji_keyboard_viewpager);
        assertEquals(1, pager.getCurrentItem()); // no recents yet: the faces page opens
        // instantiateItem builds page 1's grid directly, so its cells can be created and clicked
        // without laying out the pager.
        GridView faces = (GridView) pager.getAdapter().instantiateItem(pager, 1);
        // Position 1 is tapped before position 0, so the second typed symbol, checked below, comes
        // from position 0.
        faces.getAdapter().getView(1, null, faces).performClick();
        faces.getAdapter().getView(0, null, faces).performClick();

        assertEquals("\uD83D\uDE00", typed.get(1));
        String recents = context.getSharedPreferences("emoji", Context.MODE_PRIVATE).getString("recents", "");
        // Recents are stored comma-separated with the latest tap first. Each entry is the decimal
        // form of a long whose hex digits are the symbol's two UTF-16 units, so position 0's
        // symbol comes before position 1's.
        assertEquals(0xD83DDE00L + "," + 0xD83DDE01L, recents);
    }
}
