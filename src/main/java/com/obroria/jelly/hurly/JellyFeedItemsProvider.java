/*
 * Gives the feed a JellyFeedFetcher, so every query the feed sends carries the Jelly flag.
 */
package com.obroria.jelly.hurly;

import com.obroria.hurly.core.feed.FeedFetcher;
import com.obroria.hurly.core.feed.FeedItemsProvider;

public class JellyFeedItemsProvider extends FeedItemsProvider
{
	@Override
	protected FeedFetcher makeFeedFetcher()
	{
		return new JellyFeedFetcher();
	}
}
