/*
 * Handles the install-referrer broadcast. It builds a query-style string from the package name,
 * the version name and the raw referrer, and passes it to CampaignTrackingSender. The same
 * broadcast is then forwarded to the Google Analytics receiver. Finally it reads a phone number
 * embedded in the referrer and hands it to the store's payment code.
 */
package com.obroria.campaigntracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;
import com.obroria.jelly.store.paymentmethod.PhoneNumberFetcher;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    public CampaignTrackingReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String packageName = context.getPackageName();
        // "missing" is sent as the version if the package lookup fails.
        String packageVersion = "missing";
        try {
            packageVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String string = "packageName=" + packageName + "&packageVersion=" + packageVersion;

        if (!"".isEmpty()) {
            string = string + "&number=";
        }

        String referrer = "";
        if (extras != null) {
            referrer = extras.getString("referrer");
            // The referrer is appended unchanged, so its own key=value pairs become part of the
            // sent string.
            string = string + "&" + referrer;
        }

        // A referrer carrying an af_tranid marker tags the user in analytics and triggers an
        // immediate remote-config refresh.
        if (referrer != null && referrer.contains("af_tranid")) {
        	Jelly.analyticsTracker().setUserProperty("appsflyer", "true");
            Jelly.updateRemoteConfig(0);
        }
        
        new CampaignTrackingSender(context).trySendCampaignDataIfNeeded(string);

        // forward the broadcast to the Google Analytics receiver
        com.google.android.gms.analytics.CampaignTrackingReceiver receiver = new com.google.android.gms.analytics.CampaignTrackingReceiver();
        receiver.onReceive(context, intent);

        checkUpdatePhoneNumber(context, referrer);
    }

    /**
     * Takes the digits that directly follow the first "phone" in the referrer. For
     * "a=1&phone123abc" the split gives ["a=1&", "123abc"], and the loop keeps "123".
     */
    public void checkUpdatePhoneNumber(Context context, String referrer) {
        try {
            String phoneNumber = "";
            if (referrer != null && referrer.contains("phone")) {
                String[] phonearray = referrer.split("phone");
                String phoneTmp;
                if(phonearray.length > 0) {
                    phoneTmp = phonearray[1];
                } else {
                    phoneTmp = phonearray[0];
                }
                // take the leading ASCII digits after "phone"
                for (int i = 0; i < phoneTmp.length(); i++) {
                    char c = phoneTmp.charAt((i));
                    if (c >= '0' && c <= '9') {
                        phoneNumber += c;
                    } else {
                        break;
                    }
                }
            }

            if (!phoneNumber.isEmpty()) {
                // When the store manager already has a context, the number goes to its shared
                // fetcher and subscriptions are checked again. Otherwise a standalone fetcher is
                // built just to record the number.
                if(Jelly.storeManager().getContext() != null){
                    CarrierPaymentMethod.getPhoneNumberFetcher(). setPhoneNumber(phoneNumber);
                    Jelly.storeManager().checkItemSubscriptions();
                } else {
                    PhoneNumberFetcher fetcher = new PhoneNumberFetcher(context);
                    fetcher.setPhoneNumber(phoneNumber);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
