/*
 * Drives one call through an OpenTok Session. onCreate connects with the caller's or callee's
 * token. onConnected publishes the local side, and onStreamReceived shows the remote stream and
 * starts the clock. The hang-up button, back, a dropped remote stream and onDestroy all call
 * disconnect. onDisconnected then turns the elapsed time into duration extras, starts
 * VideoChatLauncherActivity and finishes.
 */
package com.obroria.jelly.chat.addons.videochat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.R;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;

import java.util.Locale;

/**
 * The call screen. The caller comes with "fromtoken", the callee with "totoken"; both join the
 * "session" call, publish themselves and show the other side. When the call ends (hang up, back,
 * or the other side leaving) its duration goes to VideoChatLauncherActivity, which logs and charges
 * it.
 */
public class OpenTokActivity extends Activity implements Session.SessionListener {

    private Session session;
    /**
     * True only when the intent carries "fromtoken"; passed on to the launcher with the duration.
     */
    private boolean isMyCall;
    private boolean voiceOnly;
    /**
     * When the other side joined, 0 until then: an unanswered call lasts 0 seconds.
     */
    private long callStart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opentok_call);

        Intent intent = getIntent();
        isMyCall = intent.hasExtra("fromtoken");
        voiceOnly = intent.getBooleanExtra(RtcActivity.EXTRA_JELLY_CHAT_VOICE_ONLY, false);
        // When both tokens are present the caller's wins, since isMyCall tests only "fromtoken".
        String token = isMyCall ? intent.getStringExtra("fromtoken") : intent.getStringExtra("totoken");

        findViewById(R.id.opentok_call_hang_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only disconnects; onDisconnected then reports the duration and closes
                // the screen.
                session.disconnect();
            }
        });

        session = new Session(this, intent.getStringExtra("session"));
        session.setSessionListener(this);
        session.connect(token);
    }

    @Override
    protected void onDestroy() {
        // Leaves the session also when the screen closes some other way than through
        // onDisconnected.
        session.disconnect();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; it closes in onDisconnected, after the
        // duration is sent.
        session.disconnect();
    }

    @Override
    public void onConnected(Session session) {
        Publisher publisher = new Publisher(this);
        // Voice-only calls still publish, with video turned off.
        publisher.setPublishVideo(!voiceOnly);
        ((ViewGroup) findViewById(R.id.opentok_call_publisher_container)).addView(publisher.getView());
        session.publish(publisher);
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Subscriber subscriber = new Subscriber(this, stream);
        session.subscribe(subscriber);
        ((ViewGroup) findViewById(R.id.opentok_call_subscriber_container)).addView(subscriber.getView());
        // The clock starts when the remote stream arrives; a later stream restarts it.
        callStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // The other side leaving ends the call for this side too.
        session.disconnect();
    }

    @Override
    public void onDisconnected(Session session) {
        // Whole seconds, truncated. Example: 125000 ms gives 125 s and "02:05"; an unanswered call
        // gives 0 and "00:00". Locale.US keeps the digits ASCII.
        long seconds = callStart == 0 ? 0 : (SystemClock.elapsedRealtime() - callStart) / 1000;

        Intent launcher = new Intent(this, VideoChatLauncherActivity.class);
        launcher.putExtra(RtcActivity.EXTRA_JELLY_CHAT_ID, getIntent().getStringExtra(RtcActivity.EXTRA_JELLY_CHAT_ID));
        launcher.putExtra(RtcActivity.EXTRA_JELLY_CHAT_DURATION, String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        launcher.putExtra(RtcActivity.EXTRA_JELLY_CHAT_DURATION_SECONDS, seconds);
        launcher.putExtra(RtcActivity.EXTRA_JELLY_CHAT_MY_CALL, isMyCall);
        startActivity(launcher);
        finish();
    }
}
