/*
 * Dialog for picking a meme template and then editing its captions. selectedMeme drives two
 * states: null shows the template grid, non-null shows the editor. A loader feeds templates to the
 * content controller, and didSelectMeme is the single place that changes state and refreshes both
 * controllers. Back while editing returns to the grid; back while picking dismisses. sendRequested
 * hands the meme to the target fragment and closes. The controllers are made in onCreateDialog,
 * which runs after onCreate.
 */
package com.obroria.wiire.core.meme;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.util.ChatAddonDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class MemeDialogFragment extends ChatAddonDialogFragment implements MemeDialogGridViewAdapter.Listener {

    private Meme selectedMeme;
    private MemeDialogFragmentTopBarController topBarController;
    private MemeDialogFragmentContentController contentController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loader id 0; initLoader reuses an existing loader across recreation instead of starting
        // a new load. The callbacks use contentController, which is set in onCreateDialog.
        getLoaderManager().initLoader(0, savedInstanceState, new LoaderManager.LoaderCallbacks<List<Meme>>() {
            @Override
            public Loader<List<Meme>> onCreateLoader(int id, Bundle args) {
                return new MemeTemplatesLoader(getActivity());
            }

            @Override
            public void onLoadFinished(Loader<List<Meme>> loader, List<Meme> data) {
                contentController.setMemes(data);
            }

            @Override
            public void onLoaderReset(Loader<List<Meme>> loader) {
                // An empty list rather than null keeps the controller out of its loading view.
                contentController.setMemes(new ArrayList<Meme>());
            }
        });
        if (savedInstanceState != null) {
            Meme savedMeme = savedInstanceState.getParcelable("selected_meme");
            if (savedMeme != null) {
                // Runs before the controllers exist, so didSelectMeme's null checks skip the
                // refresh; the content controller reads the selection in its constructor instead.
                didSelectMeme(savedMeme);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        topBarController = new MemeDialogFragmentTopBarController(this, (ViewGroup) dialog.findViewById(R.id.w_chat_addon_dialog_meme_topbar));
        contentController = new MemeDialogFragmentContentController(this, (ViewGroup) dialog.findViewById(R.id.w_chat_addon_dilaog_meme_content_container));

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each press once; returning true stops the
                // dialog's default back handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (selectedMeme != null) {
                        didSelectMeme(null);
                    } else {
                        MemeDialogFragment.this.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selected_meme", selectedMeme);
    }

    @Override
    public int getLayout() {
        return R.layout.w_chat_addon_dialog_meme;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        topBarController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void didSelectMeme(Meme meme) {
        selectedMeme = meme;
        if (contentController != null) {
            contentController.update();
        }
        if (topBarController != null) {
            topBarController.update();
        }
    }

    /**
     * True while no meme is chosen, i.e. the grid state.
     */
    public boolean isSelectingMeme() {
        return selectedMeme == null;
    }

    public Meme getSelectedMeme() {
        return selectedMeme;
    }

    /**
     * Does nothing while nothing is selected. Calls the target fragment's onActivityResult
     * directly, with the request code set in MemeAddon.wasSelected, and needs a target fragment to
     * be set.
     */
    public void sendRequested() {
        if (selectedMeme != null) {
            Intent data = new Intent();
            data.putExtra("meme", selectedMeme);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            dismiss();
        }
    }
}
