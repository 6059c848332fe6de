/*
 * Shows the list of recent chats. Loading registers the fragment as an observer with the hosting
 * activity, and each update builds a fresh cursor over all last chat messages. That cursor feeds a
 * ChatsListCursorAdapter wrapped in AdsAdapter. A loading view shows until the first update, and a
 * no-results view shows while the cursor is empty. A button switches the host pager to page 0.
 * Loading starts when the view is created while visible, on every resume, and when the page
 * becomes visible.
 */
package com.obroria.jelly.chat.pager.chats;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.obroria.jelly.R;
import com.obroria.jelly.chat.LastChatItemsStateObserver;
import com.obroria.jelly.chat.LastChatItemsStatePublisher;
import com.obroria.jelly.chat.pager.AdsAdapter;
import com.obroria.jelly.chat.pagerInterface;
import com.obroria.wiire.core.Wiire;

public class ChatsFragment extends Fragment implements LastChatItemsStateObserver {

	private ListView listView;
	/**
	 * Row count of the latest cursor; it decides whether the no-results view shows.
	 */
	private int lastCursor = 0;
	private Cursor currentCursor;
	private boolean hasLoaded;
	private View loadingView;
	private View noResultsView;
	private Button btnFriends;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.chats_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle s) {
		super.onViewCreated(view, s);

		listView = (ListView) view.findViewById(R.id.chats_listview);
		loadingView = view.findViewById(R.id.chats_loading);
		loadingView.setVisibility(View.VISIBLE);
		noResultsView = view.findViewById(R.id.no_results);
		noResultsView.setVisibility(View.GONE);

		btnFriends = (Button) view.findViewById(R.id.btn_friends);
		btnFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// switch to friends page
				if(getActivity() instanceof pagerInterface) {
					((pagerInterface)getActivity()).changePage(0);
				}
			}
		});

		hasLoaded = false;
		// In a pager, only the page the user can see starts loading as soon as its view exists.
		if(getUserVisibleHint()) {
			load();
		}
	}

	private void load() {
		noResultsView.setVisibility(View.GONE);
		// Registering is all that loading does: the data arrives later through
		// lastChatItemsUpdated. If the host is not a publisher, nothing loads and the loading view
		// stays.
		if(getActivity() instanceof LastChatItemsStatePublisher) {
			((LastChatItemsStatePublisher) getActivity()).addObserver(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The view check is needed because load touches noResultsView, which is assigned only in
		// onViewCreated.
		if(this.getView() != null && isVisibleToUser && !hasLoaded) {
			// if i was not loaded yet, let me load
			load();
		}
	}

	@Override
	public void lastChatItemsUpdated() {
		// The loading view hides on every update, even while the page is not visible.
		loadingView.setVisibility(View.INVISIBLE);
		// A page the user cannot see skips the query, so a hidden list keeps its older adapter.
		if(getUserVisibleHint()) {
			Cursor cursor = Wiire.lastChatMessagesDataSource.getCursorForAll();
			lastCursor = cursor.getCount();
			listView.setAdapter(new AdsAdapter(new ChatsListCursorAdapter(getActivity(), cursor, 0)));
			// The old cursor is closed only after the new adapter replaced the one reading it, and
			// never when the same cursor comes back.
			if(currentCursor != null && currentCursor != cursor) {
				currentCursor.close();
			}
			currentCursor = cursor;
			// The no-results view shows only while there are no chats.
			noResultsView.setVisibility(lastCursor == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
