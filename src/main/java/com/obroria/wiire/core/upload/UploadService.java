/*
 * Uploads the files attached to queued chat messages one at a time as a foreground service,
 * leaving the actual transfer to subclasses through uploadFile. Clients send a Messenger message
 * whose Bundle carries files under keys file0, file1 and so on, a bodyJson string and a messageId.
 * One message is active at a time while others wait in messageQueue. Each finished file's id is
 * appended to the body's attachments array; after the last file the body is stored Base64 encoded
 * and an upload-done local broadcast is sent. Subclasses report back through uploadFileDone,
 * uploadFileError and trackProgress, which drive the next file or message.
 */
package com.obroria.wiire.core.upload;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UploadService extends Service {
    public static final int  MSG_UPLOAD_FILES = 8881;
    public static final int NOTIFICATION_ID = 8882;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Messages received while another is uploading, in arrival order.
     */
    private ArrayList<Bundle> messageQueue = new ArrayList<>();
    /**
     * Bundle of the message being uploaded, or null when idle; null is what lets a new message
     * start at once.
     */
    private Bundle currentMessageData;
    /**
     * Files of the current message still to upload; the head is the one in progress.
     */
    private ArrayList<File> currentMessageFiles;
    private JSONObject currentMessageJSON;
    /**
     * Last reported percentage, reused to refresh the notification when a message is queued.
     */
    private int lastProgress;
    /**
     * Files still to upload across the current and all queued messages, shown in the notification
     * text.
     */
    private int remainingUploads;

    /**
     * IncomingHandler uses the looper of the thread that constructed the service.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_FILES:
                    final Bundle message = msg.getData();
                    // Counts the contiguous fileN keys: with file0 and file1 present and file2
                    // missing, the loop stops at i = 2 and adds 2.
                    for (int i = 0;; i++) {
                        if(message.getSerializable("file" + i) != null)
                            continue;
                        remainingUploads += i;
                        break;
                    }

                    // A busy service queues the message and refreshes the notification so it shows
                    // the new remaining count.
                    if(currentMessageData != null) {
                        messageQueue.add(message);
                        trackProgress(lastProgress);
                    } else {
                        uploadMessage(message);
                    }
                    break;
            }
        }
    }

    private void uploadMessage(Bundle message) {
        try {
            currentMessageData = message;
            currentMessageFiles = new ArrayList<>();

            // Keys must be contiguous from file0; the first missing index ends the list, so any
            // later files are ignored.
            for (int i = 0;; i++) {
                final File file = (File) message.getSerializable("file" + i);
                if(file != null)
                    currentMessageFiles.add(file);
                else
                    break;
            }
            // Parsed after the files are listed, so a body that fails deducts this message's files.
            currentMessageJSON = new JSONObject(String.valueOf(currentMessageData.get("bodyJson")));

            notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            // The initial text counts this message plus the queued ones; trackProgress later
            // switches it to the remaining file count.
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.w_upload_anim)
                    .setContentTitle(getString(R.string.w_uploading_file_title))
                    .setContentText(getString(R.string.w_uploading_file_body, (messageQueue.size() + 1)))
                    .setProgress(100, 0, false);
            // The service stays in the foreground across the whole queue; only
            // continueWithNextMessageOrStop drops it.
            startForeground(NOTIFICATION_ID, notificationBuilder.build());

            // A message without files is reported as failed rather than sent.
            if (currentMessageFiles.size() > 0) {
                uploadNextFile();
            } else {
                uploadFileError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            uploadFileError();
        }
    }

    private void uploadNextFile() {
        // Always uploads the head of the list; uploadFileDone removes it before moving on.
        uploadFile(currentMessageFiles.get(0));
    }
    /**
     * Each call must end in exactly one uploadFileDone or uploadFileError, since only those
     * advance to the next file or message.
     */
    protected abstract void uploadFile(File file);

    protected void uploadFileDone(String id) {
        try {
            // The file id is added to any attachments array already in the body, creating it on
            // first use.
            JSONArray attachments = currentMessageJSON.optJSONArray("attachments");
            if(attachments == null) {
                attachments = new JSONArray();
                currentMessageJSON.put("attachments", attachments);
            }
            attachments.put(id);

            // Update the state
            currentMessageFiles.remove(0);
            remainingUploads--;

            if(currentMessageFiles.size() == 0) {
                // Flag 0 is Base64.DEFAULT, so the encoded body may contain line breaks; the
                // bodyJson key stays unchanged.
                currentMessageData.putString("body", new String(Base64.encode(currentMessageJSON.toString().getBytes(), 0)));
                // The broadcast carries the whole attachments array as a JSON string, for example
                // ["id1","id2"].
                sendBroadcastForCurrentMessageUploadDone(true, attachments.toString());

                continueWithNextMessageOrStop();
            } else {
                uploadNextFile();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            uploadFileError();
        }
    }

    protected void uploadFileError() {
        // Deducts every file this message will no longer upload, including the one that failed,
        // since it was not removed from the list.
        remainingUploads -= currentMessageFiles.size();
        sendBroadcastForCurrentMessageUploadDone(false, null);
        continueWithNextMessageOrStop();
    }

    protected void trackProgress(int percent)
    {
        lastProgress = percent;
        // At 100 percent the bar is shown as indeterminate.
        notificationBuilder
            .setProgress(100, percent, percent == 100)
            .setContentText(getString(R.string.w_uploading_file_body, (remainingUploads)));
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

        sendBroadcastForCurrentFileProgressUpdate(percent);
    }

    private void sendBroadcastForCurrentFileProgressUpdate(int percent) {
        Intent intent = new Intent("upload-progress");
        // Progress is keyed only by the current messageId, so receivers can't tell which of its
        // files is meant.
        intent.putExtra("messageId", currentMessageData.getString("messageId"));
        intent.putExtra("uploadProgress", percent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendBroadcastForCurrentMessageUploadDone(boolean success, String idsJSON) {
        Intent intent = new Intent("upload-done");
        intent.putExtra("messageData", currentMessageData);
        intent.putExtra("uploadSuccess", success);
        intent.putExtra("idsJSON", idsJSON);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void continueWithNextMessageOrStop() {
        if(messageQueue.size() > 0) {
            // The oldest queued message goes next.
            final Bundle message = messageQueue.get(0);
            messageQueue.remove(0);
            uploadMessage(message);
        } else {
            // If there are no more messages to upload
            currentMessageData = null;
            // Idle state is marked by clearing currentMessageData; stopForeground runs later on
            // Wiire.handler and also removes the notification.
            Wiire.handler.post(new Runnable() {
                @Override
                public void run() {
                    UploadService.this.stopForeground(true);
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients get the Messenger binder; the service keeps running after they unbind only if it
        // was also started.
        return mMessenger.getBinder();
    }
}
