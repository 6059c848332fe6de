/*
 * Checks that StoreItemFactory maps each SKU family under the com.obroria.jelly prefix to its
 * store item class. The families are subscription, player, credits, jumbo tile, bubble, direct
 * message, ghost, video call and email. Whatever follows the family is a period, a count or a
 * word, and all three forms are accepted. A SKU of an unknown family, or one whose count is not a
 * number, yields null instead of an item.
 */
package com.obroria.jelly.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.obroria.jelly.browse.JumboTileStoreItem;
import com.obroria.jelly.credits.CreditsStoreItem;
import com.obroria.jelly.premium.GoPremiumStoreItem;
import com.obroria.jelly.premium.LimitedGoPremiumStoreItem;
import com.obroria.jelly.store.item.BubbleStoreItem;
import com.obroria.jelly.store.item.DirectMessageStoreItem;
import com.obroria.jelly.store.item.EmailStoreItem;
import com.obroria.jelly.store.item.GhostStoreItem;
import com.obroria.jelly.store.item.VideoCallStoreItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreItemFactoryTest {

    @Test
    public void eachSkuFamilyBecomesItsStoreItem() {
        StoreItemFactory factory = new StoreItemFactory(RuntimeEnvironment.getApplication());

        // A period suffix such as 1week maps to the family's item, as do counts like 200 or 30 and
        // the word unlimited further down.
        assertEquals(GoPremiumStoreItem.class, factory.makeStoreItem("com.obroria.jelly.subscription.1week").getClass());
        // The player family gets the limited premium item, not the plain one that the subscription
        // family gets.
        assertEquals(LimitedGoPremiumStoreItem.class, factory.makeStoreItem("com.obroria.jelly.player.3month").getClass());
        // Credits and jumbo tile put an underscore before their count, while the other families
        // use a dot.
        assertEquals(CreditsStoreItem.class, factory.makeStoreItem("com.obroria.jelly.credits_200").getClass());
        assertEquals(JumboTileStoreItem.class, factory.makeStoreItem("com.obroria.jelly.jumbo_tile_7").getClass());
        assertEquals(BubbleStoreItem.class, factory.makeStoreItem("com.obroria.jelly.bubble.unlimited").getClass());
        assertEquals(DirectMessageStoreItem.class, factory.makeStoreItem("com.obroria.jelly.dmessages.30").getClass());
        assertEquals(GhostStoreItem.class, factory.makeStoreItem("com.obroria.jelly.ghost.1week").getClass());
        assertEquals(VideoCallStoreItem.class, factory.makeStoreItem("com.obroria.jelly.videocall.5").getClass());
        assertEquals(EmailStoreItem.class, factory.makeStoreItem("com.obroria.jelly.email.7").getClass());

        // A SKU of no family, or one whose count does not parse, gives no item.
        assertNull(factory.makeStoreItem("com.obroria.jelly.unknown.1"));
        assertNull(factory.makeStoreItem("com.obroria.jelly.credits_many"));
    }
}
