/*
 * Binds the profile bio to an edit field, writing every text change straight into the user's bio
 * and switching the field's vertical gravity by how many lines the text takes.
 */
package com.obroria.jelly.profile.edit.items;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.obroria.jelly.R;
import com.obroria.jelly.util.typeface.EditTextDefaultTypefaceLineCountInformer;

public class EditBio extends EditProfileItem implements TextWatcher, EditTextDefaultTypefaceLineCountInformer.Listener {
    @Override
    public void adaptView(View v) {
        EditText editText = (EditText) v.findViewById(R.id.edit_profile_bio_edittext);
        editText.setText(user.getBio());
        // Removing before adding keeps a single watcher when the same view is adapted again, so
        // each keystroke still writes the bio only once.
        editText.removeTextChangedListener(this);
        editText.addTextChangedListener(this);
        if (editText instanceof EditTextDefaultTypefaceLineCountInformer) {
            ((EditTextDefaultTypefaceLineCountInformer) editText).setListener(this);
        }
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_bio;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit with the full current text, so the user always holds what the field
        // shows.
        user.setBio(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void editTextLineCountInformerHasLineCount(EditTextDefaultTypefaceLineCountInformer editText, int lineCount) {
        // Three lines or fewer sit centred vertically; a fourth line makes the text start from the
        // top.
        if (lineCount <= 3) {
            editText.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            editText.setGravity(Gravity.TOP);
        }
    }
}
