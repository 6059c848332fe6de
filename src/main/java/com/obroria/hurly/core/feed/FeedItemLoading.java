/*
 * Row item with a fixed loading layout that needs no data filled in.
 */
package com.obroria.hurly.core.feed;

import android.view.View;

import com.obroria.hurly.core.R;

public class FeedItemLoading extends FeedItem
{

	@Override
	public int layoutId()
	{
		return R.layout.h_feed_item_loading;
	}

	@Override
	public void adaptView(View rowView)
	{
		
	}

}
