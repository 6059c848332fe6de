/*
 * Checks how FriendsListAdapter groups saved profiles and friends into fast-scroll sections, and
 * how PinnedIndexAdsAdapter, wrapping it, shows each section's letter on its rows. The shared
 * adapter lists the two saved profiles at rows 0–1 under "☆", then Anna at row 2 under "A", and
 * Ben and bob at rows 3–4, both under "B".
 */
package com.obroria.jelly.chat.pager.friends;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.IndexReference;
import com.obroria.jelly.chat.pager.pending.PinnedIndexAdsAdapter;
import com.obroria.jelly.user.ChatUser;
import com.obroria.wiire.core.Wiire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendsListAdapterTest {

    /**
     * Builds a ChatUser where only the id and the name vary, so the name alone places it in a
     * section.
     */
    private static ChatUser user(String id, String name) {
        return new ChatUser(id, name, "", new Date(0));
    }

    // Two saved profiles, then the friends Anna, Ben and bob, as the Friends tab lists them.
    private final FriendsListAdapter adapter = new FriendsListAdapter(
            new ChatUser[]{user("1", "Anna"), user("2", "Ben"), user("3", "bob")},
            new ChatUser[]{user("8", "Zoe"), user("9", "Yan")});

    @Test
    public void savedProfilesComeFirstUnderAStarThenFriendsByLetterIgnoringCase() {
        IndexReference[] sections = adapter.getSections();
        // There are three sections, not four, because bob joins Ben's "B": the initial is compared
        // without case.
        assertEquals(3, sections.length);
        assertEquals("☆", sections[0].toString());
        assertEquals("A", sections[1].toString());
        assertEquals("B", sections[2].toString());

        // Each section maps to its first row: "☆" to 0, "A" to 2 (after the two saved rows) and
        // "B" to 3.
        assertEquals(0, adapter.getPositionForSection(0));
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(3, adapter.getPositionForSection(2));
        // A section index past the end falls back to row 0.
        assertEquals(0, adapter.getPositionForSection(7));

        assertEquals(0, adapter.getSectionForPosition(1));
        assertEquals(1, adapter.getSectionForPosition(2));
        assertEquals(2, adapter.getSectionForPosition(4));

        // Row 1 is the second saved profile, not a friend, and the friends start at row 2.
        assertFalse(adapter.isItemInPositionAFriend(1));
        assertTrue(adapter.isItemInPositionAFriend(2));
        assertEquals("bob", ((ChatUser) adapter.getItem(4)).getFullName());
    }

    @Test
    public void onlyTheFirstRowOfASectionShowsItsLetter() {
        // The rows show presence, which the app sets up (Wiire.onCreate) before any list.
        Wiire.presenceStatusPublisher.onCreate(RuntimeEnvironment.getApplication());
        // The wrapper adds no rows here: the expected string has five entries, one for each row.
        PinnedIndexAdsAdapter list = new PinnedIndexAdsAdapter(adapter);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String[] shown = new String[list.getCount()];
        for (int i = 0; i < shown.length; i++) {
            // Passing null as the recycled view makes each row inflate fresh, so no header state
            // carries over from another row.
            TextView header = (TextView) list.getView(i, null, parent).findViewById(R.id.header_text);
            // A hidden header is recorded as an empty entry, so the joined string shows which rows
            // carry a letter.
            shown[i] = header.getVisibility() == View.VISIBLE ? header.getText().toString() : "";
        }
        assertEquals("☆,,A,B,", String.join(",", shown));
    }
}
