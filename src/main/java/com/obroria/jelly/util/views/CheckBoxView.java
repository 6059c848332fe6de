/*
 * An image-based checkbox that swaps between two drawables on each tap and reports every
 * tap-driven change to an optional listener, while calling toggleChecked directly changes the
 * state without notifying it.
 */
package com.obroria.jelly.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.obroria.jelly.R;

public class CheckBoxView extends ImageView {

    public interface Listener {
        void checkBoxViewChangedChecked(CheckBoxView checkBoxView);
    }

    /**
     * Starts true because the constructor toggles once, so a new view is unchecked and shows the
     * plain checkbox drawable.
     */
    private boolean isChecked = true;
    private Listener listener;

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set default checkbox
        toggleChecked();

        // Customize onClickListener
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state flips before the listener runs, so isChecked() already returns the new
                // value inside the callback.
                toggleChecked();
                if (listener != null)
                    listener.checkBoxViewChangedChecked(CheckBoxView.this);
            }
        });
    }

    public void toggleChecked() {
        isChecked = !isChecked;
        setImageResource( isChecked ? R.drawable.checked_box : R.drawable.checkbox);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
