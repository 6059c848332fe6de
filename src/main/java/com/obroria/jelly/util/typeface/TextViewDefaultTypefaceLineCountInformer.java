/*
 * TextView that reports its line count to a listener each time it is laid out at a new nonzero
 * size.
 */
package com.obroria.jelly.util.typeface;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewDefaultTypefaceLineCountInformer extends TextViewDefaultTypeface {


    private Listener listener;

    public TextViewDefaultTypefaceLineCountInformer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Unlike the EditText variant, the listener receives only the count, not the view.
        if (w > 0 && h > 0 && listener != null) {
            listener.textViewLineCountInformerHasLineCount(this.getLineCount());
        }
    }

    public interface Listener {

        public void textViewLineCountInformerHasLineCount(int count);
    }
}
