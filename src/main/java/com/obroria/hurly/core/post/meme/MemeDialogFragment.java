/*
 * Shows a full-screen dialog for choosing the image a new meme post starts from: a grid of remote
 * templates, or a photo from the camera or gallery via the top bar. Templates come from a
 * MemeTemplatesLoader whose results are pushed into the content controller, which shows a spinner
 * until they arrive. Whichever way a meme is chosen, didSelectMeme closes the dialog and opens
 * NewPostMemeActivity with it, passing on an optional "tag" argument.
 */
package com.obroria.hurly.core.post.meme;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obroria.hurly.core.R;
import com.obroria.hurly.core.post.NewPostMemeActivity;
import com.obroria.hurly.core.post.NewPostUtil;

import java.util.ArrayList;
import java.util.List;

public class MemeDialogFragment extends DialogFragment implements MemeDialogGridViewAdapter.Listener {

    private Dialog dialog;
    private MemeDialogFragmentContentController contentController;
    private MemeDialogFragmentTopBarController topBarController;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // initLoader reuses an existing loader with id 0 across configuration changes, and that
        // loader keeps its list, so templates are redelivered rather than refetched. The callbacks
        // write to contentController, which onCreateDialog creates, so results must arrive after
        // the dialog is built.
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
                contentController.setMemes(new ArrayList<Meme>());
            }
        });

        // A saved selection skips the picker. The dialog is still null here, so didSelectMeme only
        // starts the post activity.
        if (savedInstanceState != null){
            Meme selectedMeme = savedInstanceState.getParcelable("selected_meme");
            if (selectedMeme != null){
                didSelectMeme(selectedMeme);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.show();
        dialog.setContentView(R.layout.h_new_post_meme_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The platform title divider is looked up by name; where it does not exist, the lookup
        // fails and the catch leaves the dialog unchanged.
        try {
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            dialog.findViewById(dividerId).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } catch (Exception e) {
        }

       // Copies the window's current attributes so that only width and height change, making the
       // dialog fill the screen.
       WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);


        // Both the top-bar close control and the bottom close control only dismiss the dialog.
        dialog.findViewById(R.id.h_new_post_meme_dialog_top_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        dialog.findViewById(R.id.h_new_post_meme_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Both controllers are built after setContentView because they look up their views inside
        // the dialog's layout.
        topBarController = new MemeDialogFragmentTopBarController(this, (ViewGroup) dialog.findViewById(R.id.h_new_post_meme_dialog_topbar));

        contentController = new MemeDialogFragmentContentController(this, (ViewGroup) dialog.findViewById(R.id.h_new_post_meme_dialog_content_container));
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the camera and gallery fetchers, which were created with this fragment,
        // receive their results.
        topBarController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void didSelectMeme(Meme meme) {
        // Null when called from onCreate during restore, before any dialog exists.
        if (dialog != null) {
            dialog.dismiss();
        }

        Intent intent = new Intent(getActivity(), NewPostMemeActivity.class);
        intent.putExtra("meme", meme);

        // A missing arguments bundle throws on getString and the throw is ignored, so the tag is
        // optional.
        try {
            String tag = getArguments().getString("tag");
            if (tag != null) {
                intent.putExtra("tag", tag);
            }
        } catch (Exception e){

        }
        // Started from the host activity, so the NEW_POST_REQUEST_CODE result goes to the activity
        // rather than to this fragment.
        getActivity().startActivityForResult(intent, NewPostUtil.NEW_POST_REQUEST_CODE);
    }
}
