/*
 * A RelativeLayout that calls an optional listener after every size change, including the first
 * layout from zero size, and drops that listener when it is detached from the window.
 */
package com.obroria.jelly.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutSizeChangedInformer extends RelativeLayout {

    public interface Listener {
        void relativeLayoutSizeChanged(RelativeLayoutSizeChangedInformer relativeLayout);
    }

    private Listener listener;

    public RelativeLayoutSizeChangedInformer(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (listener != null)
            listener.relativeLayoutSizeChanged(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing here releases the listener, so a layout attached again later stays silent until
        // setListener is called again.
        listener = null;
        super.onDetachedFromWindow();
    }
}
