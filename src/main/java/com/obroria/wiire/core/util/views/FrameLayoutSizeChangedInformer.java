/*
 * Frame layout that tells one registered listener whenever layout gives it a new size, passing
 * itself so the listener can read the new dimensions.
 */
package com.obroria.wiire.core.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutSizeChangedInformer extends FrameLayout{

    private Listener listener;

    public FrameLayoutSizeChangedInformer(Context context) {
        super(context);
    }

    public FrameLayoutSizeChangedInformer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutSizeChangedInformer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fires on every size change, including the first layout from zero size; with no listener
        // set, only FrameLayout's own handling runs.
        if (listener != null)
            listener.frameLayoutDidChangeSize(this);
    }

    public interface Listener{
        void frameLayoutDidChangeSize(FrameLayoutSizeChangedInformer frameLayout);
    }
}
