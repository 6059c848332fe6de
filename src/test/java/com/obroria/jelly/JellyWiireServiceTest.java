/*
 * Checks that JellyWiireService keeps the newest message as a chat's last one when an earlier
 * message from an unknown sender is held while its profile is fetched. Against the stub Backend,
 * Bob and Ann sign up, Ann's session opens and Bob becomes a friend. Two chat messages with server
 * timestamps 1000 and 2000 are processed, with exactly one main-looper task run between them.
 */
package com.obroria.jelly;

import android.util.Base64;

import com.obroria.jelly.email.EmailActivityTest;
import com.obroria.jelly.photos.PhotoManagerTest;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.service.ServerTimeProvider;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.Backend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JellyWiireServiceTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Destroyed after each test, together with any open session.
     */
    private ServiceController<JellyWiireService> chatService;

    @After
    public void clearStatics() {
        chatService.destroy();
        if (Jelly.session() != null && Jelly.session().isOpen()) Jelly.session().close();
    }

    private static Message chat(String from, String text, String serverTimestamp) throws Exception {
        Message message = new Message();
        // The sender is the id at localhost with resource "phone".
        message.setFrom(from + "@localhost/phone");
        // The body is the Base64 (NO_WRAP) form of a JSON object with type 0 and the text.
        message.setBody(Base64.encodeToString(new JSONObject().put("type", 0).put("text", text).toString().getBytes(), Base64.NO_WRAP));
        // Carries the server timestamp as an extension. The second message's 2000 is later than
        // the first's 1000.
        message.addExtension(new ServerTimeProvider(serverTimestamp));
        return message;
    }

    @Test
    public void aMessageWhoseSenderHadToBeFetchedStaysBehindTheNewerMessagesAsTheChatsLast() throws Exception {
        // The sender's profile is fetched at once, so its answer is in before the next message.
        ShadowPausedAsyncTask.overrideExecutor(PhotoManagerTest.AT_ONCE);
        Wiire.chatHistorySQDataSource = null;
        Wiire.lastChatMessagesDataSource = null;
        chatService = Robolectric.buildService(JellyWiireService.class).create();
        JellyWiireService service = chatService.get();
        String bob = EmailActivityTest.signUp("Bob").getString("id");
        JSONObject ann = EmailActivityTest.signUp("Ann");
        Jelly.session().open(ann.getString("cookie"), ann.getString("id"));
        Wiire.presenceStatusPublisher.addFriend(bob);

        // The first message waits for Bob's profile; the second comes while it is being fetched.
        service.processPacket(chat(bob, "first", "1000"));
        // Runs a single task, so the first message is still waiting on the profile when the second
        // arrives.
        ShadowLooper.shadowMainLooper().runOneTask();
        service.processPacket(chat(bob, "second", "2000"));
        // Runs everything still pending, including the first message's completion.
        ShadowLooper.idleMainLooper();

        // The last message is "second" (timestamp 2000), even though the first message finished
        // processing after it.
        assertEquals("second", Wiire.lastChatMessagesDataSource.get(bob).getBriefText());
    }
}
