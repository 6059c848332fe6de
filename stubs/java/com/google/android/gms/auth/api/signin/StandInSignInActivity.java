// Stand-in for Google Play services' Google sign-in screen: signs in the device's stand-in Google
// account (see GoogleSignInApi) at once and returns it as this screen's result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class StandInSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, GoogleSignInApi.signIn(this, getIntent().getStringExtra(GoogleSignInApi.EXTRA_ACCOUNT_NAME)));
        finish();
    }
}
