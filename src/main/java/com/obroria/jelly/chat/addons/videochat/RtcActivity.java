/*
 * Activity that hosts the video-call layout and plugs the app's own chat and upload service
 * classes into BaseActivity. Its constants are the intent extra keys, result key and request code
 * that VideoChatAddon uses when it starts this screen or the OpenTok call screen. Service events
 * reaching it are ignored.
 */
package com.obroria.jelly.chat.addons.videochat;

import android.os.Bundle;

import com.obroria.jelly.JellyWiireService;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.JellyUploadService;
import com.obroria.wiire.core.service.BaseActivity;
import com.obroria.wiire.core.service.WiireService;
import com.obroria.wiire.core.upload.UploadService;

public class RtcActivity extends BaseActivity {

    /**
     * VideoChatAddon fills the ID, picture and name keys when it starts this activity. It reuses
     * the ID and voice-only keys for OpenTokActivity.
     */
    public final static String EXTRA_JELLY_CHAT_ID = "extra_jelly_chat_ID";
    public final static String EXTRA_JELLY_CHAT_PICTURE = "extra_jelly_chat_picture";
    public final static String EXTRA_JELLY_CHAT_NAME = "extra_jelly_chat_name";
    public final static String EXTRA_JELLY_CHAT_MY_CALL = "extra_jelly_chat_is_my_call";
    public static final String EXTRA_JELLY_CHAT_VOICE_ONLY = "extra_jelly_chat_voice_only";

    public static final String EXTRA_JELLY_CHAT_DURATION = "extra_jelly_chat_duration";
    public static final String EXTRA_JELLY_CHAT_DURATION_SECONDS = "extra_jelly_chat_duration-SECONDS";
    private static final String TAG = "video-call";
    public static final String RESULT_DURATION = "com.obroria.jelly.videochat.RESULT_ACTION";
    /**
     * VideoChatAddon passes this request code to startActivityForResult when an activity is
     * attached.
     */
    public static final int REQUEST_CODE_VIDEO_CHAT = 12365400;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.vide_call_main);

    }

    @Override
    protected Class<? extends WiireService> getServiceClass() {
        return JellyWiireService.class;
    }

    @Override
    protected Class<? extends UploadService> getUploadServiceClass() {
        return JellyUploadService.class;
    }

    @Override
    protected void onReceiveMessage(int event, Bundle bundle) {

    }

}
