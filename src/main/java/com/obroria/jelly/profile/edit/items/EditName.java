/*
 * Binds the name field to the user's full name: the field is prefilled from the user, then every
 * edit is copied back.
 */
package com.obroria.jelly.profile.edit.items;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.obroria.jelly.R;

public class EditName extends EditProfileItem {

    @Override
    public int layoutID() {
        return R.layout.edit_profile_name;
    }

    @Override
    public void adaptView(View view) {
        EditText nameEditText = (EditText) view.findViewById(R.id.edit_profile_name_edittext);

        // With no user or no name, the field keeps its layout text.
        if (user != null) {
            if (user.getFullName() != null) {
                nameEditText.setText(user.getFullName());
            }
        }

        // The watcher is added after the prefill, so setting the initial text does not write back
        // to the user.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Copies on every change rather than on focus loss, so the user object always
                // matches the field.
                user.setFullName(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
