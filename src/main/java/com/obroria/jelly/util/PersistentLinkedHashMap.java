/*
 * Holds an insertion-ordered map in memory and stores it in a private app file through Java
 * serialization. loadContent must run first: until then get and size dereference a null map, put
 * does nothing, and saveContent writes nothing. Entries must be serializable to be saved, and any
 * error is only printed.
 */
package com.obroria.jelly.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

public class PersistentLinkedHashMap<K, V> {

    private Context context;
    private String filename;
    private LinkedHashMap<K, V> linkedHashMap;

    public PersistentLinkedHashMap(Context context, String filename) {
        this.context = context;
        this.filename = filename;
    }

    public V get(K key) {
        return linkedHashMap.get(key);
    }

    public int size() {
        return linkedHashMap.size();
    }

    public void saveContent() {
        try
        {
            ObjectOutputStream oos = null;
            FileOutputStream fout = null;
            if(linkedHashMap != null) {
                // MODE_PRIVATE replaces the whole file with the current map.
                fout = context.openFileOutput(filename, Context.MODE_PRIVATE);
                oos = new ObjectOutputStream(fout);
                oos.writeObject(linkedHashMap);
                oos.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadContent() {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = context.openFileInput(filename);
            objectInputStream = new ObjectInputStream(fileInputStream);
            // Any failure, whether a missing file, corrupt data or changed classes, leaves an
            // empty map, so the next save overwrites the old file.
            linkedHashMap = (LinkedHashMap<K, V>) objectInputStream.readObject();
            objectInputStream.close();
        }
        catch (Exception e) {
            linkedHashMap = new LinkedHashMap<>();
            e.printStackTrace();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public void put(K key, V value) {
        if (linkedHashMap != null) {
            // Trimming happens before inserting: at 101 entries the oldest goes and the new key
            // makes 101 again, but putting an existing key also drops the oldest and leaves 100.
            if (linkedHashMap.size() > 100) {
                // Remove oldest
                K first = linkedHashMap.keySet().iterator().next();
                linkedHashMap.remove(first);
            }
            linkedHashMap.put(key, value);
        }
    }
}
