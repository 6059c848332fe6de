/*
 * Item that only inflates the layout passed to its constructor and binds no data to it.
 */
package com.obroria.jelly.profile.edit.items;

import android.view.View;

public class EditBlank extends EditProfileItem {
    private int layoutID;

    public EditBlank(int layoutID) {
        super();
        this.layoutID = layoutID;
    }

    @Override
    public void adaptView(View v) {

    }

    @Override
    public int layoutID() {
        return layoutID;
    }
}
