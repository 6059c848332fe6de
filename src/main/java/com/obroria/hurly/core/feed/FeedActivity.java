/*
 * Hosts the feed list and connects it to a FeedItemsProvider. onCreate makes the provider through
 * makeFeedItemsProvider, finds or adds the GenericFeedFragment in its container, hands it the
 * provider and then adds the new-post button. Results from other screens arrive in
 * onActivityResult: a new post is added to the provider, and a deleted post reloads it. Subclasses
 * change the feed by overriding makeFeedItemsProvider or setupNewPostButton.
 */
package com.obroria.hurly.core.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obroria.hurly.core.BaseActivity;
import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.post.NewPostUtil;
import com.obroria.hurly.core.post.Post;
import com.obroria.hurly.core.post.PostActivity;

/**
 * The feed screen: one GenericFeedFragment showing the posts of the provider that subclasses make,
 * with the new-post button. New posts and deletions coming back from other screens update it.
 */
public class FeedActivity extends BaseActivity implements FeedItemsProviderActivity {

    private FeedItemsProvider feedItemsProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Hurly.preferences.getFeedLayoutId());

        feedItemsProvider = makeFeedItemsProvider();
        // After a configuration change the fragment manager has already restored the earlier
        // fragment, so it is looked up first; adding a new one every time would stack duplicates
        // in the container.
        GenericFeedFragment fragment = (GenericFeedFragment) getSupportFragmentManager().findFragmentById(R.id.h_feed_fragment_container);
        if (fragment == null) {
            fragment = new GenericFeedFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.h_feed_fragment_container, fragment).commit();
        }
        // Set on every create, also on a restored fragment: that fragment is a new instance whose
        // field starts empty, and a new provider was just made.
        fragment.feedItemsProvider = feedItemsProvider;

        setupNewPostButton();
    }

    protected void setupNewPostButton() {
        // If the button can't be added, the error is printed and the screen opens without it.
        try {
            NewPostUtil.addNewPostButtonToActivity(this, R.id.h_feed_activity_fab, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected FeedItemsProvider makeFeedItemsProvider() {
        return new FeedItemsProvider(3);
    }

    @Override
    public FeedItemsProvider getFeedItemsProvider(String feedKey) {
        // The feed key is ignored, so every key gets this activity's single provider.
        return feedItemsProvider;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // NewPostUtil sees every result first; the checks below react only to a successful new
        // post or a deletion.
        NewPostUtil.onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == NewPostUtil.NEW_POST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            feedItemsProvider.addNewPost((Post) data.getParcelableExtra("new_post"));
        } else if (requestCode == 666 && resultCode == PostActivity.RESULT_DELETE_POST) {
            feedItemsProvider.refresh();
        }
    }
}
