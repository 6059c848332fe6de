/*
 * Base class for purchasable store products, holding each product's JSON settings, trial length
 * and price label. buy filters the store manager's payment methods by availability for this
 * product. With more than one method it shows a chooser dialog, with exactly one it goes straight
 * to didChoosePaymentMethod, and with none it does nothing. The chooser reports back through
 * didChoosePaymentMethod, which closes the dialog and hands off to the subclass's
 * buyWithPaymentMethod. When a purchase finishes, the result is logged and, on success, the stored
 * award presenter is given this item.
 */
package com.obroria.jelly.store.item;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.store.AwardPresenter;
import com.obroria.jelly.store.paymentmethod.ChoosePaymentMethodsViewController;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StoreItem implements ChoosePaymentMethodsViewController.Listener,
        PaymentMethod.PaymentListener {

    public interface Observer {
        void storeItemUpdated(StoreItem item);
    }

    protected JSONObject productJSON;
    private AwardPresenter awardPresenter;
    private Dialog currentChoosePaymentDialog;

    private ArrayList<WeakReference<Observer>> observers = new ArrayList<>();
    private int trial = 0;
    private String priceLabel = "";

    public abstract String getSKU();
    public abstract String getName();
    public abstract String getQuantity();
    public abstract int getUnits();
    public abstract String getProductList();
    public abstract CharSequence getDescription();
    public abstract int getAward();
    public abstract int getIcon();
    public abstract void buyWithPaymentMethod(PaymentMethod method);

    /**
     * Also copies any "telcel2" object to the "telcel" key, replacing what was there, and reads
     * "trial" (default 0) and "price" (default ""). Availability checks receive this JSON, so it
     * should be set before buy.
     */
    public void setProductJSON(JSONObject productJSON) {
        this.productJSON = productJSON;

        JSONObject telcelObj = this.productJSON.optJSONObject("telcel2");

        if (telcelObj != null) {
            try {
                this.productJSON.put("telcel", telcelObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        trial = this.productJSON.optInt("trial", 0);
        priceLabel = this.productJSON.optString("price", "");

    }

    public JSONObject getProductJSON() {
        return productJSON;
    }

    public String getAwardName () {
        return this.getName();
    }

    public int getTrial() {
        return trial;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public void decorateStoreListItemView(View view) {
        view.findViewById(R.id.store_item_description).setOnClickListener(null);
        view.findViewById(R.id.store_item_description).setClickable(false);
    }

    /**
     * The presenter is stored first so that purchaseProcessDone can show the award whichever path
     * completes the purchase.
     */
    public void buy(Context context, AwardPresenter awardPresenter) {
        this.awardPresenter = awardPresenter;

        List<PaymentMethod> paymentMethods = getValidPaymentMethods();

        if (paymentMethods.size() > 1) {
            presentChoosePaymentMethodsView(context);
        }
        else if (paymentMethods.size() == 1) {
            didChoosePaymentMethod(paymentMethods.get(0));
        }
    }

    /**
     * Builds a new list on each call, keeping the store manager's order. The chooser dialog calls
     * this again, so it sees the methods available at that moment.
     */
    public List<PaymentMethod> getValidPaymentMethods() {
        List<PaymentMethod> paymentMethods = Jelly.storeManager().getPaymentMethods();
        List<PaymentMethod> validPaymentMethods = new ArrayList<>();
        for (PaymentMethod method : paymentMethods) {
            if (method.isProductAvailable(getSKU(), productJSON)) {
                validPaymentMethods.add(method);
            }
        }
        return validPaymentMethods;
    }

    public void setAwardPresenter(AwardPresenter awardPresenter) {
        this.awardPresenter = awardPresenter;
    }

    @Override
    public void purchaseProcessDone(String itemId, boolean success) {
        Jelly.analyticsTracker().trackEvent("transaction","done", itemId, success ? 1l:0, null);
        
        if (success) {
            if (awardPresenter != null) {
                awardPresenter.presentAward(this);
            }
        }
    }

    private void presentChoosePaymentMethodsView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.choose_payment_method, null);
        new ChoosePaymentMethodsViewController(
                rootView,
                getValidPaymentMethods(),
                this,
                this);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(rootView);
        // Kept so that didChoosePaymentMethod can dismiss the dialog once a method is picked.
        currentChoosePaymentDialog = builder.show();
    }

    @Override
    public void didChoosePaymentMethod(PaymentMethod paymentMethod) {
        // This is null when buy skipped the dialog, so a direct choice only starts the purchase.
        if (currentChoosePaymentDialog != null) {
            currentChoosePaymentDialog.dismiss();
            currentChoosePaymentDialog = null;
        }
        buyWithPaymentMethod(paymentMethod);
    }

    public void addObserver(Observer observer) {
        observers.add(new WeakReference<Observer>(observer));
    }

    /**
     * Walks backwards so that removing a collected reference by index does not skip the next
     * entry. For example, with three entries where index 1 has been collected, indexes 2, 1
     * (removed) and 0 are all still visited.
     */
    protected void reportUpdateToObservers() {
        for (int i=this.observers.size()-1; i>=0 ; i--) {
            Observer observer = this.observers.get(i).get();
            if (observer == null) {
                this.observers.remove(i);
            }
            else {
                observer.storeItemUpdated(this);
            }
        }
    }

}
