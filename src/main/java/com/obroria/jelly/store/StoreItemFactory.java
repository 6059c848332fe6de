/*
 * Turns a SKU into the matching StoreItem subclass by asking each class's doesSKUMatch in a fixed
 * order and building the first match with the context given at construction. Because the first
 * match wins, moving a check changes which type a SKU produces when patterns overlap; a SKU that
 * no class accepts yields null.
 */
package com.obroria.jelly.store;

import android.content.Context;

import com.obroria.jelly.browse.JumboTileStoreItem;
import com.obroria.jelly.credits.CreditsStoreItem;
import com.obroria.jelly.premium.GoPremiumStoreItem;
import com.obroria.jelly.premium.LimitedGoPremiumStoreItem;
import com.obroria.jelly.store.item.BubbleStoreItem;
import com.obroria.jelly.store.item.DirectMessageStoreItem;
import com.obroria.jelly.store.item.EmailStoreItem;
import com.obroria.jelly.store.item.GhostStoreItem;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.item.VideoCallStoreItem;

public class StoreItemFactory {
    private Context context;

    public StoreItemFactory(Context context) {
        this.context = context;
    }

    /**
     * Returns null for an unrecognised SKU, so callers must check the result before use.
     */
    public StoreItem makeStoreItem(String sku) {
        if (GoPremiumStoreItem.doesSKUMatch(sku)) {
            return new GoPremiumStoreItem(context, sku);
        } else if (JumboTileStoreItem.doesSKUMatch(sku)) {
            return new JumboTileStoreItem(context, sku);
        } else if (CreditsStoreItem.doesSKUMatch(sku)) {
            return new CreditsStoreItem(context, sku);
        } else if (LimitedGoPremiumStoreItem.doesSKUMatch(sku)) {
            return new LimitedGoPremiumStoreItem(context, sku);
        } else if (BubbleStoreItem.doesSKUMatch(sku)) {
            return new BubbleStoreItem(context, sku);
        } else if (DirectMessageStoreItem.doesSKUMatch(sku)) {
            return new DirectMessageStoreItem(context, sku);
        } else if (GhostStoreItem.doesSKUMatch(sku)) {
            return new GhostStoreItem(context, sku);
        } else if (VideoCallStoreItem.doesSKUMatch(sku)) {
            return new VideoCallStoreItem(context, sku);
        } else if (EmailStoreItem.doesSKUMatch(sku)) {
            return new EmailStoreItem(context, sku);
        }
        return null;
    }
}
