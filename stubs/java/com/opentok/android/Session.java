/*
 * Stand-in for the OpenTok Android SDK's Session (video call SDK), which can't be had here.
 * No media server: sessions with the same id in this process reach each other, so a published
 * stream is received by the session's other connections and dropped when its publisher leaves.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);
    }

    private static final Map<String, List<Session>> connected = new HashMap<>();

    private final String sessionId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionListener listener;
    private Stream published;

    public Session(Context context, String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * The token is ignored in this stub, unlike the SDK, which uses it to authenticate the
     * connection with its server; here joining only adds this session to the in-process list for
     * its id.
     */
    public void connect(String token) {
        List<Session> sessions = connected.get(sessionId);
        if (sessions == null) {
            sessions = new ArrayList<>();
            connected.put(sessionId, sessions);
        }
        sessions.add(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected(Session.this);
                for (Session other : others()) {
                    if (other.published != null)
                        listener.onStreamReceived(Session.this, other.published);
                }
            }
        });
    }

    /**
     * The publisher argument is ignored in this stub: only a new empty Stream is announced to the
     * other connections, unlike the SDK, which sends the publisher's camera and microphone media.
     */
    public void publish(Publisher publisher) {
        published = new Stream();
        for (final Session other : others()) {
            other.post(true, published);
        }
    }

    /** Nothing to decode here: the subscriber's plain view already stands for the stream. */
    public void subscribe(Subscriber subscriber) {
    }

    public void disconnect() {
        List<Session> sessions = connected.get(sessionId);
        if (sessions == null || !sessions.remove(this))
            return;
        if (published != null) {
            for (Session other : sessions) {
                other.post(false, published);
            }
            published = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(Session.this);
            }
        });
    }

    private List<Session> others() {
        List<Session> others = new ArrayList<>(connected.get(sessionId));
        others.remove(this);
        return others;
    }

    private void post(final boolean received, final Stream stream) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (received)
                    listener.onStreamReceived(Session.this, stream);
                else
                    listener.onStreamDropped(Session.this, stream);
            }
        });
    }
}
