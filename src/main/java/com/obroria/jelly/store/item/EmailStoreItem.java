/*
 * Represents a consumable email pack whose count is the integer after "com.obroria.jelly.email."
 * in its SKU. The count is parsed once in the constructor and fills the description and quantity.
 * award() does nothing beyond clearing the retry flag set by ConsumableStoreItem, and the icon and
 * award drawables are the direct message ones.
 */
package com.obroria.jelly.store.item;

import android.content.Context;

import com.obroria.jelly.R;

public class EmailStoreItem extends ConsumableStoreItem {
    private final static String BASE_SKU = "com.obroria.jelly.email.";

    /**
     * A positive count is required. "0", a negative number, trailing text such as "7d", or a
     * missing base all give false.
     */
    public static boolean doesSKUMatch(String sku) {
        try {
            return getNumDaysFromSKU(sku) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "com.obroria.jelly.email.7" gives 7. The whole text after the base must parse as an int.
     */
    private static int getNumDaysFromSKU(String sku) throws Exception {
        if (!sku.contains(BASE_SKU)) throw new Exception("Not a email messages sku");
        String numString = sku.substring(BASE_SKU.length(), sku.length());
        return Integer.parseInt(numString);
    }

    private String sku;
    private int numDays;

    public EmailStoreItem(Context context, String sku) {
        super(context);
        this.sku = sku;
        try {
            // numDays stays 0 if the SKU does not parse.
            this.numDays = getNumDaysFromSKU(sku);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void award() {
        // This only clears the retry flag, so a retry after a successful purchase has no further
        // effect here.
        consumeAward();
    }

    @Override
    public String getSKU() {
        return sku;
    }

    @Override
    public String getName() {
        return context.getString(R.string.store_email_name);
    }

    @Override
    public CharSequence getDescription() {
        return context.getString(R.string.store_email_description, numDays);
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
        return R.string.store_email_units;
    }

    @Override
    public String getProductList() {
        return "email";
    }

    @Override
    public int getIcon() {
        return R.drawable.store_ico_direct;
    }
}
