package com.obroria.jelly.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.MainJellyActivityTest;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.pending.PendingChatUser;
import com.obroria.jelly.glance.ItsAMatchFragment;
import com.obroria.jelly.photos.add.UploadBitmapTask;
import com.obroria.jelly.premium.DirectMessageHelper;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.fragments.AlertFragment;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.audio.ChatItemAudio;
import com.obroria.wiire.core.chatitem.text.ChatItemText;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.server.Backend;
import stubs.start.AppServices;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat from the app's start: the app's own chat service logs in to prosody, where Bob is on over Smack. */
@RunWith(RobolectricTestRunner.class)
public class ChatFromStartTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private AppServices services;
    /** Bob's Smack connection, once the test has him on prosody. */
    private XMPPTCPConnection bobConnection;

    /** Ann's chat service stops first, so Bob going offline reaches no one and nothing posts to the app after the test. */
    @After
    public void clearStatics() throws Exception {
        endTheApp();
        if (bobConnection != null) bobConnection.disconnect();
    }

    /** Lets the app run (network, services, main looper) until the condition holds, for at most ten seconds of real time. */
    private void runUntil(BooleanSupplier done) throws Exception {
        services.runUntil(done, 25000);
    }

    /**
     * Another user's app (Bob's, say) talking to the backend at a path under its root ("jelly/",
     * "hurly/", "forums/"): the answer, and the session cookie.
     */
    public static String[] otherAppCalls(String method, String path, JSONObject body, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8090/" + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String setCookie = c.getHeaderField("Set-Cookie");
        return new String[]{answer, setCookie == null ? cookie : setCookie.split(";")[0]};
    }

    /** Bob signs up with the backend: his profile id and session cookie. */
    private static String[] signUpBob() throws Exception {
        String[] bob = otherAppCalls("POST", "jelly/profile", new JSONObject().put("email", "bob" + System.nanoTime() + "@example.com")
                .put("fullName", "Bob").put("password", "password1"), null);
        return new String[]{new JSONObject(bob[0]).getString("id"), bob[1]};
    }

    /** The app started afresh, with no one signed in. */
    private MainJellyActivity startSignedOut() throws Exception {
        if (Jelly.session() != null && Jelly.session().isOpen()) Jelly.session().close();
        User.clearCurrentUser();
        // The chat databases of this test's app: an earlier test's may hold chats under the same ids.
        Wiire.chatHistorySQDataSource = null;
        Wiire.lastChatMessagesDataSource = null;
        services = new AppServices(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainJellyActivity.class).setup().get();
    }

    /** Bob logged in to prosody over Smack, as his app logs in. */
    private XMPPTCPConnection bobOnProsody(String[] bob) throws Exception {
        bobConnection = new XMPPTCPConnection(new ConnectionConfiguration("localhost", 5222, "localhost"));
        bobConnection.connect();
        bobConnection.login(bob[0], bob[1]);
        return bobConnection;
    }

    /** Ann signs up in the app: her profile id. */
    private String annSignsUp(MainJellyActivity activity) throws Exception {
        MainJellyActivityTest.signUpInTheApp(activity, "Ann");
        runUntil(() -> User.getCurrentUser() != null);
        return Jelly.session().getProfileID();
    }

    /** Ann signs up in the app and she and Bob like each other: her profile id. */
    private String annSignsUpAndMatches(MainJellyActivity activity, String[] bob) throws Exception {
        String annId = annSignsUp(activity);
        new RequestSender().post("match", new JSONObject().put("to", bob[0]).put("matchStatus", 1));
        otherAppCalls("POST", "jelly/match", new JSONObject().put("to", annId).put("matchStatus", 1), bob[1]);
        return annId;
    }

    private static JSONObject bodyOf(Message message) throws Exception {
        return new JSONObject(new String(Base64.decode(message.getBody(), Base64.DEFAULT)));
    }

    private static BaseChatItem lastItem(ListView room) {
        for (int i = room.getAdapter().getCount() - 1; i >= 0; i--) {
            if (room.getAdapter().getItem(i) instanceof BaseChatItem) return (BaseChatItem) room.getAdapter().getItem(i);
        }
        return null;
    }

    @Test
    public void matchedUsersChatWithTextAndAGalleryPhotoAndTheChatIsDeleted() throws Exception {
        // The chat services of earlier tests in this JVM were never destroyed and stay registered
        // with the process-wide LocalBroadcastManager, where they would queue this test's upload too.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        MainJellyActivity activity = startSignedOut();

        // Bob signed up elsewhere and is on prosody over Smack, answering receipts as the app does.
        String[] bob = signUpBob();
        String bobId = bob[0];
        XMPPTCPConnection bobXmpp = bobOnProsody(bob);
        bobXmpp.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        DeliveryReceiptManager.getInstanceFor(bobXmpp).enableAutoReceipts();
        PacketCollector bobInbox = bobXmpp.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

        // Ann signs up in the app, and they like each other.
        String annId = annSignsUpAndMatches(activity, bob);

        // The top bar's chats button, then Bob in the Friends tab, opens the chat room.
        activity.findViewById(R.id.top_bar_chats_button).performClick();
        runUntil(() -> activity.findViewById(R.id.chat_friends_listview) != null
                && ((ListView) activity.findViewById(R.id.chat_friends_listview)).getAdapter().getItem(0) instanceof Chattable);
        ListView friends = (ListView) activity.findViewById(R.id.chat_friends_listview);
        for (int row = 0; row < friends.getAdapter().getCount(); row++) {
            Object friend = friends.getAdapter().getItem(row);
            if (friend instanceof Chattable && bobId.equals(((Chattable) friend).getId())) friends.performItemClick(null, row, 0);
        }
        Intent chat = shadowOf(activity).getNextStartedActivity();
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        ListView items = (ListView) room.findViewById(R.id.w_chat_window_listview);

        // Text reaches Bob, and his receipt gives it the second tick.
        ((EditText) room.findViewById(R.id.w_chat_input_bar_edittext)).setText("hello bob");
        room.findViewById(R.id.w_chat_input_bar_send_button).performClick();
        runUntil(() -> lastItem(items) != null && lastItem(items).messageMetaData.getStatus() == 3);
        assertEquals(3, lastItem(items).messageMetaData.getStatus());
        assertEquals("hello bob", bodyOf((Message) bobInbox.nextResult(5000)).getString("text"));

        // Bob's answer shows in the room.
        Message answer = new Message(annId + "@localhost", Message.Type.chat);
        answer.setBody(Base64.encodeToString(new JSONObject().put("type", 0).put("text", "hi ann").toString().getBytes(), Base64.NO_WRAP));
        bobXmpp.sendPacket(answer);
        runUntil(() -> lastItem(items) instanceof ChatItemText && "hi ann".equals(((ChatItemText) lastItem(items)).text));
        assertEquals("hi ann", ((ChatItemText) lastItem(items)).text);

        // A photo from the gallery (the photo add-on's Gallery button) is uploaded and reaches Bob.
        File png = new File(room.getExternalFilesDir(null), "beach.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // FileProvider keeps the roots it first met, and each test has its own files dirs.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(room.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*, video/*"), gallery);
        ((ViewGroup) room.findViewById(R.id.w_chat_input_bar_addons_container)).getChildAt(0).performClick();
        View galleryButton = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.w_chat_addon_keyboard_photo_or_video_from_gallery);
        long now = SystemClock.uptimeMillis();
        galleryButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        galleryButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        runUntil(() -> (pick[0] = shadowOf(room).getNextStartedActivityForResult()) != null && Intent.ACTION_PICK.equals(pick[0].intent.getAction()));
        shadowOf(room).receiveResult(pick[0].intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(room, "com.obroria.jelly.provider", png)));
        runUntil(() -> room.findViewById(R.id.w_chat_addon_preview_photo_imageview) != null
                && ((ImageView) room.findViewById(R.id.w_chat_addon_preview_photo_imageview)).getDrawable() != null);
        room.findViewById(R.id.w_chat_input_bar_send_button).performClick();
        Message[] photo = new Message[1];
        runUntil(() -> (photo[0] = (Message) bobInbox.pollResult()) != null);
        assertEquals(2, bodyOf(photo[0]).getInt("type"));
        String mediaId = bodyOf(photo[0]).getJSONArray("attachments").getString(0);
        String uri = new JSONObject(otherAppCalls("GET", "jelly/media/" + mediaId, null, bob[1])[0]).getString("uri");
        assertEquals(40, ImageIO.read(new URL(uri)).getWidth());
        // The sending thread stores a sent message after Bob has it: the text, Bob's answer and the photo.
        runUntil(() -> Wiire.chatHistorySQDataSource.getCursorForChat(bobId).getCount() == 3);

        // Delete chat asks first, then deletes the conversation and closes the room.
        shadowOf(room).clickMenuItem(R.id.chat_action_bar_menu_item_user_delete_chat);
        assertTrue(room.getSupportFragmentManager().findFragmentById(R.id.panel_container) instanceof AlertFragment);
        assertEquals(3, Wiire.chatHistorySQDataSource.getCursorForChat(bobId).getCount());
        room.findViewById(R.id.alert_accept_button).performClick();
        runUntil(room::isFinishing);
        assertEquals(0, Wiire.chatHistorySQDataSource.getCursorForChat(bobId).getCount());
        assertTrue(room.isFinishing());
    }

    @Test
    public void theFirstChatArrivingOnTheOpenChatsTabHidesItsNoChatsLine() throws Exception {
        MainJellyActivity activity = startSignedOut();
        String[] bob = signUpBob();
        String bobId = bob[0];
        String annId = annSignsUpAndMatches(activity, bob);

        // The Chats tab opens on its empty-list line.
        activity.findViewById(R.id.top_bar_chats_button).performClick();
        runUntil(() -> activity.findViewById(R.id.chats_listview) != null);
        ListView chats = (ListView) activity.findViewById(R.id.chats_listview);
        View noChats = ((View) chats.getParent()).findViewById(R.id.no_results);
        runUntil(() -> noChats.getVisibility() == View.VISIBLE);

        // Bob asks for Ann's friendship on prosody, as his app does after the match, and writes first.
        XMPPTCPConnection bobXmpp = bobOnProsody(bob);
        bobXmpp.getRoster().createEntry(annId + "@localhost", "Ann", null);
        runUntil(() -> Wiire.presenceStatusPublisher.containsFriend(bobId));
        Message hello = new Message(annId + "@localhost", Message.Type.chat);
        hello.setBody(Base64.encodeToString(new JSONObject().put("type", 0).put("text", "hi ann").toString().getBytes(), Base64.NO_WRAP));
        bobXmpp.sendPacket(hello);
        runUntil(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 0);

        assertEquals(View.GONE, noChats.getVisibility());
    }

    /** The ids of the users a chat tab's list shows, by row. */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            Object item = list.getAdapter().getItem(row);
            if (item instanceof PendingChatUser) item = ((PendingChatUser) item).user;
            ids.add(item instanceof Chattable ? ((Chattable) item).getId() : null);
        }
        return ids;
    }

    @Test
    public void aDirectMessageFromBobIsAnsweredAndBothAreMatched() throws Exception {
        MainJellyActivity activity = startSignedOut();
        String[] bob = signUpBob();
        String bobId = bob[0];
        XMPPTCPConnection bobXmpp = bobOnProsody(bob);
        PacketCollector bobInbox = bobXmpp.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        String annId = annSignsUp(activity);

        // Bob's app counts a direct message to Ann with the backend, then sends it.
        otherAppCalls("POST", "jelly/player", new JSONObject().put("action", "countSent").put("otherId", annId), bob[1]);
        Message hello = new Message(annId + "@localhost", Message.Type.chat);
        hello.setBody(Base64.encodeToString(new JSONObject().put("type", 0).put("text", "hi ann").toString().getBytes(), Base64.NO_WRAP));
        bobXmpp.sendPacket(hello);

        // Ann opens it from the Chats tab and answers; the answer reaches Bob.
        activity.findViewById(R.id.top_bar_chats_button).performClick();
        runUntil(() -> activity.findViewById(R.id.chats_listview) != null
                && ((ListView) activity.findViewById(R.id.chats_listview)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.chats_listview)).getAdapter().getCount() > 0);
        ListView chats = (ListView) activity.findViewById(R.id.chats_listview);
        chats.getAdapter().getView(0, null, chats).performClick();
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) room.findViewById(R.id.w_chat_input_bar_edittext)).setText("hi bob");
        room.findViewById(R.id.w_chat_input_bar_send_button).performClick();
        Message[] reply = new Message[1];
        runUntil(() -> (reply[0] = (Message) bobInbox.pollResult()) != null);
        assertEquals("hi bob", bodyOf(reply[0]).getString("text"));

        // Both are matched: Bob is under Ann's Friends, and Ann among Bob's matches.
        activity.findViewById(R.id.top_bar_chats_button).performClick();
        runUntil(() -> activity.findViewById(R.id.chat_friends_listview) != null
                && ids((ListView) activity.findViewById(R.id.chat_friends_listview)).contains(bobId));
        assertTrue(ids((ListView) activity.findViewById(R.id.chat_friends_listview)).contains(bobId));
        // Bob's app asks for its matches with a GET that carries a body, which HttpURLConnection cannot send.
        String bobsMatches = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:8090/jelly/relation"))
                .method("GET", HttpRequest.BodyPublishers.ofString("{\"name\":\"match\"}")).header("Cookie", bob[1]).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(bobsMatches, bobsMatches.contains("\"id\":\"" + annId + "\""));
    }

    @Test
    public void theMessageButtonOnAUserWhoSaidYesShowsTheMatchAndMovesHimFromPendingToFriends() throws Exception {
        MainJellyActivity signUp = startSignedOut();
        String[] bob = signUpBob();
        String annId = annSignsUp(signUp);
        // Her profile photo, which the sign-up asks for next (the match screen shows it).
        JSONObject[] photo = {null};
        new UploadBitmapTask(signUp, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), "profile", "gallery", (json, e) -> photo[0] = json).execute();
        runUntil(() -> photo[0] != null);
        otherAppCalls("POST", "jelly/match", new JSONObject().put("to", annId).put("matchStatus", 1), bob[1]);
        // Ann opens the app again, still signed in: it fetches her user and how many direct messages she has left.
        User.clearCurrentUser();
        MainJellyActivity activity = Robolectric.buildActivity(MainJellyActivity.class).setup().get();
        runUntil(DirectMessageHelper::canSendDirectMessage);

        // Bob waits in Ann's Pending tab; she opens his profile and taps its message button.
        activity.findViewById(R.id.top_bar_chats_button).performClick();
        runUntil(() -> activity.findViewById(R.id.chat_tabs_tabbar) != null);
        ((ViewGroup) activity.findViewById(R.id.chat_tabs_tabbar)).getChildAt(2).performClick();
        runUntil(() -> activity.findViewById(R.id.chats_pending_listview) != null
                && ((ListView) activity.findViewById(R.id.chats_pending_listview)).getAdapter() != null
                && ids((ListView) activity.findViewById(R.id.chats_pending_listview)).contains(bob[0]));
        ListView pending = (ListView) activity.findViewById(R.id.chats_pending_listview);
        pending.performItemClick(null, ids(pending).indexOf(bob[0]), 0);
        runUntil(() -> activity.findViewById(R.id.action_direct_message) != null);
        activity.findViewById(R.id.action_direct_message).performClick();
        runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.panel_container) instanceof ItsAMatchFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.panel_container) instanceof ItsAMatchFragment);

        // Bob is now under Friends, and no longer in Pending.
        activity.findViewById(R.id.top_bar_chats_button).performClick();
        runUntil(() -> activity.findViewById(R.id.chat_friends_listview) != null
                && ids((ListView) activity.findViewById(R.id.chat_friends_listview)).contains(bob[0]));
        assertTrue(ids((ListView) activity.findViewById(R.id.chat_friends_listview)).contains(bob[0]));
        ((ViewGroup) activity.findViewById(R.id.chat_tabs_tabbar)).getChildAt(2).performClick();
        runUntil(() -> ((ListView) activity.findViewById(R.id.chats_pending_listview)).getAdapter() != null
                && ids((ListView) activity.findViewById(R.id.chats_pending_listview)).isEmpty());
        assertEquals(Collections.emptyList(), ids((ListView) activity.findViewById(R.id.chats_pending_listview)));
    }

    /** Bob's app uploads a file to the media servlet, as a multipart form: the file's id. */
    private static String bobUploads(byte[] file, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8090/jelly/media").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Cookie", cookie);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=note");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("--note\r\nContent-Disposition: form-data; name=\"file\"; filename=\"w_1.3gp\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.write(file);
            out.write("\r\n--note--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("id");
    }

    /** The first view of the given class under root, or null. */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void bobsVoiceNotePlaysAndStopsWhenTheNoteAboveIsDeleted() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainJellyActivity activity = startSignedOut();
        String[] bob = signUpBob();
        XMPPTCPConnection bobXmpp = bobOnProsody(bob);
        String annId = annSignsUpAndMatches(activity, bob);

        // Bob asks for Ann's friendship on prosody, as his app does after the match.
        bobXmpp.getRoster().createEntry(annId + "@localhost", "Ann", null);
        runUntil(() -> Wiire.presenceStatusPublisher.containsFriend(bob[0]));

        // Bob's app uploads two voice notes and sends each as an audio item; Ann's app keeps both.
        for (int note = 1; note <= 2; note++) {
            Message voice = new Message(annId + "@localhost", Message.Type.chat);
            voice.setBody(Base64.encodeToString(new JSONObject().put("type", 1).put("text", "")
                    .put("attachments", new JSONArray().put(bobUploads(new byte[]{(byte) note}, bob[1]))).toString().getBytes(), Base64.NO_WRAP));
            bobXmpp.sendPacket(voice);
            int kept = note;
            runUntil(() -> Wiire.chatHistorySQDataSource.getCursorForChat(bob[0]).getCount() == kept);
        }

        // Ann opens the chat from Bob in the Friends tab; both notes show.
        activity.findViewById(R.id.top_bar_chats_button).performClick();
        runUntil(() -> activity.findViewById(R.id.chat_friends_listview) != null
                && ids((ListView) activity.findViewById(R.id.chat_friends_listview)).contains(bob[0]));
        ListView friends = (ListView) activity.findViewById(R.id.chat_friends_listview);
        friends.performItemClick(null, ids(friends).indexOf(bob[0]), 0);
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView items = (ListView) room.findViewById(R.id.w_chat_window_listview);
        List<View> notes = new ArrayList<>();
        runUntil(() -> {
            notes.clear();
            for (int row = 0; row < items.getChildCount(); row++) {
                if (items.getAdapter().getItem(items.getFirstVisiblePosition() + row) instanceof ChatItemAudio) notes.add(items.getChildAt(row));
            }
            return notes.size() == 2;
        });
        assertEquals(2, notes.size());

        // The play button of the second note streams it from the backend.
        notes.get(1).findViewById(R.id.w_chat_widget_audio_play_button).performClick();
        MediaPlayer[] playing = new MediaPlayer[1];
        runUntil(() -> (playing[0] = players.stream().filter(MediaPlayer::isPlaying).findFirst().orElse(null)) != null);
        assertTrue(playing[0] != null);

        // Ann deletes the first note; the second moves up into its row and the note that was playing is freed.
        notes.get(0).performLongClick();
        ActionBarContextView selection = find(room.getWindow().getDecorView(), ActionBarContextView.class);
        runUntil(() -> find(selection, ActionMenuView.class) != null);
        find(selection, ActionMenuView.class).getMenu().performIdentifierAction(R.id.w_selection_delete, 0);
        runUntil(() -> shadowOf(playing[0]).getState() == ShadowMediaPlayer.State.END);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing[0]).getState());
        assertEquals(1, Wiire.chatHistorySQDataSource.getCursorForChat(bob[0]).getCount());

        // The note left plays again from its new row.
        items.getChildAt(0).findViewById(R.id.w_chat_widget_audio_play_button).performClick();
        runUntil(() -> players.stream().anyMatch(MediaPlayer::isPlaying));
        assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));
    }
}
