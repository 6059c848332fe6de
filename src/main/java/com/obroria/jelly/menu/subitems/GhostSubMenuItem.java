/*
 * Store row for ghost mode that offers an on/off switch only when the user may use it: a
 * subscriber, or a user whose ghost product is reported as unlimited. Switch changes are forwarded
 * to GhostHelper. The activity is held weakly, so the row does not keep a finished activity alive.
 */
package com.obroria.jelly.menu.subitems;

import android.app.Activity;
import android.util.Log;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.store.ProductConsumer;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.ghost.GhostHelper;

import java.lang.ref.WeakReference;
import java.util.Date;

public class GhostSubMenuItem extends PlayerSubMenuItem {
    private WeakReference<Activity> activityWeakReference;

    public GhostSubMenuItem(Activity activity){
        super(R.string.store_ghost_name,"products_ghost_mode");
        activityWeakReference = new WeakReference<>(activity);
        updateTotal();
    }

    @Override
    public void onSwitchChange(Boolean isChecked){
        super.onSwitchChange(isChecked);
        // If the activity has been collected, the toggle is recorded by the base class but not
        // applied.
        if(activityWeakReference!=null && activityWeakReference.get()!=null) {
            GhostHelper.setGhostMode(activityWeakReference.get(), isChecked);
        }
    }

    @Override
    public void updateTotal(){
        // With no current user no product can be checked, so the row hides the switch and tries
        // again when it is next shown.
        if(User.getCurrentUser()==null){
            setHasSwitch(false);
            setUpdateOnShow(true);
            return;
        }

        if(Jelly.storeManager().isSubscribed()) {
            setHasSwitch(true);
            setUpdateOnShow(false);
            return;
        }

        // A non-unlimited result hides the switch and marks the row with the red X icon; both
        // outcomes stop further refreshes on show.
        new ProductConsumer("ghost", false, new ProductConsumer.ProductConsumerListener() {
            @Override
            public void OnProductConsume(String productName, int total, Boolean unlimited, Date expirationDate) {
                if (unlimited) {
                    setHasSwitch(true);
                    setUpdateOnShow(false);
                }else{
                    setHasSwitch(false);
                    setIcon(R.drawable.red_x_btn);
                    setUpdateOnShow(false);
                }
            }

            @Override
            public void OnConsumeException(Exception e) {
                Log.e("Product consumer host", String.valueOf(e.getMessage()));
            }
        }).execute();
        // These defaults are set right after the consumer is started and describe the row until
        // its listener reports a result.
        setHasSwitch(false);
        setUpdateOnShow(true);
    }
}
