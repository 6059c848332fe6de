/*
 * Keeps a key-value map that is read from a private file on a background task and written back on
 * background tasks at every savePeriod-th change. Until loading finishes, writes go to
 * duringLoadCollection. onPostExecute then merges the file contents and those early writes into
 * collection, whose non-null value marks the loaded state, and calls the listener. Each save
 * serializes a copy taken under the object lock.
 */
package com.obroria.wiire.core.service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A HashMap that is loaded from a private file in the background and periodically
 * saved back to it in the background.
 */
public class LazyPersistentHashMap<K, V> {

    /**
     * An OnLoadListener is used to alert handlers that the map has been loaded.
     */
    public interface OnLoadListener {
        public void onLoadPersistentMap(LazyPersistentHashMap set);
    }

    private String filename;
    private Context context;
    private OnLoadListener onLoadListener;
    private int savePeriod;
    /**
     * Null until loading finishes; every method checks it to choose between this map and
     * duringLoadCollection.
     */
    private Map<K, V> collection;
    private Map<K, V> duringLoadCollection = new HashMap<K, V>();
    private int saveCount;

    public LazyPersistentHashMap(Context context, String filename, int savePeriod, OnLoadListener onLoadListener) {
        this.context = context;
        this.filename = filename;
        // Clamped to at least 1, which keeps the modulo in saveContent from dividing by zero. A
        // value of 3 saves on the 3rd, 6th and 9th call.
        this.savePeriod = Math.max(1, savePeriod);
        this.onLoadListener = onLoadListener;
        this.saveCount = 0;

        loadContent();
    }

    public synchronized void put(K key, V value) {
        if (collection != null) {
            collection.put(key, value);
            saveContent(false);
        } else
            duringLoadCollection.put(key, value);
    }

    public synchronized void putAll(Map<K, V> map) {
        if (collection != null) {
            collection.putAll(map);
            saveContent(false);
        } else
            duringLoadCollection.putAll(map);
    }

    public synchronized HashMap<K, V> getAll() {
        if (collection != null) {
            // Returns the backing map itself, not a copy, so changes made through it do not
            // advance the save counter.
            return (HashMap<K, V>) collection;
        } else
            return (HashMap<K, V>) duringLoadCollection;
    }

    public void saveContent(boolean forceSave) {
        // Save only once every n invocations
        if (forceSave || ++saveCount % savePeriod == 0) {
            // Before loading finishes nothing is written, even with forceSave, because collection
            // is still null.
            if (collection != null)
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Map<K, V> copy;
                        synchronized (LazyPersistentHashMap.this) {
                            copy = new HashMap<K, V>(collection);
                        }
                        doSaveContent(copy);
                        return null;
                    }
                }.execute();
        }
    }

    private void doSaveContent(Map<K, V> collection) {
        // Any exception here is caught and ignored, so a failed save gives no signal.
        try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(collection);
            oos.close();
        } catch (Exception e) {

        }
    }

    private void loadContent() {
        new AsyncTask<Void, Void, Void>() {
            HashMap<K, V> loadCollection;

            @Override
            protected Void doInBackground(Void... params) {
                loadCollection = doLoadContent();

                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                synchronized (LazyPersistentHashMap.this) {
                    collection = new HashMap<K, V>();
                    // File entries go in first and early writes second, so for a shared key the
                    // value put before loading finished wins. Both putAll calls advance saveCount
                    // and may start a save.
                    putAll(loadCollection);
                    putAll(duringLoadCollection);
                    if (onLoadListener != null)
                        onLoadListener.onLoadPersistentMap(LazyPersistentHashMap.this);
                }
            }
        }.execute();
    }

    private HashMap<K, V> doLoadContent() {
        try (FileInputStream fis = context.openFileInput(filename)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // A missing or unreadable file, or one not holding a HashMap, falls to the catch below
            // and yields an empty map.
            HashMap<K, V> loadedCollection = (HashMap<K, V>) ois.readObject();
            ois.close();

            return loadedCollection;
        } catch (Exception e) {
            return new HashMap<K, V>();
        }
    }
}
