package com.obroria.wiire.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * A started and bound Service that talks to its clients through Messengers (see ServiceManager).
 * A client registers with message 9991 and unregisters with 9992, both carrying its replyTo;
 * every other message goes to onReceiveMessage. send() delivers a message to every registered
 * client.
 */
public abstract class AbstractService extends Service {
    public static final int MSG_REGISTER_CLIENT = 9991;
    public static final int MSG_UNREGISTER_CLIENT = 9992;

    private final ArrayList<Messenger> clients = new ArrayList<Messenger>();

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REGISTER_CLIENT) {
                synchronized (clients) {
                    if (msg.replyTo != null && !clients.contains(msg.replyTo)) clients.add(msg.replyTo);
                }
            } else if (msg.what == MSG_UNREGISTER_CLIENT) {
                synchronized (clients) {
                    clients.remove(msg.replyTo);
                }
            } else {
                onReceiveMessage(msg);
            }
        }
    }

    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        messenger = new Messenger(new IncomingHandler());
        onStartService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps running (and is restarted) until stopped.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        onStopService();
        super.onDestroy();
    }

    /**
     * Sends a copy of msg to every registered client and forgets clients that are gone. Safe to
     * call from any thread.
     */
    protected void send(Message msg) {
        synchronized (clients) {
            for (int i = clients.size() - 1; i >= 0; i--) {
                try {
                    clients.get(i).send(Message.obtain(msg));
                } catch (RemoteException e) {
                    clients.remove(i);
                }
            }
        }
    }

    public abstract void onStartService();

    public abstract void onStopService();

    public abstract void onReceiveMessage(Message msg);
}
