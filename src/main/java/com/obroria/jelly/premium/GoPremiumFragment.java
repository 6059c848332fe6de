/*
 * Shows the premium subscription offer as a panel that slides down from the top of the screen. On
 * creation it builds a description with highlighted phrases and offers the payment methods of the
 * first subscription item, possibly adding a Telcel method. Choosing Google Play swaps the content
 * for a list of limited-period products, titled with a per-month or per-week price and marked with
 * a savings badge. Row clicks store the selected product, which the purchase button later buys.
 * The fragment observes the items it sells, and any update closes the panel while it is the
 * current one.
 */
package com.obroria.jelly.premium;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelKnob;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.store.AwardPresentingActivity;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;
import com.obroria.jelly.store.paymentmethod.ChoosePaymentMethodsViewController;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.store.paymentmethod.googleplay.GooglePlayPaymentMethod;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelPaymentMethod;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsDialogHelper;
import com.obroria.jelly.supersonic.SupersonicActivity;
import com.obroria.jelly.supersonic.SupersonicHelper;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.blur.BlurPanelFragment;
import com.obroria.jelly.util.fragments.AlertFragment;
import com.obroria.jelly.util.typeface.CustomTypefaceSpan;
import com.obroria.jelly.util.typeface.JellyTypeface;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GoPremiumFragment extends BlurPanelFragment implements StoreItem.Observer {
    public static final String PAGE_NAME = "gopremium";
    /**
     * Set to true once a payment method other than Google Play has been handed to the subscription
     * item. The next onResume then hides the panel, and doHide skips the offerwall prompt.
     */
    private boolean closeOnResume;
    /**
     * Formats per-period prices with exactly two decimals. The "#.00" pattern drops a leading
     * zero, so 0.5 is shown as ".50".
     */
    private DecimalFormat decimalFormat;

    /**
     * Multiplier for the reference item's per-day price when the user is already subscribed. For
     * example, a reference of 0.10 per day becomes 0.20, so every badge shows a larger saving.
     */
    public static final int PLAYER_BASE_SAVINGS = 2;

    /**
     * Written by each product row's click listener and read by the purchase button, so a row must
     * be clicked first. The automatic performClick in showGooglePlayPremiumIAB does this.
     */
    private LimitedGoPremiumStoreItem selectedLimitedGoPremiumStoreItem;
    /**
     * Comes from the "go_to_premium_fragment" argument and is cleared the first time onResume acts
     * on it, so the product list opens automatically only once.
     */
    private boolean goToPayments = false;
    /**
     * The last GooglePlayPaymentMethod among the subscription item's valid methods, found in
     * setupPaymentMethod. It stays null if there is none, and then onResume cannot open the
     * product list.
     */
    private GooglePlayPaymentMethod gplay = null;

    public GoPremiumFragment() {
        decimalFormat = new DecimalFormat("#.00");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.go_premium, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Jelly.analyticsTracker().trackPageView(PAGE_NAME);
        Jelly.analyticsTracker().trackAction(PAGE_NAME, "detail", Jelly.analyticsTracker().createProduct(PAGE_NAME, "player", null, null, null, 1, 0d, ""));

        // The panel starts shifted up by the measured height of the activity's content view, which
        // puts it off screen. doShow later animates it back to 0.
        View layer = getActivity().findViewById(android.R.id.content);
        view.findViewById(R.id.panel_container).setTranslationY(-layer.getMeasuredHeight());
        knob.setSide(PanelKnob.Side.Top);

        Bundle args = getArguments();
        if (args != null) {
            goToPayments = args.getBoolean("go_to_premium_fragment", false);
        }

        TextView description = (TextView)view.findViewById(R.id.go_premium_description_textview);
        String a = getString(R.string.player_description_a);
        String f_pre = getString(R.string.player_description_f_pre);
        String f_post = getString(R.string.player_description_f_post);
        String b_pre = getString(R.string.player_description_b_pre);
        String b_post = getString(R.string.player_description_b_post);
        String c_pre = getString(R.string.player_description_c_pre);
        String c_post = getString(R.string.player_description_c_post);
        String d_pre = getString(R.string.player_description_d_pre);
        String d_post = getString(R.string.player_description_d_post);
        String e_pre = getString(R.string.player_description_e_pre);
        String e_post = getString(R.string.player_description_e_post, getResources().getInteger(R.integer.credits_per_week));
        // The description is eleven resource strings joined in the order a, f, b, c, d, e. Only
        // the e_post string takes an argument, the weekly credit count.
        Spannable content = new SpannableString(a + f_pre + f_post + b_pre + b_post + c_pre + c_post + d_pre + d_post + e_pre + e_post);
        // Each "_pre" piece is coloured blue and underlined over its own character range. For
        // example, if a is 10 characters long and f_pre is 5, the spans cover 10 to 15.
        content.setSpan(getBlueSpan(), a.length(), a.length() + f_pre.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(getUnderlineSpan(), a.length(), a.length() + f_pre.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // offset is used only for its length. Each later step appends the previous pre and post
        // pieces, so its length is the start index of the next pre piece.
        String offset = a + f_pre + f_post;
        content.setSpan(getBlueSpan(), offset.length(), offset.length() + b_pre.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(getUnderlineSpan(), offset.length(), offset.length() + b_pre.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        offset += b_pre + b_post;
        content.setSpan(getBlueSpan(), offset.length(), offset.length() + c_pre.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(getUnderlineSpan(), offset.length(), offset.length() + c_pre.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        offset += c_pre + c_post;
        content.setSpan(getBlueSpan(), offset.length(), offset.length() + d_pre.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(getUnderlineSpan(), offset.length(), offset.length() + d_pre.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        offset += d_pre + d_post;
        content.setSpan(getBlueSpan(), offset.length(), offset.length() + e_pre.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(getUnderlineSpan(), offset.length(), offset.length() + e_pre.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        description.setText(content);

        // A missing "show_explanation" key counts as true when arguments exist. With no arguments
        // at all, the choice depends only on whether the user is subscribed.
        if (getArguments() != null && getArguments().getBoolean("show_explanation", true)) {
            setExplanation(view, View.VISIBLE, R.string.player_explanation);
        }
        else if (Jelly.storeManager().isSubscribed()){
            setExplanation(view, View.VISIBLE, R.string.store_premium_promo_payment);
        }
        else {
            setExplanation(view, View.GONE, R.string.store_premium_promo);
        }

        setupPaymentMethod((ViewGroup)view.findViewById(R.id.go_premium_payment_methods_container));
    }

    /**
     * Does nothing if the layout has no explanation view. The text is set even when the view is
     * hidden.
     */
    private void setExplanation(View view, int visibility, int bodyTextId) {
        TextView explanation = (TextView) view.findViewById(R.id.player_explanation);
        if (explanation != null) {
            explanation.setVisibility(visibility);
            explanation.setText(bodyTextId);
        }
    }

    /**
     * A new span object is made for each range, because calling setSpan again with the same object
     * moves it rather than adding a second range.
     */
    private ForegroundColorSpan getBlueSpan() {
        return new ForegroundColorSpan(getActivity().getResources().getColor(R.color.jelly_blue));
    }

    private UnderlineSpan getUnderlineSpan() {
        return new UnderlineSpan();
    }

    /**
     * Bold typeface span, applied only to the product name in item titles.
     */
    private CustomTypefaceSpan getBoldSpan() {
        return JellyTypeface.getAppTypefaceSpan(getActivity(), JellyTypeface.Style.HelveticaLTBold);
    }

    @Override
    protected int doShowBounce() {
        return 0;
    }

    @Override
    protected int doShow() {
        // The action bar is hidden while the panel is shown, and doHide shows it again.
        ActionBar bar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        bar.hide();

        View view = getView();

        view.findViewById(R.id.panel_container).animate()
                .translationY(0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300);

        // Returns the same 300 ms as the slide-down animation.
        return 300;
    }

    @Override
    public void onResume() {
        super.onResume();

        // closeOnResume takes priority. The product list opens only when payments were requested
        // and a Google Play method was found during setup.
        if (closeOnResume) {
            hide();
        } else if (this.goToPayments && gplay != null ) {
            this.goToPayments = false;
            // Marks a payment method as recently selected, just as a user choice does in
            // setupPaymentMethod's listener.
            MainJellyActivity.recentlySelectedPaymentMethod = true;
            showGooglePlayPremiumIAB(gplay);
        }
    }

    @Override
    protected int doHide() {
        ActionBar bar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        bar.show();

        final Activity activity = getActivity();
        // The offerwall prompt is queued only when the argument asks for it, the activity is a
        // SupersonicActivity, and the panel is not closing after a purchase. The 300 ms delay
        // matches the slide-out animation below.
        if (getArguments() != null && getArguments().getBoolean("show_offerwall_when_closed", false) && activity instanceof SupersonicActivity && !closeOnResume) {
            Jelly.handler.postDelayed(new Runnable() {
                public void run() {
                    AlertFragment alerFragment = new AlertFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("title_id", R.string.supersonic_offerwall_query_title);
                    bundle.putInt("body_id", R.string.supersonic_offerwall_query_body);
                    bundle.putInt("accept_id", R.string.free);
                    bundle.putInt("dismiss_id", R.string.no);
                    alerFragment.setArguments(bundle);
                    alerFragment.setListener(new AlertFragment.Listener() {
                        @Override
                        public void didSelectButton(int which) {
                            // Button index 1 opens the offerwall for the current user. Any other
                            // button does nothing. The alert is shown only if the activity is also
                            // a PanelSwitchingActivity.
                            if (which == 1) {
                                SupersonicHelper.openOfferwall((SupersonicActivity) activity, User.getCurrentUser().getId());
                            }
                        }
                    });

                    if (activity instanceof PanelSwitchingActivity) {
                        ((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(alerFragment);
                    }
                }
            }, 300);
        }

        // Slides the panel up by its own height. Returns 0 when the view is already gone, so there
        // is nothing to wait for.
        View view = getView();
        if (view != null) {
            View container = view.findViewById(R.id.panel_container);
            container.animate().translationY(-container.getHeight()).setDuration(300);
            return 300;
        } else {
            return 0;
        }
    }

    private void setupPaymentMethod(final ViewGroup container) {
        Collection<StoreItem> items = Jelly.storeManager().getPlayerSubscriptionItems();
        GoPremiumStoreItem goPremiumStoreItem = null;
        // Takes the first GoPremiumStoreItem among the subscription items. Registering as its
        // observer makes purchase updates close the panel through storeItemUpdated.
        for (StoreItem item : items) {
            if (item instanceof GoPremiumStoreItem) {
                goPremiumStoreItem = (GoPremiumStoreItem)item;
                break;
            }
        }

        final GoPremiumStoreItem finalGoPremiumStoreItem = goPremiumStoreItem;
        if (finalGoPremiumStoreItem != null) {
            finalGoPremiumStoreItem.addObserver(this);
        }

        // Cleared here and set to true again only once a method is chosen, either by the user or
        // automatically.
        MainJellyActivity.recentlySelectedPaymentMethod = false;
        List<PaymentMethod> paymentMethods = new ArrayList<>();
        // Without a subscription item, the list stays a fresh empty ArrayList, and the controller
        // below gets an empty list whatever Telcel handling adds.
        if (finalGoPremiumStoreItem != null) {
            paymentMethods = finalGoPremiumStoreItem.getValidPaymentMethods();
        }
        boolean telcelFound = false;
        TelcelPaymentMethod telcelMethod = null;
        // The loop records the last Telcel method and the last Google Play method found. Each one
        // is used later even if the other kind is also present.
        for(PaymentMethod paymentMethod : paymentMethods){
            if(paymentMethod instanceof TelcelPaymentMethod){
                telcelFound = true;
                telcelMethod = (TelcelPaymentMethod)paymentMethod;
            }

            if(paymentMethod instanceof GooglePlayPaymentMethod){
                gplay = (GooglePlayPaymentMethod) paymentMethod;
            }
        }

        //On a Telcel carrier, add the Telcel method when the item offers fewer than two methods and none of them is Telcel
        if( paymentMethods.size() < 2 && TelcelSubsDialogHelper.isCarrier(getContext()) &&
                CarrierPaymentMethod.getCarrierDetailsFetcher().getCarrier().equalsIgnoreCase("telcel")  && !telcelFound){
            // Every Telcel method known to the store manager is appended, and telcelMethod ends up
            // as the last one.
            for(PaymentMethod paymentMethod : Jelly.storeManager().getPaymentMethods()){
                if(paymentMethod instanceof TelcelPaymentMethod){
                    paymentMethods.add(paymentMethod);
                    telcelMethod = (TelcelPaymentMethod)paymentMethod;
                }
            }
        }

        ChoosePaymentMethodsViewController.Listener chooseListener = new ChoosePaymentMethodsViewController.Listener() {
            // A null choice shows the transaction error alert. Without a subscription item, a
            // non-null choice only sets the flag. Google Play opens the product list. Any other
            // method starts the item's own purchase flow and closes the panel on the next resume.
            @Override
            public void didChoosePaymentMethod(PaymentMethod paymentMethod) {
                    MainJellyActivity.recentlySelectedPaymentMethod = true;
                    if (paymentMethod == null) {
                        showErrorFragment();

                    } else if (finalGoPremiumStoreItem != null) {
                        //instead of showing go premium, load google iab products
                        if (paymentMethod instanceof GooglePlayPaymentMethod) {
                            showGooglePlayPremiumIAB((GooglePlayPaymentMethod)paymentMethod);
                        } else {
                            finalGoPremiumStoreItem.setAwardPresenter(((AwardPresentingActivity) getActivity()).getAwardPresenter());
                            finalGoPremiumStoreItem.didChoosePaymentMethod(paymentMethod);
                            closeOnResume = true;
                        }
                    }
                }
        };
        // The controller is given the container, the method list and the item. Choices come back
        // through chooseListener.
        new ChoosePaymentMethodsViewController(container, finalGoPremiumStoreItem == null ? new ArrayList<PaymentMethod>() : paymentMethods, goPremiumStoreItem, chooseListener);

        // On a carrier device with a Telcel method available, the listener is called at once as if
        // the user had picked Telcel. This starts that purchase without a tap.
        if (TelcelSubsDialogHelper.isCarrier(getContext()) && telcelMethod != null) {
            chooseListener.didChoosePaymentMethod(telcelMethod);
        }
    }

    private void showGooglePlayPremiumIAB(final GooglePlayPaymentMethod paymentMethod) {
        View view = getView();
        // Nothing happens if the view is already gone.
        if (view == null) {
            return;
        }
        ((ViewGroup)view.findViewById(R.id.go_premium_payment_methods_container)).removeAllViews();

        // The payment method buttons are cleared, and the main content is replaced by the product
        // list layout.
        ViewGroup container = (ViewGroup)view.findViewById(R.id.go_premium_content_container);
        final View products = LayoutInflater.from(getActivity()).inflate(R.layout.go_premium_gplay_iab_products, container, false);
        container.removeAllViews();
        container.addView(products);

        //Calculate days and price before setting up the items
        List<StoreItem> storeItems = Jelly.storeManager().getPlayerItems();
        // Per-day prices are computed for the chosen method before the rows are built, because the
        // savings badges compare those prices.
        for (StoreItem item : storeItems) {
            if (item instanceof LimitedGoPremiumStoreItem) {
                ((LimitedGoPremiumStoreItem) item).calculateDaysAndPrice(paymentMethod);
            }
        }

        final ViewGroup gp = (ViewGroup)products.findViewById(R.id.go_premium_gplay_iab_products_container);

        // One row is made for each player item, including items that are not
        // LimitedGoPremiumStoreItems. Those rows get no listener or text. Indices assume
        // getPlayerItems returns the same order on every call.
        final View[] vals = new View[Jelly.storeManager().getPlayerItems().size()];
        for (int i = 0; i < vals.length; i++) {
            vals[i] = LayoutInflater.from(getActivity()).inflate(R.layout.go_premium_gplay_iab_product, gp, false);
            gp.addView(vals[i]);

            setupGooglePlayPremiumIABItem(vals, i, Jelly.storeManager().getPlayerItems(), paymentMethod);
        }

        boolean selected = false;
        // Preselects the twelve-month SKU through performClick, which runs the row listener. That
        // sets the selected item, updates the radio buttons and tracks an add action.
        for (int i = 0; i < vals.length; i++) {
            StoreItem item = Jelly.storeManager().getPlayerItems().get(i);

            if (item.getSKU().equalsIgnoreCase("com.obroria.jelly.player.12months")) {
                vals[i].performClick();
                selected = true;
                break;
            }
        }

        // Falls back to the first row when no twelve-month product exists.
        if (!selected && vals.length > 0) {
            vals[0].performClick();
        }

        view.findViewById(R.id.go_premium_gplay_iab_products_purchase_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buys the selected product with the Google Play method. It registers as an
                // observer so the completion update closes the panel.
                selectedLimitedGoPremiumStoreItem.setAwardPresenter(((AwardPresentingActivity) getActivity()).getAwardPresenter());
                selectedLimitedGoPremiumStoreItem.didChoosePaymentMethod(paymentMethod);
                selectedLimitedGoPremiumStoreItem.addObserver(GoPremiumFragment.this);
            }
        });

        ImageView promoImage = (ImageView)view.findViewById(R.id.store_item_promo);
        // Subscribed users see the promo image and the payment promo text. For everyone else, both
        // are hidden.
        if (Jelly.storeManager().isSubscribed()){
            if (promoImage != null) {
                promoImage.setVisibility(View.VISIBLE);
            }
            setExplanation(view, View.VISIBLE, R.string.store_premium_promo_payment);
        }
        else {
            if (promoImage != null) {
                promoImage.setVisibility(View.GONE);
            }
            setExplanation(view, View.GONE, R.string.store_premium_promo_payment);
        }
    }

    private void setupGooglePlayPremiumIABItem(final View[] vals, final int position, List<StoreItem> storeItems, final GooglePlayPaymentMethod paymentMethod) {
        // Rows for other item types are left blank.
        if (!(storeItems.get(position) instanceof LimitedGoPremiumStoreItem)) {
            return;
        }
        //Now setup the item, show the name first

        final LimitedGoPremiumStoreItem storeItem = (LimitedGoPremiumStoreItem)storeItems.get(position);

        final StoreItem finalStoreItem = storeItems.get(position);
        // An impression is logged for each row, with its position, formatted price and currency.
        Jelly.analyticsTracker().trackImpresion("player", Jelly.analyticsTracker().createProduct(finalStoreItem.getSKU(), finalStoreItem.getName(), finalStoreItem.getProductList(), null, null, position, paymentMethod.getPrice(finalStoreItem.getSKU()), paymentMethod.getCurrency(finalStoreItem.getSKU())));
        vals[position].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLimitedGoPremiumStoreItem = storeItem;
                selectGooglePlayPremiumIABItem(vals, position);
                Jelly.analyticsTracker().trackAction(finalStoreItem.getProductList(), "add", "GooglePlayPaymentMethod", Jelly.analyticsTracker().createProduct(finalStoreItem.getSKU(), finalStoreItem.getName(), null, null, null, position, paymentMethod.getPrice(finalStoreItem.getSKU()), paymentMethod.getCurrency(finalStoreItem.getSKU())));
            }
        });

        // The radio button is made non-clickable so taps reach the row's listener, which then
        // checks the button itself.
        vals[position].findViewById(R.id.go_premium_gplay_iab_product_radiobutton).setClickable(false);

        TextView title = (TextView)vals[position].findViewById(R.id.go_premium_gplay_iab_product_title);
        TextView subtitle = (TextView)vals[position].findViewById(R.id.go_premium_gplay_iab_product_subtitle);

        title.setText(getPremiumItemTitle(storeItems.get(position), paymentMethod));
        subtitle.setText(getPremiumItemSubtitle(storeItems.get(position), paymentMethod));

        //Show the savings badge relative to the reference item
        ImageView savings = (ImageView)vals[position].findViewById(R.id.go_premium_gplay_iab_product_savings_imageview);

        // The reference is chosen again for each row from all player items. The multiplier is 2
        // for subscribed users and 1 otherwise.
        PeriodPriceInterface preImage = getSavingsReferenceItem(storeItems, Jelly.storeManager().isSubscribed() ? PLAYER_BASE_SAVINGS : 1);
        int res = getPremiuimItemSavingsImage(storeItem, preImage);

        // A result of 0 means no badge, and the image is cleared.
        if (res != 0) {
            savings.setImageResource(res);
        } else {
            savings.setImageDrawable(null);
        }
    }

    private Spannable getPremiumItemTitle(StoreItem storeItem, GooglePlayPaymentMethod paymentMethod) {
        String sku = storeItem.getSKU();

        // skuName is the text after the last dot, for example "12months" in
        // "com.obroria.jelly.player.12months".
        String[] parts = sku.split("\\.");
        String skuName = parts[parts.length - 1];
        int months = 0;
        int weeks = 0;
        String productName = sku;
        String pricePerMonth = "";
        String pricePerWeek = "";
        String fullPrice = paymentMethod.getPrice(sku);

        String punctuation = "";
        String currency = paymentMethod.getCurrency(sku);

        long price = paymentMethod.getPriceInMicros(sku);
        // The currency goes on the side where the formatted full price shows it. If the full price
        // starts with the currency text, it is placed before the number, otherwise after it.
        boolean appendLeft = fullPrice.startsWith(currency);

        // "month" is tested before "week". A SKU with neither keeps the raw SKU as its name,
        // followed by " for " and no price.
        if (sku.contains("month")) {
            //Now test and make the price
            if (sku.contains("months")) {
                try {
                    months = GooglePlayPaymentMethod.extractMonths(sku);
                    productName = getString(R.string.n_months, String.valueOf(months));
                } catch (Exception e) {
                    //keep the raw SKU as the product name
                }
            } else {
                productName = getString(R.string.one_month);
                months = 1;
            }

            if (months > 0) {
                // Micros are converted to units and divided by the months. For example, 59,990,000
                // micros over 12 months is 4.999…, formatted as "5.00" and then "5.00/month" with
                // the currency on its chosen side.
                pricePerMonth = (appendLeft ? currency : punctuation) + decimalFormat.format(((double)price / 1000000d) / (double)months);
                pricePerMonth += (!appendLeft ? currency : punctuation) + "/" + getString(R.string.month);
            }
        } else if (sku.contains("week")) {
            //Now test and make the price
            if (sku.contains("weeks")) {
                try {
                    // The week count is the text of skuName before its first "w", for example "4"
                    // from "4weeks". If that fails, weeks is 0 and no price is added, though the
                    // name may already be set.
                    productName = getString(R.string.n_weeks, skuName.substring(0, skuName.indexOf("w")));
                    weeks = Integer.parseInt(skuName.substring(0, skuName.indexOf("w")));
                } catch (Exception e) {
                    weeks = 0;
                }
            } else {
                productName = getString(R.string.one_week);
                weeks = 1;
            }

            if (weeks > 0) {
                pricePerWeek = (appendLeft ? currency : punctuation) + decimalFormat.format(((double)price / 1000000d) / (double)weeks);
                pricePerWeek += (!appendLeft ? currency : punctuation) + "/" + getString(R.string.week);
            }
        }

        String beforePrice = " " + getString(R.string.for_) + " ";
        Spannable retval = new SpannableString(productName + beforePrice + pricePerMonth + pricePerWeek);
        // Only the product name is bold. The " for " text and the price keep the default style.
        retval.setSpan(getBoldSpan(), 0, productName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return retval;
    }

    private String getPremiumItemSubtitle(StoreItem storeItem, GooglePlayPaymentMethod paymentMethod) {
        // The subtitle is the localized total built from the full formatted price.
        String total = getString(R.string.total, paymentMethod.getPrice(storeItem.getSKU()));
        return total;
    }

    private int getPremiuimItemSavingsImage(PeriodPriceInterface premiumItem, PeriodPriceInterface autoselectedItem) {
        
        // No badge is shown without a reference item, or when the item costs the same per day as
        // the reference. With multiplier 1, this includes the reference item itself.
        if (autoselectedItem == null || premiumItem.getPricePerDay() == autoselectedItem.getPricePerDay()) {
            return 0;
        }

        double preCost = premiumItem.getPricePerDay();
        double posCost = autoselectedItem.getPricePerDay();

        if (posCost < preCost) {
            return 0;
        } else {
            // The saving is a percentage of the reference per-day price. For example, a reference
            // of 0.20 and an item at 0.05 give 75, which maps to save80.
            double percentage = (posCost - preCost) * 100 / posCost;

            // Each band maps to one drawable, and savings below 15 percent get no badge.
            if (percentage >= 71) {
                return R.drawable.save80;
            } else if (percentage >= 66) {
                return R.drawable.save70;
            } else if (percentage >= 61) {
                return R.drawable.save65;
            } else if (percentage >= 55) {
                return R.drawable.save60;
            } else if (percentage >= 45) {
                return R.drawable.save50;
            } else if (percentage >= 30) {
                return R.drawable.save34;
            } else if (percentage >= 15) {
                return R.drawable.save20;
            } else {
                return 0;
            }
        }
    }

    private PeriodPriceInterface getSavingsReferenceItem(List<StoreItem> storeItems) {
        // Same as the two-argument form with a multiplier of 1.
        return getSavingsReferenceItem(storeItems, 1);
    }

    private PeriodPriceInterface getSavingsReferenceItem(List<StoreItem> storeItems, float multiply) {
        // Starting at -1 lets any non-negative price win the first comparison. The result is null
        // when no item implements PeriodPriceInterface.
        double maxPricePerDay = -1f;
        PeriodPriceInterface periodPriceInterface = null;
        for (StoreItem storeItem : storeItems) {
            if (storeItem instanceof PeriodPriceInterface) {
                PeriodPriceInterface item = (PeriodPriceInterface)storeItem;
                // The strict comparison keeps the first item when prices tie. For example, with
                // items at 0.10 and 0.05 per day and a multiplier of 2, the reference becomes
                // 0.20. The 0.05 item then shows 75 percent and the 0.10 item shows 50.
                if (item.getPricePerDay() * multiply > maxPricePerDay) {
                    maxPricePerDay = item.getPricePerDay() * multiply;
                    // The scaled price is set on the object returned by copyObject, not on the
                    // list item.
                    periodPriceInterface = item.copyObject();
                    periodPriceInterface.setPricePerDay(periodPriceInterface.getPricePerDay() * multiply);
                }
            }
        }

        return periodPriceInterface;
    }

    private void selectGooglePlayPremiumIABItem(View[] views, int position) {
        for (int i = 0; i < views.length; i++) {
            // Only the selected row is checked and shows its savings badge. Other badges become
            // INVISIBLE, so they keep their layout space.
            views[i].setSelected(i == position);

            ((RadioButton)views[i].findViewById(R.id.go_premium_gplay_iab_product_radiobutton)).setChecked(i == position);
            views[i].findViewById(R.id.go_premium_gplay_iab_product_savings_imageview).setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void storeItemUpdated(StoreItem storeItem) {
        // Any update from an observed item closes the panel, but only while this fragment is the
        // switcher's current panel.
        if (getActivity() instanceof PanelSwitchingActivity && ((PanelSwitchingActivity)getActivity()).getPanelFragmentSwitcher().getCurrentPanel() == this) {
            ((PanelSwitchingActivity)getActivity()).getPanelFragmentSwitcher().hideCurrentPanelFragment();
        }
    }

    private void showErrorFragment() {
        final Activity activity = getActivity();
        // The error alert is shown only when the activity can switch panels. Otherwise the failed
        // choice produces no message.
        if (activity instanceof PanelSwitchingActivity) {
            AlertFragment errorFragment = new AlertFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("title_id", R.string.transaction_error_alert_title);
            bundle.putInt("body_id", R.string.transaction_error_alert_body);

            errorFragment.setArguments(bundle);
            ((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(errorFragment);
        }
    }
}
