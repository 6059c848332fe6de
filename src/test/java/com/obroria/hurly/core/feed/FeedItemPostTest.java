package com.obroria.hurly.core.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.post.Post;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedItemPostTest {

    @After
    public void closeSession() {
        Hurly.session.close();
    }

    @Test
    public void yourOwnPostKeepsItsTitleBesideTheOptionsButton() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Hurly.onCreate(activity, null);
        Hurly.session.open("token", 5);
        FeedItemPost item = new FeedItemPost(Post.fromJSON(new JSONObject(
                "{\"id\":4,\"isNsfw\":false,\"title\":\"Ann says hello\",\"userId\":5,\"userName\":\"Ann\"}")));
        View row = LayoutInflater.from(activity).inflate(item.layoutId(), null);
        item.adaptView(row);
        row.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 600, row.getMeasuredHeight());

        assertEquals(View.GONE, row.findViewById(R.id.h_feed_item_post_flag_button).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.h_feed_item_post_options).getVisibility());
        assertTrue(row.findViewById(R.id.h_feed_item_post_title).getWidth() > 300);
        assertTrue(row.findViewById(R.id.h_feed_item_post_author).getWidth() > 0);
    }
}
