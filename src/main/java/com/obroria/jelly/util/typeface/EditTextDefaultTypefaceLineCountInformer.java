/*
 * EditText that reports its line count to a listener whenever it is laid out at a new nonzero
 * size.
 */
package com.obroria.jelly.util.typeface;

import android.content.Context;
import android.util.AttributeSet;

public class EditTextDefaultTypefaceLineCountInformer extends EditTextDefaultTypeface {


    private Listener listener;

    public EditTextDefaultTypefaceLineCountInformer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Line count depends on the laid-out width, so reports wait for a real size. A listener
        // set after the last size change gets nothing until the size changes again.
        if (w > 0 && h > 0 && listener != null) {
            listener.editTextLineCountInformerHasLineCount(this, this.getLineCount());
        }
    }

    public interface Listener {

        public void editTextLineCountInformerHasLineCount(EditTextDefaultTypefaceLineCountInformer textView, int count);
    }
}
