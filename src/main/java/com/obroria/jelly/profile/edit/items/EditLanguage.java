/*
 * Multi-choice dropdown for the user's languages: the options come from the dictionary's
 * "language" array and the selections live in the user's language list. After the base class binds
 * the view, the label is set to the language string.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

import java.util.ArrayList;

public class EditLanguage extends EditProfileItemDropdownMultiple {
    public EditLanguage(Activity activity) {
        super(activity);
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_text_dropdown_small;
    }

    @Override
    public void adaptView(View view) {
        super.adaptView(view);
        TextView textView = (TextView) view.findViewById(R.id.edit_profile_label);
        textView.setText(R.string.language);
    }

    @Override
    protected String[] getOptions() {
        return Jelly.dictionary().getArray("language");
    }

    @Override
    protected ArrayList<String> userArrayList() {
        return user.getLanguages();
    }
}
