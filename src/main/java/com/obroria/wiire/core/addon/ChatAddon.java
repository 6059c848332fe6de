/*
 * Base class for a chat add-on. It is built with a Context, which is also kept as an Activity when
 * it is one, and is then wired through setters to a helper, a notification helper, an input bar
 * controller and a fragment. Subclasses turn incoming JSON messages into chat items, send text,
 * supply a preview view and give a brief text description, which the notification path uses.
 * Optional loading and counter views are held weakly, so the add-on does not keep them alive.
 * Lifecycle hooks do nothing unless overridden.
 */
package com.obroria.wiire.core.addon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatroom.InputBarController;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatAddon {
    protected Context context;
    protected Activity activity;
    protected ChatAddonHelper chatAddonHelper;
    protected ChatAddonNotificationHelper notificationHelper;
    protected InputBarController inputBarController;
    protected Fragment fragment;
    /**
     * Set from configuration by ChatAddonsProvider.makeNewAddons; isUsable has no setter here, so
     * only subclasses change it.
     */
    protected boolean isAvailable;
    protected boolean isUsable;

    protected WeakReference<View> loading;
    protected WeakReference<TextView> counter;

    protected ChatAddon(Context context){
        this.context = context;
        // activity stays null when the context is not an Activity, so subclasses must check it
        // before use.
        if(this.context instanceof Activity){
            this.activity=(Activity) this.context;
        }
    }

    public void setChatAddonHelper(ChatAddonHelper helper){
        this.chatAddonHelper = helper;
    }

    public void setNotificationHelper(ChatAddonNotificationHelper helper){
        this.notificationHelper = helper;
    }

    public void setFragment(Fragment fragment){
        this.fragment = fragment;
    }

    /**
     * setNotificationHelper must have been called first; the text shown is whatever the subclass's
     * getBriefTextDescription returns for the item.
     */
    public void showMessageNotification(String title, ChatItem item){
        this.notificationHelper.showMessageNotification(title, getBriefTextDescription(item));
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public boolean isUsable() {
        return isUsable;
    }

    public void setInputBarController(InputBarController ibc){this.inputBarController=ibc;}

    /**
     * Both report false unless a subclass overrides them.
     */
    public Boolean hasLoading(){return false;}
    public Boolean hasCounter(){return false;}

    public void setLoadingView(View v){loading=new WeakReference<View>(v);}
    public void setCounterView(TextView tv){counter=new WeakReference<TextView>(tv);}

    /**
     * Does nothing when no view was set or the view has been collected; false maps to GONE, so the
     * hidden view takes no layout space.
     */
    public void setLoadingViewVisibility(Boolean visibility){
        if(loading != null && loading.get() != null) {
            if (visibility) {
                loading.get().setVisibility(View.VISIBLE);
            } else {
                loading.get().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skipped silently under the same conditions as the loading view.
     */
    public void setCounterText(String text){
        if(counter != null && counter.get() != null){
            counter.get().setText(text);
        }
    }

    public abstract String getName();
    public abstract int getIconResourceID();
    public abstract int getKey();

    public abstract String getBriefTextDescription(ChatItem item);

    public abstract void wasSelected();
    public void onPause(){}
    public void onResume(){}
    public void onRestoreInstanceState(Bundle inState){}
    public void onSaveInstanceState(Bundle outState){}
    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    public abstract boolean canHandleType(int type);

    public abstract ChatItem chatItemForMessage(JSONObject message, int type, String identifier) throws JSONException;

    public abstract boolean sendMessageWithText(String message);

    public abstract View getPreview(ViewGroup viewGroup);
}
