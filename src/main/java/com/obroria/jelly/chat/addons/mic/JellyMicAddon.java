/*
 * Adapts the shared voice-recording addon so that selection first needs the RECORD_AUDIO
 * permission. The static audioPermisions helper runs the base selection at once when the
 * permission is granted. Otherwise it hands the selection to a PermissionRequestActivity as a
 * callback that runs after the permission is granted. A finished recording is sent by the base
 * class and then tracked as "audiosent".
 */
package com.obroria.jelly.chat.addons.mic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.addons.JellyChatAddonsUtil;
import com.obroria.jelly.util.location.LocationProviderWithSingleUpdate;
import com.obroria.wiire.core.mic.MicAddon;

public class JellyMicAddon extends MicAddon{

    public JellyMicAddon(Context context) {
        super(context);
        isUsable = JellyChatAddonsUtil.shouldAllowAddonSelection(getName());
    }

    @Override
    public void wasSelected() {
        // Without an activity no permission check can be made, so the base selection runs
        // directly.
        if(activity!=null){
            audioPermisions(activity, new Runnable() {
                @Override
                public void run() {
                    // The qualified super call is needed because inside the anonymous Runnable a
                    // plain super would refer to Object, not MicAddon.
                    JellyMicAddon.super.wasSelected();
                }
            } );
        }else{
            super.wasSelected();
        }

        // This runs as soon as the permission request is started, not after it is answered, so the
        // store can appear while the base selection is still pending.
        if(!isUsable()){
            JellyChatAddonsUtil.presentPremiumStore(activity, chatAddonHelper);
        }
    }

    @Override
    public void sendRecording(String mFileName) {
        super.sendRecording(mFileName);
        Jelly.analyticsTracker().trackEvent("chat", "audiosent", null, -1L, null);
    }

    @Override
    public int getIconResourceID() {
        if (isUsable())
            return R.drawable.btn_chat_mic;
        else
            return R.drawable.btn_chat_mic;
    }

    /**
     * Runs func synchronously when RECORD_AUDIO is already granted. Otherwise it registers func
     * with a PermissionRequestActivity through the location callback type, whose locationGranted
     * triggers it. When the permission is missing and the activity is of another type, func is not
     * run.
     */
    public static void audioPermisions(Activity activity, final Runnable func){

        int requestAudioPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (requestAudioPermission != PackageManager.PERMISSION_GRANTED) {
            if(activity instanceof LocationProviderWithSingleUpdate.PermissionRequestActivity){
                ((LocationProviderWithSingleUpdate.PermissionRequestActivity) activity).setRequestAudioPermission(new LocationProviderWithSingleUpdate.OnPermisionGranted() {
                    @Override
                    public void locationGranted() {
                        func.run();
                    }
                });
            }
        }else{
            func.run();
        }
    }
}
