/*
 * Hurly feed fetcher for Jelly. It sets sort type 3, adds an isJelly flag to every query, and
 * after parsing retypes posts that have an empty type and a YouTube image URL as "url_video".
 */
package com.obroria.jelly.hurly;

import com.obroria.hurly.core.feed.FeedFetcher;
import com.obroria.hurly.core.post.NewPostUrlActivity;
import com.obroria.hurly.core.post.Post;
import com.obroria.jelly.Jelly;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JellyFeedFetcher extends FeedFetcher
{
	public JellyFeedFetcher()
	{
		setSortType(3);
	}

	@Override
	protected JSONObject makeQueryJSON() throws JSONException
	{
		JSONObject json = super.makeQueryJSON();
		json.put("isJelly", true);

		Jelly.session().getProfileID();

		return json;
	}

	@Override
	protected List<Post> feedsFromJSON(JSONObject json) throws JSONException
	{
		final List<Post> posts = super.feedsFromJSON(json);

		for(Post post : posts)
		{
			// Because the check is written as "".equals, a null type is left unchanged rather than
			// failing.
			if("".equals(post.getType()) && NewPostUrlActivity.isYoutube(post.getImageUrl()))
				post.setType("url_video");
		}

		return posts;
	}
}
