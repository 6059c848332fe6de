/*
 * Builds one store card page from its argument bundle: the image, icon, title, text and button
 * label come straight from the arguments, and the "products" argument picks which store manager
 * list feeds a ProductAdapter shown in the RecyclerView. The owning StoreCardsAdapter is injected
 * through setAdapter and receives the button's navigation requests, while showPlayer, showPreview
 * and fadePlayerPreview switch between the icon grid and the product list. Once the product list
 * has been laid out, a global layout listener sizes the list and hides the header icon when the
 * list takes more than 40% of the card height. showPlayer and showPreview use views bound in
 * onCreateView, so they must not be called before it has run.
 */
package com.obroria.jelly.store;

import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.store.item.ProductAdapter;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.item.SubscriptionStoreItem;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.store.paymentmethod.googleplay.GooglePlayPaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class StoreCardFragment extends Fragment{

    /**
     * Set through setAdapter when StoreCardsAdapter.add takes this page; while it is null the
     * button click does nothing.
     */
    private StoreCardsAdapter mCatsAdapter;
    private TextView btn;
    private RecyclerView gridview;
    private RelativeLayout icons;
    private ProductAdapter mProducts;
    /**
     * Key from the "products" argument; the click and layout listeners read it again later. A
     * missing argument makes the switch below throw NullPointerException.
     */
    private String products;
    private View content;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Jelly.d("storeCARDfragment");

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.store_card, container, false);

        final ImageView image = (ImageView) view.findViewById(R.id.image);
        // The arguments must carry the keys image, icon, name, text, button and products;
        // getArguments() returns null when none were set, which would throw here.
        image.setImageResource(getArguments().getInt("image"));
        // scale the image to fill the view and center the overflow (center-crop)
        image.post(new Runnable() {
            @Override
            public void run() {
                // Runs after posting so the view has been measured; before layout getWidth and
                // getHeight return 0.
                Matrix matrix = new Matrix();
                matrix.reset();
                float imgViewW = image.getWidth();
                float imgViewH = image.getHeight();
                float imgW = image.getDrawable().getIntrinsicWidth();
                float imgH = image.getDrawable().getIntrinsicHeight();
                float matrixDx = 0;
                float matrixDy = 0;
                // Scales by the axis that overflows less, then centers the other. Example: a
                // 1000x500 image in a 400x400 view gives 2.5 > 1.25, so ratio = 400/500 = 0.8, the
                // image becomes 800x400 and matrixDx = (400 - 800) / 2 = -200, shifting it left so
                // equal parts are cropped on both sides.
                if( (imgW / imgViewW) > (imgH / imgViewH) ){
                    float ratio = imgViewH / imgH;
                    matrix.setScale(ratio, ratio);
                    matrixDx = ( imgViewW - (imgW * ratio) ) / 2;
                }else{
                    float ratio = imgViewW / imgW;
                    matrix.setScale(ratio, ratio);
                    matrixDy = ( imgViewH - (imgH * ratio) ) / 2;
                }
                matrix.postTranslate(matrixDx, matrixDy);
                // The matrix set next is only applied when the scale type is MATRIX.
                image.setScaleType(ImageView.ScaleType.MATRIX);
                image.setImageMatrix(matrix);
            }
        });

        final ImageView iv = (ImageView) view.findViewById(R.id.icon);
        iv.setImageResource(getArguments().getInt("icon"));
        final TextView tv = (TextView) view.findViewById(R.id.name);
        tv.setText(getArguments().getString("name"));
        final TextView tv2 = (TextView) view.findViewById(R.id.more);
        tv2.setText(getArguments().getString("text"));
        btn = (TextView) view.findViewById(R.id.detail);
        btn.setText(getArguments().getString("button"));

        final TextView btnPreview = (TextView) view.findViewById(R.id.detail_preview);
        gridview = (RecyclerView) view.findViewById(R.id.products_grid);

        icons = (RelativeLayout) view.findViewById(R.id.icons_grid);

        content = view.findViewById(R.id.parallaxContent);

        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadePlayerPreview();
            }
        });

        // If several payment methods are Google Play ones the last wins; if none is, null is
        // passed on to every ProductAdapter.
        GooglePlayPaymentMethod googlePlayPaymentMethod = null;
        for(PaymentMethod paymentMethod : Jelly.storeManager().getPaymentMethods()){
            if(paymentMethod instanceof GooglePlayPaymentMethod){
                googlePlayPaymentMethod = (GooglePlayPaymentMethod) paymentMethod;
            }
        }

        // Passed as the LinearLayoutManager orientation, where 0 is horizontal and 1 vertical;
        // only the player cases switch to 1.
        int linearLayout = 0;

        products = getArguments().getString("products");

        // Each case builds mProducts only when its source list is non-empty; otherwise mProducts
        // stays null and no layout manager, adapter or layout listener is attached. Keys not
        // listed fall to default and also leave it null.
        switch(products) {

            case "products_bubble_color":

                if(Jelly.storeManager().getBubbleStoreItems().size() > 0) {
                    // The adapter gets a new list holding the same items, not the store manager's
                    // collection itself.
                    ArrayList<StoreItem> mList = new ArrayList<>(Jelly.storeManager().getBubbleStoreItems().size());
                    mList.addAll(Jelly.storeManager().getBubbleStoreItems());
                    mProducts = new ProductAdapter(mList, googlePlayPaymentMethod, getActivity());
                }

                break;
            case "player-preview":
                // Shows the icon grid and hides the product list before falling through to build
                // the list for the player case.
                showPreview();

                int tmpCnt = 0;
                // Sends one "detail" analytics action for the first player item only, since the
                // loop breaks after it; the price and currency lookups need the Google Play
                // method, hence the null check.
                if(googlePlayPaymentMethod != null && Jelly.storeManager().getPlayerItems().size() > 0) {
                    for (StoreItem item : Jelly.storeManager().getPlayerItems()) {
                        if (tmpCnt == 0) {
                            Jelly.analyticsTracker().trackAction(item.getProductList(), "detail", "GooglePlayPaymentMethod", Jelly.analyticsTracker().createProduct(item.getSKU(), item.getName(), null, null, null, 0, googlePlayPaymentMethod.getPrice(item.getSKU()), googlePlayPaymentMethod.getCurrency(item.getSKU())));
                            tmpCnt++;
                            break;
                        }
                    }
                }
                // falls through to build the player product list

            case "player":

                // Restores full opacity in case an earlier fade left the list transparent.
                gridview.setAlpha(1);

                if(Jelly.storeManager().getPlayerItems().size() > 0) {
                    linearLayout = 1;

                    List<StoreItem> liList = new ArrayList<>();
                    List<StoreItem> subscriptionItems = new ArrayList<>();

                    int playerSize = 0;
                    int iterationPerimm = 0;

                    // Builds two lists: every subscription store item, gathered only on the first
                    // outer pass, and the player items that match no subscription. A match means
                    // the player SKU ends with the part of the subscription SKU after its last
                    // dot, e.g. "a.b.monthly" gives "monthly", so "x.monthly" is left out of
                    // liList. A SKU without a dot yields lastIndexOf -1, so its whole text is the
                    // suffix.
                    for(StoreItem items: Jelly.storeManager().getPlayerItems()){
                        Boolean finded = false;
                        for(StoreItem item: Jelly.storeManager().getStoreItems()){
                            if(item instanceof SubscriptionStoreItem){
                                if(items.getSKU().endsWith(item.getSKU().substring(item.getSKU().lastIndexOf(".") + 1,item.getSKU().length()))){
                                    finded = true;
                                }
                                // Adding subscriptions only while iterationPerimm is 0 keeps each
                                // subscription item in the list once, however many player items
                                // there are.
                                if(iterationPerimm == 0){
                                    playerSize++;
                                    subscriptionItems.add(item);
                                }
                            }
                        }
                        if(!finded){
                            liList.add(items);
                            playerSize++;
                        }
                        iterationPerimm = 1;
                    }

                    // playerSize only sets the initial capacity; the content comes from the two
                    // lists.
                    ArrayList<StoreItem> mListTmp = new ArrayList<>(playerSize);
                    // Subscriptions come first in the list, followed by the unmatched player
                    // items.
                    if(subscriptionItems!=null && subscriptionItems.size()>0){
                        mListTmp.addAll(subscriptionItems);
                    }
                    if(liList!=null && liList.size()>0){
                        mListTmp.addAll(liList);
                    }
                    mProducts = new ProductAdapter(mListTmp, googlePlayPaymentMethod, getActivity());
                    // Player lists use their own row layout instead of the adapter's default one.
                    mProducts.setResource(R.layout.store_premium_gplay_iab_product);
                }
                break;
            case "products_jumbo_tile":

                if(Jelly.storeManager().getTileStoreItems().size() > 0) {

                    ArrayList<StoreItem> mList = new ArrayList<>(Jelly.storeManager().getTileStoreItems().size());
                    mList.addAll(Jelly.storeManager().getTileStoreItems());
                    mProducts = new ProductAdapter(mList, googlePlayPaymentMethod, getActivity());

                }

                break;
            case "products_video_call":

                if(Jelly.storeManager().getVideoCallStoreItems().size() > 0) {

                    ArrayList<StoreItem> mList = new ArrayList<>(Jelly.storeManager().getVideoCallStoreItems().size());
                    mList.addAll(Jelly.storeManager().getVideoCallStoreItems());
                    mProducts = new ProductAdapter(mList, googlePlayPaymentMethod, getActivity());

                }

                break;
            case "products_email":

                if(Jelly.storeManager().getEmailStoreItems().size() > 0) {
                    ArrayList<StoreItem> mList = new ArrayList<>(Jelly.storeManager().getEmailStoreItems().size());
                    mList.addAll(Jelly.storeManager().getEmailStoreItems());
                    mProducts = new ProductAdapter(mList, googlePlayPaymentMethod, getActivity());
                }

                break;
            case "credits":

                // The credits card lists every store item except subscriptions, in store manager
                // order.
                if(Jelly.storeManager().getStoreItems().size() > 0) {

                    List<StoreItem> liList = new ArrayList<>();

                    int playerSize = 0;

                    for(StoreItem item: Jelly.storeManager().getStoreItems()){
                        if(!(item instanceof SubscriptionStoreItem)){
                            liList.add(item);
                            playerSize++;
                        }
                    }

                    ArrayList<StoreItem> mList = new ArrayList<>(playerSize);
                    mList.addAll(liList);
                    mProducts = new ProductAdapter(mList, googlePlayPaymentMethod, getActivity());
                }
                break;
            case "product_direct_message":

                if(Jelly.storeManager().getDirectMessageStoreItems().size() > 0) {

                    ArrayList<StoreItem> mList = new ArrayList<>(Jelly.storeManager().getDirectMessageStoreItems().size());
                    mList.addAll(Jelly.storeManager().getDirectMessageStoreItems());
                    mProducts = new ProductAdapter(mList, googlePlayPaymentMethod, getActivity());
                }

                break;
            case "direct_video_message":

                if(Jelly.storeManager().getDirectVideoStoreItems().size() > 0) {

                    ArrayList<StoreItem> mList = new ArrayList<>(Jelly.storeManager().getDirectVideoStoreItems().size());
                    mList.addAll(Jelly.storeManager().getDirectVideoStoreItems());
                    mProducts = new ProductAdapter(mList, googlePlayPaymentMethod, getActivity());

                }

                break;
            case "products_ghost_mode":

                if(Jelly.storeManager().getGhostStoreItems().size() > 0) {

                    ArrayList<StoreItem> mList = new ArrayList<>(Jelly.storeManager().getGhostStoreItems().size());
                    mList.addAll(Jelly.storeManager().getGhostStoreItems());
                    mProducts = new ProductAdapter(mList, googlePlayPaymentMethod, getActivity());

                }

                break;
            default:
                break;
        }

        // On the preview card the button goes back to the page the user came from; on every other
        // card it moves the pager to the player card.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( mCatsAdapter != null ) {
                    if(products.equalsIgnoreCase("player-preview")) {
                        mCatsAdapter.goBack();
                    }else{
                        mCatsAdapter.gotoPlayer();
                    }
                }
            }
        });

        tv2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so no further long-click handling runs on
                // the text.
                return true;
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if(mProducts != null) {
            // reverseLayout is false, so items run left to right or top to bottom.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), linearLayout, false);
            gridview.setLayoutManager(mLayoutManager);
            gridview.setAdapter(mProducts);

            final ImageView finalIconsChk = iv;
            // Fires on every layout pass until both heights below are non-zero, then removes
            // itself.
            gridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                public void onGlobalLayout() {

                    // Player lists keep their width; other lists have it recomputed from their
                    // laid-out children on each pass.
                    if(!(products.equalsIgnoreCase("player") || products.equalsIgnoreCase("player-preview"))) {
                        calculeRecyclerViewFullWidth(gridview);
                    }

                    // getView() is null once the fragment's view is gone, so measuring would make
                    // no sense.
                    if(getView() == null || gridview == null){
                        return;
                    }

                    int cardTotalHeight = content.getMeasuredHeight();
                    int gridViewHeight = gridview.getMeasuredHeight();
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

                    if(gridViewHeight != 0 && cardTotalHeight != 0) {

                        // Example: a 500px list on a 1000px card gives 0.5 > 0.4, so the icon is
                        // hidden; a 300px list gives 0.3 and the icon stays visible.
                        float ratio =  ((float) gridViewHeight/ (float) cardTotalHeight );

                        if(ratio > 0.4) {
                            finalIconsChk.setVisibility(View.GONE);
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        }else{
                            finalIconsChk.setVisibility(View.VISIBLE);
                        }

                        // removeOnGlobalLayoutListener exists from API 16; older platforms only
                        // offer the older name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            gridview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
        }

        return view;
    }

    /**
     * Sets the list width to the sum of its attached children's widths, each scaled by 1.22. The
     * compound assignment truncates to int on every step: three 100px children give 122 each, so
     * 366, and with no children the width becomes 0. Only children currently attached count.
     */
    protected void calculeRecyclerViewFullWidth(RecyclerView listview) {

        int width = 0;
        for (int i = 0; i < listview.getChildCount(); i++) {
            View item = listview.getChildAt(i);
            width += ((double)item.getWidth() * 1.22);
        }

        ViewGroup.LayoutParams params = listview.getLayoutParams();

        params.width = width;

        listview.setLayoutParams(params);


    }

    /**
     * Called by StoreCardsAdapter.add so the button can ask the adapter to navigate.
     */
    public void setAdapter(StoreCardsAdapter adapter) {
        mCatsAdapter = adapter;
    }

    /**
     * Used by the adapter's gotoPlayer to show the product list in place of the icons.
     */
    public void showPlayer() {
        icons.setVisibility(View.GONE);
        gridview.setVisibility(View.VISIBLE);
    }

    /**
     * Used by onCreateView for the preview card and by the adapter's gotoPlayerPreview and goBack.
     */
    public void showPreview() {
        icons.setVisibility(View.VISIBLE);
        icons.setAlpha(1);
        gridview.setVisibility(View.GONE);
    }

    /**
     * Makes both views visible at once so they cross-fade: the icons fade out over 1000 ms and
     * become GONE when that ends, while the list fades in over 1500 ms.
     */
    private void fadePlayerPreview() {

        gridview.setAlpha(1);

        icons.setVisibility(View.VISIBLE);
        gridview.setVisibility(View.VISIBLE);

        if(btn!=null) {
            btn.setVisibility(View.VISIBLE);
        }
        icons.setAlpha(1);

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                icons.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

        });
        icons.startAnimation(fadeOut);

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1500);
        gridview.startAnimation(fadeIn);

    }

}
