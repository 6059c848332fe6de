/*
 * Shows one tappable chip per tag in a FlowLayout and records which tags the user has toggled on.
 * The constructor inflates the chips immediately, and each chip's click listener updates the
 * shared selectedTags list that getSelectedTags exposes.
 */
package com.obroria.hurly.core.post;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.hurly.core.R;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class SelectTagsViewController {

    private List<String> selectedTags;
    private FlowLayout flowLayout;
    private List<String> tags;

    /**
     * Adds chips without clearing the layout, so constructing twice on the same FlowLayout shows
     * every tag twice.
     */
    public SelectTagsViewController(FlowLayout flowLayout, List<String> tags) {
        selectedTags = new ArrayList<>();
        this.flowLayout = flowLayout;
        this.tags = tags;
        setupFlowLayout();
    }

    private void setupFlowLayout() {
        for (final String t : tags) {
            ViewGroup vg = (ViewGroup) LayoutInflater.from(flowLayout.getContext())
                    .inflate(R.layout.h_tag, flowLayout, false);
            flowLayout.addView(vg);

            // The h_tag layout is expected to hold the label at child 0 and an icon at child 1;
            // the icon is hidden but still toggles the chip when tapped.
            final TextView mTextView = (TextView) vg.getChildAt(0);
            View mImageView = vg.getChildAt(1);
            mTextView.setText(t);
            mTextView.setSelected(false);
            mImageView.setVisibility(View.GONE);
            // Tapping the tag or its icon toggles the selection
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {
                    // The TextView's selected state is the source of truth, and the list follows
                    // it. With duplicate tags, remove drops only the first matching string.
                    mTextView.setSelected(!mTextView.isSelected());
                    if (mTextView.isSelected()) {
                        selectedTags.add(t);
                    } else {
                        selectedTags.remove(t);
                    }
                }
            };
            mTextView.setOnClickListener(listener);
            mImageView.setOnClickListener(listener);
        }
    }

    /**
     * The live list, in the order tags were selected.
     */
    public List<String> getSelectedTags() {
        return selectedTags;
    }
}
