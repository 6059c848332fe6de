/*
 * Delivers one upload request Message to an UploadService subclass. start launches the service and
 * binds to it; once bound, the message is sent through a Messenger and the binding is released.
 * Starting the service before binding keeps it running after the unbind.
 */
package com.obroria.wiire.core.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class UploadServiceHelper {
    private Context context;
    private Class<? extends UploadService> serviceClass;
    /**
     * The single request this helper delivers.
     */
    private Message message;

    public UploadServiceHelper(Context context, Class<? extends UploadService> serviceClass, Message message) {
        this.context = context;
        this.serviceClass = serviceClass;
        this.message = message;
    }

    public void start() {
        context.startService(new Intent(context, serviceClass));
        context.bindService(new Intent(context, serviceClass), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                final Messenger messenger = new Messenger(service);
                // Send failures are only printed; cleanup runs either way.
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            cleanUp();
        }

        public void onServiceDisconnected(ComponentName className) { }
    };

    private void cleanUp() {
        context.unbindService(serviceConnection);
        // With the context cleared, start can't run again on this helper, so each message needs
        // its own helper.
        context = null;
    }
}
