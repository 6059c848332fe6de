/*
 * Represents a consumable ghost-mode pack. The base "com.obroria.jelly.ghost." only has to appear
 * somewhere in the SKU, and the count itself comes from GooglePlayPaymentMethod.extractDays
 * applied to the whole SKU. The parsed count fills the description and quantity, and awarding just
 * clears the retry flag.
 */
package com.obroria.jelly.store.item;

import android.content.Context;

import com.obroria.jelly.R;
import com.obroria.jelly.store.paymentmethod.googleplay.GooglePlayPaymentMethod;

public class GhostStoreItem extends ConsumableStoreItem {
    private final static String BASE_SKU = "com.obroria.jelly.ghost.";

    /**
     * Matches only when extractDays returns a positive count. Any exception, including the
     * missing-base one, gives false.
     */
    public static boolean doesSKUMatch(String sku) {
        try {
            return getNumDaysFromSKU(sku) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static int getNumDaysFromSKU(String sku) throws Exception {
        if (!sku.contains(BASE_SKU)) throw new Exception("Not a ghost sku");
        return GooglePlayPaymentMethod.extractDays(sku);
    }

    private String sku;
    private int numDays;

    public GhostStoreItem(Context context, String sku) {
        super(context);
        this.sku = sku;
        // On failure numDays stays 0, and the description and quantity show that value.
        try {
            this.numDays = getNumDaysFromSKU(sku);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void award() {
        consumeAward();
    }

    @Override
    public String getSKU() {
        return sku;
    }

    @Override
    public String getName() {
        return context.getString(R.string.store_ghost_name);
    }

    @Override
    public CharSequence getDescription() {
        return context.getString(R.string.store_ghost_description, numDays);
    }

    @Override
    public String getQuantity() {
        return String.valueOf(numDays);
    }

    @Override
    public int getAward() {
        return R.drawable.store_ico_ghost;
    }

    @Override
    public int getUnits() {
        return R.string.store_ghost_units;
    }

    @Override
    public String getProductList() {
        return "ghost_mode";
    }

    @Override
    public int getIcon() {
        return R.drawable.store_ico_ghost;
    }
}
