/*
 * Defines a forum activity row: an item that can be parcelled, reacts to clicks, names the layout
 * to inflate and fills an inflated view using shared layout options.
 */
package com.obroria.jelly.forum.activity;

import android.os.Parcelable;
import android.view.View;

public interface ForumActivityItem extends Parcelable, View.OnClickListener {
    int layoutID();
    void adaptView(View view, LayoutOptions options);

    /**
     * The options are mutable and their setters return this, so calls can be chained inline.
     * textSize starts at -1 and contentPadding at Integer.MAX_VALUE until they are set.
     */
    class LayoutOptions {
        public int contentLeftMargin;
        public int contentRightMargin;
        public boolean withDivider;
        public int textSize = -1;
        public int contentPadding = Integer.MAX_VALUE;

        public LayoutOptions withDivider(boolean withDivider) {
            this.withDivider = withDivider;
            return this;
        }

        public LayoutOptions textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }
    }

}
