/*
 * Base activity that talks to WiireService through a ServiceManager. It starts the service in
 * onStart, unbinds in onStop, and routes each incoming Message to the subclass's onReceiveMessage.
 * Commands go out as Messages whose what is an ActionType code and whose Bundle holds string
 * fields such as "to". Pause and resume toggle the service's presence timers and store a
 * run_status flag, so serviceAttached can resend the right command once binding completes.
 */
package com.obroria.wiire.core.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import com.obroria.wiire.core.upload.UploadService;
import com.obroria.wiire.core.upload.UploadServiceHelper;

import java.io.File;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements ServiceManager.Listener {
    protected ServiceManager service;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler is created on the thread running onCreate, so service replies reach
        // onReceiveMessage on that thread, with msg.what as the ActionType code.
        service = new ServiceManager(getApplicationContext(), getServiceClass(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int type = msg.what;
                Bundle bundle = msg.getData();

                onReceiveMessage(type, bundle);
            }
        }, this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        service.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        service.unbind();
    }

    /**
     * Sends a REMOVE_PENDING_LAST_CHAT_MESSAGE message to the WiireService.
     * @param to
     */
    protected void removePendingLastChatMessage(String to) {
        Bundle data = new Bundle();
        data.putString("to", to);

        sendMessage(ActionType.REMOVE_PENDING_LAST_CHAT_MESSAGE, data);
    }

    protected void retrieveLastChatMessages() {
        sendMessage(ActionType.UPDATE_LAST_CHAT_MESSAGES, new Bundle());
    }

    /**
     * Sends a message to the service with a given type and data. Errors are logged.
     * @param messageType
     * @param data
     */
    private void sendMessage(int messageType, Bundle data) {
        try {
            Message msg = Message.obtain(null, messageType);
            msg.setData(data);

            service.send(msg);
        } catch (RemoteException e) {
            Log.e("BaseActivity", "Error occurred.", e);
        }
    }

    /**
     * Sends a SEND message to the WiireService if no attachments. If attachments, starts the UploadService.
     * @param messageId
     * @param to
     * @param msgBody
     */
    public void sendChatMessage(String messageId, String to, JSONObject msgBody, File[] files) {
        Bundle data = new Bundle();
        data.putString("messageId", messageId);
        data.putString("to", to);

        // Without files, the JSON goes straight to WiireService, Base64-encoded from its
        // platform-default-charset bytes with NO_WRAP, so the string holds no line breaks.
        if (files == null || files.length == 0) {
            data.putString("body", new String(Base64.encode(msgBody.toString().getBytes(), Base64.NO_WRAP)));

            sendMessage(ActionType.SEND_MESSAGE, data);
        } else {
            // With files, the JSON stays plain under bodyJson and each file is keyed by its index
            // (two files give file0 and file1). The request then goes to the upload service
            // instead of WiireService.
            data.putString("bodyJson", msgBody.toString());
            for (int i = 0; i < files.length; ++i)
                data.putSerializable("file" + i, files[i]);

            // Upload request message type.
            Message message = Message.obtain(null, UploadService.MSG_UPLOAD_FILES);
            message.setData(data);

            (new UploadServiceHelper(this, getUploadServiceClass(), message)).start();
        }
    }

    public void requestFriendship(String to) {
        Bundle data = new Bundle();
        data.putString("to", to);

        sendMessage(ActionType.REQUEST_FRIENDSHIP, data);
    }

    public void denyFriendship(String to) {
        Bundle data = new Bundle();
        data.putString("to", to);

        sendMessage(ActionType.DENY_FRIENDSHIP, data);
    }

    /**
     * Any action code may be passed; it is sent with an empty Bundle.
     */
    public void sendPresenceStatusUpdate(int actionType) {
        sendMessage(actionType, new Bundle());
    }

    protected abstract Class<? extends WiireService> getServiceClass();

    protected abstract Class<? extends UploadService> getUploadServiceClass();

    protected abstract void onReceiveMessage(int type, Bundle bundle);

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the foreground starts the presence timers and stores run_status false, so a
        // later serviceAttached knows the activity is not in front.
        sendPresenceStatusUpdate(ActionType.START_PRESENCE_STATUS_TIMERS);

        getSharedPreferences("activity_state", MODE_PRIVATE).edit().putBoolean("run_status", false).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to the foreground stops the timers and stores run_status true.
        sendPresenceStatusUpdate(ActionType.STOP_PRESENCE_STATUS_TIMERS);

        getSharedPreferences("activity_state", MODE_PRIVATE).edit().putBoolean("run_status", true).apply();
    }

    @Override
    public void serviceAttached() {
        // Binding can complete after onResume or onPause has already tried to send its command, so
        // the stored flag replays the current state. With no stored flag, the default false starts
        // the timers.
        if (getSharedPreferences("activity_state", MODE_PRIVATE).getBoolean("run_status", false))
            sendPresenceStatusUpdate(ActionType.STOP_PRESENCE_STATUS_TIMERS);
        else
            sendPresenceStatusUpdate(ActionType.START_PRESENCE_STATUS_TIMERS);
    }
}
