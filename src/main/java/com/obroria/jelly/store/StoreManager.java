/*
 * Loads the store's product lists from remote config JSON strings, builds each item through
 * StoreItemFactory, and passes lifecycle events to the available payment methods. onCreate fills
 * the lists, creates and starts the payment methods, then checks subscription status and retries
 * pending consumable awards. refreshProducts repeats the loading and the status check but leaves
 * payment methods alone. The getters return the field lists themselves, which are cleared and
 * refilled in place, so a list held by a caller stays current. Subscription state comes from the
 * user's flags first and then from the subscription items, and the showcase list is built once and
 * reordered so a requested product comes first.
 */
package com.obroria.jelly.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.premium.GoPremiumStoreItem;
import com.obroria.jelly.store.item.ConsumableStoreItem;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.item.SubscriptionStoreItem;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.store.paymentmethod.PaymentMethodsProvider;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsDialogHelper;
import com.obroria.jelly.user.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Context saved by onCreate and onResume, which the carrier check and StoreItemFactory
 * use, so onCreate has to run before refreshProducts or the getters have data.
 */
public class StoreManager {
    /**
     * Most of these are remote config keys read by checkItems; VOICE_CALL and CREDITS serve here
     * only as showcase product tags.
     */
    public static final String PLAYER = "player";
    public static final String PLAYER_PREVIEW = "player-preview";
    public static final String DIRECT_MESSAGE = "product_direct_message";
    public static final String DIRECT_VIDEO_MESSAGE = "direct_video_message";
    public static final String GHOST_MODE = "products_ghost_mode";
    public static final String BUBBLE_COLOR = "products_bubble_color";
    public static final String JUMBO_TILE = "products_jumbo_tile";
    public static final String EMAIL = "products_email";
    public static final String VIDEO_CALL = "products_video_call";
    public static final String VOICE_CALL = "voice_call";

    public static final String CREDITS = "credits";

    /**
     * Key of the subscription offers array, loaded into playerSubscriptionItems and parsed again
     * on each shouldReportProduct call.
     */
    public static final String PRODUCTS_SUBSCRIPTION = "products_subscription";

    /**
     * Parsed from the iab_products config value; stays an empty object until a non-empty string
     * parses.
     */
    private JSONObject productsJSON = new JSONObject();
    /**
     * Filled from the products key; its consumables are the only ones retried for awards, and its
     * subscriptions are checked alongside playerSubscriptionItems.
     */
    private List<StoreItem> storeItems = new ArrayList<>();
    private List<StoreItem> playerItems = new ArrayList<>();
    private List<StoreItem> playerPremiumItems = new ArrayList<>();
    private List<StoreItem> playerSubscriptionItems = new ArrayList<>();
    private List<StoreItem> playerOneshotItems = new ArrayList<>();
    private List<String> playerCurrencies = new ArrayList<>();
    /**
     * One list per config key, filled by checkConsumableItems.
     */
    private List<StoreItem> directMessageItems = new ArrayList<>();
    private List<StoreItem> directVideoItems = new ArrayList<>();
    private List<StoreItem> videoCallItems = new ArrayList<>();
    private List<StoreItem> ghostItems = new ArrayList<>();
    private List<StoreItem> bubbleColorItems = new ArrayList<>();
    private List<StoreItem> tileItems = new ArrayList<>();
    private List<StoreItem> emailItems = new ArrayList<>();
    /**
     * Built lazily by getShowcaseStoreItems and reused while it holds entries.
     */
    private List<ShowcaseProduct> showcaseItems = new ArrayList<>();
    /**
     * Replaced by the provider's list only while empty; the same objects then receive every
     * forwarded lifecycle call.
     */
    private List<PaymentMethod> paymentMethods = new ArrayList<>();
    private Context context;

    public void onCreate(Context context, Bundle savedInstanceState) {

        // Stored first because checkPlayerItems and checkItems both need it to build items and run
        // the carrier check.
        this.context = context;
        checkProductsJSON();

        checkPlayerItems();
        checkStoreItems();
        checkConsumableItems();
        getSubCurrency();

        // Payment methods must exist and be started before checkItemSubscriptions, which hands
        // them to each subscription item.
        checkPaymentMethods();

        for (PaymentMethod paymentMethod : this.paymentMethods) {
            paymentMethod.onCreate(context, savedInstanceState);
        }

        checkItemSubscriptions();
        // Award retries run only here, not on refresh.
        checkItemAwardRetries();
    }

    /**
     * Reuses the payment methods already held and the context last saved by onCreate or onResume;
     * it neither creates nor restarts payment methods nor retries awards, and productsJSON is not
     * reloaded once it holds data.
     */
    public void refreshProducts() {
        checkProductsJSON();
        checkPlayerItems();
        checkStoreItems();
        checkConsumableItems();
        getSubCurrency();
        checkItemSubscriptions();
    }

    public void onDestroy(Context context) {
        // The list is not cleared, so a later onCreate on this manager reuses these objects and
        // calls their onCreate again.
        for (PaymentMethod paymentMethod : this.paymentMethods) {
            paymentMethod.onDestroy(context);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded unfiltered to every payment method; none is picked by requestCode here.
        for (PaymentMethod paymentMethod : this.paymentMethods) {
            paymentMethod.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume(Context context) {
        // Replaces the stored context, so items built by a later refresh use the resumed one.
        this.context = context;
        for (PaymentMethod paymentMethod : this.paymentMethods) {
            paymentMethod.onResume(context);
        }
    }

    /**
     * Checks storeItems and then playerSubscriptionItems, passing the payment method list to each
     * SubscriptionStoreItem; other items are only logged, and playerItems and the consumable lists
     * are not checked.
     */
    public void checkItemSubscriptions() {

        Jelly.d("istoreitemsize" + this.storeItems.size());
        for (StoreItem item : this.storeItems) {
            if (item instanceof SubscriptionStoreItem) {
                ((SubscriptionStoreItem) item).checkSubscriptionStatus(this.paymentMethods);
            }
            Jelly.d("item-----");
            Jelly.d(item.toString());
        }

        for (StoreItem item : playerSubscriptionItems) {
            if (item instanceof SubscriptionStoreItem) {
                ((SubscriptionStoreItem) item).checkSubscriptionStatus(this.paymentMethods);
            }
            Jelly.d("item-----");
            Jelly.d(item.toString());
        }

    }

    private void checkProductsJSON() {
        // Loads at most once: after a successful parse the length is non-zero and later calls
        // skip. An empty config value or a parse error leaves the empty object, so the next call
        // tries again.
        if (productsJSON.length() == 0) {
            String productsJSONString = Jelly.remoteConfig().getString("iab_products");
            if (!productsJSONString.isEmpty()) {
                try {
                    productsJSON = new JSONObject(productsJSONString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void checkStoreItems() {
        checkItems("products", storeItems);
    }

    private void checkPlayerItems() {
        // Remote items load first, so a carrier offer is appended after them. The player offers
        // that getPlayerItems returns have their own key, named as the store's player page.
        checkItems(PRODUCTS_SUBSCRIPTION, playerSubscriptionItems);
        // The carrier offer below goes only into playerSubscriptionItems, never into playerItems.
        checkItems(PLAYER, playerItems);

        // Carrier users always get the weekly premium subscription offer
        if (TelcelSubsDialogHelper.isCarrier(this.context)) {

            // The offer is added only when no loaded subscription item is already a
            // GoPremiumStoreItem, so repeated refreshes do not stack copies; if the subscription
            // key was empty the list was not cleared, and the offer added earlier is found here.
            Boolean hasPremium = false;


            for (StoreItem playerItem : playerSubscriptionItems) {

                if (playerItem instanceof GoPremiumStoreItem) {
                    hasPremium = true;
                    break;
                }

            }


            if (!hasPremium) {
                playerSubscriptionItems.add(new GoPremiumStoreItem(this.context, "com.obroria.jelly.subscription.1week"));
            }
        }
    }

    /**
     * Each key's value replaces only its own list; a key with an empty value leaves that list as
     * it was.
     */
    private void checkConsumableItems() {
        checkItems(DIRECT_MESSAGE, directMessageItems);
        checkItems(DIRECT_VIDEO_MESSAGE, directVideoItems);
        checkItems(VIDEO_CALL, videoCallItems);
        checkItems(GHOST_MODE, ghostItems);
        checkItems(BUBBLE_COLOR, bubbleColorItems);
        checkItems(JUMBO_TILE, tileItems);
        checkItems(EMAIL, emailItems);
    }

    /**
     * Keeps each entry's currency string in array order; for two entries with currency EUR and USD
     * the list becomes [EUR, USD]. An empty value keeps the old list, while a parse error or an
     * entry without currency ends the loop with the currencies read so far.
     */
    private void getSubCurrency() {
        String subCurrencyJSONString = Jelly.remoteConfig().getString("products_currency_subscription");
        if (!subCurrencyJSONString.isEmpty()) {

            playerCurrencies.clear();

            try {
                JSONArray subCurrencyArray = new JSONArray(subCurrencyJSONString);
                int n = subCurrencyArray.length();
                for (int i = 0; i < n; ++i) {
                    final JSONObject itemObject = subCurrencyArray.getJSONObject(i);
                    String euro = itemObject.getString("currency");
                    playerCurrencies.add(euro);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The list parameter shadows the storeItems field and is the list refilled. An empty config
     * value keeps its contents; otherwise it is cleared, each entry's sku goes to the factory,
     * entries the factory returns null for are skipped, and each kept item receives its whole
     * entry object.
     */
    private void checkItems(String productKey, List<StoreItem> storeItems) {
        String productJSONString = Jelly.remoteConfig().getString(productKey);
        if (!productJSONString.isEmpty()) {
            storeItems.clear();
            StoreItemFactory factory = new StoreItemFactory(this.context);
            try {
                JSONArray productArray = new JSONArray(productJSONString);
                int n = productArray.length();
                for (int i = 0; i < n; ++i) {
                    final JSONObject itemObject = productArray.getJSONObject(i);
                    // getString throws when sku is missing, ending the loop silently: for entries
                    // A, B and C with B lacking sku, the list holds only A.
                    StoreItem item = factory.makeStoreItem(itemObject.getString("sku"));
                    if (item != null) {
                        item.setProductJSON(itemObject);
                        storeItems.add(item);
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Parses the subscription key again on each call. Returns true when an entry whose sku matches
     * case-insensitively has report set to true, as a string in any case or as a JSON boolean,
     * since optString turns both into text. An empty value, no match or a parse error gives false,
     * and every entry with the same sku is checked, so a later one can still report.
     */
    public Boolean shouldReportProduct(String SKU) {
        String productJSONString = Jelly.remoteConfig().getString(PRODUCTS_SUBSCRIPTION);
        if (!productJSONString.isEmpty()) {
            try {
                JSONArray productArray = new JSONArray(productJSONString);
                int n = productArray.length();
                for (int i = 0; i < n; ++i) {
                    final JSONObject itemObject = productArray.getJSONObject(i);
                    String sku = itemObject.optString("sku", "");
                    if (sku.equalsIgnoreCase(SKU)) {
                        String report = itemObject.optString("report", "false");
                        if (report.equalsIgnoreCase("true")) {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
        return false;
    }

    private void checkPaymentMethods() {
        // Asks the provider only while the list is empty; if the provider returns an empty list,
        // the next onCreate asks again.
        if (paymentMethods.size() == 0) {
            PaymentMethodsProvider provider = new PaymentMethodsProvider();
            paymentMethods = provider.getAvailablePaymentMethods(this.context);
        }
    }

    private void checkItemAwardRetries() {
        // Only consumables in storeItems are retried; the per-feature consumable lists are not
        // scanned.
        for (StoreItem item : this.storeItems) {
            if (item instanceof ConsumableStoreItem) {
                ((ConsumableStoreItem) item).retryAwardIfNecessary();
            }
        }
    }

    /**
     * Returns the field list itself; refreshes clear and refill it in place, and changes made by a
     * caller change the manager's data too.
     */
    public List<StoreItem> getStoreItems() {
        Jelly.d("storeitems:" + storeItems.size());
        return this.storeItems;
    }

    public List<StoreItem> getPlayerItems() {
        // Server premium users get playerPremiumItems; everyone else, including when no user is
        // signed in, gets playerItems.
        if (User.getCurrentUser() != null) {
            if (User.getCurrentUser().isServerPremium()) {
                return playerPremiumItems;
            } else {
                return playerItems;
            }
        } else {
            return playerItems;
        }
    }

    public List<StoreItem> getPlayerOneshotItems() {
        return this.playerOneshotItems;
    }

    public List<StoreItem> getPlayerSubscriptionItems() {
        return this.playerSubscriptionItems;
    }

    public List<StoreItem> getPlayerPremiumItems() {
        return this.playerPremiumItems;
    }

    public List<PaymentMethod> getPaymentMethods() {

        return this.paymentMethods;
    }

    public List<String> getPlayerCurrencies() {
        return this.playerCurrencies;
    }

    public JSONObject getProductsJSON() {
        return this.productsJSON;
    }

    public boolean isSubscribed() {
        User currentUser = User.getCurrentUser();
        // The user flags decide first: early adopter, server premium or local premium returns true
        // after logging each flag.
        if ((currentUser != null) && (currentUser.isEarlyAdopter() || currentUser.isServerPremium() || currentUser.isPremium())) {
            Log.d("Subscription", "currentUser != null (" + (currentUser != null) + ") " +
                    "&& (currentUser.isEarlyAdopter() (" + currentUser.isEarlyAdopter() + ")" +
                    "|| currentUser.isServerPremium() (" + currentUser.isServerPremium() + ")" +
                    "|| currentUser.isPremium() (" + currentUser.isPremium() + ")");
            return true;
        }
        // Without those flags, the result depends on the purchase state of the subscription items.
        return isSubscribedAtStore();
    }

    public boolean isSubscribedAtStore() {
        Boolean result = false;
        // Goes through every item without stopping at the first hit, so each SKU's state is
        // logged; any purchased SubscriptionStoreItem makes the result true, other item types are
        // skipped, and an empty list gives false.
        for (StoreItem item : this.playerSubscriptionItems) {

            Jelly.d("playersubscription:" + item.getSKU());

            if (item instanceof SubscriptionStoreItem) {
                if (((SubscriptionStoreItem) item).isSubscriptionPurchased()) {
                    Log.d("Subscription", item.getSKU() + " isSubscriptionPurchased " + true);
                    result = true;
                } else {
                    Log.d("Subscription", item.getSKU() + " isSubscriptionPurchased " + false);
                }
            }
        }

        return result;
    }

    public List<StoreItem> getDirectMessageStoreItems() {
        return this.directMessageItems;
    }

    public List<StoreItem> getDirectVideoStoreItems() {
        return this.directVideoItems;
    }

    public List<StoreItem> getVideoCallStoreItems() {
        return this.videoCallItems;
    }

    public List<StoreItem> getGhostStoreItems() {
        return this.ghostItems;
    }

    public List<StoreItem> getBubbleStoreItems() {
        return this.bubbleColorItems;
    }

    public List<StoreItem> getTileStoreItems() {
        return this.tileItems;
    }

    public List<StoreItem> getEmailStoreItems() {
        return this.emailItems;
    }

    public ShowcaseProduct findShowcaseProduct(String products) {
        ShowcaseProduct result = null;
        // The last product whose tag matches case-insensitively wins; null comes back when none
        // match or the list has not been built yet.
        for (ShowcaseProduct showcaseProduct : this.showcaseItems) {
            if (showcaseProduct.getProducts().equalsIgnoreCase(products)) {
                result = showcaseProduct;
            }

        }
        return result;
    }

    public List<ShowcaseProduct> getShowcaseStoreItems(Activity activity, Boolean hasPlayerCall, String scrollTo) {

        // Builds only while the list is empty, so later calls reuse it whatever hasPlayerCall is
        // and only reorder it. Every entry needs at least one subscription offer, and
        // hasPlayerCall true leaves credits as the only entry.
        if (showcaseItems == null || (showcaseItems != null && showcaseItems.size() == 0)) {
            showcaseItems = new ArrayList<>();

            // With no scrollTo match, the blocks set the display order: video call, voice call,
            // direct message, ghost, bubble color, email, jumbo tile, credits.
            if (Jelly.storeManager().getPlayerSubscriptionItems().size() > 0 && !hasPlayerCall) {
                ShowcaseProduct item = new ShowcaseProduct();
                item.setImage(R.drawable.showcase_img_video);
                item.setIcon(R.drawable.showcase_banner_video);
                item.setName(activity.getString(R.string.store_video_call_name));
                item.setButton(activity.getString(R.string.store_video_call_button));
                item.setText(activity.getString(R.string.store_video_call_description));
                item.setPromo(activity.getString(R.string.store_video_call_promo));
                item.setPromo_image(R.drawable.v4c_img_direct);
                item.setPromo_icon(R.drawable.v4c_icon_direct);
                // The video and voice call entries get an empty promo sku and no promo success
                // text, unlike the entries after them.
                item.setPromo_sku("");
                item.setProducts(VIDEO_CALL);
                // An entry whose tag equals scrollTo is inserted at index 0 as it is built; the
                // others are appended.
                if (VIDEO_CALL.equals(scrollTo)) {
                    showcaseItems.add(0, item);
                } else {
                    showcaseItems.add(item);
                }
            }

            if (Jelly.storeManager().getPlayerSubscriptionItems().size() > 0 && !hasPlayerCall) {
                ShowcaseProduct item = new ShowcaseProduct();
                item.setImage(R.drawable.showcase_img_call);
                item.setIcon(R.drawable.showcase_banner_call);
                item.setName(activity.getString(R.string.store_call_name));
                item.setButton(activity.getString(R.string.store_call_button));
                item.setText(activity.getString(R.string.store_call_description));
                item.setPromo(activity.getString(R.string.store_call_promo));
                item.setProducts(VOICE_CALL);
                item.setPromo_image(R.drawable.v4c_img_direct);
                item.setPromo_icon(R.drawable.v4c_icon_direct);
                item.setPromo_sku("");
                if (VOICE_CALL.equals(scrollTo)) {
                    showcaseItems.add(0, item);
                } else {
                    showcaseItems.add(item);
                }
            }


            if (Jelly.storeManager().getPlayerSubscriptionItems().size() > 0 && !hasPlayerCall) {
                ShowcaseProduct item = new ShowcaseProduct();

                item.setImage(R.drawable.showcase_img_direct);
                item.setIcon(R.drawable.showcase_banner_direct);
                item.setName(activity.getString(R.string.store_direct_message_name));
                item.setButton(activity.getString(R.string.store_direct_message_button));
                item.setText(activity.getString(R.string.store_direct_message_description));
                item.setPromo(activity.getString(R.string.store_direct_message_promo));
                item.setProducts(DIRECT_MESSAGE);
                item.setPromo_image(R.drawable.v4c_img_direct);
                item.setPromo_icon(R.drawable.v4c_icon_direct);
                item.setPromo_sku("com.obroria.jelly.dmessages.1");
                item.setPromo_success(activity.getString(R.string.store_confirm_direct));
                if (DIRECT_MESSAGE.equals(scrollTo)) {
                    showcaseItems.add(0, item);
                } else {
                    showcaseItems.add(item);
                }
            }

            if (Jelly.storeManager().getPlayerSubscriptionItems().size() > 0 && !hasPlayerCall) {
                ShowcaseProduct item = new ShowcaseProduct();

                item.setImage(R.drawable.showcase_img_ghost);
                item.setIcon(R.drawable.showcase_banner_ghost);
                item.setName(activity.getString(R.string.store_ghost_name));
                item.setButton(activity.getString(R.string.store_ghost_button));
                item.setText(activity.getString(R.string.store_ghost_description));
                item.setPromo(activity.getString(R.string.store_ghost_promo));
                item.setProducts(GHOST_MODE);
                item.setPromo_image(R.drawable.v4c_img_ghost);
                item.setPromo_icon(R.drawable.v4c_icon_ghost);
                item.setPromo_sku("com.obroria.jelly.ghost.1week");
                item.setPromo_success(activity.getString(R.string.store_confirm_ghost));
                if (GHOST_MODE.equals(scrollTo)) {
                    showcaseItems.add(0, item);
                } else {
                    showcaseItems.add(item);
                }
            }

            if (Jelly.storeManager().getPlayerSubscriptionItems().size() > 0 && !hasPlayerCall) {
                ShowcaseProduct item = new ShowcaseProduct();

                item.setImage(R.drawable.showcase_img_bubble);
                item.setIcon(R.drawable.showcase_banner_bubble);
                item.setName(activity.getString(R.string.store_bubble_color_name));
                item.setButton(activity.getString(R.string.store_bubble_color_button));
                item.setText(activity.getString(R.string.store_bubble_color_description));
                item.setPromo(activity.getString(R.string.store_bubble_promo));
                item.setProducts(BUBBLE_COLOR);
                item.setPromo_image(R.drawable.v4c_img_bubble);
                item.setPromo_icon(R.drawable.v4c_icon_bubble);
                item.setPromo_sku("com.obroria.jelly.bubble.1change");
                item.setPromo_success(activity.getString(R.string.store_confirm_bubble));
                if (BUBBLE_COLOR.equals(scrollTo)) {
                    showcaseItems.add(0, item);
                } else {
                    showcaseItems.add(item);
                }
            }

            if (Jelly.storeManager().getPlayerSubscriptionItems().size() > 0 && !hasPlayerCall) {
                ShowcaseProduct item = new ShowcaseProduct();

                item.setImage(R.drawable.showcase_img_email);
                item.setIcon(R.drawable.showcase_banner_gift);
                item.setName(activity.getString(R.string.store_email_name));
                item.setButton(activity.getString(R.string.store_email_button));
                item.setText(activity.getString(R.string.store_email_description));
                item.setPromo(activity.getString(R.string.store_email_promo));
                item.setProducts(EMAIL);
                item.setPromo_image(R.drawable.v4c_img_mail);
                item.setPromo_icon(R.drawable.v4c_icon_mail);
                item.setPromo_sku("com.obroria.jelly.email.1");
                item.setPromo_success(activity.getString(R.string.store_confirm_email));
                if (EMAIL.equals(scrollTo)) {
                    showcaseItems.add(0, item);
                } else {
                    showcaseItems.add(item);
                }
            }

            if (Jelly.storeManager().getPlayerSubscriptionItems().size() > 0 && !hasPlayerCall) {
                ShowcaseProduct item = new ShowcaseProduct();

                item.setImage(R.drawable.showcase_img_online);
                item.setIcon(R.drawable.showcase_banner_jumbo);
                item.setName(activity.getString(R.string.store_jumbo_online_name));
                item.setButton(activity.getString(R.string.store_jumbo_online_button));
                item.setText(activity.getString(R.string.store_jumbo_online_description));
                item.setPromo(activity.getString(R.string.store_jumbo_promo));
                item.setProducts(JUMBO_TILE);
                item.setPromo_image(R.drawable.v4c_img_bubble);
                item.setPromo_icon(R.drawable.v4c_icon_bubble);
                item.setPromo_sku("com.obroria.jelly.jumbo_tile_7");
                item.setPromo_success(activity.getString(R.string.store_confirm_jumbo));
                if (JUMBO_TILE.equals(scrollTo)) {
                    showcaseItems.add(0, item);
                } else {
                    showcaseItems.add(item);
                }
            }


            // Credits is added whenever at least one subscription offer exists, even during a
            // player call.
            if(Jelly.storeManager().getPlayerSubscriptionItems().size() > 0){
                ShowcaseProduct credits = new ShowcaseProduct();
                credits.setImage(R.drawable.showcase_img_direct);
                credits.setIcon(R.drawable.showcase_banner_credits);
                credits.setName(activity.getString(R.string.store_credits));
                credits.setButton(activity.getString(R.string.store_jumbo_online_button));
                credits.setText(activity.getString(R.string.store_credits_description));
                credits.setPromo(activity.getString(R.string.store_credits_promo));
                credits.setProducts(CREDITS);
                credits.setPromo_image(R.drawable.v4c_img_credits);
                credits.setPromo_icon(R.drawable.v4c_icon_mail_credits);
                credits.setPromo_sku("com.obroria.jelly.credits_200");
                credits.setPromo_success(activity.getString(R.string.store_confirm_credits));
                if (CREDITS.equals(scrollTo)) {
                    showcaseItems.add(0, credits);
                } else {
                    showcaseItems.add(credits);
                }
            }

        }
        // Runs on each call, whether the list was just built or reused: the last entry whose tag
        // matches scrollTo case-insensitively moves to index 0 and the others keep their order.
        // For [video, voice, direct, ghost] and scrollTo products_ghost_mode, the result is
        // [ghost, video, voice, direct]; a null or unknown scrollTo leaves the order as it is.
        ShowcaseProduct theItem = null;

        for (ShowcaseProduct showcaseProduct : showcaseItems) {
            if (showcaseProduct.getProducts().equalsIgnoreCase(scrollTo)) {
                theItem = showcaseProduct;
            }

        }

        if (theItem != null) {
            showcaseItems.remove(theItem);
            showcaseItems.add(0, theItem);
        }

        return showcaseItems;
    }


    /**
     * Last context given to onCreate or onResume; null before either has run.
     */
    public Context getContext() {
        return this.context;
    }
}
