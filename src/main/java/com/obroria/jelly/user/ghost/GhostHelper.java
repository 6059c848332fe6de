/*
 * Gates ghost mode behind a subscription or the consumable "ghost" product, and syncs the chosen
 * state with the server. ghostClicked opens the GhostFragment panel. setGhostMode runs the same
 * gate and then calls setGhostProcess. setGhostProcess updates User and GhostStatus first, PUTs
 * the flag to "profileProps" and reverts both if the reply is not 2xx. While ghost mode is on,
 * showPeriodicalGhostReminder shows a reminder dialog at most once every two days, tracked in the
 * "ghost_dialog" preferences.
 */
package com.obroria.jelly.user.ghost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obroria.jelly.BaseJellyActivityInterface;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.store.ProductConsumer;
import com.obroria.jelly.store.SmallStoreActivity;
import com.obroria.jelly.user.User;

import java.util.Date;

import org.json.JSONObject;

public class GhostHelper {

    /**
     * 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which is two days. This fits in int arithmetic
     * before widening to long.
     */
    private static final long MILLISECONDS_UNTIL_PROMPT = 2 * 24 * 60 * 60 * 1000;

    public static void ghostClicked(final Context context) {
        // A subscriber in a PanelSwitchingActivity gets the panel directly. A subscriber in any
        // other context matches neither branch, so nothing happens.
        if (context instanceof PanelSwitchingActivity && Jelly.storeManager().isSubscribed()) {
            GhostFragment ghostFragment = new GhostFragment();
            ((PanelSwitchingActivity) context).getPanelFragmentSwitcher().switchPanelToFragment(ghostFragment);
        } else if (!Jelly.storeManager().isSubscribed()) {
            // Non-subscribers go through ProductConsumer for "ghost", passing false here where
            // setGhostMode passes true. The panel opens only when the listener reports consumed.
            new ProductConsumer("ghost", false, new ProductConsumer.ProductConsumerListener() {
                @Override
                public void OnProductConsume(String productId, int balance, Boolean consumed, Date purchaseTime) {
                    if (consumed) {
                        if (context instanceof PanelSwitchingActivity) {
                            GhostFragment ghostFragment = new GhostFragment();
                            ((PanelSwitchingActivity) context).getPanelFragmentSwitcher().switchPanelToFragment(ghostFragment);
                        }
                    } else {
                        // Subscription is checked again because the listener runs later and it may
                        // have changed since.
                        if (context instanceof Activity && !Jelly.storeManager().isSubscribed()) {
                            SmallStoreActivity.startNew((Activity) context, "products_ghost_mode");
                        }
                    }
                }

                @Override
                public void OnConsumeException(Exception e) {
                    // Failures are only logged and the user sees nothing.
                    Log.e("Product consumer host", String.valueOf(e.getMessage()));
                }
            }).execute();
        }
    }

    public static void setGhostMode(final Activity activity, final boolean ghost) {

        // Does nothing when the requested state equals the current one, so repeat calls consume no
        // product and send no request.
        if (GhostStatus.getInstance().isGhost() != ghost) {
            if (Jelly.storeManager().isSubscribed()) {
                setGhostProcess(activity, ghost);
            } else {
                new ProductConsumer("ghost", true, new ProductConsumer.ProductConsumerListener() {
                    @Override
                    public void OnProductConsume(String productId, int balance, Boolean consumed, Date purchaseTime) {
                        if (consumed) {
                            setGhostProcess(activity, ghost);
                        } else {
                            if (activity instanceof Activity && !Jelly.storeManager().isSubscribed()) {
                                SmallStoreActivity.startNew(activity, "products_ghost_mode");
                            }
                        }
                    }

                    @Override
                    public void OnConsumeException(Exception e) {
                        // Unlike ghostClicked, a consume error here is shown to the user as a
                        // toast.
                        Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }).execute();
            }
        }
    }

    /**
     * Applies the ghost mode locally, sends it to the server and restores the previous state if the request fails.
     *
     * @param activity The activity used to show the result message
     * @param ghost True for setting ghost mode active, false otherwise
     */
    public static void setGhostProcess(final Activity activity, final boolean ghost) {
        // The previous state is taken as the opposite of the new one. setGhostMode only calls this
        // when the two differ.
        final boolean lastGhostState = !ghost;
        User currentUser = User.getCurrentUser();
        if (currentUser != null)
            currentUser.setGhost(ghost);
        // Updates GhostStatus before the request so observers such as GhostImageView change at
        // once. It is rolled back in onPostExecute on failure.
        GhostStatus.getInstance().setGhost(ghost);
        new AsyncTask<Void, Void, Void>() {

            // Stays 0 if the request throws, and 0 / 100 == 0 counts as failure.
            int responseCode;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("isGhost", ghost);
                    // Runs on the AsyncTask background thread. Any exception is swallowed and
                    // leaves responseCode at 0.
                    responseCode = new RequestSender().put("profileProps", json).getStatusLine().getStatusCode();
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Integer division checks for the 2xx range: 204 / 100 = 2 is success, while 301 /
                // 100 = 3 and 0 / 100 = 0 are failures.
                boolean success = responseCode / 100 == 2;
                if (!success) {
                    User currentUser = User.getCurrentUser();
                    if (currentUser != null)
                        currentUser.setGhost(lastGhostState);
                    GhostStatus.getInstance().setGhost(lastGhostState);
                }
                // onPostExecute runs on the main thread after the activity may have stopped. The
                // toast is shown only while isRunning() reports true.
                if (activity != null && activity instanceof BaseJellyActivityInterface) {
                    if (((BaseJellyActivityInterface) activity).isRunning()) {
                        int messageId;
                        if (success) {
                            messageId = ghost ? R.string.ghost_on : R.string.ghost_off;
                        } else {
                            messageId = R.string.ghost_error;
                        }
                        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns true only when the dialog was shown. That requires ghost mode on, a running
     * BaseJellyActivityInterface activity, no "dont_show_again" flag and two days since the last
     * attempt.
     */
    public static boolean showPeriodicalGhostReminder(final Activity activity) {
        if (GhostStatus.getInstance().isGhost()) {
            if (activity instanceof BaseJellyActivityInterface) {
                if (((BaseJellyActivityInterface) activity).isRunning()) {
                    SharedPreferences prefs = activity.getSharedPreferences("ghost_dialog", Context.MODE_PRIVATE);
                    if (!prefs.getBoolean("dont_show_again", false)) {
                        // The default of 0 makes the first call ever pass the two-day check, since
                        // the current time minus 0 is far above 172,800,000.
                        long lastAttemptTime = prefs.getLong("last_attempt_time", 0L);
                        if (System.currentTimeMillis() - lastAttemptTime >= MILLISECONDS_UNTIL_PROMPT) {
                            // The timestamp is saved before showing, so closing the dialog without
                            // a choice still delays the next one by two days.
                            prefs.edit().putLong("last_attempt_time", System.currentTimeMillis()).apply();
                            showGhostDialog(activity, prefs);
                            return true;
                        }
                    }
                }
            }

        }
        return false;
    }

    private static void showGhostDialog(final Activity activity, final SharedPreferences prefs) {
        final Dialog ghostDialog = new Dialog(activity);
        ghostDialog.setTitle(R.string.ghost);
        LinearLayout layout = new LinearLayout(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(activity);
        textView.setText(R.string.ghost_reminder);
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts 10 dp to pixels, for example 20 px at density 2.0.
        textView.setPadding((int) (10 * density), (int) (10 * density), (int) (10 * density), (int) (10 * density));
        layout.addView(textView);
        Button okButton = new Button(activity);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ghostDialog.dismiss();
            }
        });
        layout.addView(okButton);
        Button neverAgainButton = new Button(activity);
        neverAgainButton.setText(R.string.deactivate);
        // Turning ghost mode off goes through setGhostMode, so it faces the same subscription and
        // product check as turning it on.
        neverAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGhostMode(activity, false);
                ghostDialog.dismiss();
            }
        });
        layout.addView(neverAgainButton);
        Button ghostReminderDoNotShowAgain = new Button(activity);
        ghostReminderDoNotShowAgain.setText(R.string.ghost_reminder_dont_show_again);
        ghostReminderDoNotShowAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the permanent opt-out that showPeriodicalGhostReminder checks first.
                prefs.edit().putBoolean("dont_show_again", true).apply();
                ghostDialog.dismiss();
            }
        });
        layout.addView(ghostReminderDoNotShowAgain);
        ghostDialog.setContentView(layout);
        // Copies the dialog window's current attributes and overrides only the width, for example
        // 300 dp becomes 600 px at density 2.0. The attributes are applied after show().
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(ghostDialog.getWindow().getAttributes());
        wmlp.width = (int) (300 * density);
        ghostDialog.show();
        ghostDialog.getWindow().setAttributes(wmlp);
    }


}
