/*
 * Shows a full-screen, non-cancelable dialog with a custom layout and optional text from the
 * "loading_text" argument. It adds itself to a fragment manager without crashing when that
 * manager's state is already saved.
 */
package com.obroria.jelly.loading;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.obroria.jelly.R;

public class LoadingFragment extends DialogFragment {
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown, and that layout would replace one set earlier.
        dialog.setContentView(R.layout.loading);
        dialog.setCancelable(false);

        TextView mText = (TextView) dialog.findViewById(R.id.loading_text);
        // Needs an arguments bundle, which the toggler always supplies; a missing text becomes an
        // empty string.
        String loadingText = getArguments().getString("loading_text");
        if(mText != null) {
            if (loadingText == null)
                loadingText = "";

            mText.setText(loadingText);
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the window's current attributes so that only the margins and size below change.
        params.copyFrom(dialog.getWindow().getAttributes());

// Eliminates margins
        params.verticalMargin = 0.0f;
        params.horizontalMargin = 0.0f;

// Fills the whole window
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits the add itself instead of using the superclass show. A commit after the state is
        // saved throws IllegalStateException, which is logged here, and the dialog is simply not
        // shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException ex) {
            Log.d("LoadingFragment", "Exception", ex);
        }
    }
}
