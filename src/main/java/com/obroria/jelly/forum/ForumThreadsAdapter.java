/*
 * Shows a list of forum threads, one row per thread with the author's first name, a formatted
 * date, the title, the comment count and the points. The adapter keeps a reference to the caller's
 * list; setThreads swaps that reference and refreshes the view.
 */
package com.obroria.jelly.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.util.NameUtil;

import java.util.List;

public class ForumThreadsAdapter extends BaseAdapter
{
	private List<ForumThread> threads;
	
	public ForumThreadsAdapter(List<ForumThread> threads)
	{
		super();
		this.threads = threads;
	}

	public void setThreads(List<ForumThread> threads)
	{
		this.threads = threads;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		// The list must be non-null before the list view asks for rows, because size() is called
		// on it directly.
		return threads.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return threads.get(position);
	}

	/**
	 * Uses the position of the item as its id.
	 */
	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Context context = parent.getContext();
		
		View view = convertView;
		// Every row uses one layout, so any recycled view fits and inflation is needed only when
		// there is none.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.forum_thread_item, parent, false);
		}
		
		// Every text view is set on each bind, so no text from the recycled row's earlier thread
		// is left behind.
		ForumThread thread = this.threads.get(position);
		
		TextView authorTextView = (TextView) view.findViewById(R.id.forum_thread_item_author_textview);
		TextView dateTextView = (TextView) view.findViewById(R.id.forum_thread_item_date_textview);
		TextView titleTextView = (TextView) view.findViewById(R.id.forum_thread_item_title_textview);
		TextView numCommentsTextView = (TextView) view.findViewById(R.id.forum_thread_item_num_comments_textview);
		TextView pointsTextView = (TextView) view.findViewById(R.id.forum_thread_item_points_textview);

		authorTextView.setText(NameUtil.getFirstName(thread.getAuthorName()));
		dateTextView.setText(ForumDateUtils.makePretty(context, thread.getDate()));
		titleTextView.setText(thread.getTitle());
		numCommentsTextView.setText(context.getString(R.string.forum_num_comments, thread.getNumComments()));
		pointsTextView.setText(context.getString(R.string.forum_points, thread.getPoints()));
		
		return view;
	}
}
