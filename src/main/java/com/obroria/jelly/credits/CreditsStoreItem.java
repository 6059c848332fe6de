/*
 * Represents a consumable store product that sells a number of credits, with the count parsed from
 * the product's SKU. The count picks the icon and award drawables and labels the item. On
 * purchase, the count is added to the balance through the credits manager before the purchase is
 * consumed. The list row shows the name with its leading number enlarged.
 */
package com.obroria.jelly.credits;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.store.item.ConsumableStoreItem;

public class CreditsStoreItem extends ConsumableStoreItem {

    /**
     * A SKU is this prefix plus the credit count. For example, "com.obroria.jelly.credits_200"
     * gives 200.
     */
    private static final String BASE_SKU = "com.obroria.jelly.credits_";

    /**
     * True only when the SKU contains the prefix and the text after it parses to a positive
     * integer; any exception is reported as false.
     */
    public static boolean doesSKUMatch(String sku) {

        try {

            return getNumCreditsFromSKU(sku) > 0;
        }
        catch (Exception e) {

            return false;
        }
    }

    private static int getNumCreditsFromSKU(String sku) throws Exception {

        if(!sku.contains(BASE_SKU)) {

            throw new Exception("Not a credits sku");
        }

        // Takes everything from the prefix's length onward, so the text after the prefix must be
        // digits only.
        return Integer.parseInt(sku.substring(BASE_SKU.length(), sku.length()));
    }

    private String sku;
    private int numCredits;
    public CreditsStoreItem(Context context, String sku) {
        super(context);

        this.sku = sku;

        try {
            // If parsing fails, numCredits stays 0.
            numCredits = getNumCreditsFromSKU(sku);
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public String getSKU() {
        return sku;
    }

    @Override
    public String getName() {
        return context.getString(R.string.store_credits_name, numCredits);
    }

    @Override
    public CharSequence getDescription() {
        return context.getString(R.string.store_credits_description);
    }

    @Override
    public int getIcon() {

        // Only 100 and 200 have their own icons; every other count, including 0, uses the third.
        if(numCredits == 100)
            return R.drawable.store_credits_ico_1;
        else if (numCredits == 200)
            return R.drawable.store_credits_ico_2;
        else
            return R.drawable.store_credits_ico_3;
    }

    @Override
    public int getAward() {

        if(numCredits == 100)
            return R.drawable.store_credits_award_1;
        else if (numCredits == 200)
            return R.drawable.store_credits_award_2;
        else
            return R.drawable.store_credits_award_3;
    }

    @Override
    public String getQuantity() {

        return String.valueOf(numCredits);
    }

    @Override
    public void award() {

        // Credits are added before consumeAward is called.
        Jelly.creditsManager().awardCredits(numCredits, false);

        consumeAward();
    }

    @Override
    public void decorateStoreListItemView(View view) {
        super.decorateStoreListItemView(view);

        final String tag = ""+numCredits;

        TextView nameView = (TextView) view.findViewById(R.id.store_item_name);
        Spannable spannable = new SpannableString(getName());
        // The span covers as many leading characters as the count has digits, for example 3 for
        // 200, so it enlarges the number only when the formatted name starts with it.
        spannable.setSpan(new RelativeSizeSpan(1.4f), 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameView.setText(spannable);

        // Converts -4 dp to pixels, for example -8 at density 2; the bottom margin is 1.5 times
        // that, giving -12.
        int negative_margin = (int) (-4f * view.getContext().getResources().getDisplayMetrics().density);

        ((ViewGroup.MarginLayoutParams)nameView.getLayoutParams()).topMargin = negative_margin;
        ((ViewGroup.MarginLayoutParams)nameView.getLayoutParams()).bottomMargin = (int)(negative_margin*1.5);
    }

    @Override
    public String getProductList() {
        return "credits";
    }

    @Override
    public int getUnits() {
        return R.string.store_credits;
    }
}
