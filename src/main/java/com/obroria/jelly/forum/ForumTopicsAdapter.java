/*
 * Turns a list of ForumTopic into rows showing each topic's title and its formatted thread and
 * comment counts. The list is the caller's own, replaced through setTopics, and an item's position
 * also serves as its id.
 */
package com.obroria.jelly.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obroria.jelly.R;

import java.util.List;

/**
 * Shows one row per topic, always with the forum_topics_item layout.
 */
public class ForumTopicsAdapter extends BaseAdapter
{
	private List<ForumTopic> topics;

	public ForumTopicsAdapter(List<ForumTopic> topics)
	{
		super();
		this.topics = topics;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, then redraws at once.
	 */
	public void setTopics(List<ForumTopic> topics)
	{
		this.topics = topics;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return topics.size();
	}

	@Override
	public Object getItem(int position)
	{
		return topics.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so a topic's id changes when topics before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Context context = parent.getContext();

		View view = convertView;
		// All rows share one layout, so any recycled view fits any row.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.forum_topics_item, parent, false);
		}

		ForumTopic topic = this.topics.get(position);

		// The text views are looked up again on every bind; no holder is kept.
		TextView titleTextView = (TextView) view.findViewById(R.id.forum_topics_item_title_textview);
		TextView numThreadsTextView = (TextView) view.findViewById(R.id.forum_topics_item_num_threads_textview);
		TextView numCommentsTextView = (TextView) view.findViewById(R.id.forum_topics_item_num_comments_textview);

		titleTextView.setText(topic.getTitle());
		// The counts fill the format arguments of the forum_num_threads and forum_num_comments
		// strings.
		numThreadsTextView.setText(context.getString(R.string.forum_num_threads, topic.getNumThreads()));
		numCommentsTextView.setText(context.getString(R.string.forum_num_comments, topic.getNumComments()));

		return view;
	}
}
