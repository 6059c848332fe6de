/*
 * Base row for player store products, holding the state the menu reads: a count, whether a switch
 * is shown, and whether to recompute on show. The base updateTotal fetches a count from
 * ProductConsumer only after setUpdateListener supplies a product name, then passes it to that
 * listener. Subclasses override updateTotal with their own sources.
 */
package com.obroria.jelly.menu.subitems;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.menu.MenuListViewItem;
import com.obroria.jelly.store.ProductConsumer;
import com.obroria.jelly.store.SmallStoreActivity;

import java.util.Date;

/**
 * This is the base for player store rows. It shows a product count and opens SmallStoreActivity at
 * its page on click, except for subscribers while infiniteOnPlayer is true.
 */
public class PlayerSubMenuItem extends MenuListViewItem {
    public static final String PLAYER_MENU = "player-menu";
    private String page = "player-preview";
    private Boolean hasSwitch = false;
    private Boolean updateOnShow = false;
    protected Boolean infiniteOnPlayer = true;
    protected int total = 0;
    private String product = "";
    private totalUpdaterListener listener;

    public interface totalUpdaterListener {
        void OnTotalUpdate(int total);
    }

    public PlayerSubMenuItem(int title, String page){
        // The base icon resource is 0, so subclasses set one through setIcon when needed.
        super(title,0);
        this.page = page;
    }

    public Boolean getHasSwitch(){
        return hasSwitch;
    }

    public void setHasSwitch(Boolean has){
        hasSwitch = has;
    }

    public void onSwitchChange(Boolean isChecked){

    }

    /**
     * Only the ProductConsumer result goes through here, so subclasses that assign total directly
     * do not notify the listener.
     */
    private void setTotal(int _total){
        total = _total;
        if(listener!=null) {
            listener.OnTotalUpdate(total);
        }
    }

    public String getTotal() {
        // For example, a subscriber with total 3 sees ∞ here, unless the subclass set
        // infiniteOnPlayer to false, which gives 3.
        if(infiniteOnPlayer && Jelly.storeManager().isSubscribed()){
            return "∞";
        }
        return Integer.toString(total);
    }

    public Boolean getUpdateOnShow(){
        return updateOnShow;
    }

    public void setUpdateOnShow(Boolean update){
        updateOnShow = update;
    }

    public PlayerSubMenuItem setUpdateListener(String subscriptionName, totalUpdaterListener listener ){
        this.listener = listener;
        this.product = subscriptionName;
        // The update runs at once with the new name. Subclasses that override updateTotal without
        // calling super never use the product.
        updateTotal();
        return this;
    }

    public void updateTotal(){
        // An empty product means setUpdateListener has not supplied a name, so nothing is fetched.
        if(product.isEmpty()){
            return;
        }

        new ProductConsumer(product, false, new ProductConsumer.ProductConsumerListener() {
            @Override
            public void OnProductConsume(String productName, int _total, Boolean unlimited, Date expirationDate) {
                setTotal(_total);
            }

            @Override
            public void OnConsumeException(Exception e) {
                Log.e("Product consumer host", String.valueOf(e.getMessage()));
            }
        }).execute();
    }

    @Override
    public void adaptView(View view) {
        if(Jelly.storeManager().isSubscribed()){
            setPromo(R.drawable.desc50);
        }

        super.adaptView(view);
    }

    @Override
    public void onClick(Activity activity) {
        // For subscribers on a row shown as infinite, the click is dropped and the store is not
        // opened.
        if(infiniteOnPlayer && Jelly.storeManager().isSubscribed()){
            return;
        }

        SmallStoreActivity.startNew(activity, page);
    }

    @Override
    public String getMenuId() {
        return PLAYER_MENU;
    }
}
