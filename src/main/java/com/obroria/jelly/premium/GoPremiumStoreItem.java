/*
 * Represents the auto-renewing premium subscription as a store entry, decoding its billing period
 * from the SKU and computing a per-day price from the Google Play price. The constructor parses a
 * week or month count from the SKU and then loads the subscription state. The list row, the promo
 * badge and the description text vary with the store manager's subscribed flag. Buying or tapping
 * the description switches the panel to GoPremiumFragment when the context is a
 * PanelSwitchingActivity, and subscriptionStatusUpdated copies the purchase state onto the current
 * user's premium flag.
 */
package com.obroria.jelly.premium;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.store.AwardPresenter;
import com.obroria.jelly.store.item.SubscriptionStoreItem;
import com.obroria.jelly.store.paymentmethod.googleplay.GooglePlayPaymentMethod;
import com.obroria.jelly.user.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoPremiumStoreItem extends SubscriptionStoreItem implements PeriodPriceInterface {
    /**
     * Base prefix that doesSKUMatch tests incoming SKUs against.
     */
    private static final String SKU = "com.obroria.jelly.subscription";
    protected String sku;

    public GoPremiumStoreItem(Context context, String sku) {
        super(context);
        this.sku = sku;
        Jelly.v("[GoPremiumStoreItem] created go premium store item... subscription is purchased ? " + isSubscriptionPurchased());
        // Takes the first run of digits directly followed by "week": a SKU ending in "1week" gives
        // num 1 and the singular unit, and one ending in "4week" gives 4 and the plural.
        Pattern pattern = Pattern.compile("([0-9]+)week");
        Matcher matcher = pattern.matcher(sku);
        if (matcher.find()) {
            num = Integer.parseInt(matcher.group(1));
            units = num == 1 ? R.string.week : R.string.weeks;
        }
        // The month pattern runs second, so a SKU matching both forms ends up with the month count
        // and unit. A SKU matching neither keeps num and units at 0.
        pattern = Pattern.compile("([0-9]+)month");
        matcher = pattern.matcher(sku);
        if (matcher.find()) {
            num = Integer.parseInt(matcher.group(1));
            units = num == 1 ? R.string.month : R.string.months;
        }
        loadSubscription();
    }

    public static boolean doesSKUMatch(String sku) {
        // This is a prefix test only, so any SKU that begins with the base string matches,
        // including longer variants. A null sku throws.
        return sku.startsWith(SKU);
    }

    @Override
    public void buy(Context context, AwardPresenter presenter) {
        // Outside a PanelSwitchingActivity this does nothing, and the presenter is never used.
        if (context instanceof PanelSwitchingActivity) {
            ((PanelSwitchingActivity)context).getPanelFragmentSwitcher().switchPanelToFragment(new GoPremiumFragment());
        }
    }

    @Override
    public void decorateStoreListItemView(View view) {
        super.decorateStoreListItemView(view);
        view.findViewById(R.id.store_item_description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof PanelSwitchingActivity) {
                    if (Jelly.storeManager().isSubscribed()) {
                        ((PanelSwitchingActivity) context).getPanelFragmentSwitcher().switchPanelToFragment(new GoPremiumFragment());
                    } else {
                        ((PanelSwitchingActivity) context).getPanelFragmentSwitcher().switchPanelToFragment(new GoPremiumFragment());
                    }
                }
            }
        });

        ImageView promo = (ImageView)view.findViewById(R.id.store_item_promo);
        // The promo view is optional in the row layout, so rows without it are left as they are.
        if (promo != null) {
            if (Jelly.storeManager().isSubscribed())
                promo.setVisibility(View.VISIBLE);
            else
                promo.setVisibility(View.GONE);
        }
    }

    @Override
    public void subscriptionStatusUpdated() {
        Jelly.v("[GoPremiumStoreItem] subscription status updated " + isSubscriptionPurchased());
        User user = User.getCurrentUser();
        // Writes only when the two flags differ, so repeated status callbacks with no change leave
        // the user untouched.
        if (user != null && user.isPremium() != isSubscriptionPurchased()) {
            user.setIsPremium(isSubscriptionPurchased());
        }
    }

    @Override
    public String getSKU() {
        return sku;
    }

    @Override
    public String getName() {
        return context.getString(R.string.store_premium_name);
    }

    @Override
    public String getAwardName() {
        return context.getString(R.string.store_premium_award);
    }

    @Override
    public CharSequence getDescription() {
        // Both branches parse HTML that appends the same underlined, colored "see more" text. Only
        // the leading string changes with the subscription state.
        if (Jelly.storeManager().isSubscribed()) {
            return Html.fromHtml(context.getString(R.string.store_premium_promo)
                    + " <u><font color=\"#00AEEF\">" + context.getString(R.string.store_premium_description_see_more) + "</u>");
        } else {
            return Html.fromHtml(context.getString(R.string.store_premium_description)
                    + " <u><font color=\"#00AEEF\">" + context.getString(R.string.store_premium_description_see_more) + "</u>");
        }
    }


    /**
     * -1 means not yet calculated. calculateDaysAndPrice sets it to 0 when days is missing or the
     * payment method is null.
     */
    public double pricePerDay = -1;
    protected int days = -1;
    protected int num = 0;
    protected int units = 0;


    @Override
    public void calculateDaysAndPrice(GooglePlayPaymentMethod googlePlayPaymentMethod) {
        try{
            String[] parts = sku.split("\\.");
            String skuNum = parts[parts.length - 1];
            // An exception here leaves days at its earlier value, which is -1 on a fresh item, and
            // the check below then turns that into a zero price.
            days = GooglePlayPaymentMethod.extractDays(sku);
        }catch (Exception e){

        }
        if(days<=0){
            pricePerDay=0;
        }
        else{
            // The price stays in micros: 30,000,000 micros over 30 days gives 1,000,000 per day.
            pricePerDay = googlePlayPaymentMethod == null ? 0 : (1.0 * googlePlayPaymentMethod.getPriceInMicros(sku)) / days;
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

    @Override
    public PeriodPriceInterface copyObject() {
        // The new item re-parses num and units from the SKU and runs loadSubscription again in its
        // constructor, so only the calculated price and days are copied across.
        GoPremiumStoreItem periodPriceInterface = new GoPremiumStoreItem(context,sku);

        periodPriceInterface.pricePerDay = pricePerDay;
        periodPriceInterface.days = days;
        return periodPriceInterface;
    }

    @Override
    public void setPricePerDay(double pricePerDay) {
        this.pricePerDay = pricePerDay;
    }

    @Override
    public int getAward() {
        return R.drawable.logo_jelly_green;
    }

    @Override
    public int getIcon() {
        return R.drawable.logo_jelly_green;
    }

    @Override
    public String getProductList() {
        return "player";
    }
}
