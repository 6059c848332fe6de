/*
 * Feeds a RecyclerView with store products, binding each row to its prices, labels and buy action.
 * Two row layouts are supported. When the inflated layout has no units view but does have a
 * savings image, rows show a bolded per-month or per-week title, a total and a savings badge.
 * Otherwise rows show quantity, units, a price pill and an optional free-trial promo. Per-day
 * prices are computed once in the constructor and later compared against a reference item to
 * choose the badge. Tapping a row starts the item's purchase through the Google Play payment
 * method and logs analytics events.
 */
package com.obroria.jelly.store.item;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.premium.PeriodPriceInterface;
import com.obroria.jelly.store.AwardPresentingActivity;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.store.paymentmethod.googleplay.GooglePlayPaymentMethod;
import com.obroria.jelly.util.typeface.CustomTypefaceSpan;
import com.obroria.jelly.util.typeface.JellyTypeface;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private ArrayList<StoreItem> mDataset;
    private GooglePlayPaymentMethod gplay;
    private Activity activity;
    /**
     * Layout inflated for every row. setResource must be called before the RecyclerView creates
     * holders, because onCreateViewHolder reads this value at that point.
     */
    private int resource = R.layout.product_list_row_base;
    /**
     * Shared formatter with two fraction digits and no forced integer digit, so 3 formats as
     * "3.00" and 0.5 as ".50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.00");

    /**
     * Caches the row's views. Any of them may be null when the chosen layout lacks that id, and
     * onBindViewHolder uses that to tell the two layouts apart.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView unitTextView;
        TextView priceTextView;
        TextView pricePromoTextView;
        TextView priceTrialTextView;
        View placeholder;
        ImageView savingsView;
        /**
         * Price string for the product last bound to this holder, or "-" when there is no payment
         * method.
         */
        String price = "";

        public ViewHolder(View itemView, TextView nameTextView, TextView unitTextView, TextView priceTextView,
                          ImageView savingsView, View placeholder, TextView pricePromoTextView, TextView priceTrialTextView) {
            super(itemView);
            this.nameTextView = nameTextView;
            this.unitTextView = unitTextView;
            this.priceTextView = priceTextView;
            this.pricePromoTextView = pricePromoTextView;
            this.priceTrialTextView = priceTrialTextView;
            this.placeholder = placeholder;
            this.savingsView = savingsView;
        }
    }

    /**
     * Per-day figures are computed here, once, for each period-priced item. Items added to the
     * list afterwards are never computed, and the savings comparison in onBindViewHolder relies on
     * this step having run.
     */
    public ProductAdapter(ArrayList<StoreItem> myDataset, GooglePlayPaymentMethod gplay, Activity activity) {
        this.mDataset = myDataset;
        this.gplay = gplay;
        this.activity = activity;
        for (StoreItem item : this.mDataset) {
            if (item instanceof PeriodPriceInterface)
                ((PeriodPriceInterface) item).calculateDaysAndPrice(gplay);
        }
    }

    public void setResource(int res) {
        this.resource = res;
    }

    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(this.resource, parent, false);

        // Lookups return null for ids the layout lacks; the premium layout is recognised by its
        // missing units view.
        TextView nameTextView = ((TextView) v.findViewById(R.id.name));
        TextView unitTextView = ((TextView) v.findViewById(R.id.units));
        TextView priceTextView = ((TextView) v.findViewById(R.id.price));
        TextView pricePromoTextView = (TextView) v.findViewById(R.id.price_promo);
        TextView priceTrialTextView = (TextView) v.findViewById(R.id.price_trial);
        ImageView savingsView = ((ImageView) v.findViewById(R.id.img_save));
        View placeholder = v.findViewById(R.id.placeholder);

        ViewHolder vh = new ViewHolder(v, nameTextView, unitTextView, priceTextView, savingsView, placeholder, pricePromoTextView, priceTrialTextView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final StoreItem product = mDataset.get(position);

        // get price and assign it
        // Holders are reused across products, so the price is fetched on every bind. Without
        // a payment method, "-" is shown instead.
        if (gplay != null) {
            holder.price = gplay.getPrice(product.getSKU());
        } else {
            holder.price = "-";
        }

        PeriodPriceInterface savingsItem;

        // Premium layout branch: no units view but a savings image. The title, subtitle and badge
        // all read prices through gplay without a null check, so this layout needs a payment
        // method.
        if (holder.unitTextView == null && holder.savingsView != null) {
            holder.nameTextView.setText(getPremiumItemTitle(product, gplay));
            holder.priceTextView.setText(getPremiumItemSubtitle(product, gplay));

            // When the user is subscribed, the reference per-day price is doubled before
            // comparing, which raises every item's computed saving. For example, a reference at
            // 1.00/day becomes 2.00, and that same item then scores 50% instead of getting no
            // badge.
            float multiplier = 1.f;

            if (Jelly.storeManager().isSubscribed()) {
                multiplier = 2.f;
            }

            savingsItem = getSavingsReferenceItem(this.mDataset, multiplier);

            int imgSaveResource = 0;

            if (product instanceof PeriodPriceInterface) {
                imgSaveResource = getPremiuimItemSavingsImage(
                    (PeriodPriceInterface) product,
                    savingsItem
                );
            }

            // The image is cleared explicitly because a recycled holder may still show the
            // previous product's badge.
            if (imgSaveResource != 0) {
                holder.savingsView.setImageResource(imgSaveResource);
            } else {
                holder.savingsView.setImageDrawable(null);
            }
        } else {
            // Quantities longer than three characters get the smaller size so they fit: "1000"
            // uses 25sp and "500" uses 40sp.
            holder.nameTextView.setText(product.getQuantity());
            if (product.getQuantity() != null && product.getQuantity().length() > 3) {
                holder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            } else {
                holder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            }
            // getUnits is a string resource id, where 0 means no unit. The text is then cleared
            // rather than left over from a recycled row.
            if (product.getUnits() != 0) {
                holder.unitTextView.setText(product.getUnits());
            } else {
                holder.unitTextView.setText("");
            }

            // A non-empty "price" label from the product JSON takes precedence over the store
            // price.
            if (!product.getPriceLabel().isEmpty()) {
                holder.priceTextView.setText(product.getPriceLabel());
            } else if (product instanceof SubscriptionStoreItem) {

                // Subscription rows append the unit text cut to three characters. For example, a
                // unit text "month" with price "$4.99" shows "$4.99 / mon".
                String shortPeriodDescription = activity.getString(product.getUnits());

                if (shortPeriodDescription.length() > 3) {
                    shortPeriodDescription = shortPeriodDescription.substring(0, 3);
                }

                holder.priceTextView.setText(holder.price + " / " + shortPeriodDescription);
            } else {
                holder.priceTextView.setText(holder.price);
            }


            // Odd positions get the blue pill and even positions the light gray one, so the
            // colours alternate down the list.
            if (position % 2 != 0) {
                holder.priceTextView.setBackgroundResource(R.drawable.blue_jelly_rounded_rect);
            } else {
                holder.priceTextView.setBackgroundResource(R.drawable.gray_light_rounded_rect);
            }

            // The trial length comes from the "trial" JSON field. Every view touched here is reset
            // in the else branch because holders are recycled.
            if (product.getTrial() > 0) {
                holder.placeholder.setBackgroundResource(R.drawable.green_rounded_rect);
                holder.pricePromoTextView.setVisibility(View.VISIBLE);
                String text = activity.getString(R.string.free_trial, product.getTrial());
                holder.priceTrialTextView.setText(text);
            } else {
                holder.placeholder.setBackgroundResource(R.drawable.white_rounded_rect);
                holder.pricePromoTextView.setVisibility(View.GONE);
                holder.priceTrialTextView.setText(" ");
            }
        }
        // The listener captures gplay as it is at bind time; with no payment method, a tap does
        // nothing.
        final PaymentMethod payment = gplay;
        holder.placeholder.setVisibility(View.VISIBLE);
        holder.placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payment != null) {

                    // The award presenter is attached before buying so that a successful purchase
                    // can show the award through StoreItem.purchaseProcessDone.
                    if (activity instanceof AwardPresentingActivity) {
                        product.setAwardPresenter(((AwardPresentingActivity) activity).getAwardPresenter());
                    }

                    product.buyWithPaymentMethod(payment);

                    // Both a click and an add action are logged for each tap, after the purchase
                    // has been started.
                    Jelly.analyticsTracker().trackAction(product.getProductList(), "click", "GooglePlayPaymentMethod",
                            Jelly.analyticsTracker().createProduct(product.getSKU(), product.getName(), product.getProductList(), null, null, position, gplay.getPrice(product.getSKU()), gplay.getCurrency(product.getSKU())));
                    Jelly.analyticsTracker().trackAction(product.getProductList(), "add", "GooglePlayPaymentMethod",
                            Jelly.analyticsTracker().createProduct(product.getSKU(), product.getName(), product.getProductList(), null, null, position, gplay.getPrice(product.getSKU()), gplay.getCurrency(product.getSKU())));
                }
            }
        });
        // With a payment method, impression and detail events are sent on every bind, so a row
        // scrolled back into view reports again.
        if (gplay != null) {
            Jelly.analyticsTracker().trackImpresion(product.getProductList(), Jelly.analyticsTracker().createProduct(product.getSKU(), product.getName(), product.getProductList(), null, null, position, gplay.getPrice(product.getSKU()), gplay.getCurrency(product.getSKU())));
            Jelly.analyticsTracker().trackAction(product.getProductList(), "detail", "GooglePlayPaymentMethod",
                    Jelly.analyticsTracker().createProduct(product.getSKU(), product.getName(), product.getProductList(), null, null, position, gplay.getPrice(product.getSKU()), gplay.getCurrency(product.getSKU())));
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Builds "<period> for <price per period>" with the period part in bold. The period is read
     * from the SKU. A SKU containing "month" uses one month, or the count from extractMonths when
     * it contains "months". A SKU containing "week" uses one week, or the digits before the first
     * "w" of the last dot-separated component, so "a.b.4weeks" gives 4. A SKU with neither keeps
     * the raw SKU as the bold part and an empty price.
     */
    private Spannable getPremiumItemTitle(StoreItem item, GooglePlayPaymentMethod googlePlay) {
        String title = "";
        String firstTitlePart = item.getSKU();

        String[] titleSKUComponents = firstTitlePart.split("\\.");
        String nameValue = titleSKUComponents[titleSKUComponents.length - 1];
        String pricePerUnit = "";

        String currencyCode = googlePlay.getCurrency(firstTitlePart);
        long priceInMicros = googlePlay.getPriceInMicros(firstTitlePart);
        String price = googlePlay.getPrice(firstTitlePart);
        // If the store's formatted price begins with the currency code, the code goes before the
        // number; otherwise it goes after. For example, 12,000,000 micros over 4 weeks gives
        // "3.00" with the code attached, then "/" and the week word.
        boolean pinCurrency = price.startsWith(currencyCode);
        String priceStr = "";

        if (firstTitlePart.contains("month")) {

            int months = 1;
            if (firstTitlePart.contains("months")) {
                months = 0;
                // A failed month count leaves months at 0 and the title as the raw SKU, so no
                // per-month price is appended.
                try {
                    months = GooglePlayPaymentMethod.extractMonths(firstTitlePart);
                    firstTitlePart = activity.getString(R.string.n_months, String.valueOf(months));
                } catch (Exception e) {

                }
            } else {
                firstTitlePart = activity.getString(R.string.one_month);
            }

            if (months > 0) {
                priceStr = (pinCurrency ? currencyCode : "") + decimalFormat.format((double) priceInMicros / 1000000.0d / months);
                priceStr += pinCurrency ? "" : currencyCode;
                priceStr += "/" + activity.getString(R.string.month);
            }
        } else if (firstTitlePart.contains("week")) {
            int weeks = 0;
            if (firstTitlePart.contains("weeks")) {
                // If the digits cannot be parsed, weeks stays 0 and no per-week price is shown;
                // the title may already hold the formatted week text by then.
                try {
                    firstTitlePart = activity.getString(R.string.n_weeks, nameValue.substring(0, nameValue.indexOf("w")));
                    weeks = Integer.parseInt(nameValue.substring(0, nameValue.indexOf("w")));
                } catch (Exception e) {

                }
            } else {
                weeks = 1;
                firstTitlePart = activity.getString(R.string.one_week);
            }
            if (weeks > 0) {
                priceStr = (pinCurrency ? currencyCode : "") + decimalFormat.format((double) priceInMicros / 1000000.0d / weeks);
                priceStr += pinCurrency ? "" : currencyCode;
                priceStr += "/" + activity.getString(R.string.week);
            }
        }
        String secondTitlePart = activity.getString(R.string.for_);
        pricePerUnit = priceStr;
        title = firstTitlePart + " " + secondTitlePart + " " + pricePerUnit;
        Spannable spannable = new SpannableString(title);

        // Only the period part is bolded; the span runs from 0 to that part's length in the final
        // string.
        spannable.setSpan(getBoldSpan(), 0, firstTitlePart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    private String getPremiumItemSubtitle (StoreItem item, GooglePlayPaymentMethod googlePlay) {
        String skuName = item.getSKU();
        return activity.getString(R.string.total, googlePlay.getPrice(skuName));
    }

    /**
     * Maps the percentage by which the item's per-day price undercuts the reference to a badge
     * drawable, or to 0 for no badge. It returns 0 when there is no reference, the prices are
     * equal, the item is dearer, or the saving is under 30%. Example: a reference at 1.00/day and
     * an item at 0.40/day give (1.00 - 0.40) * 100 / 1.00 = 60, which lands in the band starting
     * at 55.
     */
    private int getPremiuimItemSavingsImage (PeriodPriceInterface item, PeriodPriceInterface referenceItem) {
        if (referenceItem != null && item.getPricePerDay() != referenceItem.getPricePerDay()) {
            double anotherItemPrice = item.getPricePerDay();
            double regularItemPrice = referenceItem.getPricePerDay();

            if (regularItemPrice < anotherItemPrice) return 0;

            double savings = (regularItemPrice - anotherItemPrice) * 100.0d / regularItemPrice;

            if (savings >= 71) {
                return R.drawable.save80;
            } else if (savings >= 66) {
                return R.drawable.save70;
            } else if (savings >= 61) {
                return R.drawable.save65;
            } else if (savings >= 55) {
                return R.drawable.save60;
            } else if (savings >= 45) {
                return R.drawable.save50;
            } else if (savings >= 30) {
                return R.drawable.save34;
            }
        }

        return 0;
    }

    /**
     * Same as the two-argument form with a ratio of 1, meaning no scaling.
     */
    private PeriodPriceInterface getSavingsReferenceItem (List<StoreItem> items) {
        float saveRatio = 1;
        return getSavingsReferenceItem(items, saveRatio);
    }

    /**
     * Finds the period-priced item with the highest per-day price after scaling by saveRatio, and
     * returns a scaled copy so the list's own items are untouched. On ties the first item wins
     * because the comparison is strict. With no period-priced items the result is null, and the
     * caller then shows no badge.
     */
    private PeriodPriceInterface getSavingsReferenceItem (List<StoreItem> items, float saveRatio) {
        double maxPricePerDay = -1;
        PeriodPriceInterface regularItem = null;

        for (StoreItem item : items) {
            if (item instanceof PeriodPriceInterface) {
                PeriodPriceInterface periodItem = (PeriodPriceInterface) item;
                double pricePerDay = periodItem.getPricePerDay();


                if (pricePerDay * saveRatio > maxPricePerDay) {
                    regularItem = periodItem.copyObject();
                    regularItem.setPricePerDay(regularItem.getPricePerDay() * saveRatio);
                    maxPricePerDay = regularItem.getPricePerDay();
                }
            }
        }

        return regularItem;
    }

    private CustomTypefaceSpan getBoldSpan() {
        return JellyTypeface.getAppTypefaceSpan(this.activity, JellyTypeface.Style.HelveticaLTBold);
    }
}
