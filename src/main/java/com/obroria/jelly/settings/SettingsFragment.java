/*
 * Builds the settings screen. It inflates a layout, fills a vertical list with setting rows
 * grouped under headers, and wires the logout, delete-account and cancel-subscription buttons.
 * Each button waits for the delay returned by ButtonAnimatorUtil.scaleAndBack before running its
 * action. The rows get this fragment as their helper, so they raise yes/no confirmations through
 * presentAlertDialog, which shows an AlertFragment in the activity's panel. Deleting the account
 * sends a DELETE request off the main thread and, on success, logs the user out through the
 * hosting activity.
 */
package com.obroria.jelly.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.settings.items.AboutSettingsItem;
import com.obroria.jelly.settings.items.DeleteChatsSettingsItem;
import com.obroria.jelly.settings.items.FaqSettingsItem;
import com.obroria.jelly.settings.items.HurlyNsfwSettingsItem;
import com.obroria.jelly.settings.items.NewChatNotificationsSettingItem;
import com.obroria.jelly.settings.items.NewMatchNotificationsSettingsItem;
import com.obroria.jelly.settings.items.ReportSettingsItem;
import com.obroria.jelly.settings.items.SettingsItem;
import com.obroria.jelly.settings.items.SuggestionsSettingsItem;
import com.obroria.jelly.settings.items.SurfAnonymouslySettingsItem;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelPaymentMethod;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.google.GooglePlusUtil;
import com.obroria.jelly.user.login.UserLoginListener;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.jelly.util.fragments.AlertFragment;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Acts as the SettingsItem.Helper for every row it creates and reports a fixed menu id to the
 * content switcher.
 */
public class SettingsFragment extends Fragment implements SettingsItem.Helper, ContentFragmentSwitcher.menuIdFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings, container, false);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Tracked on every view creation, so recreating the view counts as another page view.
        Jelly.analyticsTracker().trackPageView("settings");

        // Rows are rebuilt on each onViewCreated, each with the activity and this fragment as its
        // helper.
        final SurfAnonymouslySettingsItem surfAnonymously = new SurfAnonymouslySettingsItem(getActivity(), this);
        final NewMatchNotificationsSettingsItem newMatchNotifications = new NewMatchNotificationsSettingsItem(getActivity(), this);
        final NewChatNotificationsSettingItem newChatNotifications = new NewChatNotificationsSettingItem(getActivity(), this);
        final DeleteChatsSettingsItem deleteChats = new DeleteChatsSettingsItem(getActivity(), this);
        final HurlyNsfwSettingsItem hurlyNsfw = new HurlyNsfwSettingsItem(getActivity(), this);
        final ReportSettingsItem report = new ReportSettingsItem(getActivity(), this);
        final SuggestionsSettingsItem suggestions = new SuggestionsSettingsItem(getActivity(), this);
        final AboutSettingsItem about = new AboutSettingsItem(getActivity(), this);
        FaqSettingsItem faq = new FaqSettingsItem(getActivity(), this);

        // Only hosts that provide an ActionBarController get the full bar with the back button
        // hidden. Other hosts keep their bar unchanged.
        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider) getActivity()).getActionBarController().setState(ActionBarController.State.Full);
            ((ActionBarControllerProvider) getActivity()).getActionBarController().showBackButton(false);
        }

        final View logoutButton = root.findViewById(R.id.settings_logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value returned by scaleAndBack is the post delay in milliseconds, so the
                // alert opens only after that wait and not at the moment of the tap.
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openLogoutAlert();
                    }
                }, ButtonAnimatorUtil.scaleAndBack(logoutButton, 1.1f));

            }
        });

        final View deleteAccountButton = root.findViewById(R.id.settings_delete_account_button);
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openDeleteAccountAlert();
                    }
                }, ButtonAnimatorUtil.scaleAndBack(deleteAccountButton, 1.1f));
            }
        });

        final View cancelSubscriptionButton = root.findViewById(R.id.settings_cancel_button);
        cancelSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openUrlIntent();
                        // The event is recorded after the browser intent is started, with the
                        // current time in milliseconds as its value.
                        Jelly.analyticsTracker().trackEvent("carrier", "carrier_cancel_subscription", "time", System.currentTimeMillis(), null);
                    }
                }, ButtonAnimatorUtil.scaleAndBack(cancelSubscriptionButton, 1.1f));
            }
        });

        // GONE rather than INVISIBLE, so users without a store subscription get no empty gap where
        // the button would be.
        if (Jelly.storeManager().isSubscribedAtStore()) {
            cancelSubscriptionButton.setVisibility(View.VISIBLE);
        } else {
            cancelSubscriptionButton.setVisibility(View.GONE);
        }

        // buttonLayout and the cancel button are found before the list is cleared and appended
        // again at the end. addView needs them to have no parent at that point.
        LinearLayout buttonLayout = (LinearLayout) root.findViewById(R.id.settings_button_layout);
        LinearLayout layout = (LinearLayout) root.findViewById(R.id.settings_scrollview_layout);
        layout.removeAllViews();

        // The order of these calls is the on-screen order. The anonymous-browsing row comes first
        // with no header, and each later group follows its own header.
        surfAnonymously.addToLayout(layout);
        this.addHeader(layout, R.string.settings_notifications);
        newMatchNotifications.addToLayout(layout);
        newChatNotifications.addToLayout(layout);

        this.addHeader(layout, R.string.settings_chat);
        deleteChats.addToLayout(layout);

        this.addHeader(layout, R.string.moments);
        hurlyNsfw.addToLayout(layout);

        this.addHeader(layout, R.string.help);
        report.addToLayout(layout);
        suggestions.addToLayout(layout);
        about.addToLayout(layout);
        // The FAQ row appears only when the remote config flag "show_faq" is true.
        if (Jelly.remoteConfig().getBoolean("show_faq")) {
            faq.addToLayout(layout);
        }

        // Appended after all rows, so the buttons come first, then the carrier terms if shown,
        // then the cancel button.
        layout.addView(buttonLayout);
        this.addTelcelTermsAndConditions(layout);
        layout.addView(cancelSubscriptionButton);
    }

    /**
     * Adds the full carrier terms only when the store reports a subscription and the carrier
     * payment method itself reports SUBSCRIBED. In every other case nothing is added.
     */
    private void addTelcelTermsAndConditions(LinearLayout layout) {
        if (Jelly.storeManager().isSubscribed()) {
            TelcelPaymentMethod telcel = null;
            // The loop does not stop at a match, so if several methods are TelcelPaymentMethod the
            // last one wins.
            for (PaymentMethod method : Jelly.storeManager().getPaymentMethods()) {
                if (method instanceof TelcelPaymentMethod) {
                    telcel = (TelcelPaymentMethod) method;
                }
            }

            if (telcel != null && telcel.getSubscriptionStatus() == PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // Inflated with attachToRoot false so it gets layout parameters from the list,
                // then added explicitly on the next line.
                View frame = inflater.inflate(R.layout.settings_terms_and_conditions, layout, false);

                layout.addView(frame);

                // A missing key gives an empty string, so the frame still shows, with blank text,
                // and no exception is thrown.
                String termsAndConditionsText = Jelly.storeManager().getProductsJSON().optString("telcel_subscription_terms_full", "");

                TextView termsAndConditionsTextView = (TextView) frame.findViewById(R.id.settings_telcel_dialog_terms_and_conditions_full);
                termsAndConditionsTextView.setText(termsAndConditionsText);
            }
        }
    }

    @Override
    public void presentAlertDialog(int title, int body, AlertFragment.Listener listener) {
        if (getActivity() instanceof PanelSwitchingActivity) {
            AlertFragment alertFragment = new AlertFragment();
            Bundle args = new Bundle();
            args.putInt("title_id", title);
            args.putInt("body_id", body);
            args.putInt("accept_id", R.string.yes);
            args.putInt("dismiss_id", R.string.no);
            alertFragment.setArguments(args);
            alertFragment.setListener(listener);
            ((PanelSwitchingActivity) getActivity()).getPanelFragmentSwitcher().switchPanelToFragment(alertFragment);
        }
    }



    /**
     * Inflates a settings_header row, sets its text from the given string resource and appends it
     * to the list.
     */
    private void addHeader(LinearLayout layout, int title) {
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        View header = inflater.inflate(R.layout.settings_header, layout, false);
        ((TextView) header.findViewById(R.id.settings_header_textview)).setText(title);
        layout.addView(header);
    }

    /**
     * Uses the same header layout with its text view GONE, so only the rest of the header shows as
     * a separator.
     */
    private void addDivider(LinearLayout layout) {
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        View header = inflater.inflate(R.layout.settings_header, layout, false);
        header.findViewById(R.id.settings_header_textview).setVisibility(View.GONE);
        layout.addView(header);
    }

    private void openLogoutAlert() {
        presentAlertDialog(R.string.log_out_alert_title, R.string.log_out_alert_body, new AlertFragment.Listener() {
            @Override
            public void didSelectButton(int index) {
                // Index 1 is treated as the accept answer. The null check covers a fragment that
                // is detached by the time the alert is answered, and the cast expects the host to
                // implement UserLoginListener.
                if (index == 1 && getActivity() != null) {
                    ((UserLoginListener) getActivity()).userLoggedOut();
                }
            }
        });
    }

    private void openDeleteAccountAlert(){
        presentAlertDialog(R.string.delete_account_title, R.string.delete_account_body, new AlertFragment.Listener() {
            @Override
            public void didSelectButton(int index) {
                // The accept answer starts the account deletion. Any other index does nothing.
                if (index == 1) {
                    deleteUser();
                }
            }
        });
    }

    /**
     * Opens the fixed URL with ACTION_VIEW in whatever activity handles it.
     */
    private void openUrlIntent(){
        String url = "http://m.datingapp.example";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    /**
     * Sends the DELETE on a background thread and handles the outcome on the main thread. Success
     * logs out and then revokes access. A 403 shows a transaction-error toast, and any other
     * failure shows a connection-error toast.
     */
    private void deleteUser(){
        User.getCurrentUser();
        new AsyncTask<Void, Void, Void>(){
            // Carries the failure from doInBackground to onPostExecute. Null means the request
            // succeeded.
            Exception exception = null;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpResponse response = new RequestSender().delete("profile", new JSONObject());
                    // Integer division groups codes by class, so any 2xx counts as success. For
                    // example, 204 / 100 = 2 passes, while 404 / 100 = 4 fails.
                    if (!(response.getStatusLine().getStatusCode() / 100 == 2)) {
                        // 403 is reported to the user as a transaction error, anything else as a connection error
                        if (response.getStatusLine().getStatusCode() == 403) {
                            // This exception type is the marker onPostExecute checks to tell a 403
                            // apart from other failures.
                            throw new IllegalAccessException("status code " + response.getStatusLine().getStatusCode());
                        }
                        throw new Exception("status code " + response.getStatusLine().getStatusCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions thrown by the request itself land here too, so they take the
                    // connection-error branch.
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // On success the host's logout runs first. A failure in revokeAccess is only
                // printed, so the logout has already taken effect.
                if(exception == null) {
                    if(getActivity() != null)
                        if(getActivity() instanceof UserLoginListener){
                            ((UserLoginListener) getActivity()).userLoggedOut();
                        }
                    try {
                        GooglePlusUtil.revokeAccess();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }else if(exception instanceof IllegalAccessException){
                    // The toast is shown only while the fragment is attached, because it needs the
                    // activity as its context.
                    if(getActivity() != null)
                        Toast.makeText(getActivity(), R.string.transaction_error_alert_body, Toast.LENGTH_SHORT).show();
                }else{
                    // The toast message includes this method's tag and the exception text.
                    ConnectionErrorUtil.showToast(getActivity(), "SettingsFragment: deleteUser :: " + exception.toString());
                }
            }
        }.execute();

    }

    @Override
    public String getMenuId() {
        return "settings-menu";
    }
}
