// Stands in for the pinned-header list library's IndexedPinnedHeaderListViewAdapter (lb.library),
// which no registry serves: only the members the app calls, written from those calls.
package lb.library;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * An adapter whose rows fall into the sections of a SectionIndexer. It binds each row's section
 * header, and as the scroll listener of a PinnedHeaderListView keeps the list's pinned header on
 * the section at the top.
 */
public abstract class IndexedPinnedHeaderListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    static final int PINNED_HEADER_GONE = 0;
    static final int PINNED_HEADER_VISIBLE = 1;
    static final int PINNED_HEADER_PUSHED_UP = 2;

    private SectionIndexer sectionIndexer;
    private int pinnedHeaderTextColor = Color.BLACK;

    /** Takes effect from the next binding (it notifies nothing: an adapter may set it while notifying). */
    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    public void setPinnedHeaderTextColor(int color) {
        pinnedHeaderTextColor = color;
    }

    /**
     * Shows the section's name in headerView on the first row of a section and hides it on the
     * others; dividerView, if given, shows on the last row of a section only.
     */
    protected void bindSectionHeader(TextView headerView, View dividerView, int position) {
        if (sectionIndexer == null) {
            headerView.setVisibility(View.INVISIBLE);
            return;
        }
        int section = sectionIndexer.getSectionForPosition(position);
        if (sectionIndexer.getPositionForSection(section) == position) {
            headerView.setText(String.valueOf(sectionIndexer.getSections()[section]));
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.INVISIBLE);
        }
        if (dividerView != null) {
            boolean lastOfSection = sectionIndexer.getPositionForSection(section + 1) == position + 1;
            dividerView.setVisibility(lastOfSection ? View.VISIBLE : View.GONE);
        }
    }

    int getPinnedHeaderState(int position) {
        if (sectionIndexer == null || position < 0 || position >= getCount()
                || sectionIndexer.getSections().length == 0) {
            return PINNED_HEADER_GONE;
        }
        int section = sectionIndexer.getSectionForPosition(position);
        if (section + 1 < sectionIndexer.getSections().length
                && sectionIndexer.getPositionForSection(section + 1) == position + 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    /** The pinned header (a TextView, or a view holding android.R.id.text1) names the row's section. */
    void configurePinnedHeader(View header, int position, int alpha) {
        TextView text = header instanceof TextView ? (TextView) header : (TextView) header.findViewById(android.R.id.text1);
        if (text == null) {
            return;
        }
        int section = sectionIndexer.getSectionForPosition(position);
        text.setText(String.valueOf(sectionIndexer.getSections()[section]));
        text.setTextColor(Color.argb(alpha * Color.alpha(pinnedHeaderTextColor) / 255, Color.red(pinnedHeaderTextColor),
                Color.green(pinnedHeaderTextColor), Color.blue(pinnedHeaderTextColor)));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
