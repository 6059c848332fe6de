/*
 * Stand-in for the OpenTok Android SDK's Subscriber (video call SDK): shows a stream received
 * from the session. No decoder here: its view is a plain view.
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class Subscriber {

    private final View view;

    public Subscriber(Context context, Stream stream) {
        view = new View(context);
    }

    public View getView() {
        return view;
    }
}
