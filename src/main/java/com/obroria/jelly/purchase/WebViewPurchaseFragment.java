package com.obroria.jelly.purchase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.welcome.WelcomeFragment;

/**
 * The web paywall: the carrier purchase page (Remote Config carrier_webview_link, with the install
 * referrer's campaign parameters). The page hands over the phone number (an msisdn parameter) and
 * ends on a .../purchase link, which goes to the activity as a deep link; the activity marks the
 * purchase (prefs purchase/premium) when a number is known. Once premium, the welcome page follows.
 */
public class WebViewPurchaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_purchase, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider) getActivity()).getActionBarController().setState(ActionBarController.State.Hidden);
        }
        WebView webView = (WebView) view.findViewById(R.id.webview_purchase_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(Uri.parse(url));
            }
        });
        webView.loadUrl(purchaseUrl(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity().getSharedPreferences("purchase", Context.MODE_PRIVATE).getBoolean("premium", false)
                && getActivity() instanceof ContentSwitcherActivity) {
            ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(new WelcomeFragment(), false, "");
        }
    }

    private static String purchaseUrl(Context context) {
        String url = Jelly.remoteConfig().getString("carrier_webview_link");
        String params = context.getSharedPreferences("purchase", Context.MODE_PRIVATE).getString("params_store", "");
        if (!params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        return url;
    }

    /**
     * Returns true when the link was taken over (the closing purchase link).
     */
    private boolean handleUrl(Uri uri) {
        if (getActivity() == null) {
            return false;
        }
        String msisdn = uri.getQueryParameter("msisdn");
        if (msisdn != null && !msisdn.isEmpty()) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("purchase", Context.MODE_PRIVATE).edit();
            editor.putString("msisdn", msisdn);
            editor.commit();
        }
        if ("purchase".equals(uri.getLastPathSegment())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri, getActivity(), getActivity().getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        }
        return false;
    }
}
