/*
 * Keeps purchase reports for the "iap" endpoint and retries the ones that fail. sendReportAsync
 * posts one report on a background thread; if the post doesn't return 200, it appends the report
 * to a JSON array stored as text under "pending" in the private "payment_reporter" preferences.
 * sendPendingReports later resends that array and writes back only the entries that failed again,
 * plus any saved while it ran. Both write paths rewrite the whole array from onPostExecute, after
 * their background work has finished.
 */
package com.obroria.jelly.store.paymentmethod.googleplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentReporter {

    /**
     * Holds the "pending" array as JSON text; this is the only key the class reads or writes.
     */
    private SharedPreferences preferences;
    private RequestSender requestSender;

    public PaymentReporter(Context context) {
        preferences = context.getSharedPreferences("payment_reporter", Context.MODE_PRIVATE);
        requestSender = new RequestSender();
    }

    public void sendPendingReports(){
        // get pending reports
        JSONArray pendingReports = null;
        try {
            // When the key is missing or holds text that isn't a JSON array, parsing throws and
            // the list stays null, so nothing is sent.
            pendingReports = new JSONArray(preferences.getString("pending", ""));
        }catch (JSONException e){}

        // send pending reports in background
        final JSONArray finalPendingReports = pendingReports;
        if (finalPendingReports != null && finalPendingReports.length() > 0) {
            Jelly.v("[PaymentReporter] sending pending reports " + pendingReports);
            new AsyncTask<Void, Void, Void>() {

                // Collects the reports that fail again; filled on the worker thread and read in
                // onPostExecute, which AsyncTask runs after doInBackground returns.
                JSONArray newPendingReports;

                @Override
                protected Void doInBackground(Void... params) {
                    newPendingReports = new JSONArray();
                    // Entries are sent in order. An entry that isn't a JSON object throws in
                    // getJSONObject, leaves pendingReport null and is dropped. A report whose send
                    // fails is kept for the next run, so [A, B, C] with B failing becomes [B].
                    for (int i = 0, max = finalPendingReports.length(); i < max; i++) {
                        JSONObject pendingReport = null;
                        try {
                            pendingReport = finalPendingReports.getJSONObject(i);
                            // sendReport returns false instead of throwing; turning that into an
                            // exception sends both kinds of failure through one catch.
                            if (!sendReport(pendingReport)) {
                                throw new Exception("send report failed");
                            }
                        } catch (Exception e) {
                            if (pendingReport != null) {
                                newPendingReports.put(pendingReport);
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // keep reports saved while the resend was running
                    try {
                        // Reports saved by savePendingReport during the resend were appended after
                        // the original entries, so only indexes from the original length onward
                        // are new. For example, with an original length of 3 and a stored array of
                        // 5, entries 3 and 4 are carried over behind the failures.
                        JSONArray currentReports = new JSONArray(preferences.getString("pending", ""));
                        for (int i = finalPendingReports.length(); i < currentReports.length(); i++) {
                            newPendingReports.put(currentReports.get(i));
                        }
                    } catch (JSONException e) {}
                    // Replaces the whole stored array; if the reread above failed to parse, only
                    // the still-failing originals remain.
                    preferences.edit().putString("pending", newPendingReports.toString()).apply();
                }
            }.execute();
        }
    }

    /**
     * Posts a single report off the main thread; the report is queued for sendPendingReports only
     * when the post doesn't come back with 200.
     */
    public void sendReportAsync(final JSONObject report) {
        // send report in background
        new AsyncTask<Void, Void, Void>(){

            // Written in doInBackground and read in onPostExecute, which runs after it.
            boolean success;

            @Override
            protected Void doInBackground(Void... params) {
                success = sendReport(report);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (!success) {
                    // save pending report
                    savePendingReport(report);
                }
            }
        }.execute();
    }

    /**
     * Appends one report to the stored array, starting a new array when none can be parsed, and
     * writes it back with apply(), which updates the in-memory preferences at once and the disk in
     * the background.
     */
    private void savePendingReport(JSONObject pendingReport) {
        Jelly.v("[PaymentReporter] saving report " + pendingReport);
        JSONArray pendingReports = null;
        try {
            pendingReports = new JSONArray(preferences.getString("pending", ""));
        }catch (JSONException e){}
        if (pendingReports == null) {
            pendingReports = new JSONArray();
        }
        pendingReports.put(pendingReport);
        preferences.edit().putString("pending", pendingReports.toString()).apply();
    }

    /**
     * Only status 200 counts as sent; any exception thrown while posting or reading the status is
     * printed and counts as a failure.
     */
    private boolean sendReport(JSONObject report) {
        boolean success = false;
        try {
            int status = requestSender.post("iap", report).getStatusLine().getStatusCode();
            Jelly.v("[PaymentReporter] report sent with result " + status);
            if (status == 200) success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
}
