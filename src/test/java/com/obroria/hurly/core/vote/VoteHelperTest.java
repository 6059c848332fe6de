/*
 * Tests VoteHelper.manageVote on post 7, which starts at 10 points, with fresh up, down and points
 * views for each test. setUp initialises Hurly, replaces the login prompt with a counter and binds
 * the views, so the text reads "10 points". A vote changes the count and icons at once and then
 * sends a /thread request. A refused request restores the previous vote, count and icons. Signed
 * out, a click only counts a prompt.
 */
package com.obroria.hurly.core.vote;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.HurlyTestServer;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.post.Post;
import com.obroria.hurly.core.session.Session;
import com.obroria.hurly.core.util.request.RequestSender;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoteHelperTest {

    private HurlyTestServer server;
    private Post post;
    private ImageView up, down;
    private TextView points;
    /**
     * Counts calls to the replaced login prompt.
     */
    private int prompts;

    @Before
    public void setUp() throws Exception {
        server = new HurlyTestServer();
        RequestSender.productionServletBaseUrl = server.url();
        Context context = RuntimeEnvironment.getApplication();
        Hurly.onCreate(context, null);
        // Counts instead of showing a prompt, so signedOutAVoteOnlyAsksToLogIn can assert exactly
        // one.
        Hurly.loginPromptHelper = c -> prompts++;
        post = Post.fromJSON(new JSONObject("{\"id\":7,\"isNsfw\":false,\"points\":10}"));
        up = new ImageView(context);
        down = new ImageView(context);
        points = new TextView(context);
        VoteHelper.manageVote(post, new VoteHelper.ViewsCombo(up, down, points), new VoteHelper.Options("", " points"), false);
    }

    @After
    public void tearDown() {
        Hurly.session.close();
        server.stop();
    }

    private static int icon(ImageView view) {
        // Compares icons by the drawable resource they were created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aVoteShowsAtOnceAndIsRolledBackWhenTheServerRefusesIt() throws Exception {
        // An open session lets the vote reach the server.
        Hurly.session.open("id=t", 3);
        server.reply(200, "");
        up.performClick();
        // 10 + 1 shows before the server has answered.
        assertEquals("11 points", points.getText().toString());
        assertEquals(R.drawable.h_upvote_green2, icon(up));
        HurlyTestServer.waitFor(() -> server.requests.size() == 1);
        // The first word of the recorded request line is its path.
        assertEquals("/thread", server.requests.get(0).split(" ")[0]);
        assertEquals("up", server.request(0).getString("type"));
        assertEquals(7, server.request(0).getLong("threadId"));

        // The next vote gets a server error.
        server.reply(500, "");
        down.performClick();
        // Moving from up to down drops the count by 2 (11 to 9) at once.
        assertEquals("9 points", points.getText().toString());
        // Waits for the rollback to the up vote's 11.
        HurlyTestServer.waitFor(() -> "11 points".equals(points.getText().toString()));
        assertEquals("up", post.getVote());
        assertEquals(R.drawable.h_upvote_green2, icon(up));
        assertEquals(R.drawable.h_downvote_white, icon(down));
    }

    @Test
    public void signedOutAVoteOnlyAsksToLogIn() {
        // With no session open, the click only raises prompts.
        up.performClick();
        assertEquals(1, prompts);
        assertEquals("10 points", points.getText().toString());
        assertEquals("", post.getVote());
    }
}
