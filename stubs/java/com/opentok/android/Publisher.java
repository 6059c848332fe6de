/*
 * Stand-in for the OpenTok Android SDK's Publisher (video call SDK): this side's camera and
 * microphone as sent to the session. No camera here: its view is a plain view, hidden for a
 * voice-only call.
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class Publisher {

    private final View view;

    public Publisher(Context context) {
        view = new View(context);
    }

    public View getView() {
        return view;
    }

    public void setPublishVideo(boolean publishVideo) {
        view.setVisibility(publishVideo ? View.VISIBLE : View.INVISIBLE);
    }
}
