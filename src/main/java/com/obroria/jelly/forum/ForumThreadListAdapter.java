/*
 * Flattens one forum thread into list rows: a main item for the thread, then each comment followed
 * by its replies, then an optional loading row. The rows are rebuilt from the thread when the
 * adapter is built and on every notifyDataSetChanged call, so callers change the thread or the
 * flags first and then notify. Reply rows call back into onShowMore, which records the comment as
 * expanded and triggers a rebuild. The expanded set and the main item's sort strategy carry over
 * between rebuilds, while every other row object is created anew.
 */
package com.obroria.jelly.forum;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obroria.jelly.forum.sort.ForumSortStrategy;
import com.obroria.jelly.forum.threadlistitems.ForumThreadListCommentItem;
import com.obroria.jelly.forum.threadlistitems.ForumThreadListLoadingItem;
import com.obroria.jelly.forum.threadlistitems.ForumThreadListMainItem;
import com.obroria.jelly.forum.threadlistitems.ForumThreadListReplyItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ForumThreadListAdapter extends BaseAdapter implements ForumThreadListReplyItem.OnShowMoreListener
{
	/**
	 * Number of replies shown under a comment that is not expanded; a comment with more replies
	 * than this shows exactly this many until it is expanded.
	 */
	public static final int MAX_REPLIES_WHEN_COLLAPSED = 3;
	private ForumThread forumThread;
	private NewCommentRequestListener newCommentRequestListener;
	
	private ForumThreadListMainItem.SortRequestListener sortRequestListener;
	
	private List<ForumThreadListItem> items;
	
	private boolean showLoading = true;
	
	/**
	 * Ids of comments whose replies are all shown; entries are only ever added, so an expanded
	 * comment stays expanded for the adapter's lifetime.
	 */
	private Set<Long> expandedCommentIds;
	
	public ForumThreadListAdapter(ForumThread thread, NewCommentRequestListener newCommentRequestListener, ForumThreadListMainItem.SortRequestListener sortRequestListener)
	{
		this.items = new ArrayList<ForumThreadListItem>();
		this.expandedCommentIds = new HashSet<Long>();
		this.forumThread = thread;
		this.newCommentRequestListener = newCommentRequestListener;
		this.sortRequestListener = sortRequestListener;
		this.prepareItems();
	}
	
	/**
	 * Does not rebuild the rows; the loading row appears or goes only on the next
	 * notifyDataSetChanged.
	 */
	public void setShowLoading(boolean show)
	{
		this.showLoading = show;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so the same row can get a different id after a rebuild inserts
		// rows before it.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ForumThreadListItem item = items.get(position);
		View view = convertView;
		// A recycled view comes from a row of the same view type, so it already has this item's
		// layout; only a missing view is inflated.
		if (view == null)
		{
			view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutId(), parent, false);
		}
		
		item.adaptView(view);
		return view;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Must cover every value the items return from getItemViewType, since the list view keeps
		// one recycling pool per type.
		return 5;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return items.get(position).getItemViewType();
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		// The rows are rebuilt before the list view is told to refresh, so getCount and getView
		// already see the new rows.
		prepareItems();
		super.notifyDataSetChanged();
	}
	
	private void prepareItems()
	{
		// Keep the sort strategy selected in the previous main item
		ForumSortStrategy currentSortStrategy = null;
		// After any build, item 0 is the main item, so the cast holds; on the first build the list
		// is empty and the new main item keeps its default strategy.
		if (!items.isEmpty())
		{
			currentSortStrategy = ((ForumThreadListMainItem) items.get(0)).currentSortStrategy;
		}
		
		items.clear();
		
		{
			ForumThreadListItem item = new ForumThreadListMainItem(forumThread, newCommentRequestListener, sortRequestListener);
			
			if (currentSortStrategy != null)
			{
				((ForumThreadListMainItem) item).currentSortStrategy = currentSortStrategy;
			}
			
			items.add(item);
		}
		
		for (int commentIndex = 0, numComments = forumThread.getComments().size(); commentIndex < numComments; commentIndex++)
		{
			ForumComment comment = forumThread.getComments().get(commentIndex);
			items.add(new ForumThreadListCommentItem(forumThread, comment, newCommentRequestListener));
			
			int numReplies = comment.getReplies().size();
			
			// Keys are comment ids, so they follow the comment, not its position. With 5 replies and
			// not expanded, 3 are shown. With 3 replies, all 3 are shown.
			int numRepliesToShow = (!expandedCommentIds.contains(comment.getId()) && numReplies > MAX_REPLIES_WHEN_COLLAPSED)
				? MAX_REPLIES_WHEN_COLLAPSED 
				: numReplies;
			
			for (int replyIndex = 0; replyIndex < numRepliesToShow; replyIndex++)
			{
				ForumThreadListReplyItem listItem = new ForumThreadListReplyItem(forumThread, comment.getReplies().get(replyIndex), comment, this);
				items.add(listItem);
				
				// Marks the last visible reply when some replies are hidden. Example: with 5
				// replies, collapsed, numRepliesToShow is 3, so reply index 2 gets the button;
				// once expanded, numRepliesToShow is 5 and no reply gets one.
				if (replyIndex == numRepliesToShow - 1 && numReplies > MAX_REPLIES_WHEN_COLLAPSED && numReplies != numRepliesToShow)
				{
					listItem.setDisplayShowMoreButton(true);
				}
			}
		}
		
		if (showLoading)
		{
			items.add(new ForumThreadListLoadingItem());
		}
		
		// Positions are set after all rows are added, so each item's position equals its index in
		// items.
		int position = 0;
		for (ForumThreadListItem item : items)
		{
			item.setAdapter(this);
			item.setPosition(position++);
		}
	}
	
	@Override
	public void onShowMore(ForumComment comment)
	{
		// The key is the comment's id, so the expansion stays with this comment when the list is
		// re-sorted or comments are inserted before it.
		expandedCommentIds.add(comment.getId());
		notifyDataSetChanged();
	}
}
