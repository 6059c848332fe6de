// Stand-in for the Facebook Android SDK's CallbackManager. The stand-in login opens no screen of
// its own, so no activity result is ever the SDK's: onActivityResult leaves every result to the
// app.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
