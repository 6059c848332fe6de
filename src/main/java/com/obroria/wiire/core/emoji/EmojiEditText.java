/*
 * An EditText that re-runs Emoji.fixEmoji over its editable text after every edit and whenever
 * EmojiLoadPublisher reports an update. Each constructor registers the view both as a publisher
 * observer and as its own TextWatcher, but only outside the layout editor's edit mode, so
 * design-time previews never join the static observer list.
 */
package com.obroria.wiire.core.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiEditText extends EditText implements EmojiLoadPublisher.Observer, TextWatcher {

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            EmojiLoadPublisher.register(this);
            addTextChangedListener(this);
        }
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            EmojiLoadPublisher.register(this);
            addTextChangedListener(this);
        }

    }

    public EmojiEditText(Context context) {
        super(context);
        if (!isInEditMode()) {
            EmojiLoadPublisher.register(this);
            addTextChangedListener(this);
        }
    }

    @Override
    public void emojisUpdated() {
        // The null check keeps a publisher callback from passing a missing buffer to fixEmoji.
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
        // Runs once per edit, after the text has already changed.
        Emoji.fixEmoji(this, s);
    }
}
