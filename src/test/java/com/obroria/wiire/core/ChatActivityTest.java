/*
 * Sends a chat message from the chat screen while no chat server can be reached, then reads back
 * what the service queued. BobChatActivity fixes the chat id and theme and stubs the hooks
 * ChatActivity requires. The test creates WiireService, sets xmpp_port to 9, binds the activity to
 * that service, and types and sends a message. It then polls out_messages.ser for a queued element
 * of action type 2 and decodes its body from Base64 into JSON. The @After method destroys the
 * service and restores the original port.
 */
package com.obroria.wiire.core;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.util.Base64;
import android.widget.EditText;

import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.service.MessageTO;
import com.obroria.wiire.core.service.WiireService;
import com.obroria.wiire.core.upload.UploadService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ObjectInputStream;
import java.util.Queue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    public static class BobChatActivity extends ChatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // chatId is set before super.onCreate so it is already in place while the base class
            // builds the screen.
            chatId = "bob";
            // The theme is applied before super.onCreate, since a theme must be set before the
            // content view is inflated.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override public void addFlagsToOutgoingChatItem(BaseChatItem baseChatItem) {}
        @Override protected Class<? extends WiireService> getServiceClass() { return WiireService.class; }
        @Override protected Class<? extends UploadService> getUploadServiceClass() { return null; }
    }

    /**
     * Holds the original port value, possibly null, so backOnline can put it back.
     */
    private Object xmppPort;
    private ServiceController<WiireService> chatService;

    /**
     * The config outlives the test: the tests after it find the chat server's port again. The
     * chat service stops, so its consumer no longer retries the send there.
     */
    @After
    public void backOnline() throws Exception {
        chatService.destroy();
        Wiire.config.getJSON().put("xmpp_port", xmppPort);
    }

    @Test
    public void aTypedMessageSentFromTheChatScreenIsQueuedForBobAsBase64Json() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Wiire.chatHistorySQDataSource = null;
        Wiire.lastChatMessagesDataSource = null;
        Wiire.username = "me";
        chatService = Robolectric.buildService(WiireService.class).create();
        WiireService service = chatService.get();
        // Offline: no chat server answers on this port, so the message stays in the queue.
        xmppPort = Wiire.config.getJSON().opt("xmpp_port");
        Wiire.config.getJSON().put("xmpp_port", 9);
        // Robolectric hands this binder to any bindService for WiireService, so the activity talks
        // to the same service instance the test created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WiireService.class), service.onBind(null));

        ActivityController<BobChatActivity> controller = Robolectric.buildActivity(BobChatActivity.class).setup();
        // Idling lets the posted bind and set-up callbacks run before the input views are used.
        ShadowLooper.idleMainLooper();
        BobChatActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.w_chat_input_bar_edittext)).setText("hello bob");
        activity.findViewById(R.id.w_chat_input_bar_send_button).performClick();
        ShadowLooper.idleMainLooper();

        // The service's outgoing queue as it persists it (a presence update may be queued too).
        // The service's consumer thread rewrites the file too, so a read may catch it half written.
        MessageTO queued = null;
        // Up to 100 attempts 20 ms apart, about two seconds. If nothing matches by then, queued
        // stays null and the test fails at getTo.
        for (int attempt = 0; queued == null && attempt < 100; attempt++) {
            try (ObjectInputStream in = new ObjectInputStream(app.openFileInput("out_messages.ser"))) {
                for (Object element : (Queue<?>) in.readObject()) {
                    // Only elements with action type 2 are kept; if there are several, the last
                    // one wins.
                    if (((MessageTO) element).getActionType() == 2) queued = (MessageTO) element;
                }
            } catch (java.io.IOException halfWritten) {
                // read again below
            }
            if (queued == null) Thread.sleep(20);
        }
        assertEquals("bob", queued.getTo());
        // The queued body is Base64 text that decodes to a JSON object carrying the typed text and
        // a type field.
        JSONObject body = new JSONObject(new String(Base64.decode(queued.getBody(), Base64.DEFAULT)));
        assertEquals("hello bob", body.getString("text"));
        assertEquals(0, body.getInt("type"));
    }
}
