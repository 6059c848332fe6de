/*
 * Wraps another BaseAdapter for a pinned-header list view, passing count, items, views and view
 * types through with positions unchanged, and adds section headers and a section index. Changes in
 * the wrapped adapter reach this one through a DataSetObserver. When the wrapped adapter is a
 * FriendsListAdapter, each new set of index references is expanded into a per-row name list that
 * backs a StringArrayAlphabetIndexer. Sections and section lookups come from the wrapped adapter
 * if it implements SectionIndexer, and otherwise are empty or zero.
 */
package com.obroria.jelly.chat.pager.pending;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.IndexReference;
import com.obroria.jelly.chat.pager.friends.FriendsListAdapter;

import java.util.ArrayList;

import lb.library.IndexedPinnedHeaderListViewAdapter;
import lb.library.StringArrayAlphabetIndexer;

public class PinnedIndexAdsAdapter extends IndexedPinnedHeaderListViewAdapter implements AdapterView.OnItemClickListener, SectionIndexer {
    private BaseAdapter baseAdapter;
    private int periodicity, offset;
    private String[] index;

    public PinnedIndexAdsAdapter(BaseAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
        this.periodicity = 100;
        this.offset = 100;

        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // This calls super.notifyDataSetChanged rather than this class's override. The
                // override notifies the wrapped adapter, which would fire this observer again
                // without end.
                PinnedIndexAdsAdapter.super.notifyDataSetChanged();
            }
        });

        if (baseAdapter instanceof FriendsListAdapter) {
            FriendsListAdapter friendsListAdapter = (FriendsListAdapter) baseAdapter;
            // Each time the friends adapter builds its index, the section indexer is rebuilt from
            // the new references.
            friendsListAdapter.setListener(new FriendsListAdapter.FriendsUpdated() {
                @Override
                public void indexCreated(IndexReference[] indexReferences) {
                    String[] contactNames = generateContactNames(indexReferences);
                    setSectionIndexer(new StringArrayAlphabetIndexer(contactNames, true));

                }
            });
        }
    }

    /**
     * One name per row: the name of the section the row is in, so the indexer finds each row's
     * section. A null reference array yields an empty name list, so the indexer is still
     * replaced, with an empty one.
     */
    private String[] generateContactNames(IndexReference[] indexReferences) {
        ArrayList<String> contactNamesArray = new ArrayList<>();
        if (indexReferences != null) {
            for (int i = 0; i < indexReferences.length; i++) {
                // Each section fills rows up to the next section's start position, or up to the
                // wrapped adapter's row count for the last section. For example, references A at 0
                // and B at 2 with 5 rows give A, A, B, B, B. References must be in ascending
                // position, because a lower later position adds nothing.
                int end = i + 1 < indexReferences.length ? indexReferences[i + 1].getPosition() : baseAdapter.getCount();
                while (contactNamesArray.size() < end) {
                    contactNamesArray.add(indexReferences[i].getName());
                }
            }
        }
        return contactNamesArray.toArray(new String[contactNamesArray.size()]);
    }

    public BaseAdapter getBaseAdapter() {
        return baseAdapter;
    }

    @Override
    public int getCount() {
        return baseAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return baseAdapter.getItem(basePosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position rather than the item itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = baseAdapter.getView(basePosition(position), convertView, parent);

        // View settings
        TextView txt_header = (TextView) view.findViewById(R.id.header_text);
        // The header text is made visible on every row; binding only happens when there are
        // sections.
        txt_header.setVisibility(View.VISIBLE);

        // Binding is skipped when the wrapped adapter is not a SectionIndexer or reports no
        // sections.
        if (getSections() != null && getSections().length > 0) {
            bindSectionHeader(txt_header, null, position);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return baseAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return baseAdapter.getItemViewType(basePosition(position));
    }

    /**
     * Always reports that no row is a banner.
     */
    public boolean isBannerPosition(int position) {
        return false;
    }

    /**
     * Refreshes both adapters. The wrapped adapter's change then reaches the observer registered
     * in the constructor, which notifies this adapter once more.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        this.baseAdapter.notifyDataSetChanged();
    }

    /**
     * The wrapped adapter must implement AdapterView.OnItemClickListener, or the cast in this
     * method throws ClassCastException.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((AdapterView.OnItemClickListener) baseAdapter).onItemClick(parent, view, basePosition(position), id);
    }

    @Override
    public Object[] getSections() {
        // Section queries are answered by the wrapped adapter itself, not by the indexer built in
        // the constructor.
        if (baseAdapter instanceof SectionIndexer) {
            SectionIndexer sectionIndexer = (SectionIndexer) baseAdapter;
            return sectionIndexer.getSections();
        } else {
            return new Object[0];
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (baseAdapter instanceof SectionIndexer) {
            SectionIndexer sectionIndexer = (SectionIndexer) baseAdapter;
            return sectionIndexer.getPositionForSection(sectionIndex);
        } else {
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        if (baseAdapter instanceof SectionIndexer) {
            SectionIndexer sectionIndexer = (SectionIndexer) baseAdapter;
            return sectionIndexer.getSectionForPosition(position);
        } else {
            return 0;
        }
    }

    /**
     * An identity mapping, used by getItem, getView, getItemViewType and onItemClick, so a row
     * here is the same row in the wrapped adapter.
     */
    public int basePosition(int position) {
        return position;
    }
}
