package com.obroria.jelly.hurly;

import android.app.Application;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.HurlyTestServer;
import com.obroria.hurly.core.util.request.RequestSender;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.user.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HurlyHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HurlyTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new HurlyTestServer();
        RequestSender.productionServletBaseUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
        // updateAccount's listener logs in again when the session closes; no later test wants that.
        Hurly.session.setListener(null);
        Hurly.session.close();
        Jelly.session().close();
        User.clearCurrentUser();
    }

    @Test
    public void aLoggedInUsersFeedAccountGetsTheirNameAndTheNotificationsAreFetched() throws Exception {
        // Both sessions open, as when the user opens Moments from the drawer (HurlyMenuItem).
        Jelly.onCreateFromService(app);
        Jelly.session().open("token", "42");
        Hurly.onCreate(app, null);
        Hurly.session.open("token", 5);
        User user = new User();
        user.setFullName("Ann Smith");
        user.setGender("gender.female");
        User.setCurrentUser(user, app);
        // The user update, then the notifications: a comment by user 9 on the user's post.
        server.reply(200, "{}");
        server.reply(200, "{\"notifications\":[{\"notificationId\":1,\"type\":\"thread\",\"threadId\":4,"
                + "\"threadTitle\":\"Ann says hello\",\"userId\":9,\"userName\":\"Bob\",\"voteCount\":0,"
                + "\"commentCount\":1,\"status\":0}],\"nextPageToken\":5184001}");

        HurlyHelper.loginOrCreateAccountAndUpdate(app, null);

        HurlyTestServer.waitFor(() -> Hurly.notificationsPublisher.getNumPendingItems() == 1);
        JSONObject update = server.request(0);
        assertEquals("update", update.getString("action"));
        assertEquals("Ann", update.getString("name"));
        assertEquals("Ann", Hurly.session.getUser().getName());
        assertEquals("Bob", Hurly.notificationsPublisher.getItems().get(0).getPost().getAuthorName());
        // That was the last page: the list ends with its notification, no loading row after it.
        assertEquals(1, Hurly.notificationsPublisher.getItems().size());
    }
}
