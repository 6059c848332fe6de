/*
 * Checks CommentActivity's paging of top-level comments and of replies against HurlyTestServer.
 * Each test queues JSON replies and opens post 4's comments. It waits on the adapter's row count,
 * then inspects the recorded requests. The first page is asked for with "findParents", and more
 * replies with "findChildren" carrying the parent's id and the parent's own token.
 */
package com.obroria.hurly.core.post.comment;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obroria.hurly.core.HurlyTestServer;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.post.Post;
import com.obroria.hurly.core.util.request.RequestSender;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    private HurlyTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new HurlyTestServer();
        RequestSender.productionServletBaseUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String comment(int id, String more) {
        // more must begin with a comma. For example, comment(2, "") gives
        // {"id":2,"content":"c2","points":0}.
        return "{\"id\":" + id + ",\"content\":\"c" + id + "\",\"points\":0" + more + "}";
    }

    /** Opens the comments of post 4, whose first page the server has queued. */
    private static ListView openComments() throws Exception {
        // A minimal post, with id 4 and not NSFW.
        Post post = Post.fromJSON(new JSONObject("{\"id\":4,\"isNsfw\":false}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("post", post);
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        return (ListView) activity.findViewById(R.id.h_comment_listview);
    }

    private static int loadMoreVisibility(ListView list, int position) {
        // Builds a fresh row for the position instead of reading one already on screen.
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(R.id.h_reply_load_more).getVisibility();
    }

    @Test
    public void moreRepliesLoadFromTheParentsTokenBelowTheShownOnes() throws Exception {
        // Parent 1 reports 3 replies with only reply 2 included and reply token 55, while the
        // top-level token is 9.
        server.reply(200, "{\"comments\":[" + comment(1, ",\"replyCount\":3,\"nextPageToken\":55,\"comments\":[" + comment(2, "") + "]")
                + "],\"nextPageTokenComments\":9}");
        final ListView list = openComments();
        final ListAdapter adapter = list.getAdapter();
        // The two rows are parent 1 and reply 2.
        HurlyTestServer.waitFor(() -> adapter.getCount() == 2);
        assertEquals("findParents", server.request(0).getString("action"));
        // Row 1 is reply 2. Load-more shows because only 1 of the 3 replies is present.
        assertEquals(View.VISIBLE, loadMoreVisibility(list, 1));

        // The answer repeats reply 2 beside 3 and 5. A count of 4 means 2 is not added twice,
        // giving rows 1, 2, 3 and 5.
        server.reply(200, "{\"comments\":[" + comment(2, "") + "," + comment(3, "") + "," + comment(5, "") + "]}");
        list.getAdapter().getView(1, null, list).findViewById(R.id.h_reply_load_more).performClick();
        HurlyTestServer.waitFor(() -> adapter.getCount() == 4);
        JSONObject children = server.request(1);
        assertEquals("findChildren", children.getString("action"));
        assertEquals(1, children.getLong("parentId"));
        // The parent's reply token 55 is sent, not the top-level 9.
        assertEquals(55, children.getLong("nextPageTokenChildren"));
        assertEquals(5, ((CommentItem) adapter.getItem(3)).getComment().getId());
        assertEquals(View.GONE, loadMoreVisibility(list, 1));
        // With all three replies shown, load-more is hidden on both the earlier reply row and the
        // new last one.
        assertEquals(View.GONE, loadMoreVisibility(list, 3));
    }

    @Test
    public void aFullPageWithoutATokenIsTheLastOne() throws Exception {
        StringBuilder page = new StringBuilder(comment(1, ",\"replyCount\":3,\"nextPageToken\":55,\"comments\":[" + comment(2, "") + "]"));
        // Ids 11 to 19 add nine comments, so with parent 1 and reply 2 there are 11 rows and no
        // nextPageTokenComments.
        for (int id = 11; id < 20; id++) page.append(",").append(comment(id, ""));
        server.reply(200, "{\"comments\":[" + page + "]}");
        final ListView list = openComments();
        final ListAdapter adapter = list.getAdapter();
        HurlyTestServer.waitFor(() -> adapter.getCount() == 11);

        // Scrolled to the last row: no further page is asked for, so the next request is the replies'.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener").onScroll(list, 5, 6, 11);
        server.reply(200, "{\"comments\":[" + comment(3, "") + "]}");
        list.getAdapter().getView(1, null, list).findViewById(R.id.h_reply_load_more).performClick();
        // Waits until the reply request has been recorded.
        HurlyTestServer.waitFor(() -> server.requests.size() >= 2);
        assertEquals("findChildren", server.request(1).getString("action"));
        HurlyTestServer.waitFor(() -> adapter.getCount() == 12);
        // Still two requests after the replies arrive, so the scroll asked for no further page.
        assertEquals(2, server.requests.size());
    }
}
