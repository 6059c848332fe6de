/*
 * Represents a consumable direct-message pack whose count is the number after the
 * "com.obroria.jelly.dmessages." base in its SKU. The count is parsed once in the constructor and
 * feeds the description and quantity. Awarding asks the non-premium direct message manager to
 * refresh from the server and then clears the retry flag.
 */
package com.obroria.jelly.store.item;

import android.content.Context;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class DirectMessageStoreItem extends ConsumableStoreItem {
    private final static String BASE_SKU = "com.obroria.jelly.dmessages.";

    /**
     * Only a positive count matches. "0", negative numbers, a non-numeric suffix or a missing base
     * all give false.
     */
    public static boolean doesSKUMatch(String sku) {
        try {
            return getNumDaysFromSKU(sku) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "com.obroria.jelly.dmessages.30" gives 30. The whole suffix after the base must parse as an
     * int.
     */
    private static int getNumDaysFromSKU(String sku) throws Exception {
        if (!sku.contains(BASE_SKU)) throw new Exception("Not a direct messages sku");
        String numString = sku.substring(BASE_SKU.length(), sku.length());
        return Integer.parseInt(numString);
    }

    private String sku;
    private int numDays;

    public DirectMessageStoreItem(Context context, String sku) {
        super(context);
        this.sku = sku;
        try {
            // A failed parse leaves numDays at 0, which the description and quantity then show.
            this.numDays = getNumDaysFromSKU(sku);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void award() {
        // The refresh comes before consumeAward, so the retry flag stays set until the update call
        // returns.
        Jelly.nonPremiumDirectMessageManager().updateFromServer();
        consumeAward();
    }

    @Override
    public String getSKU() {
        return sku;
    }

    @Override
    public String getName() {
        return context.getString(R.string.store_direct_message_name);
    }

    @Override
    public CharSequence getDescription() {
        return context.getString(R.string.store_direct_message_description, numDays);
    }

    @Override
    public String getQuantity() {
        return String.valueOf(numDays);
    }

    @Override
    public int getAward() {
        return R.drawable.store_ico_direct;
    }

    @Override
    public int getUnits() {
        return R.string.store_direct_message_units;
    }

    @Override
    public String getProductList() {
        return "direct_message";
    }

    @Override
    public int getIcon() {
        return R.drawable.store_ico_direct;
    }
}
