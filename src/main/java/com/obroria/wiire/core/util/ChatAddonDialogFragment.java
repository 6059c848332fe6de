/*
 * Base for full-screen chat add-on dialogs. Subclasses supply a layout through getLayout.
 * onCreateDialog builds, shows and stretches an AlertDialog around that layout and wires two close
 * views to dismiss. The fragment also registers with the shared keyboard status. When the soft
 * keyboard opens or closes, keyboardStatusDidChange shrinks or restores the margins of the main
 * layout.
 */
package com.obroria.wiire.core.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;

public abstract class ChatAddonDialogFragment extends DialogFragment implements KeyboardStatus.Observer {

    private AlertDialog alertDialog;

    public abstract int getLayout();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Wiire.keyboardStatus().register(this);

        alertDialog = new AlertDialog.Builder(getActivity()).create();
        // The dialog is shown before its content is set, so setContentView below replaces the
        // AlertDialog's own layout rather than being replaced by it when the dialog is first
        // created.
        alertDialog.show();

        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Clearing these flags lets views in the dialog take focus and open the soft keyboard,
        // even though the keyboard starts hidden.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        alertDialog.setContentView(getLayout());

        // Copying the current attributes first keeps the window's other settings, so only the
        // width and height change to fill the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(layoutParams);

        // Every subclass layout must contain both close views; otherwise findViewById returns null
        // and setting the listener throws.
        alertDialog.findViewById(R.id.w_chat_addon_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        alertDialog.findViewById(R.id.w_chat_addon_dialog_top_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return alertDialog;
    }

    @Override
    public void keyboardStatusDidChange(KeyboardStatus status) {
        // Keyboard changes can arrive before the dialog is built or after the fragment has left
        // its activity, and the activity is needed for the resources below.
        if(alertDialog == null || getActivity() == null) {
            return;
        }

        View mainRelativeLayout = alertDialog.findViewById(R.id.w_chat_addon_dialog_meme_relativelayout);
        // Only layouts that contain this view are adjusted. Its layout params must be margin
        // params for the cast to succeed.
        if(mainRelativeLayout != null) {

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mainRelativeLayout.getLayoutParams();

            if (status.isKeyboardShowing()) {
                // With the keyboard up, both margins drop to 2dp so the content keeps as much
                // height as possible. Otherwise the dimension resources restore the normal
                // margins.
                marginLayoutParams.topMargin = DisplayUtil.dpToPx(2f);
                marginLayoutParams.bottomMargin = DisplayUtil.dpToPx(2f);
            } else {
                marginLayoutParams.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.w_chat_dialog_top_margin);
                marginLayoutParams.bottomMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.w_chat_dialog_bottom_margin);
            }

            mainRelativeLayout.setLayoutParams(marginLayoutParams);
        }
    }
}
