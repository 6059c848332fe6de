/*
 * Shows a store screen with a horizontal strip of subscription items and a vertical showcase list,
 * and when the user tries to leave it may offer a rewarded video ad instead. onCreate fills both
 * lists from the store manager and picks out the Google Play payment method for the strip's
 * adapter. Both the back button and a back press go through showVideo4Credits, which either
 * finishes or shows an offer dialog. Accepting the offer plays an ad whose listener calls
 * rewardUser or videoError, and each of those reports the outcome and closes the screen. The promo
 * product chosen in showVideo4Credits is kept in p for those callbacks, and wasRewarded survives
 * recreation through saved state.
 */
package com.obroria.jelly.store;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.store.item.ProductAdapter;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.store.paymentmethod.googleplay.GooglePlayPaymentMethod;
import com.obroria.jelly.store.paymentmethod.googleplay.PaymentReporter;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallStoreActivity extends AppCompatActivity implements GooglePlayPaymentMethod.afterPurchaseListenerActivity {

    /**
     * Intent extra key for the page name; onCreate reads it into mPageToOpen, which then drives
     * analytics labels and the showcase and promo lookups.
     */
    private static final String OPEN_IN_PAGE = "open-in-page";


    private RecyclerView gridview;
    private RecyclerView showcasegridview;
    private ImageButton back;
    private PaymentReporter paymentReporter;
    final VunglePub vunglePub = VunglePub.getInstance();

    private ProductAdapter mProducts;
    private String mPageToOpen;
    /**
     * Promo product of the most recent offer dialog; set in showVideo4Credits and read by
     * rewardUser and videoError, so the ad callbacks depend on that method having run first.
     */
    private ShowcaseProduct p;
    /**
     * Set once a reward is granted and saved in instance state, so a recreated activity calls
     * finish instead of offering the store again.
     */
    private Boolean wasRewarded = false;


    public static void startNew(Context context, String redirectPage) {
        Intent intent = new Intent(context, SmallStoreActivity.class);
        intent.putExtra(OPEN_IN_PAGE, redirectPage);
        context.startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to Jelly, so results of flows started from this screen
        // reach it.
        Jelly.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) wasRewarded = savedInstanceState.getBoolean("wasRewarded", false);
        if(wasRewarded) finish();

        vunglePub.init(this, "YOUR_VUNGLE_APP_ID");
        vunglePub.setEventListeners(vugleListener);

        setContentView(R.layout.activity_small_store);

        gridview = (RecyclerView) findViewById(R.id.products_grid);
        showcasegridview = (RecyclerView) findViewById(R.id.showcase_grid);
        back = (ImageButton) findViewById(R.id.btn_back);

        // If several Google Play methods are registered, the loop keeps the last one; gp stays
        // null when there is none and is passed on as null.
        List<PaymentMethod> paymentMethods = Jelly.storeManager().getPaymentMethods();
        GooglePlayPaymentMethod gp = null;
        for (PaymentMethod pm:paymentMethods) {
            if(pm instanceof GooglePlayPaymentMethod) gp = ((GooglePlayPaymentMethod)pm);
        }

        // The on-screen back button takes the same path as the system back press, so leaving may
        // show the video offer first.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showVideo4Credits();
            }
        });


        // Status bar colour control exists only from API 21, so older devices keep the theme's
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mPageToOpen = extras.getString(OPEN_IN_PAGE);
            Jelly.analyticsTracker().trackEvent("store", "shop_open_" + mPageToOpen, mPageToOpen, 0L, null);
            if (mPageToOpen.isEmpty()) {
                Jelly.analyticsTracker().trackTopic("store");
            }else{
                Jelly.analyticsTracker().trackTopic("store_" + mPageToOpen);
            }
        }

        Boolean isSubscribed = false;

        if (Jelly.storeManager().isSubscribed()) isSubscribed = true;

        List playerSubscriptionList = Jelly.storeManager().getPlayerSubscriptionItems();

        // With an empty subscription list the horizontal strip gets no layout manager or adapter
        // and stays empty.
        if(playerSubscriptionList.size() > 0){
            ArrayList temp = new ArrayList<>(playerSubscriptionList.size());

            // show at most the first 10 subscription items
            if(playerSubscriptionList.size() > 10){
                temp = new ArrayList<>(playerSubscriptionList.subList(0, 10));
            }else{
                temp.addAll(playerSubscriptionList);
            }

            // The payment method gets this activity so it can call purchaseCompleted, which closes
            // the store.
            if (gp != null) gp.setActivity(this);
            mProducts = new ProductAdapter(temp, gp, this);

            if (mProducts != null) {
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                gridview.setLayoutManager(horizontalLayoutManager);

                gridview.setAdapter(mProducts);

                // Child widths are known only after layout, so the width is computed on the first
                // global layout and the listener then removes itself so it runs once; the removal
                // method was renamed in API 16, hence the version branch.
                gridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        calculeRecyclerViewFullWidth(gridview);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            gridview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

            }
        }


        // Copied into a new ArrayList so the header row can be inserted without changing the store
        // manager's list.
        List<ShowcaseProduct> showcaseProducts = new ArrayList<>(Jelly.storeManager().getShowcaseStoreItems(this, isSubscribed, mPageToOpen));
        // Header row with the player label, always at position 0 above the showcase items.
        ShowcaseProduct playerHeader = new ShowcaseProduct(0, 0, getString(R.string.player), "","", "");
        showcaseProducts.add(0, playerHeader);
        ShowcaseAdapter newgridadapter = new ShowcaseAdapter(showcaseProducts);

        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        showcasegridview.setLayoutManager(verticalLayoutManager);

        showcasegridview.setAdapter(newgridadapter);

        paymentReporter = new PaymentReporter(this);

        Jelly.analyticsTracker().trackEvent("store", "store_open", mPageToOpen, 0L, null);
    }

    private void videoError(){
        // Logs the failure under the promo SKU, tells the user no video is available and closes
        // the store.
        Jelly.analyticsTracker().trackEvent("video_ad", "video_ad_error", p.getPromo_sku(), 0L, null);
        Toast.makeText(SmallStoreActivity.this, getString(R.string.store_no_videos), Toast.LENGTH_LONG).show();
        finish();
    }

    public void rewardUser(){
        wasRewarded = true;
        Jelly.analyticsTracker().trackEvent("video_ad", "video_ad_success", p.getPromo_sku(), 0L, null);
        // The reward is reported as a "register" purchase of the promo SKU, with data marking a
        // video as its origin.
        paymentReporter.sendReportAsync(createPurshaseReport(p.getPromo_sku(), "{'origin':'video'}"));

        // Only these two product kinds grant anything: "credits" adds 200 credits,
        // "product_direct_message" refreshes direct messages from the server; any other value
        // still gets the report and toast.
        if(p.getProducts().equalsIgnoreCase("credits")) {
            Jelly.creditsManager().awardCredits(200, false);
        } else if (p.getProducts().equalsIgnoreCase("product_direct_message")){
            Jelly.nonPremiumDirectMessageManager().updateFromServer();
        }

        Toast.makeText(SmallStoreActivity.this, p.getPromo_success(), Toast.LENGTH_LONG).show();
        finish();
    }

    private final EventListener vugleListener = new EventListener() {
        @Override
        public void onAdEnd(final boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // The UI work runs through runOnUiThread so the toast and finish happen on the main
            // thread whichever thread delivers this callback.
            if (wasSuccessfulView) {
                runOnUiThread( new Runnable () {
                    public void run() {
                       rewardUser();
                    }
                });
            }else{
                runOnUiThread( new Runnable () {
                    public void run() {
                        videoError();
                    }
                });
            }
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdUnavailable(String reason) {
            runOnUiThread( new Runnable () {
                public void run() {
                    videoError();
                }
            });
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
        }

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so the ad SDK stops calling back into a destroyed activity.
        vunglePub.clearEventListeners();
    }

    // Sizes the list to the sum of its children's widths, each padded by 20%
    protected void calculeRecyclerViewFullWidth(RecyclerView recyclerView) {
        // Compound assignment truncates at each step: three children 101 px wide give 121.2→121,
        // 242.2→242, 363.2→363.
        int rvwidth = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            rvwidth += view.getWidth() * 1.2;
        }
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.width = rvwidth;
        recyclerView.setLayoutParams(params);
    }


    @Override
    public void purchaseCompleted() {
        finish();
    }

    /**
     * The first call stores the current time and returns 0; later calls return whole elapsed days,
     * so 36 hours after the first call gives 1.
     */
    private long getInstallDays(){
        SharedPreferences prefs = getSharedPreferences("install",MODE_PRIVATE);
        long installed = prefs.getLong("time", 0);
        if (installed==0)
        {
            installed = System.currentTimeMillis();
            prefs.edit().putLong("time", installed).apply();
            return 0L;
        }
        else
        {
            return (TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installed));
        }
    }

    private void showVideo4Credits(){
        // The fallback product has an empty SKU, so that case ends at the SKU check below with
        // finish.
        p = Jelly.storeManager().findShowcaseProduct(mPageToOpen);

        if(p == null){
            p = new ShowcaseProduct();

            p.setPromo(getString(R.string.store_video_call_promo));
            p.setPromo_icon(R.drawable.v4c_icon_mail);
            p.setPromo_image(R.drawable.v4c_img_mail);

            p.setPromo_sku("");
        }

        if(p.getPromo_sku().isEmpty()) {
            finish();
            return;
        }


        // With the remote value at 3, an install age of 1 day closes the store and 5 days shows
        // the offer; a value of 0 always closes it, and a negative value always passes because
        // install days are never below 0.
        if (getInstallDays() < Jelly.remoteConfig().getLong("store_video_4_credits_days") && Jelly.remoteConfig().getLong("store_video_4_credits_days") != 0){
            finish();
            return;
        } else if (Jelly.remoteConfig().getLong("store_video_4_credits_days") == 0){
            finish();
            return;
        }

        // The dialog shows the promo text, image and icon of p; both buttons dismiss it before
        // leaving or playing.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_video4credits);
        dialog.setTitle("Free Credits");

        TextView textDialog = (TextView) dialog.findViewById(R.id.textDialog);
        textDialog.setText(p.getPromo());

        ImageView imageDialog = (ImageView) dialog.findViewById(R.id.imageDialog);
        imageDialog.setImageResource(p.getPromo_image());

        ImageView ico = (ImageView) dialog.findViewById(R.id.icoDialog);
        ico.setImageResource(p.getPromo_icon());

        Button declineButton = (Button) dialog.findViewById(R.id.declineButton);
        Button acceptButton = (Button) dialog.findViewById(R.id.acceptButton);
        declineButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Jelly.analyticsTracker().trackEvent("video_ad", "video_ad_decline_offer", mPageToOpen, 0L, null);
                dialog.dismiss();
                // Declining closes the store without any reward.
                finish();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Jelly.analyticsTracker().trackEvent("video_ad", "video_ad_accept_offer", mPageToOpen, 0L, null);

                final AdConfig globalAdConfig = new AdConfig();
                // Incentivized, so the ad's end callback reports whether the view counts for a
                // reward; sound is off.
                globalAdConfig.setIncentivized(true);
                globalAdConfig.setSoundEnabled(false);

                // plays a video ad with the global ad config
                dialog.dismiss();
                // The outcome arrives asynchronously in vugleListener, which either rewards or
                // reports an error, and both paths finish.
                vunglePub.playAd(globalAdConfig);
            }
        });

        dialog.show();
        Jelly.analyticsTracker().trackEvent("video_ad", "video_ad_show_offer", mPageToOpen, 0L, null);
    }

    @Override
    public void onBackPressed() {
        // Leaving by back press never closes directly; showVideo4Credits decides whether to finish
        // or offer a video.
        showVideo4Credits();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad SDK is paused and resumed with this activity's lifecycle.
        vunglePub.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        vunglePub.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("wasRewarded", wasRewarded);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Mirrors the restore in onCreate so the flag is current after recreation.
        wasRewarded = savedInstanceState.getBoolean("wasRewarded", false);
    }

    /**
     * Builds the report body sent by PaymentReporter, with type "register", the SKU, free-form
     * data and platform "android".
     */
    public JSONObject createPurshaseReport(String sku, String data) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", "register");
            params.put("sku", sku);
            params.put("data", data);
            params.put("platform", "android");


        } catch (JSONException e) {
            // On a JSON error the object is returned with whichever fields were set before the
            // failure.
            e.printStackTrace();
        }

        return params;
    }
}
