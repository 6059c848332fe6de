/*
 * Shows a purchase screen with a shuffled pager of promo images and a buy button that starts a
 * Google Play purchase of the unlock SKU, and logs app events for view, add-to-cart and purchase.
 * Each page selection maps that page's drawable to a campaign name and number and records it as
 * the current campaign in the "purchase" preferences. If no click id is stored, it also fetches
 * one from a tracking redirect. When a purchase for the resolved SKU succeeds with an activity
 * attached, the fragment marks the user premium, cancels reminder alarms, swaps the content to the
 * welcome screen and reports the stored click id to a conversion endpoint. A separate
 * counter-based path merges subscription checks from several payment methods into one purchased
 * flag kept in the "subscriptions" preferences.
 */
package com.obroria.jelly.purchase;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.glance.GlancePagerFragment;
import com.obroria.jelly.premium.JellyPlusAlarmReceiver;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.store.paymentmethod.googleplay.GooglePlayPaymentMethod;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.fragments.FragmentsContainerFragment;
import com.obroria.jelly.util.pageindicator.IconPageIndicator;
import com.obroria.jelly.util.transformers.DimParallaxTransformer;
import com.obroria.jelly.welcome.WelcomeFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Serves both as the payment listener passed to the purchase call and as the status listener
 * handed to each payment method during a subscription check.
 */
public class FirstScreenPurchaseFragment extends FragmentsContainerFragment implements PaymentMethod.SubscriptionStatusListener, PaymentMethod.PaymentListener {
    /**
     * getSKU overwrites this on every call, so the static hasSubscription reads whichever key was
     * resolved last; it starts as the default unlock SKU.
     */
    static String PURCHASE_SKU = "com.obroria.jelly.unlock";
    protected Context context;
    IabHelper iabHelper;
    public static final String SUBSCRIPTIONS = "subscriptions";

    PaymentMethod.PaymentListener paymentMethodListener;
    /**
     * Number of payment methods whose subscription replies are still outstanding; zero means no
     * check is running.
     */
    private int currentSubscriptionCheckCount;
    /**
     * Best status merged so far in the running check: SUBSCRIBED outranks UNDETERMINED, which
     * outranks the starting UNSUBSCRIBED.
     */
    private PaymentMethod.ItemSubscriptionStatus currentSubscriptionCheckStatus;
    /**
     * A list that arrived while a check was running, rerun once the count reaches zero; only the
     * most recent such list is kept.
     */
    private List<PaymentMethod> pendingCheckSubscriptionStatusPaymentMethods;
    private boolean isSubscriptionPurchased = true;

    /**
     * Host activity cached in onViewCreated and cleared in onDetach; getSKU and the preference
     * writes depend on it being non-null.
     */
    FragmentActivity activity;

    public FirstScreenPurchaseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first_screen_purchase, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The anonymous click handler and StoreItem reach the listener through this field.
        paymentMethodListener = this;
        // Must be set before the getSKU call below, because getSKU reads the stored purchaseSKU
        // override only while activity is non-null.
        activity = getActivity();

        AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, this.getSKU());
        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);

        // The buy button; each tap plays a scale animation and starts the purchase only after the
        // returned delay.
        final View clearCart = getView().findViewById(R.id.btnBuy);

        // Named reference to the fragment for the anonymous StoreItem, where this means the item
        // itself.
        final FirstScreenPurchaseFragment that = this;

        clearCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The delay returned by the animation helper postpones the purchase flow until the
                // button animation has played.
                long delay = ButtonAnimatorUtil.scaleAndBack(clearCart, 1.1f);
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                        Bundle params = new Bundle();
                        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, getSKU());
                        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, params);


                        // Uses the store manager's Google Play method when a store manager exists,
                        // taking the last matching one if several are registered; with no store
                        // manager it creates and initialises a new one for this activity.
                        GooglePlayPaymentMethod googlePlayPaymentMethod = null;

                        if (Jelly.storeManager() == null) {
                            googlePlayPaymentMethod = new GooglePlayPaymentMethod();
                            googlePlayPaymentMethod.onCreate(getActivity(), savedInstanceState);

                        } else {
                            for (PaymentMethod paymentMethod : Jelly.storeManager().getPaymentMethods()) {
                                if (paymentMethod instanceof GooglePlayPaymentMethod) {
                                    googlePlayPaymentMethod = (GooglePlayPaymentMethod) paymentMethod;
                                }
                            }
                        }

                        // Minimal item for the purchase call: its SKU and description both come
                        // from getSKU, and the remaining fields are empty, zero or null.
                        StoreItem storeItem = new StoreItem() {
                            @Override
                            public int getAward() {
                                return 0;
                            }

                            @Override
                            public int getIcon() {
                                return 0;
                            }

                            @Override
                            public String getName() {
                                return "Unlock";
                            }

                            @Override
                            public String getQuantity() {
                                return "";
                            }

                            @Override
                            public int getUnits() {
                                return 0;
                            }

                            @Override
                            public String getProductList() {
                                return null;
                            }

                            @Override
                            public String getSKU() {
                                return that.getSKU();
                            }

                            @Override
                            public CharSequence getDescription() {
                                return that.getSKU();
                            }

                            @Override
                            public void buyWithPaymentMethod(PaymentMethod paymentMethod) {
                            }
                        };

                        // The result arrives through purchaseProcessDone on this fragment.
                        googlePlayPaymentMethod.purchase(storeItem, that.getSKU(), true, that.paymentMethodListener);
                    }
                }, delay);
            }
        });

        // Nine promo images, reshuffled on each view creation, so the first page and the first
        // campaign recorded differ between visits.
        final ArrayList<Integer> drawableList = new ArrayList<>(Arrays.asList(R.drawable.j0, R.drawable.j1, R.drawable.j2, R.drawable.j3, R.drawable.landingparejaideal,R.drawable.landingadwords,R.drawable.landingperdido,R.drawable.landingselfieguapas,R.drawable.landingselfie));
        Collections.shuffle(drawableList);

        // Records the campaign of the initial page now, because ViewPager does not call
        // onPageSelected for the page it first shows.
        consumeCampaign(0,drawableList);

        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.purchase_viewpager);

        // The adapter receives the same shuffled list, so a position means the same drawable here,
        // in the page fragments and in consumeCampaign.
        PurchasePagerAdapter mPagerAdapter = new PurchasePagerAdapter(getChildFragmentManager());
        mPagerAdapter.setDrawableList(drawableList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setPageTransformer(false, new DimParallaxTransformer());
        // Added listener keeps the recorded campaign in step with the page the user lands on.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                consumeCampaign(position, drawableList);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final IconPageIndicator pageIndicator = (IconPageIndicator) view.findViewById(R.id.purchase_pageindicator);
        pageIndicator.setViewPager(mViewPager);

        int count = mPagerAdapter.getCount();

        // setOnPageChangeListener sets a single listener held apart from those added with
        // addOnPageChangeListener, so the campaign listener above keeps firing alongside this one,
        // which forwards events to the dot indicator.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                pageIndicator.onPageScrollStateChanged(state);
            }
        });

        // Pans the window rather than resizing it for the keyboard, and hides the action bar when
        // the host activity provides a controller.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (getActivity() instanceof ActionBarControllerProvider) {
            ActionBarController actionBarController = ((ActionBarControllerProvider) getActivity()).getActionBarController();
            actionBarController.setState(ActionBarController.State.Hidden);
        }


    }

    /**
     * Maps the drawable at position to a campaign name and number; a drawable outside the switch
     * leaves the name empty and the number zero. Example: if position 0 holds landingperdido, the
     * name is "perdido" and the number is 34644.
     */
    public void consumeCampaign(int position, ArrayList<Integer> drawableList){
        String campaignName = "";
        int campaignId = 0;
        int drawable = drawableList.get(position);

        switch (drawable){
            case R.drawable.landingadwords:
                campaignName="playa";
                campaignId = 34647;
                Log.i("OIF", "Playa");
                break;

            case R.drawable.landingperdido:
                campaignName="perdido";
                campaignId = 34644;
                Log.i("OIF", "Perdido");
                break;

            case R.drawable.landingselfieguapas:
                campaignName="selfieguapas";
                campaignId = 34651;
                Log.i("OIF", "Selfie guapas");
                break;

            case R.drawable.landingselfie:
                campaignName="selfie";
                campaignId = 34650;
                Log.i("OIF", "Selfie");
                break;

            case R.drawable.landingparejaideal:
                campaignName = "parejaideal";
                campaignId = 34652;
                Log.i("OIF", "Pareja ideal");
               break;

            case R.drawable.j0:
                campaignName="antro1";
                campaignId = 34645;
                Log.i("OIF", "Antro 1");
                break;
            case R.drawable.j1:
                campaignName="antro2";
                campaignId = 34646;
                Log.i("OIF", "Antro 2");
                break;
            case R.drawable.j2:
                campaignName="antro3";
                campaignId = 34648;
                Log.i("OIF", "Antro 3");
                break;
            case R.drawable.j3:
                campaignName="antro4";
                campaignId = 34649;
                Log.i("OIF", "Antro 4");
                break;

        }

        // Per-campaign click ids are stored under the campaign name and a shared id under
        // globalmzid; the current campaign is written in either case.
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("purchase", Context.MODE_PRIVATE);
        String clickId = sharedPrefs.getString(campaignName, null);
        String globalClickId = sharedPrefs.getString("globalmzid", null);

        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("campaign", campaignName);
        editor.commit();

        // A click id is fetched only when neither a campaign-specific nor a global id is stored;
        // the request runs on a background thread.
        if (clickId == null && globalClickId == null){
            final int fCampaignId = campaignId;
            final String fCampaignName = campaignName;

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection urlConnection = null;
                    try {
                        // The tracker answers with a redirect whose target carries the click id
                        URL url = new URL("http://track.fingertipads.com/t.pl/" + fCampaignId);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        // With redirects disabled, the Location header of the first response can
                        // be read directly.
                        urlConnection.setInstanceFollowRedirects(false);

                        String location = urlConnection.getHeaderField("Location");

                        // A missing Location header makes this constructor throw; the catch below
                        // swallows it and nothing is stored.
                        URL urlRedirect = new URL(location);

                        String string = urlRedirect.toString();
                        if (string.contains("mzid=")) {
                            // Everything after the first "mzid=" is kept, including any later
                            // parameters; for a target ending in "?mzid=abc" the stored id is
                            // "abc".
                            int clickIdPosition = string.indexOf("mzid=");
                            String clickId = string.substring(clickIdPosition + 5);

                            SharedPreferences sharedPrefs = getActivity().getSharedPreferences("purchase", Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            // The id is saved under the campaign name, so returning to that page
                            // later skips the fetch.
                            editor.putString(fCampaignName, clickId);
                            editor.putString("campaign", fCampaignName);
                            editor.commit();
                        }

                    } catch (Exception e) {
                    } finally {
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {

        super.onDetach();
        // While activity is null, getSKU falls back to the default SKU and the subscription flag
        // is no longer written to preferences.
        activity = null;


    }

    /**
     * Lets the billing helper consume results of its own purchase flow first; other results go to
     * the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Restores the purchased flag from the subscriptions preferences, keyed by the current SKU;
     * with no context the flag becomes false.
     */
    protected void loadSubscription() {
        isSubscriptionPurchased = context != null ? context.getSharedPreferences(SUBSCRIPTIONS, Context.MODE_PRIVATE).getBoolean(this.getSKU(), false) : false;
    }

    /**
     * Starts a check only when none is running. It resets the merged status to UNSUBSCRIBED, sets
     * the count to the number of methods and then asks each method. The count is set before any
     * request, so replies that arrive during the loop still decrement a correct total. A call
     * during a running check only queues its list. With an empty list no reply ever comes, so the
     * flag stays unchanged.
     */
    public void checkSubscriptionStatus(List<PaymentMethod> paymentMethods) {
        Jelly.v("[SubscriptionStoreItem] checking subscription status");
        if (currentSubscriptionCheckCount == 0) {
            pendingCheckSubscriptionStatusPaymentMethods = null;
            currentSubscriptionCheckStatus = PaymentMethod.ItemSubscriptionStatus.UNSUBSCRIBED;
            currentSubscriptionCheckCount = paymentMethods.size();
            for (PaymentMethod paymentMethod : paymentMethods) {
                paymentMethod.checkSubscriptionStatus(this.getSKU(), this);
            }
        } else {
            pendingCheckSubscriptionStatusPaymentMethods = paymentMethods;
            Jelly.d("subscriptioncheking:" + paymentMethods.toString());
        }
    }

    /**
     * Persists the flag under the SKU when an activity is cached, updates the field if it changed,
     * and calls subscriptionStatusUpdated even when the value is unchanged.
     */
    private void setSubscriptionPurchased(boolean state) {

        Jelly.d("setSubscriptionPurchased" + state);
        if (activity != null) {
            activity.getSharedPreferences(SUBSCRIPTIONS, Context.MODE_PRIVATE).edit().putBoolean(this.getSKU(), state).apply();
        }
        if (state != isSubscriptionPurchased) {
            Jelly.v("[SubscriptionStoreItem] saving state " + state);
            isSubscriptionPurchased = state;
        }

        subscriptionStatusUpdated();
    }

    /**
     * PURCHASE_SKU is refreshed by getSKU, including the call inside setSubscriptionPurchased, so
     * this reads the key that method last wrote.
     */
    public static boolean hasSubscription(Context context) {
        return context.getSharedPreferences(SUBSCRIPTIONS, Context.MODE_PRIVATE).getBoolean(PURCHASE_SKU, false);
    }

    public boolean isSubscriptionPurchased() {
        Jelly.d("issubscription;" + isSubscriptionPurchased);

        return isSubscriptionPurchased;

    }

    /**
     * Updates the current user's premium flag only when it differs from the purchased flag; with
     * no current user only the toast appears.
     */
    public void subscriptionStatusUpdated() {
        Jelly.v("[GoPremiumStoreItem] subscription status updated " + isSubscriptionPurchased());

        User user = User.getCurrentUser();
        if (user != null && user.isPremium() != isSubscriptionPurchased()) {
            user.setIsPremium(isSubscriptionPurchased());
        }

        Toast.makeText(getContext(),"subscriptionStatusUpdated()",Toast.LENGTH_LONG).show();
    }

    /**
     * Only a success for this fragment's SKU unlocks. With an activity and preferences, it marks
     * premium, logs the purchase, cancels alarms and switches screens. A success without
     * preferences logs add-to-cart instead. Whatever the result, the stored click id is reported
     * whenever preferences were available.
     */
    @Override
    public void purchaseProcessDone(String s, boolean b) {
        SharedPreferences sharedPrefs = null;
        if (activity != null) {
            sharedPrefs = activity.getSharedPreferences("purchase", Context.MODE_PRIVATE);
        }

        // For example, s equal to the resolved SKU with b true unlocks, while a different SKU or b
        // false goes straight to the conversion report.
        boolean isEnabled = this.getSKU().equals(s) && b;
        if (isEnabled) {
            if (activity == null) {
                activity = this.getActivity();
            }
            if (activity != null && sharedPrefs != null) {
                SharedPreferences.Editor publicEditor = sharedPrefs.edit();
                publicEditor.putBoolean("premium", true);
                publicEditor.commit();

                AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, this.getSKU());
                logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, params);


                AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                if (alarmMgr != null) {
                    Intent alertIntent = new Intent(activity, JellyPlusAlarmReceiver.class);
                    // Cancels broadcasts with request codes 1 to 183 for the reminder receiver; a
                    // PendingIntent matches only on both request code and intent, so each code
                    // needs its own cancel.
                    for (int i = 1; i < 184; i++) {
                        PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, i, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        if (alarmMgr != null) {
                            alarmMgr.cancel(alarmIntent);
                        }
                    }
                }

                // The cast throws if the host activity is not a ContentSwitcherActivity.
                ContentSwitcherActivity contentSwitcherActivity = (ContentSwitcherActivity) activity;
                ContentFragmentSwitcher contentFragmentSwitcher = contentSwitcherActivity.getContentFragmentSwitcher();

                contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();

                // Stores the unlock and syncs the user's premium flag before the new screen is
                // shown.
                this.setSubscriptionPurchased(true);
                if ("purchase".equals("purchase")) {
                    contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new WelcomeFragment(), false, "glance-pager-menu");
                } else if ("purchase".equals("profile")) {
                    contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new GlancePagerFragment(), false, "glance-pager-menu");
                }
            } else {
                AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, this.getSKU());
                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, params);
            }
        }

        // The campaign current at purchase time selects the per-campaign click id, and a stored
        // global id takes precedence over it.
        if (sharedPrefs != null) {
            String campaignName = sharedPrefs.getString("campaign",null);
            String clickId = sharedPrefs.getString(campaignName, null);
            final String globalClickId = sharedPrefs.getString("globalmzid", null);

            final String currentClickId;

            if (globalClickId != null) {
                currentClickId = globalClickId;
            } else {
                currentClickId = clickId;
            }
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection urlConnection = null;
                    try {
                        // The response body is only logged line by line, and any network error is
                        // swallowed.
                        URL url = new URL("https://convert.mobzie.com/?mobzieClick=" + currentClickId);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        if (urlConnection.getResponseCode() == 200) {
                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(urlConnection.getInputStream()));
                            String line;
                            while ((line = in.readLine()) != null) {
                                Log.i("response_line", line + "");
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }
                }
            });
        }
    }

    /**
     * Merges one method's reply under a lock; replies for other SKUs still count down. SUBSCRIBED
     * is saved at once, UNSUBSCRIBED only after the last reply, and a final UNDETERMINED saves
     * nothing. Example with two methods: UNDETERMINED and then UNSUBSCRIBED leaves the status
     * UNDETERMINED at count 0, so the flag is untouched.
     */
    @Override
    public void subscriptionVerificationDone(String sku, PaymentMethod.ItemSubscriptionStatus status) {
        synchronized (this) {
            Jelly.d("subscriptionVerificationDone");
            if (this.getSKU().equals(sku)) {
                if (status == PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED) {
                    currentSubscriptionCheckStatus = status;
                } else if (status == PaymentMethod.ItemSubscriptionStatus.UNDETERMINED && currentSubscriptionCheckStatus != PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED) {
                    currentSubscriptionCheckStatus = status;
                }
            }

            --currentSubscriptionCheckCount;
            if (currentSubscriptionCheckStatus == PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED || currentSubscriptionCheckStatus == PaymentMethod.ItemSubscriptionStatus.UNSUBSCRIBED && currentSubscriptionCheckCount == 0) {
                setSubscriptionPurchased(currentSubscriptionCheckStatus == PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED);
            }

            // Once every reply is in, a list queued during this round starts a new round.
            if (currentSubscriptionCheckCount == 0 && pendingCheckSubscriptionStatusPaymentMethods != null) {
                checkSubscriptionStatus(pendingCheckSubscriptionStatusPaymentMethods);
            }
        }
    }

    /**
     * Returns the default unlock SKU unless the purchase preferences hold a purchaseSKU override,
     * which is read only while an activity is cached; the result is also written to the static
     * PURCHASE_SKU.
     */
    private String getSKU(){

        String sku = "com.obroria.jelly.unlock";

        if ("purchase".equals("profile")){
            sku = "com.obroria.jelly.profile.unlock";
        }

        if (activity != null){
            SharedPreferences sharedPrefs = activity.getSharedPreferences("purchase", Context.MODE_PRIVATE);

            if (sharedPrefs != null) {
                sku = sharedPrefs.getString("purchaseSKU", sku);
            }
        }

        PURCHASE_SKU = sku;

        return sku;
    }
}
