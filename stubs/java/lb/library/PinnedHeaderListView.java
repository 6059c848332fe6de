// Stands in for the pinned-header list library's PinnedHeaderListView (lb.library), which no
// registry serves: only the members the app calls, written from those calls.
package lb.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws a header over its top naming the section of the first visible row; the
 * next section's first row pushes it up (fading it, if enabled). Its adapter, an
 * IndexedPinnedHeaderListViewAdapter set as the scroll listener too, says what the header shows.
 */
public class PinnedHeaderListView extends ListView {

    private View header;
    private boolean headerVisible;
    private boolean transparencyChanges;
    private IndexedPinnedHeaderListViewAdapter adapter;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        header = view;
        if (header != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /** When true, the header fades out while the next section pushes it up. */
    public void setEnableHeaderTransparencyChanges(boolean enable) {
        transparencyChanges = enable;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter instanceof IndexedPinnedHeaderListViewAdapter
                ? (IndexedPinnedHeaderListViewAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header != null) {
            measureChild(header, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header != null) {
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /** Sets the header up for the row at the given list position (header rows included). */
    void configureHeaderView(int position) {
        if (header == null || adapter == null) {
            return;
        }
        int row = position - getHeaderViewsCount();
        switch (adapter.getPinnedHeaderState(row)) {
            case IndexedPinnedHeaderListViewAdapter.PINNED_HEADER_VISIBLE:
                adapter.configurePinnedHeader(header, row, 255);
                moveHeader(0);
                headerVisible = true;
                break;
            case IndexedPinnedHeaderListViewAdapter.PINNED_HEADER_PUSHED_UP:
                View first = getChildAt(0);
                int height = header.getHeight();
                int y = first != null && first.getBottom() < height ? first.getBottom() - height : 0;
                int alpha = transparencyChanges && height > 0 ? 255 * (height + y) / height : 255;
                adapter.configurePinnedHeader(header, row, alpha);
                moveHeader(y);
                headerVisible = true;
                break;
            default:
                headerVisible = false;
                break;
        }
        invalidate();
    }

    private void moveHeader(int y) {
        if (header.getTop() != y) {
            header.layout(0, y, header.getMeasuredWidth(), y + header.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, header, getDrawingTime());
        }
    }
}
