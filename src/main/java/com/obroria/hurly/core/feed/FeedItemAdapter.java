/*
 * Feeds a ListView from a list of FeedItem objects: each item chooses its row layout and fills its
 * own row, then an optional Decorator gets the finished row. Layout ids are mapped to view-type
 * indexes so ListView only hands back recycled rows built from the same layout. Rows of posts
 * whose type is "url_video" also get a YouTube thumbnail. getView stores the video id as the
 * thumbnail view's tag and initializes the view, and ThumbnailListener keeps one loader per view
 * in a shared map that onDestroy releases.
 */
package com.obroria.hurly.core.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.obroria.hurly.core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedItemAdapter extends BaseAdapter
{

	/**
	 * Key passed to every thumbnail view initialization in getView.
	 */
	static final String							DEVELOPER_KEY		= "YOUR_YOUTUBE_API_KEY";

	List<FeedItem>								feedItems			= new ArrayList<FeedItem>();
	/**
	 * Maps a layout id to a view-type index, filled in first-seen order and never cleared, so an
	 * index stays the same when the data changes.
	 */
	HashMap<Integer, Integer>					viewTypesMap		= new HashMap<Integer, Integer>();
	Decorator									decorator;
	/**
	 * Holds one loader per thumbnail view, filled by ThumbnailListener, so a recycled row can
	 * reuse its loader instead of initializing again.
	 */
	private final Map<YouTubeThumbnailView, YouTubeThumbnailLoader>	thumbnailViewToLoaderMap;
	private ThumbnailListener					thumbnailListener;

	public interface Decorator
	{
		public void decorateView(View view, FeedItem feedItem);
	}

	public FeedItemAdapter(Decorator decorator, List<FeedItem> feedItems)
	{
		this.decorator = decorator;
		this.feedItems = feedItems;
		analyzeViewTypes();

		thumbnailViewToLoaderMap = new HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader>();
		thumbnailListener = new ThumbnailListener();
	}

	/**
	 * Releases every loader the listener has stored; the map is not cleared afterwards, so the
	 * adapter should not load thumbnails after this call.
	 */
	public void onDestroy()
	{
		for (YouTubeThumbnailLoader loader : thumbnailViewToLoaderMap.values())
			loader.release();
	}

	/**
	 * Indexes new layouts before ListView asks for view types of the new items; without this,
	 * getItemViewType would find no entry for a layout not seen before.
	 */
	public void notifyDataSetChanged()
	{
		analyzeViewTypes();
		super.notifyDataSetChanged();
	}

	/**
	 * Gives each layout id not yet seen the next free index, e.g. layouts A, B, A, C become A=0,
	 * B=1, C=2.
	 */
	private void analyzeViewTypes()
	{
		for (FeedItem feedItem : feedItems)
		{
			if (!viewTypesMap.containsKey(feedItem.layoutId()))
				viewTypesMap.put(feedItem.layoutId(), viewTypesMap.size());
		}
	}

	@Override
	public int getCount()
	{
		return feedItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return feedItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled convertView is expected to come from this item's layout, since
		// getItemViewType groups recycling by layoutId.
		FeedItem feedItem = feedItems.get(position);
		Boolean isNewView = false;

		if (convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(feedItem.layoutId(), parent, false);
			isNewView = true;
		}

		// The item fills the row first, so the thumbnail settings below are the last ones applied.
		feedItem.adaptView(convertView);

		if (feedItem != null && feedItem instanceof FeedItemPost)
		{
			FeedItemPost post = (FeedItemPost) feedItem;

			if (post.getPost().getType() != null && post.getPost().getType().equals("url_video"))
			{
				String videoId = extractYTId(post.getPost().getImageUrl());

				if (videoId != null)
				{

					// For a freshly inflated row the tag must hold the id before initialize,
					// because ThumbnailListener reads the tag to choose the video once
					// initialization succeeds.
					if (isNewView)
					{

						YouTubeThumbnailView youTubeThumbnailView = (YouTubeThumbnailView) convertView
							.findViewById(R.id.thumbnail);

						youTubeThumbnailView.setVisibility(View.VISIBLE);
						youTubeThumbnailView.setTag(videoId);
						try
						{
							youTubeThumbnailView.initialize(DEVELOPER_KEY, thumbnailListener);
						}
						catch (Exception ex)
						{
							youTubeThumbnailView.setImageResource(R.drawable.h_na);
						}
					}
					else
					{

						YouTubeThumbnailView youTubeThumbnailView = (YouTubeThumbnailView)  convertView
							.findViewById(R.id.thumbnail);

						// A recycled row reuses its stored loader to switch videos; without one it
						// is tagged and initialized as a new row would be.
						YouTubeThumbnailLoader loader = thumbnailViewToLoaderMap.get(youTubeThumbnailView);

						if (loader == null)
						{
							youTubeThumbnailView.setTag(videoId);
							youTubeThumbnailView.initialize(DEVELOPER_KEY, thumbnailListener);
						}
						else
						{
							loader.setVideo(videoId);
						}

						youTubeThumbnailView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// When no id can be extracted from the URL, the row shows the not-available
					// image and the play button is hidden.
					YouTubeThumbnailView youTubeThumbnailView =  (YouTubeThumbnailView) convertView
						.findViewById(R.id.thumbnail);
					youTubeThumbnailView.setVisibility(View.VISIBLE);
					youTubeThumbnailView.setImageResource(R.drawable.h_na);
					convertView.findViewById(R.id.h_play_button).setVisibility(View.GONE);
				}

			}
		}

		if (decorator != null)
			decorator.decorateView(convertView, feedItem);

		return convertView;
	}

	@Override
	public int getViewTypeCount()
	{
		// Indexes handed out by viewTypesMap must stay below this count, so at most five distinct
		// layouts can be shown.
		return 5;
	}

	@Override
	public int getItemViewType(int position)
	{
		return viewTypesMap.get(feedItems.get(position).layoutId());
	}

	public static String extractYTId(String ytUrl)
	{
		String vId = null;
		Pattern pattern = Pattern.compile(".*(?:youtu.be\\/|e\\/|v\\/|u\\/\\w\\/|embed\\/|\\?v=|\\&v=)([^#\\&\\?]*).*");
		Matcher matcher = pattern.matcher(ytUrl);
		if (matcher.matches())
		{
			vId = matcher.group(1);
		}
		return vId;
	}

	/**
	 * One shared instance handles initialization and load results for all thumbnail views of this
	 * adapter.
	 */
	private final class ThumbnailListener
		implements	YouTubeThumbnailView.OnInitializedListener,
					YouTubeThumbnailLoader.OnThumbnailLoadedListener
	{
		@Override
		public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader)
		{
			loader.setOnThumbnailLoadedListener(this);
			// If a different loader was already mapped to this view, the old one is released so
			// only one loader stays live per view.
			YouTubeThumbnailLoader previous = thumbnailViewToLoaderMap.put(view, loader);
			if (previous != null && previous != loader)
				previous.release();
			view.setVisibility(View.VISIBLE);
			view.setImageResource(R.drawable.h_vid_placeholder);
			// Starts the load for the id that getView stored in the tag.
			loader.setVideo(view.getTag().toString());
		}

		@Override
		public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult loader)
		{
			view.setImageResource(R.drawable.h_na);
		}

		@Override
		public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId)
		{

		}

		@Override
		public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason)
		{
			view.setImageResource(R.drawable.h_na);
		}
	}

}
