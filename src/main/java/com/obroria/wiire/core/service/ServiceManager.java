/*
 * Starts, stops and binds an Android service of a given AbstractService subclass and talks to it
 * through Messengers. Outgoing messages go through send once the binding is connected; replies
 * arrive on mMessenger, whose handler forwards them to the client's Handler. On connection the
 * manager registers mMessenger as a client and then calls the listener; on unbind it unregisters
 * first. The constructor binds at once if the service is already running, so a client can reattach
 * without starting it again.
 */
package com.obroria.wiire.core.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class ServiceManager {
    protected interface Listener {
        void serviceAttached();
    }

    private Context mContext;
    private Class<? extends AbstractService> mServiceClass;
    private boolean mIsBound;
	/**
	 * Set when the binding connects and cleared when it drops; null means messages cannot be
	 * delivered.
	 */
	private Messenger mService = null;
	private Handler mIncomingHandler = null;
	
	private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	// Messages from the service are dropped when no client handler was given.
        	if(mIncomingHandler != null) { /* Pass message to the client handler */
        		Log.i("ServiceManager", "Incoming message. Passing to handler: " + msg);
        		mIncomingHandler.handleMessage(msg);
        	}
        }
    }
	private final Messenger mMessenger = new Messenger(new IncomingHandler());
    
    private Listener listener;
   
    public ServiceManager(Context cx, Class<? extends AbstractService> serviceClass, Handler handler, Listener listener) {
    	mContext = cx;
    	mServiceClass = serviceClass;
    	mIncomingHandler = handler;
    	this.listener = listener;
    	if(this.isRunning()) {
    		this.doBindService();
    	}
    }
	
    public void start() {
    	this.doStartService();
    	this.doBindService();
    }
    
    public void stop() {
    	this.doStopService();
    }
    
    public void unbind() {
    	this.doUnbindService();
    }
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            Log.i("ServiceManager", "Attached.");
            try {
                // Registers mMessenger as replyTo so the service can reply; a RemoteException here
                // is ignored and the listener is still called.
                Message msg = Message.obtain(null, AbstractService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
            	
            }
            listener.serviceAttached();
        }

        public void onServiceDisconnected(ComponentName className) {
        	mService = null;
            Log.i("ServiceManager", "Disconnected.");
        }
    };
    
    public boolean isRunning() {
    	ActivityManager manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    // Matches by fully qualified class name among the running services that ActivityManager
	    // reports.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (mServiceClass.getName().equals(service.service.getClassName())) {
	        	Log.i("ServiceManager", "isRunning=true");
	            return true;
	        }
	    }
	    Log.i("ServiceManager", "isRunning=false");
	    return false;
    }
    
    public void send(Message msg) throws RemoteException{
    	Log.i("ServiceManager", "sendMessage");
    	// mIsBound turns true as soon as bindService is called, before the connection exists, so
    	// mService is checked too; until both hold, the message is silently dropped.
    	if (mIsBound && mService != null) {
    		mService.send(msg);
        }
    }
    
	private void doStartService() {
	    mContext.startService(new Intent(mContext, mServiceClass));
	}

	private void doStopService() {
	    mContext.stopService(new Intent(mContext, mServiceClass));
	}
	
    private void doBindService() {
        mContext.bindService(new Intent(mContext, mServiceClass), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
        Log.i("ServiceManager", "Binding.");
    }
    
    private void doUnbindService() {
        if (mIsBound) { // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, AbstractService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {

                }
            }
            // Must pass the same connection object that bindService received.
            mContext.unbindService(mConnection);
            mIsBound = false;
            Log.i("ServiceManager", "Unbinding."); 
        }
    }
}
