/*
 * Represents a fixed-term premium pass sold as a consumable, matched by a SKU that starts with
 * "com.obroria.jelly.player.". It parses a week or month count from the SKU the same way as the
 * subscription item. It computes a per-day price as the Google Play price in micros divided by the
 * days extracted from the SKU. Awarding it sets the current user's server premium flag, consumes
 * the purchase and notifies observers.
 */
package com.obroria.jelly.premium;

import android.content.Context;

import com.obroria.jelly.R;
import com.obroria.jelly.store.item.ConsumableStoreItem;
import com.obroria.jelly.store.paymentmethod.googleplay.GooglePlayPaymentMethod;
import com.obroria.jelly.user.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LimitedGoPremiumStoreItem extends ConsumableStoreItem implements PeriodPriceInterface {
    protected String sku;

    public LimitedGoPremiumStoreItem(Context context, String sku) {
        super(context);
        this.sku = sku;
        // Digits before "week" are read first and digits before "month" second, so a month match
        // wins. A SKU with neither form leaves num and units at 0.
        Pattern pattern = Pattern.compile("([0-9]+)week");
        Matcher matcher = pattern.matcher(sku);
        if (matcher.find()) {
            num = Integer.parseInt(matcher.group(1));
            units = num == 1 ? R.string.week : R.string.weeks;
        }
        pattern = Pattern.compile("([0-9]+)month");
        matcher = pattern.matcher(sku);
        if (matcher.find()) {
            num = Integer.parseInt(matcher.group(1));
            units = num == 1 ? R.string.month : R.string.months;
        }
    }


    @Override
    public void award() {
        // With no current user, the flag is skipped, but the purchase is still consumed and
        // observers are still notified.
        User user = User.getCurrentUser();
        if (user != null) {
            user.setServerPremium(true);
        }
        // The flag is set before consuming and reporting, so observers notified afterwards can
        // read the updated user.
        consumeAward();
        reportUpdateToObservers();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getSKU() {
        return sku;
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public int getAward() {
        return R.drawable.logo_jelly_green;
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }

    @Override
    public String getProductList() {
        return "player";
    }

    // PERIOD INTERFACE
    public double pricePerDay = -1;
    /**
     * Stays -1 until calculateDaysAndPrice extracts a value. getDays returns it as is, so callers
     * may see -1.
     */
    protected int days = -1;
    protected int num = 0;
    protected int units = 0;


    @Override
    public void calculateDaysAndPrice(GooglePlayPaymentMethod googlePlayPaymentMethod) {
        try {
            String[] parts = sku.split("\\.");
            String skuNum = parts[parts.length - 1];
            days = GooglePlayPaymentMethod.extractDays(sku);
        } catch (Exception e) {

        }
        // A non-positive day count or a null payment method gives a price of 0 instead of a
        // division by zero.
        if (days <= 0) {
            pricePerDay = 0;
        } else {
            // As an example, 4,990,000 micros over 7 days gives about 712,857 micros per day.
            if (googlePlayPaymentMethod == null)
                pricePerDay = 0;
            else
                pricePerDay = (1.0 * googlePlayPaymentMethod.getPriceInMicros(sku)) / days;
        }

    }

    @Override
    public int getUnits() {
        return units;
    }

    @Override
    public String getQuantity() {
        return String.valueOf(num);
    }

    @Override
    public double getPricePerDay() {
        return pricePerDay;
    }

    public int getDays() {
        return days;
    }

    public static boolean doesSKUMatch(String sku) {
        // The prefix includes the trailing dot, so a SKU must have a further segment after
        // "player" to match.
        return sku.startsWith("com.obroria.jelly.player.");
    }

    @Override
    public PeriodPriceInterface copyObject() {
        // The new item re-parses num and units in its constructor, so only the price and days are
        // carried over.
        LimitedGoPremiumStoreItem periodPriceInterface = new LimitedGoPremiumStoreItem(context, sku);
        periodPriceInterface.pricePerDay = pricePerDay;
        periodPriceInterface.days = days;
        return periodPriceInterface;
    }

    @Override
    public void setPricePerDay(double pricePerDay) {
        this.pricePerDay = pricePerDay;
    }

}
