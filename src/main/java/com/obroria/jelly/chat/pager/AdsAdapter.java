/*
 * Wraps a list adapter and inserts banner ad rows at a fixed period, translating between list
 * positions and the wrapped adapter's positions. The period and offset come from config, 10 and 2
 * by default, so rows 2, 12, 22 and so on are banners. isBannerPosition and basePosition translate
 * each position before it reaches the wrapped adapter, for items, views, sticky headers, clicks
 * and section indexing. Changes in the wrapped adapter are forwarded to this adapter's observers.
 * The wrapped adapter must implement StickyListHeadersAdapter and OnItemClickListener, because
 * those calls cast to them.
 */
package com.obroria.jelly.chat.pager;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.obroria.ads.AdType;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.ads.providers.AdMobAdsProvider;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AdsAdapter extends BaseAdapter
        implements StickyListHeadersAdapter, AdapterView.OnItemClickListener, SectionIndexer {

    private BaseAdapter baseAdapter;
    private int periodicity;
    private int offset;
    private String[] index;

    public AdsAdapter(BaseAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
        this.periodicity = Jelly.config().getJSON().optInt("ads_in_chats_lists_frequency", 10);
        this.offset = Jelly.config().getJSON().optInt("ads_in_chats_lists_offset", 2);
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Calls the BaseAdapter version directly, because this class's override would
                // notify the wrapped adapter again and loop back here.
                AdsAdapter.super.notifyDataSetChanged();
            }
        });
    }

    public boolean isBannerPosition(int position) {
        return position % periodicity == offset;
    }

    public int basePosition(int position) {
        // Subtracts the banners that come before this row. With period 10 and offset 2, row 5 maps
        // to 4, row 10 to 9 and row 13 to 11.
        return position - (position / periodicity + (position % periodicity > offset ? 1 : 0));
    }

    public BaseAdapter getBaseAdapter() {
        return baseAdapter;
    }

    @Override
    public int getCount() {
        int basePos = baseAdapter.getCount();
        // Adds one banner per nine wrapped items, then one more once the total reaches the offset.
        // Five items give 5 and then 6 rows, with a banner at row 2. One item gives 1 row and no
        // banner.
        int globalPos = basePos + basePos / (periodicity - 1);
        return globalPos + (globalPos % periodicity < offset ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        if (isBannerPosition(position)) {
            // Banner rows have no data item, so the adapter itself is returned as a marker.
            return this;
        } else {
            return baseAdapter.getItem(basePosition(position));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isBannerPosition(position)) {
            // A recycled banner view is returned unchanged, so the ad is requested only when the
            // frame is first built. The separate banner view type keeps non-banner views from
            // being passed in here.
            if (convertView == null) {
                convertView = new FrameLayout(parent.getContext());
                convertView.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                FrameLayout adContainer = new FrameLayout(parent.getContext());
                adContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                adContainer.setVisibility(View.GONE);
                ((ViewGroup) convertView).addView(adContainer);
                // The "admob" provider is switched to the chats banner ad unit before the ad is
                // requested.
                AdMobAdsProvider provider = (AdMobAdsProvider) Jelly.adsManager().getAdsProvidersMap().get("admob");
                provider.setCurrentAdUnitId(parent.getContext().getString(R.string.admob_banner_chats_ad_unit_id));
                Jelly.adsManager().showAd(AdType.BANNER, adContainer);

            }
            return convertView;
        } else {
            return baseAdapter.getView(basePosition(position), convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        // The extra type, numbered last, is reserved for banners.
        return baseAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isBannerPosition(position) ? getViewTypeCount() - 1 : baseAdapter.getItemViewType(basePosition(position));
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        baseAdapter.notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A banner takes the header of the row above it: row 2 uses the header of row 1.
        if (isBannerPosition(position)) --position;
        return ((StickyListHeadersAdapter) baseAdapter).getHeaderView(basePosition(position), convertView, parent);
    }

    @Override
    public long getHeaderId(int position) {
        if (isBannerPosition(position)) --position;
        return ((StickyListHeadersAdapter) baseAdapter).getHeaderId(basePosition(position));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count its header rows, so they are taken off first. Clicks on
        // banners are dropped. Other clicks reach the base adapter with the base position.
        position -= ((ListView) parent).getHeaderViewsCount();
        if (!isBannerPosition(position)) {
            ((AdapterView.OnItemClickListener) baseAdapter).onItemClick(parent, view, basePosition(position), id);
        }
    }

    @Override
    public Object[] getSections() {
        if (baseAdapter instanceof SectionIndexer) {
            return ((SectionIndexer) baseAdapter).getSections();
        }
        return new Object[]{};
    }

    @Override
    public int getPositionForSection(int section) {
        if (baseAdapter instanceof SectionIndexer) {
            int basePos = ((SectionIndexer) baseAdapter).getPositionForSection(section);
            int rest = basePos % (periodicity - 1);
            // Inverse of basePosition: base 4 gives 5, base 9 gives 10 and base 11 gives 13.
            return basePos / (periodicity - 1) * periodicity + (rest < offset ? rest : rest + 1);
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (baseAdapter instanceof SectionIndexer) {
            return ((SectionIndexer) baseAdapter).getSectionForPosition(basePosition(position));
        }
        return 0;
    }
}
