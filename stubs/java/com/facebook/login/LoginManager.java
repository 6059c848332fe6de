// Stand-in for the Facebook Android SDK's LoginManager. There is no Facebook app or site here: a
// login signs in the device's stand-in account at once (created on first use and kept in the
// app's preferences), grants the asked read permissions, makes its token and profile current and
// hands the result to the callback registered last, on the main thread, so the app's own sign-in
// code runs on. Logout clears the current token and profile.
package com.facebook.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences prefs = activity.getSharedPreferences("com.facebook.stand_in_account", Activity.MODE_PRIVATE);
        String userId = prefs.getString("id", null);
        if (userId == null) {
            userId = String.valueOf(100000000000000L + (long) (new Random().nextDouble() * 899999999999999L));
            prefs.edit().putString("id", userId).apply();
        }
        Set<String> granted = new HashSet<String>(permissions);
        final AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId, granted);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(userId, "Stand-in", "User", Uri.parse("https://www.facebook.com/" + userId)));
        final FacebookCallback<LoginResult> target = callback;
        final LoginResult result = new LoginResult(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (target != null) target.onSuccess(result);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
