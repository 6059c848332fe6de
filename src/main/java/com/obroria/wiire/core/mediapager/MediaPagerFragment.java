/*
 * Shows a chat's media items in a swipeable pager, opening at a chosen item. On view creation it
 * builds a history fetcher for the current chat and pages back through history, keeping only items
 * with a media page, until it passes the reference item. It then hands the shared list to the
 * adapter and opens the pager at that item. When the user settles on page 0, it fetches older
 * batches until one holds media, prepends it and shifts the current page so the same item stays on
 * screen. The host activity must be both a WiireChatAddonsProvider and a ChatActivity.
 */
package com.obroria.wiire.core.mediapager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.wiire.core.ChatActivity;
import com.obroria.wiire.core.R;
import com.obroria.wiire.core.WiireChatAddonsProvider;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatroom.ChatHistoryFetcher;

import java.util.ArrayList;

public class MediaPagerFragment extends Fragment {

    private ViewPager pager;
    private MediaPagerAdapter adapter;
    private ChatHistoryFetcher fetcher;
    /**
     * Replaced by fetchItemsAndMatchingFirstItem before the adapter is built, then only mutated in
     * place, so the adapter and this field keep sharing one list.
     */
    private ArrayList<ChatItem> mediaItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.w_chat_media_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Either cast throws ClassCastException if the host activity lacks that type.
        fetcher = new ChatHistoryFetcher(((WiireChatAddonsProvider) getActivity()).getAddons(),
                ((ChatActivity) getActivity()).getChatId(), 2);

        BaseChatItem referenceItem = null;
        if (getArguments() != null) {
            // With no arguments or no "first_item" entry, firstItem stays null and the first media
            // item found becomes the start page.
            referenceItem = (BaseChatItem) getArguments().getParcelable("first_item");
        }

        // Must run before the adapter is created, because it swaps mediaItems for a new list.
        BaseChatItem firstItem = fetchItemsAndMatchingFirstItem(referenceItem);
        adapter = new MediaPagerAdapter(mediaItems);
        setupViewPager(view, firstItem);
    }

    /**
     * Each batch is reversed (insert at index 0) and put in front of earlier batches. Matching is
     * by timestamp equality, and the list's own element is returned so indexOf in setupViewPager
     * can find it. Example: batch 1 has no match, batch 2 matches, batch 3 has one media item and
     * loading continues, batch 4 has three and loading stops with batch 4 already prepended. With
     * no match, fetching runs until the fetcher has no more items.
     */
    private BaseChatItem fetchItemsAndMatchingFirstItem(BaseChatItem referenceItem) {
        BaseChatItem firstItem = referenceItem;
        boolean foundAtLeastOneElement = false; // avoid the loop to load a lot of invalid chat items

        mediaItems = new ArrayList<>();

        while (fetcher.hasMoreItems()) {
            ArrayList<ChatItem> chatItems = fetcher.fetchChats();
            // This local shadows the field; the field is reached through this.mediaItems.
            ArrayList<ChatItem> mediaItems = new ArrayList<>();
            for (ChatItem item : chatItems) { // filter out non media items
                if (item.getMediaPage() != null) {
                    mediaItems.add(0, item);
                }
            }

            this.mediaItems.addAll(0, mediaItems); // add it at the front of the items list!

            // Checked before matching, so a batch arriving after the match is kept but not
            // searched.
            if (foundAtLeastOneElement && mediaItems.size() > 1) {
                break; // further items are loaded when paging to the start, so stop loading items
            }

            for (ChatItem item : mediaItems) {
                // A null firstItem takes the first media item of the batch in its reversed order.
                if (firstItem == null || ((BaseChatItem) item).messageMetaData.getTimestamp() == firstItem.messageMetaData.getTimestamp()) {
                    firstItem = (BaseChatItem) item;
                    foundAtLeastOneElement = true;
                    break;
                }
            }
        }

        return firstItem;
    }

    /**
     * Fetches batches until one has at least one media item or history runs out. Example: if 3
     * items are prepended while page 0 is shown, the old page 0 moves to index 3.
     */
    private void fetchMoreItems() {
        while (fetcher.hasMoreItems()) {
            ArrayList<ChatItem> chatItems = fetcher.fetchChats();
            ArrayList<ChatItem> mediaItems = new ArrayList<>();
            for (ChatItem item : chatItems) { // filter out non media items
                if (item.getMediaPage() != null) {
                    mediaItems.add(0, item);
                }
            }

            if (mediaItems.size() > 0) {
                this.mediaItems.addAll(0, mediaItems);
                // getItemPosition returns POSITION_NONE, so every page is rebuilt here.
                adapter.notifyDataSetChanged();
                // mediaItems here is the local batch, so its size is exactly the shift; passing
                // false jumps without animation.
                pager.setCurrentItem(mediaItems.size(), false);
                break;
            }
        }
    }

    private void setupViewPager(View view, BaseChatItem referenceItem) {
        pager = (ViewPager) view.findViewById(R.id.w_chat_media_pager);
        pager.setAdapter(adapter);
        // Falls back to page 0 when the start item is absent, for example when no media item was
        // found at all.
        pager.setCurrentItem(mediaItems.contains(referenceItem) ? mediaItems.indexOf(referenceItem) : 0);
        pager.setPageTransformer(true, new MediaPagerTransformer());

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Waiting for the idle state keeps the data from changing in the middle of a
                // swipe.
                if (state == ViewPager.SCROLL_STATE_IDLE && pager.getCurrentItem() == 0) {
                    fetchMoreItems();
                }
            }
        });
    }
}
