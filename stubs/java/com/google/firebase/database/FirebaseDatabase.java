// Stand-in for Firebase Realtime Database. There is no Firebase server here: the database is a
// map from location path to value inside this process. Listeners get the value at their location
// when they are added and after every change to it, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<String, List<ValueEventListener>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    /** The in-process database has no server connection to open: nothing to do. */
    public void goOnline() {
    }

    /** The in-process database has no server connection to close: nothing to do. */
    public void goOffline() {
    }

    synchronized void set(String path, Object value) {
        if (value == null) values.remove(path);
        else values.put(path, value);
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) {
            for (ValueEventListener listener : list) deliver(listener, value);
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list == null) {
            list = new ArrayList<ValueEventListener>();
            listeners.put(path, list);
        }
        list.add(listener);
        deliver(listener, values.get(path));
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) list.remove(listener);
    }

    private void deliver(final ValueEventListener listener, final Object value) {
        handler.post(new Runnable() {
            public void run() {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    private static String normalize(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }
}
