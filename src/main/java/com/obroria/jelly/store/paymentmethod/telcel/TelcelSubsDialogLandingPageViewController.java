/*
 * Shows the subscription landing page in a WebView and treats navigation to one URL prefix as a
 * completed subscription. adaptView sets up the web client, loads the URL and then prepares the
 * SMS receiver from the base controller.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.store.item.StoreItem;

public class TelcelSubsDialogLandingPageViewController extends TelcelSubsDialogViewController {
    private String landingUrl;

    public TelcelSubsDialogLandingPageViewController(Context context, TelcelPaymentMethod paymentMethod, StoreItem item, String url, TelcelSubsDialogListener listener) {
        super(context, paymentMethod, item, listener);
        landingUrl = url;
    }

    @Override
    protected void adaptView() {
        super.adaptView();

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (url.startsWith("http://m.sample-app.example")) {
                    listener.subscriptionPurchaseSuccessful();
                    Jelly.analyticsTracker().trackEvent("carrier", "setting_carrier_version_3g", "", 0, null);
                }
            }
        };
        WebView webView = (WebView) view.findViewById(R.id.telcel_dialog_landing_webview);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(landingUrl);
        prepareSmsReceiver();
    }

    @Override
    public int getLayout() {
        return R.layout.telcel_subs_dialog_landing_page;
    }
}
