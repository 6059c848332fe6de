// Stand-in for Firebase's FirebaseApp: holds the application context the Firebase stand-ins work
// in once initializeApp has run. Initializing makes the instance's push token if there is none
// yet, which tells the app's instance id services (see FirebaseInstanceId), as Firebase does at
// start. (Only a test run makes a second Application in one process; it gets a new FirebaseApp.)
package com.google.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        synchronized (FirebaseApp.class) {
            if (instance != null && instance.applicationContext == context.getApplicationContext()) return instance;
            instance = new FirebaseApp(context.getApplicationContext());
        }
        FirebaseInstanceId.getInstance().getToken();
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
