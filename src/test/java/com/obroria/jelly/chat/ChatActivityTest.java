/*
 * Tests ChatActivity with a WiireService created in the test and bound in place of
 * JellyWiireService. The chat port is pointed elsewhere so messages stay queued on disk. One test
 * checks that a direct-message sender with one message left queues only the first of two sends and
 * ends with zero left. The other checks that the camera permission is requested again after a
 * denial. backOnline runs after each test and needs chatService and xmppPort set by the test.
 */
package com.obroria.jelly.chat;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.obroria.jelly.BaseJellyActivity;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.JellyWiireService;
import com.obroria.jelly.R;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.util.location.LocationProviderWithSingleUpdate;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.service.MessageTO;
import com.obroria.wiire.core.service.WiireService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ObjectInputStream;
import java.util.Date;
import java.util.Queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Shared by messagesQueuedTo and the bind registration, so both use the same application's
     * files and service table.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the queue serialized in out_messages.ser and counts the MessageTO entries with action
     * type 2 addressed to `to`. The read fails if the file has not been written.
     */
    private int messagesQueuedTo(String to) throws Exception {
        int count = 0;
        ObjectInputStream in = new ObjectInputStream(app.openFileInput("out_messages.ser"));
        for (Object element : (Queue<?>) in.readObject()) {
            if (((MessageTO) element).getActionType() == 2 && to.equals(((MessageTO) element).getTo())) count++;
        }
        in.close();
        return count;
    }

    /**
     * The port held before the test replaced it. If the key was absent, opt returns null, and the
     * put in backOnline then removes the key again.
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
    public void aDirectMessageSenderSpendsOneMessagePerSendAndSendsNothingWithNoneLeft() throws Exception {
        // Set before the service is created, which may read the username during create().
        Wiire.username = "me";
        chatService = Robolectric.buildService(WiireService.class).create();
        WiireService service = chatService.get();
        // Offline: no chat server answers on this port, so sent messages stay in the queue.
        xmppPort = Wiire.config.getJSON().opt("xmpp_port");
        Wiire.config.getJSON().put("xmpp_port", 9);
        // Makes a bindService call for JellyWiireService receive this service's binder, so the
        // activity talks to the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JellyWiireService.class), service.onBind(null));

        // The chat menu lists the report reasons of the server's dictionary.
        Jelly.dictionary().getJSON().put("reportCodes", new JSONObject());
        Intent intent = new Intent(app, ChatActivity.class)
                .putExtra(ChatActivity.JELLY_USER, (android.os.Parcelable) new ChatUser("77", "Ann", "", new Date(0)))
                .putExtra("is_direct_message_sender", true)
                .putExtra(ChatActivity.DIRECT_MESSAGES_LEFT, 1);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Runs the pending main-thread work, such as the service connection callback, before any
        // message is sent.
        ShadowLooper.idleMainLooper();

        // With DIRECT_MESSAGES_LEFT at 1, only the first send should spend the allowance and be
        // queued; the second should not be queued.
        activity.sendChatMessage("m1", "77", new JSONObject().put("text", "hi"), null);
        activity.sendChatMessage("m2", "77", new JSONObject().put("text", "again"), null);
        ShadowLooper.idleMainLooper();

        // One queued message, zero chats left and a "0 left" hint together show that the single
        // allowance was used once.
        assertEquals(1, messagesQueuedTo("77"));
        assertEquals(0, Jelly.playerRoster().getChatsLeft("77"));
        assertTrue(Jelly.playerRoster().isUserInRoster("77"));
        assertEquals("Write a message (0 left)",
                ((EditText) activity.findViewById(R.id.w_chat_input_bar_edittext)).getHint().toString());
    }

    @Test
    public void aCameraPermissionIsAskedAgainAfterADenial() throws Exception {
        Wiire.username = "me";
        chatService = Robolectric.buildService(WiireService.class).create();
        xmppPort = Wiire.config.getJSON().opt("xmpp_port");
        Wiire.config.getJSON().put("xmpp_port", 9);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JellyWiireService.class), chatService.get().onBind(null));
        Jelly.dictionary().getJSON().put("reportCodes", new JSONObject());
        Intent intent = new Intent(app, ChatActivity.class)
                .putExtra(ChatActivity.JELLY_USER, (android.os.Parcelable) new ChatUser("78", "Bea", "", new Date(0)));
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Does nothing; only the recorded permission requests are checked.
        LocationProviderWithSingleUpdate.OnPermisionGranted caller = new LocationProviderWithSingleUpdate.OnPermisionGranted() {
            @Override
            public void locationGranted() {
            }
        };

        activity.setRequestCameraPermission(caller);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(first);
        // Denies both camera and audio under the camera request code.
        activity.onRequestPermissionsResult(BaseJellyActivity.MY_PERMISSIONS_REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        // A later tap on the camera asks the system again.
        activity.setRequestCameraPermission(caller);
        // A distinct request object shows the activity asked the system again instead of
        // remembering the denial.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }
}
