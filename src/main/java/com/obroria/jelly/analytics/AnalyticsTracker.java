/*
 * Sends app analytics to several back ends at once: Google Analytics through the application's
 * Tracker, Firebase Analytics, Flurry and the Facebook app events logger, plus Firebase Cloud
 * Messaging topic subscriptions. setApplication must be called first, because it stores the
 * application and creates the Facebook and Firebase loggers. The product helpers build an
 * EProduct, with a string price parsed by priceInUnits. trackImpresion, trackAction and
 * trackTransaction then report that product as an enhanced e-commerce screen view together with a
 * matching Firebase event. Page views and generic events are sent to all four analytics services
 * under the same name.
 */
package com.obroria.jelly.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obroria.campaigntracking.EventsTracker;
import com.obroria.hurly.core.analytics.EProduct;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.JellyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalyticsTracker implements com.obroria.hurly.core.analytics.AnalyticsTracker {

    public static final String TOPIC_STORE = "store";
    /**
     * Store topics share the "store" prefix, so this one is "store-video-call".
     */
    public static final String TOPIC_STORE_VIDEO_CALL = TOPIC_STORE + "-video-call";
    public static final String TOPIC_STORE_INCOGNITO = TOPIC_STORE + "-incognito";
    public static final String TOPIC_STORE_DIRECT_MESSAGE = TOPIC_STORE + "-direct-message";
    /**
     * A prefix ending in a hyphen; a topic is formed by appending a value to it.
     */
    public static final String TOPIC_COUNTRY = "country-";

    public static final String TOPIC_INCOMPLETE_PROFILE = "incomplete-profile";

    public static final String TOPIC_PURCHASE = TOPIC_STORE + "-purchase";

    public static final String TOPIC_FRIENDS_ = "friends-";

    public static final String USER_FRIENDS = "matches_total";
    public static final String USER_REQUESTS = "pending_total";
    public static final String USER_REJECTS = "rejects_total";
    public static final String USER_MESSAGES = "messages_sent";
    public static final String USER_REPORTS_SENT = "reports_sent";
    public static final String USER_MESSAGES_RECEIVED = "messages_received";
    public static final String USER_ACTIVE_DAYS = "active_days";
    public static final String USER_REPORTS = "reports_received";

    private JellyApplication application;
    private AppEventsLogger facebookLogger;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Until this runs, application and mFirebaseAnalytics are null. trackPageView, trackEvent and
     * setUserProperty then do nothing, while the e-commerce methods and trackWithEventTracker use
     * application without checking it.
     */
    public void setApplication(JellyApplication app)
    {
        application = app;
        facebookLogger = AppEventsLogger.newLogger(app);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    public void setUserProperty(String name, String value)
    {
        if(mFirebaseAnalytics != null)
            mFirebaseAnalytics.setUserProperty(name, value);
    }

    /**
     * One path string is sent as the Google Analytics screen name, as the Flurry event name, and
     * as the Firebase event name and item id and name.
     */
    public void trackPageView(String path)
    {
        if(application != null)
        {
            Tracker mTracker = application.getTracker();
            mTracker.setScreenName(path);
            mTracker.send(new HitBuilders.AppViewBuilder().build());

            FlurryAgent.logEvent(path);
        }

        if(mFirebaseAnalytics != null)
        {
            Bundle b = new Bundle();
            b.putString(FirebaseAnalytics.Param.ITEM_ID, path);
            b.putString(FirebaseAnalytics.Param.ITEM_NAME, path);
            b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "page");
            mFirebaseAnalytics.logEvent(path, b);
        }
    }

    /**
     * Null category, action or label are left out, and a value of -1 means no value. The action
     * also serves as the event name for Firebase, Flurry and Facebook.
     */
    public void trackEvent(String category, String action, String label, long value, Map<String, String> customDimensions)
    {
        if(application != null)
        {
            // Any exception ends the method, and the back ends that come after the failing call
            // receive nothing.
            try
            {
                Tracker mTracker = application.getTracker();

                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                Bundle bun = new Bundle();


                if (category != null) {
                    eventBuilder.setCategory(category);
                    bun.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
                }

                if (action != null) {
                    eventBuilder.setAction(action);
                    bun.putString(FirebaseAnalytics.Param.ITEM_ID, action);
                }
                if (label != null) {
                    eventBuilder.setLabel(label);
                    bun.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
                }
                // Because -1 is the marker for no value, a real value of -1 cannot be reported.
                if (value != -1)
                {
                    eventBuilder.setValue(value);
                    bun.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(value));
                }

                bun.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "event");
                mFirebaseAnalytics.logEvent(action, bun);

                mTracker.send(eventBuilder.build());

                // A map passed by the caller is changed in place: category, label, value and
                // package_name are written into it and replace any existing entries with those
                // keys.
                if(customDimensions == null)
                    customDimensions = new HashMap<>();

                if (category != null) {
                    customDimensions.put("category", category);
                }
                if (label != null) {
                    customDimensions.put("label", label);
                }
                if (value != -1) {
                    customDimensions.put("value", String.valueOf(value));
                }
                customDimensions.put("package_name", application.getPackageName());

                FlurryAgent.logEvent(action, customDimensions);

                Bundle params = new Bundle();
                // Facebook receives the same key/value pairs as Flurry, copied into a Bundle.
                for(String key : customDimensions.keySet()){
                    params.putString(key, customDimensions.get(key));
                }
                facebookLogger.logEvent(action, params);

            } catch (Exception e) { }
        }
    }


    /**
     * The name falls back to the id when no name is given, and a position of 0 counts as unset.
     * Quantity is always 1, and price and currency are set even when null.
     */
    public EProduct createProduct(String id, String name, String category, String brand, String variant,
                                  int position, Double price, String currency) {

        EProduct product = new EProduct();

        if (name != null) {
            product.setName(name);
        }

        if (id != null) {
            product.setId(id);
            if(name == null) {
                product.setName(id);
            }
        }

        if (category != null) product.setCategory(category);

        if (brand != null) product.setBrand(brand);

        if (variant != null) product.setVariant(variant);

        if (position != 0) product.setPosition(position);

        product.setPrice(price);
        product.setQuantity(1);
        product.setCurrency(currency);

        return product;
    }

    /**
     * For example, a price of "$4.99" becomes 4.99 before the Double overload builds the product.
     */
    public EProduct createProduct(String id, String name, String category, String brand, String variant,
                                  int position, String price, String currency)
    {
        return createProduct(id, name, category, brand, variant, position, priceInUnits(price), currency);
    }

    /**
     * The number in a formatted price, as GooglePlayPaymentMethod also reports it.
     */
    public static Double priceInUnits(String price)
    {
        Double p = 0.0;
        try
        {
            // Everything except digits, dots and commas is stripped. A comma before one or two
            // final digits is the decimal separator, so "$4.99" gives 4.99 and "1,99" gives 1.99;
            // other commas, and dots before such a comma, are grouping. A null, empty or
            // unparsable price such as "1.2.3" leaves 0.0.
            String s = price.replaceAll("[^0-9\\.,]", "");
            if (s.matches(".*,\\d{1,2}"))
                s = s.substring(0, s.lastIndexOf(',')).replaceAll("[\\.,]", "") + "." + s.substring(s.lastIndexOf(',') + 1);
            else
                s = s.replace(",", "");
            p = Double.parseDouble(s);
        } catch (Exception e) {}

        return p;
    }

    /**
     * Adds the product as an impression listed under activityName on a Google Analytics screen
     * view, and logs a Firebase view_item event that uses the product price as both price and
     * value.
     */
    public void trackImpresion(String activityName, EProduct product)
    {
        HitBuilders.ScreenViewBuilder productActionPage = new HitBuilders.ScreenViewBuilder()
                .addImpression(product.toProduct(), activityName);

        Tracker tracker = application.getTracker();
        tracker.setScreenName(activityName);
        tracker.send(productActionPage.build());

        if(mFirebaseAnalytics != null)
        {
            Bundle b = new Bundle();
            b.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
            b.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
            b.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
            b.putDouble(FirebaseAnalytics.Param.PRICE, product.getPrice());
            b.putDouble(FirebaseAnalytics.Param.VALUE, product.getPrice());
            b.putString(FirebaseAnalytics.Param.CURRENCY, product.getCurrency());
            b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "page");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, b);
        }
    }

    /**
     * Same as the four-argument form with no checkout step.
     */
    public void trackAction(String activityName, String action, EProduct product) {
        trackAction(activityName, action, null, product);
    }
    public void trackAction(String activityName, String action, String checkoutStep, EProduct product)
    {
        // The action must be one of ProductAction's action strings. The product list and screen
        // name are both set to activityName.
        ProductAction productAction = new ProductAction(action)
                .setProductActionList(activityName);

        if(checkoutStep != null)
            productAction.setCheckoutOptions(checkoutStep);

        HitBuilders.ScreenViewBuilder productActionPage = new HitBuilders.ScreenViewBuilder()
                .addProduct(product.toProduct())
                .setProductAction(productAction);

        Tracker tracker = application.getTracker();
        tracker.setScreenName(activityName);
        tracker.send(productActionPage.build());

        if(mFirebaseAnalytics != null)
        {
            Bundle b = new Bundle();
            b.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
            b.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
            b.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
            b.putDouble(FirebaseAnalytics.Param.PRICE, product.getPrice());
            b.putDouble(FirebaseAnalytics.Param.VALUE, product.getPrice());
            b.putString(FirebaseAnalytics.Param.CURRENCY, product.getCurrency());
            // Here the content type is the activity name, where the other product events use
            // "page".
            b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, activityName);

            // Only checkout, add, detail and click have Firebase counterparts: begin_checkout,
            // add_to_cart, and view_item for the last two. Any other action is reported to Google
            // Analytics only.
            if(ProductAction.ACTION_CHECKOUT.equals(action))
            {
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, b);
            }
            else if (ProductAction.ACTION_ADD.equals(action))
            {
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, b);
            }
            else if (ProductAction.ACTION_DETAIL.equals(action))
            {
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, b);
            }
            else if (ProductAction.ACTION_CLICK.equals(action))
            {
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, b);
            }
        }
    }

    /**
     * The revenue, tax and shipping Doubles are compared as numbers, so they must not be null. A
     * value of 0.0 leaves that field out of the purchase action.
     */
    public void trackTransaction(String activityName, String transactionId, String transactionAffiliation,
                                 Double transactionRevenue, Double transactionTax,
                                 Double shipping, String couponCode, String currency, EProduct product) {

        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(transactionId);

        // The Bundle is created here so that tax, shipping and coupon can go into it together with
        // the Google Analytics fields, before the Firebase block adds the rest.
        Bundle b = new Bundle();

        if (transactionAffiliation != null) productAction.setTransactionAffiliation(transactionAffiliation);

        if (transactionRevenue != 0.0) productAction.setTransactionRevenue(transactionRevenue);

        if (transactionTax != 0.0) {
            productAction.setTransactionTax(transactionTax);
            b.putDouble(FirebaseAnalytics.Param.TAX, transactionTax);
        }

        if (shipping != 0.0) {
            productAction.setTransactionShipping(shipping);
            b.putDouble(FirebaseAnalytics.Param.SHIPPING, shipping);
        }

        if (couponCode != null)
        {
            productAction.setTransactionCouponCode(couponCode);
            b.putString(FirebaseAnalytics.Param.COUPON, couponCode);
        }

        HitBuilders.ScreenViewBuilder productActionPage = new HitBuilders.ScreenViewBuilder()
                .addProduct(product.toProduct())
                .setProductAction(productAction);

        Tracker tracker = application.getTracker();
        tracker.setScreenName(activityName);
        tracker.send(productActionPage.build());

        if (mFirebaseAnalytics != null) {

            b.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
            b.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
            b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getCategory());
            b.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
            b.putString(FirebaseAnalytics.Param.COUPON, "");
            b.putLong(FirebaseAnalytics.Param.QUANTITY, product.getQuantity());
            b.putDouble(FirebaseAnalytics.Param.PRICE, product.getPrice());
            b.putDouble(FirebaseAnalytics.Param.VALUE, product.getPrice());
            // The currency comes from the argument, not from the product, and the Firebase value
            // is the product price rather than the transaction revenue.
            b.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "page");
            mFirebaseAnalytics.logEvent("ecommerce_purchase", b);

        }


        if (Jelly.storeManager() != null && Jelly.storeManager().shouldReportProduct(product.getId())) {
            try {
                Pattern pattern = Pattern.compile("\\d+[m|d]");
                Matcher matcher = pattern.matcher(product.getId());
                if (matcher.find()) {
                    matcher.group(0);
                }
            } catch (Exception e) {
            }
        }

        // Every reported purchase also subscribes this device to the "store-purchase" messaging
        // topic.
        this.trackTopic(TOPIC_PURCHASE);
    }

    /**
     * Null or empty topics are ignored; any other topic becomes a Firebase Cloud Messaging
     * subscription.
     */
    public void trackTopic(String topic)
    {
        if(topic == null || topic.isEmpty())
            return;

        if(FirebaseMessaging.getInstance() != null)
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public void removeTopic(String topic)
    {
        if(topic == null || topic.isEmpty())
            return;

        if(FirebaseMessaging.getInstance() != null)
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /**
     * Sends a JSON string under category "store" with "action" and "product" fields, built by
     * joining the two objects' toString() results.
     */
    public void trackWithEventTracker(ProductAction action, EProduct product)
    {
        EventsTracker eventsTracker = new EventsTracker(application.getBaseContext());
        eventsTracker.trackEvent("store", "{\"action\":\""+action.toString()+"\", \"product\":\""+product.toString()+"\"}");
    }
}
