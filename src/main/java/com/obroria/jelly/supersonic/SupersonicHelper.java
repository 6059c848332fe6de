/*
 * Keeps a running count of earned but unsent credits in private shared preferences and posts it to
 * the player endpoint as an addToTotal action on a background task. A successful post zeroes the
 * stored count, then refreshes direct messages from the server on the main thread. A failed post
 * leaves the count to be retried by the next upload, which runs on each reward and on each
 * offerwall opening.
 */
package com.obroria.jelly.supersonic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.request.RequestSender;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class SupersonicHelper {

    public static final int CREDITS_AWARD_LIMIT = 20;

    private static void reward(Context context, final int credit) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Adds to what is already stored, so credits from failed uploads carry over: 3 stored plus
        // 2 earned saves 5 and tries to send 5.
        int unconsumedCredits = preferences.getInt("unconsumed_credits", 0) + credit;
        preferences.edit().putInt("unconsumed_credits", unconsumedCredits).apply();
        uploadSavedCredits(context);
    }

    private static void uploadSavedCredits(final Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        final int numCredits = preferences.getInt("unconsumed_credits", 0);
        // A total of zero or less sends nothing.
        if (numCredits > 0) {
            new AsyncTask<Void, Void, Void>() {

                boolean success;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        RequestSender requestSender = new RequestSender();
                        JSONObject message = new JSONObject();
                        message.put("action", "addToTotal");
                        message.put("count", numCredits);
                        HttpResponse response = requestSender.post("player", message);
                        // Integer division by 100 accepts any 2xx code: 204/100 is 2, while
                        // 302/100 is 3 and fails.
                        success = response.getStatusLine().getStatusCode()/100 == 2;
                        if (success) SupersonicHelper.consumeCredits(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (success) Jelly.nonPremiumDirectMessageManager().updateFromServer();
                }
            }.execute();
        }
    }

    private static void consumeCredits(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt("unconsumed_credits", 0).apply();
    }

    public static void openOfferwall(SupersonicActivity activity, final String uid) {
        if (activity instanceof  Context) {
            Context context = (Context)activity;
            uploadSavedCredits(context);
            final String appKey = getAppKey(context);
            HashMap<String, String> callbackMap = new HashMap<>();
            callbackMap.put("useClientSideCallbacks", "true");
        }
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("supersonic", Context.MODE_PRIVATE);
    }

    private static String getAppKey(Context context) {
        return context.getString(R.string.supersonic_app_key);
    }

}
