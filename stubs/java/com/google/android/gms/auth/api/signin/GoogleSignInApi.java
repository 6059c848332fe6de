// Stand-in for Google Play services' GoogleSignInApi. The device has one stand-in Google account
// (created on first sign-in and kept in the app's preferences; a client built for another account
// name signs in under that name). The sign-in screen is StandInSignInActivity, which hands that
// account back at once. Silent sign-in succeeds for an account that signed in before (or one the
// client names) until sign-out; revoking access forgets the account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Random;
import java.util.UUID;

public class GoogleSignInApi {

    private static final String PREFS = "com.google.android.gms.stand_in_account";
    static final String EXTRA_ACCOUNT_NAME = "account_name";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(client.getContext(), StandInSignInActivity.class)
                .putExtra(EXTRA_ACCOUNT_NAME, options == null ? null : options.getAccountName());
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED));
        }
        String photo = data.getStringExtra("photo");
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("id_token"),
                data.getStringExtra("email"), data.getStringExtra("name"), photo == null ? null : Uri.parse(photo)),
                new Status(CommonStatusCodes.SUCCESS));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        String accountName = options == null ? null : options.getAccountName();
        SharedPreferences prefs = prefs(client.getContext());
        if (accountName == null && !prefs.getBoolean("signed_in", false)) {
            return new OptionalPendingResult<GoogleSignInResult>(
                    new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        Intent data = signIn(client.getContext(), accountName);
        return new OptionalPendingResult<GoogleSignInResult>(getSignInResultFromIntent(data));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        prefs(client.getContext()).edit().putBoolean("signed_in", false).apply();
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        prefs(client.getContext()).edit().clear().apply();
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** Signs the stand-in account in and returns it as the sign-in screen's result data. */
    static Intent signIn(Context context, String accountName) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = String.valueOf(100000000000000000L + (long) (new Random().nextDouble() * 899999999999999999L));
        }
        String email = accountName != null ? accountName : prefs.getString("email", "user" + id + "@stand-in.invalid");
        prefs.edit().putString("id", id).putString("email", email).putBoolean("signed_in", true).apply();
        return new Intent()
                .putExtra("id", id)
                .putExtra("id_token", UUID.randomUUID().toString())
                .putExtra("email", email)
                .putExtra("name", "Stand-in User");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
