/*
 * Keeps the login token and profile ID in memory and copies them into private shared preferences
 * so they survive restarts. The constructor loads the stored pair, open() stores a new pair, and
 * close() blanks both, runs the injected Cleaner and writes blanks back. Both change methods then
 * notify the single optional listener. An empty token means no session, so a first run with
 * nothing stored starts closed.
 */
package com.obroria.jelly.session;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {
    private Context context;
    private Cleaner cleaner;
    private Listener listener;

    /**
     * Empty string when no session exists, because readCurrentSession falls back to "" for a
     * missing key.
     */
    private String token;
    private String profileID;

    public Session(Context context, Cleaner cleaner) {
        this.context = context;
        this.cleaner = cleaner;

        this.readCurrentSession();
    }

    private void readCurrentSession(){
        SharedPreferences preferences = this.context.getSharedPreferences("a", Context.MODE_PRIVATE);
        this.token = preferences.getString("b", "");
        this.profileID = preferences.getString("c", "");
    }

    public void open(String token, String profileID) {
        this.token = token;
        this.profileID = profileID;
        // The fields are set before the asynchronous apply(), so the getters return the new values
        // at once, even before the disk write finishes.
        SharedPreferences.Editor editor = this.context.getSharedPreferences("a", Context.MODE_PRIVATE).edit();
        editor.putString("b", token);
        editor.putString("c", profileID).apply();
        // The listener is called after the fields change, so it can read the new state through
        // isOpen and getToken.
        if (this.listener != null) {
            this.listener.sessionStatusChanged(this);
        }
    }

    public void close() {
        this.token = "";
        this.profileID = "";
        // The cleaner runs after the fields are blanked and before the stored values are blanked.
        this.cleaner.cleanSession(this.context);
        SharedPreferences.Editor editor = this.context.getSharedPreferences("a", Context.MODE_PRIVATE).edit();
        editor.putString("b", "");
        editor.putString("c", "").apply();
        if (this.listener != null) {
            this.listener.sessionStatusChanged(this);
        }
    }

    /**
     * Only one listener is held: a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Only the token is checked. A session with a token and an empty profile ID still counts as
     * open.
     */
    public boolean isOpen() {
        return !this.token.isEmpty();
    }

    public String getToken() { return this.token; }

    public String getProfileID() { return this.profileID; }

    public interface Cleaner {
        void cleanSession(Context context);
    }

    public interface Listener {
        void sessionStatusChanged(Session session);
    }
}
