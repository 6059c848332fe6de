/*
 * Keeps the signed-in state: a token and user id held in fields and mirrored in a private
 * preferences file, with the User also saved there. The constructor reloads whatever was stored,
 * so a session survives restarts; open() stores new credentials, and close() blanks them, runs the
 * optional Cleaner and wipes the User's stored values. Both open() and close() tell the Listener
 * afterwards, and isOpen() depends only on the token being non-empty.
 */
package com.obroria.hurly.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.obroria.hurly.core.settings.Settings;
import com.obroria.hurly.core.user.login.User;

public class Session {
    private String token;
    private long userId;
    private User user;
    private Settings settings;
    private Listener listener;
    private Context context;
    private Cleaner cleaner;

    public Session(Context c, Cleaner cleaner) {
        this.context = c;
        this.cleaner = cleaner;
        // On a first run nothing is stored, so the token is "" and the id 0, leaving isOpen()
        // false.
        readCurrentSession();
        settings = new Settings(c);
    }

    private void readCurrentSession() {
        SharedPreferences prefs = getPreferences();
        this.token = prefs.getString("b", "");
        this.userId = prefs.getLong("c", 0);
        // A fresh User is created and filled from the same preferences file, so getUser() is
        // non-null until close().
        this.user = new User();
        user.readFromPrefs(prefs);
    }

    public void open(String token, long userId) {
        this.token = token;
        this.userId = userId;

        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("b", token);
        ed.putLong("c", userId).apply();

        if (listener != null)
            listener.sessionStatusChanged(this);
    }

    public void close() {
        this.token = "";
        this.userId = 0;

        if (cleaner != null)
            cleaner.cleanSession(context);

        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("b", "");
        ed.putLong("c", 0).apply();

        //Delete all Shared prefs for the current user
        new User().clearPrefs(prefs);

        // After close(), getUser() returns null, so callers must check it before use.
        this.user = null;

        if (listener != null)
            listener.sessionStatusChanged(this);
    }

    public boolean isOpen() {
        return token != null && !token.isEmpty();
    }

    public void setUser(User user) {
        this.user = user;

        user.saveToPrefs(getPreferences());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public User getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public Settings getSettings() {
        return settings;
    }

    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences("h_a", Context.MODE_PRIVATE);
    }

    public interface Cleaner {
        void cleanSession(Context context);
    }

    public interface Listener {
        public void sessionStatusChanged(Session session);
    }
}
