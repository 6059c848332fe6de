/*
 * Keeps a set that is read from a private file on a background task and written back on background
 * tasks at every savePeriod-th change. Additions made before loading finishes are held in
 * duringLoadCollection. onPostExecute then builds collection from the file contents followed by
 * those early additions, and notifies the listener. A non-null collection marks the loaded state,
 * and each save serializes a snapshot copied under the object lock.
 */
package com.obroria.wiire.core.service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * A HashSet that is loaded from a private file in the background and periodically
 * saved back to it in the background.
 */
public class LazyPersistentHashSet<T> {

    /**
     * An OnLoadListener is used to alert handlers that the set has been loaded.
     */
    public interface OnLoadListener {
        void onLoadPersistentSet(LazyPersistentHashSet set);
    }

    private String filename;
    private Context context;
    private OnLoadListener onLoadListener;
    private int savePeriod;
    /**
     * Null until loading finishes; every method checks it to choose between this set and
     * duringLoadCollection.
     */
    private Set<T> collection;
    private Set<T> duringLoadCollection = new HashSet<>();
    private int saveCount;

    public LazyPersistentHashSet(Context context, String filename, int savePeriod, OnLoadListener onLoadListener) {
        this.context = context;
        this.filename = filename;
        // Clamped to at least 1, which keeps the modulo in saveContent from dividing by zero. A
        // value of 2 saves on every second call.
        this.savePeriod = Math.max(1, savePeriod);
        this.onLoadListener = onLoadListener;
        this.saveCount = 0;

        loadContent();
    }

    public synchronized void add(T element) {
        if (collection != null) {
            // HashSet.add keeps an existing equal element, so removing it first makes the stored
            // element the instance just passed in.
            collection.remove(element);
            collection.add(element);
            saveContent(false);
        } else {
            duringLoadCollection.remove(element);
            duringLoadCollection.add(element);
        }
    }

    public synchronized void addAll(Set<T> elements) {
        if (collection != null) {
            // The same remove-then-add applied in bulk, so each passed element replaces any equal
            // element already stored.
            collection.removeAll(elements);
            collection.addAll(elements);
            saveContent(false);
        } else {
            duringLoadCollection.removeAll(elements);
            duringLoadCollection.addAll(elements);
        }
    }

    public synchronized HashSet<T> getAll() {
        if (collection != null) {
            // Returns the backing set itself, not a copy, so changes made through it do not
            // advance the save counter.
            return (HashSet<T>) collection;
        } else
            return (HashSet<T>) duringLoadCollection;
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
                        HashSet<T> snapshot;
                        synchronized (LazyPersistentHashSet.this) {
                            snapshot = new HashSet<T>(collection);
                        }
                        doSaveContent(snapshot);
                        return null;
                    }
                }.execute();
        }
    }

    private void doSaveContent(Set<T> collection) {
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
            HashSet<T> loadCollection;

            @Override
            protected Void doInBackground(Void... params) {
                loadCollection = doLoadContent();

                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                synchronized (LazyPersistentHashSet.this) {
                    collection = new HashSet<T>();
                    // Loaded elements go in first and early additions second, so through addAll's
                    // remove-then-add an early addition replaces an equal loaded element. Both
                    // calls advance saveCount and may start a save.
                    addAll(loadCollection);
                    addAll(duringLoadCollection);
                    if (onLoadListener != null)
                        onLoadListener.onLoadPersistentSet(LazyPersistentHashSet.this);
                }
            }
        }.execute();
    }

    private HashSet<T> doLoadContent() {
        try (FileInputStream fis = context.openFileInput(filename)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // A missing or unreadable file, or one not holding a HashSet, falls to the catch below
            // and yields an empty set.
            HashSet<T> loadedCollection = (HashSet<T>) ois.readObject();
            ois.close();

            return loadedCollection;
        } catch (Exception e) {
            return new HashSet<T>();
        }
    }
}
