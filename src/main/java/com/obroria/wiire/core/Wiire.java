/*
 * A static hub for the chat library. It loads the native "wiire" library when the class first
 * initialises and holds shared publishers, data sources, the remote config, the sound manager and
 * a main-thread Handler. Activities call onCreate and services call onCreateFromService; both run
 * onCreateCommon, which creates each shared resource only if absent and starts the remote versions
 * and config refreshes. The logging helpers print only when DEBUG is true.
 */
package com.obroria.wiire.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.obroria.sound.SFXManager;
import com.obroria.util.remoteupdaters.RemoteJSONUpdater;
import com.obroria.util.remoteupdaters.RemoteJSONVersionsMananager;
import com.obroria.wiire.core.emoji.Emoji;
import com.obroria.wiire.core.history.ChatHistorySQDataSource;
import com.obroria.wiire.core.history.LastChatMessagesSQDataSource;
import com.obroria.wiire.core.message.MessageStatusUpdatePublisher;
import com.obroria.wiire.core.presence.PresenceStatusPublisher;
import com.obroria.wiire.core.upload.MediaFetcher;
import com.obroria.wiire.core.upload.UploadStatusUpdatePublisher;
import com.obroria.wiire.core.util.DisplayUtil;
import com.obroria.wiire.core.util.KeyboardStatus;

public class Wiire {
    /**
     * False by default, which silences v, d and e.
     */
    public static boolean DEBUG;

    public static final String TAG = "Wiire";

    public final static int VersionCode = 1;
    public final static String VersionName = "0.1";

    /**
     * Shared config updater; on its first update it subscribes to the versions manager, so new
     * versions trigger a refetch.
     */
    public static final RemoteJSONUpdater config = new RemoteJSONUpdater();
    public static final MessageStatusUpdatePublisher messageStatusUpdatePublisher = new MessageStatusUpdatePublisher();
    public static final UploadStatusUpdatePublisher uploadStatusUpdatePublisher = new UploadStatusUpdatePublisher();
    public static final PresenceStatusPublisher presenceStatusPublisher = new PresenceStatusPublisher();
    public static SFXManager sfxManager;

    public static String username = "";

    public static Handler handler;

    public static LastChatMessagesSQDataSource lastChatMessagesDataSource;
    public static ChatHistorySQDataSource chatHistorySQDataSource;

    public static MediaFetcher mediaFetcher;

    private static KeyboardStatus keyboardStatus;

    static {
        // Runs on first use of the class; an UnsatisfiedLinkError is thrown if the native library
        // cannot be loaded.
        System.loadLibrary("wiire");
    }

    public static void onCreate(Context context, Bundle savedInstanceState) {
        d("Setting up Wiire v" + Wiire.VersionName + "b" + Wiire.VersionCode + " with context " + context);

        // An empty first child of the content frame means setContentView has not run yet.
        if (context instanceof Activity && ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).getChildAt(0) == null)
            throw new RuntimeException("Set the Activity's content view before running Wiire.onCreate(...)");

        DisplayUtil.onCreate(context, savedInstanceState);
        Emoji.onCreate(context, savedInstanceState);

        // Replaced on each activity onCreate, so it tracks the most recent activity to call it.
        if (context instanceof Activity) keyboardStatus = new KeyboardStatus((Activity) context);

        onCreateCommon(context);
    }

    public static void onCreateFromService(Context context) {
        onCreateCommon(context);
    }

    private static void onCreateCommon(Context context) {
        // Bound to the main looper, so posted work runs on the UI thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Each data source is created and opened once, then kept open in the static field.
        if (lastChatMessagesDataSource == null) {
            lastChatMessagesDataSource = new LastChatMessagesSQDataSource(context);
            lastChatMessagesDataSource.open();
        }
        if (chatHistorySQDataSource == null) {
            chatHistorySQDataSource = new ChatHistorySQDataSource(context);
            chatHistorySQDataSource.open();
        }

        // Remote configs
        RemoteJSONVersionsMananager.getInstance().update(context, context.getString(R.string.w_remote_json_versions_url));

        // This runs after the versions update, whose local copy loads synchronously, so the
        // config's version check can compare against it. Within an hour of the last config update
        // the refresh is skipped.
        if(!config.hasUpdated())
            config.update(context, context.getString(R.string.w_config_url), context.getSharedPreferences("w_config", Context.MODE_PRIVATE));

        uploadStatusUpdatePublisher.onCreate(context);

        presenceStatusPublisher.onCreate(context);

        if (sfxManager == null)
            sfxManager = new SFXManager(context);

        // Runs on every setup call; SFXManager skips resources it has already loaded.
        loadSFX();
    }

    private static void loadSFX() {
        sfxManager.loadSFX(R.raw.w_message_received);
        sfxManager.loadSFX(R.raw.w_message_sent);
        sfxManager.loadSFX(R.raw.w_mic_cancel);
        sfxManager.loadSFX(R.raw.w_mic_done);
        sfxManager.loadSFX(R.raw.w_mic_record);
        sfxManager.loadSFX(R.raw.w_notification);
    }

    public static void onSaveInstanceState(Bundle outState) {
    }

    public static Handler getHandler() {
        // Created on demand, so this works before onCreate. runOnUIThread does not, and throws if
        // no handler exists yet.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void v(String message) {
        if (DEBUG) Log.v(TAG, message);
    }

    public static void d(String message) {
        if (DEBUG) Log.d(TAG, message);
    }

    public static void e(String message) {
        if (DEBUG) Log.e(TAG, message);
    }

    private static final Integer lock = 1;

    public static void runOnUIThread(Runnable runnable) {
        synchronized (lock) {
            handler.post(runnable);
        }
    }

    public static KeyboardStatus keyboardStatus() {
        // Null until an activity has passed through onCreate.
        return keyboardStatus;
    }
}
