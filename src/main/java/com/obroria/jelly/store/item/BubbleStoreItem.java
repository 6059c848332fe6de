/*
 * Represents a consumable bubble-colour purchase whose quantity comes from its SKU: a number
 * before "change", or -1 for the "unlimited" suffix. The constructor parses the SKU once into
 * numDays, which feeds the description and the quantity text. Awarding only clears the retry flag
 * kept by ConsumableStoreItem.
 */
package com.obroria.jelly.store.item;

import android.content.Context;

import com.obroria.jelly.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BubbleStoreItem extends ConsumableStoreItem {
    private final static String BASE_SKU = "com.obroria.jelly.bubble.";

    /**
     * Any nonzero result matches, so unlimited (-1) counts. A missing base, or a suffix with no
     * digits before "change", gives an exception or 0, and both give false.
     */
    public static boolean doesSKUMatch(String sku) {
        try {
            return getNumDaysFromSKU(sku) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "com.obroria.jelly.bubble.unlimited" gives -1 and "com.obroria.jelly.bubble.5change" gives
     * 5. The suffix is cut at BASE_SKU.length(), so the SKU has to begin with the base.
     */
    private static int getNumDaysFromSKU(String sku) throws Exception {
        if (!sku.contains(BASE_SKU)) throw new Exception("Not a bubble sku");
        String numString = sku.substring(BASE_SKU.length(), sku.length());
        if (numString.equalsIgnoreCase("unlimited")) return -1;

        // extractChanges scans the whole SKU, not numString, so the first run of digits before
        // "change" anywhere in it wins.
        return extractChanges(sku);
    }

    private String sku;
    private int numDays;

    public BubbleStoreItem(Context context, String sku) {
        super(context);
        this.sku = sku;
        // If parsing throws, numDays keeps its default of 0.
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
        return context.getString(R.string.store_bubble_color_name);
    }

    @Override
    public CharSequence getDescription() {
        return context.getString(R.string.store_bubble_color_description, numDays);
    }

    @Override
    public String getQuantity() {
        // -1 shows the localized unlimited text instead of a number.
        if (numDays == -1) return context.getString(R.string.unlimited);
        return String.valueOf(numDays);
    }

    @Override
    public int getAward() {
        return R.drawable.store_ico_msg;
    }

    @Override
    public int getUnits() {
        return R.string.store_bubble_color_units;
    }

    @Override
    public String getProductList() {
        return "bubble_color";
    }

    @Override
    public int getIcon() {
        return R.drawable.store_ico_msg;
    }

    /**
     * Returns the digits just before the first "change". With no such run it returns 0, and a run
     * too large for an int makes parseInt throw.
     */
    public static int extractChanges(String sku) {
        Pattern pattern = Pattern.compile("([0-9]+)change");
        Matcher matcher = pattern.matcher(sku);
        if (matcher.find()) {
            String m = matcher.group(1);
            return Integer.parseInt(m);
        }
        return 0;
    }
}
