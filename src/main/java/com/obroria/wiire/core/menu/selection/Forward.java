package com.obroria.wiire.core.menu.selection;

import android.app.Activity;

import com.obroria.wiire.core.R;

/**
 * ActionBar MenuItem for forwarding a selected piece of content to another user.
 *
 */
public class Forward extends SelectionMenuItem {

    /**
     * The label and icon exist so the item can be put in the ActionBar.
     */
    public Forward(Activity activity, Provider provider) {
        super(activity, provider);
    }

    @Override
    public int getName() {
        return R.string.w_forward;
    }

    @Override
    public void doAction() {
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_action_forward;
    }
}
