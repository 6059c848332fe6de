/*
 * A TextView that applies Emoji.fixEmoji to its editable text after each change and whenever
 * EmojiLoadPublisher reports an update. Unlike the edit-text variant, it registers in every case,
 * including edit mode.
 */
package com.obroria.wiire.core.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView implements EmojiLoadPublisher.Observer, TextWatcher {

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        EmojiLoadPublisher.register(this);
        addTextChangedListener(this);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        EmojiLoadPublisher.register(this);
        addTextChangedListener(this);
    }

    public EmojiTextView(Context context) {
        super(context);
        EmojiLoadPublisher.register(this);
        addTextChangedListener(this);
    }

    @Override
    public void emojisUpdated() {
        // For a TextView, getEditableText returns null unless its buffer is editable, so plain,
        // non-editable text is left untouched.
        if (getEditableText() != null) {
            Emoji.fixEmoji(this, getEditableText());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Passes the view's own editable buffer rather than s.
        Emoji.fixEmoji(this, getEditableText());
    }
}
