/*
 * Turns the upload service's local upload-progress and upload-done broadcasts into calls on
 * registered UploadStatusObserver objects. onCreate registers the two receivers once per
 * publisher, and nothing here unregisters them. Observers are held by weak reference, so
 * registering doesn't keep them alive, and cleared references are pruned while reporting.
 */
package com.obroria.wiire.core.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UploadStatusUpdatePublisher {
    /**
     * Stops a second onCreate call from registering the receivers again.
     */
    private boolean hasRegisteredBroadcastReceivers = false;
    private ArrayList<WeakReference<UploadStatusObserver>> observers = new ArrayList<>();

    public synchronized void register(UploadStatusObserver observer) {
        // The same observer registered twice is notified twice.
        observers.add(new WeakReference<>(observer));
    }

    public void onCreate(Context context) {
        if(!hasRegisteredBroadcastReceivers) {
            hasRegisteredBroadcastReceivers = true;

            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String messageId = intent.getExtras().getString("messageId");
                    // A missing percentage reads as 0.
                    final int percentage = intent.getExtras().getInt("uploadProgress");
                    reportProgress(messageId, percentage);
                }
            }, new IntentFilter("upload-progress"));

            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final Bundle res = intent.getExtras();
                    // The message id is read from the nested messageData bundle the service
                    // attached.
                    final String messageId = res.getBundle("messageData").getString("messageId");
                    boolean success = res.getBoolean("uploadSuccess");
                    if(success) {
                        try {
                            // idsJSON holds the attachment ids array; if it fails to parse, the
                            // upload is reported as failed with null ids.
                            final JSONArray ids = new JSONArray(res.getString("idsJSON"));
                            reportDone(messageId, true, ids);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            success = false;
                        }
                    }
                    if(!success) {
                        reportDone(messageId, false, null);
                    }
                }
            }, new IntentFilter("upload-done"));
        }
    }

    private synchronized void reportProgress(String messageId, int percentage) {
        // Iterates backwards so removing a cleared reference doesn't shift entries not yet
        // visited.
        for(int i = observers.size() - 1; i >= 0; i--) {
            final UploadStatusObserver observer = observers.get(i).get();
            if(observer == null) {
                observers.remove(i);
                continue;
            }
            // Observers run while this publisher's lock is held.
            observer.uploadProgress(messageId, percentage);
        }
    }

    private synchronized void reportDone(String messageId, boolean isOK, JSONArray ids) {
        for(int i = observers.size() - 1; i >= 0; i--) {
            final UploadStatusObserver observer = observers.get(i).get();
            if(observer == null) {
                observers.remove(i);
                continue;
            }
            // A failed upload passes null ids.
            observer.uploadFinished(messageId, isOK, ids);
        }
    }
}
