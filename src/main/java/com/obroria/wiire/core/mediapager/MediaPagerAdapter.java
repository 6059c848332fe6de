/*
 * Pages through a list of chat items by inflating each item's media page layout into the pager and
 * letting that page bind its own view. Each page view doubles as the page key.
 */
package com.obroria.wiire.core.mediapager;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.ChatItemMediaPage;

import java.util.ArrayList;

public class MediaPagerAdapter extends PagerAdapter {

    /**
     * The caller's list reference is stored as is, so items prepended to it show up after
     * notifyDataSetChanged.
     */
    private ArrayList<ChatItem> mediaItems;

    public MediaPagerAdapter(ArrayList<ChatItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Assumes every item has a non-null media page; MediaPagerFragment filters its list so
        // this holds.
        ChatItemMediaPage mediaPage = mediaItems.get(position).getMediaPage();
        int resourceId = mediaPage.getLayout();
        View view = LayoutInflater.from(container.getContext()).inflate(resourceId, container, false);
        // The adapter must add the view itself under the PagerAdapter contract; returning that
        // same view makes isViewFromObject an identity check.
        container.addView(view);
        mediaPage.adaptView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes all pages get recreated when notifyDataSetChanged is called
        return POSITION_NONE;
    }
}
