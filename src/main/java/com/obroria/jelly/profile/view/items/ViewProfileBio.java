/*
 * Shows the user's bio. When expansion is allowed, it reveals a more button once the text turns
 * out truncated. The line count arrives through a callback after layout, and the button's click
 * lifts the line limit so the text grows in place.
 */
package com.obroria.jelly.profile.view.items;

import android.view.View;

import com.obroria.jelly.R;
import com.obroria.jelly.util.typeface.TextViewDefaultTypefaceLineCountInformer;

public class ViewProfileBio extends ViewProfileItem {
    private boolean expansionAllowed;

    public ViewProfileBio(boolean expansionAllowed) {
        this.expansionAllowed = expansionAllowed;
    }

    public void adaptView(final View convertView) {
        final TextViewDefaultTypefaceLineCountInformer textView = (TextViewDefaultTypefaceLineCountInformer) convertView.findViewById(R.id.view_profile_bio_textview);
        textView.setText(this.user.getBio());
        if (this.expansionAllowed) {
            textView.setListener(new TextViewDefaultTypefaceLineCountInformer.Listener() {
                public void textViewLineCountInformerHasLineCount(int lineCount) {
                    // The listener removes itself on its first call, so the check runs once even
                    // though expanding the text later changes its line count.
                    textView.setListener(null);
                    // A positive ellipsis count on the last visible line means the text was cut;
                    // otherwise the button is left untouched.
                    if (textView.getLayout().getEllipsisCount(lineCount - 1) > 0) {
                        final View moreButton = convertView.findViewById(R.id.view_profile_bio_more_button);
                        moreButton.setAlpha(1.0f);
                        moreButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // Disables the button and fades it out over 300 ms, removes the
                                // line cap, then relayouts both the text and the row so the list
                                // row can grow.
                                moreButton.setClickable(false);
                                moreButton.animate().alpha(0.0f).setDuration(300);
                                textView.setMaxLines(Integer.MAX_VALUE);
                                textView.requestLayout();
                                convertView.requestLayout();
                            }
                        });
                    }
                }
            });
        }
    }

    public int layoutID() {
        return R.layout.view_profile_bio;
    }
}
