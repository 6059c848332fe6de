/*
 * Lets the user write a subject and body and send them as an email-style message to another user.
 * onCreate reads the recipient and an optional thread number from the intent extras, sets up the
 * custom action bar, and starts a background fetch that refreshes the recipient's presence. A tap
 * on the floating button checks the input and starts a spinner. For users without a subscription,
 * ProductConsumer must first approve using the "email" product before sendEmail runs. Subscribers
 * go straight to sendEmail. sendEmail posts JSON from a background task and then calls
 * stopSending, which either closes the screen or shows a snackbar. The sending flag, set on tap
 * and cleared in stopSending or on failed validation, lets only one send run at a time.
 */
package com.obroria.jelly.email;

import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.room.ChatActionBarController;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.store.ProductConsumer;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.login.UserFetcherTask;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.util.AsyncTaskResult;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class EmailActivity extends AppCompatActivity {

    public static final String EXTRA_THREAD = "user-thread";
    public static final String EXTRA_JELLY_USER = "jelly_user";
    /**
     * sendEmail's background step returns this string only after a 2xx response, and onPostExecute
     * compares against it case-insensitively to decide whether to finish.
     */
    public static final String RESULT_EMAIL_OK = "RESULT_OK";
    protected String chatId;

    private ChatActionBarController actionBarController;
    private Chattable user;
    /**
     * Stays 0 when the extra is missing, because getInt defaults to 0, and a value of 0 leaves the
     * "thread" key out of the request.
     */
    private int thread=0;
    /**
     * Filled asynchronously by UserFetcherTask and null until then; it is only read inside that
     * task's listener.
     */
    private User jellyUser;
    private FloatingActionButton fab;
    /**
     * Assigned after validation passes. Every path that reaches stopSending runs after this
     * assignment.
     */
    private AnimationDrawable frameAnimation;
    /**
     * Blocks overlapping sends. It is set on tap and cleared when validation fails, when
     * consumption is refused or fails, and when the request finishes.
     */
    private Boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        // Extras are required: both reads assume getExtras() is non-null and that a parcelable
        // recipient is present.
        user = extras.getParcelable(EXTRA_JELLY_USER);
        thread = extras.getInt(EXTRA_THREAD);

        getSupportActionBar().setCustomView(R.layout.chat_actionbar_custom_view);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.jelly_green)));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBarController = new ChatActionBarController(this, getSupportActionBar().getCustomView(), user);

        // Fetches the recipient in the background. When the presence publisher already tracks this
        // friend, it pushes the fetched presence code and last-active time. A null result or a
        // non-numeric presence string is caught and only logged.
        new UserFetcherTask(this, user.getId(), false, new AsyncTaskResult.Listener<User>() {
            @Override
            public void asyncTaskDone(AsyncTaskResult<User> result) {
                try {
                    jellyUser = result.getResult();
                    if (Wiire.presenceStatusPublisher.containsFriend(user.getId())) {
                        Wiire.presenceStatusPublisher.statusUpdated(user.getId(), Integer.parseInt(jellyUser.getXmppPresence()), jellyUser.getLastActive());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).execute();

        final TextView txtSubject= (TextView) findViewById(R.id.txt_email_subject);
        final TextView txtMessage= (TextView) findViewById(R.id.txt_email_message);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // This snackbar appears on every tap, including taps ignored by the guard below.
                Snackbar.make(view, "Sending message...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                // Ignores taps while a send is in progress. Both validation failures below clear
                // the flag again so the next tap can retry.
                if (sending)return;
                sending = true;
                final String body = txtMessage.getText().toString();
                final String subject = txtSubject.getText().toString();
                // Any text shorter than 2 characters is rejected. For example, "a" fails, while
                // "ok" passes.
                if (body.length()<2){
                    sending = false;
                    Snackbar.make(view, "No body", Snackbar.LENGTH_LONG)
                            .setAction("Retry", null).show();
                    return;
                }
                if (subject.length()<2){
                    sending = false;
                    Snackbar.make(view, "no subject", Snackbar.LENGTH_LONG)
                            .setAction("Retry", null).show();
                    return;
                }
                // Swaps the email icon for a spinning animation. stopSending later stops it and
                // restores the icon and tint.
                fab.setImageResource(R.drawable.load_spin_animation);
                frameAnimation = (AnimationDrawable) fab.getDrawable();
                frameAnimation.start();
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.jelly_green)));
                final String profileId = user.getId();

                // Subscribers skip product consumption and send right away.
                if (!Jelly.storeManager().isSubscribed()) {
                    new ProductConsumer("email", true, new ProductConsumer.ProductConsumerListener() {
                        @Override
                        public void OnProductConsume(String productId, int response, Boolean canConsume, Date expirationTime) {
                            // When consumption is refused, stopSending resets the button and
                            // nothing is sent.
                            if (canConsume) {
                                sendEmail(body, subject, profileId, view);
                            }
                            else{
                                stopSending();
                            }
                        }

                        @Override
                        public void OnConsumeException(Exception e) {
                            Log.e("Product consumer host", String.valueOf(e.getMessage()));
                            stopSending();
                        }
                    }).execute();
                }else{
                    sendEmail(body, subject, profileId, view);
                }
            }
        });
    }

    /**
     * Ends a send, whatever its outcome: taps are accepted again and the email icon and accent
     * tint come back.
     */
    private void stopSending() {
        sending = false;
        frameAnimation.stop();
        fab.setImageResource(android.R.drawable.ic_dialog_email);
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
    }

    /**
     * Runs the POST off the main thread and returns a string to onPostExecute: RESULT_EMAIL_OK, a
     * validation text, "Error <status>", or an exception message.
     */
    private void sendEmail(final String body, final String subject, final String profileId, final View view) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The language defaults to "es". If the current user has languages, the first one
                // is used with its "language." prefix removed, so "language.en" becomes "en".
                String lang="es";
                // Repeats the tap-time checks, so a direct call with short text returns the
                // snackbar text instead of posting.
                if (body.length()<2){
                    return "No body";
                }
                if (subject.length()<2){
                    return "no subject";
                }
                if(User.getCurrentUser()!=null &&
                        User.getCurrentUser().getLanguages()!=null &&
                        User.getCurrentUser().getLanguages().size()>0)
                    lang = User.getCurrentUser().getLanguages().get(0).replace("language.","");
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("receiverId", profileId);
                    obj.put("subject", subject);
                    obj.put("body", body);
                    obj.put("lang", lang);
                    if(thread!=0)
                        obj.put("thread",thread);
                    HttpResponse response = null;
                    response = new RequestSender().post("sendEmail", obj);
                    int status = response.getStatusLine().getStatusCode();
                    Jelly.v("[Player] sending email message : " + status);
                    // Non-2xx statuses are reported back. For example, a 404 returns "Error 404",
                    // and the analytics event is not recorded.
                    if (status < 200 || status >= 300) {
                        return "Error " + status;
                    }
                    Jelly.analyticsTracker().trackEvent("email", "sent", "user", 1l, null);
                    // Only a 2xx response counts as sent.
                    return RESULT_EMAIL_OK;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Falls back to toString() so onPostExecute always gets a non-null string to
                    // compare and display.
                    return e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Resets the button before branching, so a later tap works again after any
                // outcome.
                stopSending();
                // On success the screen closes. Any other result string, either a validation text
                // or an error message, is shown in a snackbar.
                if (result.equalsIgnoreCase(RESULT_EMAIL_OK)) {
                    finish();
                }
                else{
                    Snackbar.make(view, result, Snackbar.LENGTH_LONG)
                            .setAction("Retry", null).show();
                }
            }
        }.execute();
    }

}
