/*
 * Fills the dialog's content area with one of three views chosen from the dialog's state: a
 * loading spinner until templates arrive, a template grid while no meme is selected, or an editor
 * for the selected meme's captions. Both setMemes and update lead to adaptViewToCurrentState,
 * which decides whether to rebuild. Caption edits are written straight into the selected Meme, so
 * the object sendRequested passes on already holds the typed text.
 */
package com.obroria.wiire.core.meme;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.obroria.util.LoadingView;
import com.obroria.wiire.core.R;
import com.obroria.wiire.core.util.views.FitCenterImageView;
import com.squareup.picasso.Callback;

import java.util.List;

public class MemeDialogFragmentContentController {

    private MemeDialogFragment fragment;
    private ViewGroup view;
    private MemeViewAdapter memeViewAdapter;

    private List<Meme> memes;
    /**
     * The meme the editor was built for, compared by reference to decide on a rebuild; reset to
     * null in grid state.
     */
    private Meme currentEditMeme;

    public MemeDialogFragmentContentController(MemeDialogFragment fragment, ViewGroup view) {
        this.fragment = fragment;
        this.view = view;
        this.memeViewAdapter = new MemeViewAdapter(fragment.getActivity());
        adaptViewToCurrentState();
    }

    /**
     * In picking state the area is always rebuilt, so a new template list replaces the grid. In
     * editing state it is rebuilt only when a different Meme object is selected, so repeated
     * updates with the same selection keep the editor and its typed text.
     */
    private void adaptViewToCurrentState() {
        if (fragment.isSelectingMeme()) {
            currentEditMeme = null;
            view.removeAllViews();
            // Null means the loader has not delivered yet; an empty list still shows an empty
            // grid.
            if (memes != null) {
                presentGridView();
            } else { // show loading view
                presentLoadingView();
            }
        } else if (fragment.getSelectedMeme() != currentEditMeme) {
            view.removeAllViews();
            presentEditMemeView();
        }
    }

    private void presentGridView() {
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        GridView gridView = (GridView) inflater.inflate(R.layout.w_chat_addon_dialog_meme_gridview, view, false);
        // The fragment is passed as the grid's listener, and its didSelectMeme comes back here
        // through update.
        gridView.setAdapter(new MemeDialogGridViewAdapter(memes, fragment));
        view.addView(gridView);
    }

    private void presentLoadingView() {
        LoadingView loadingView = new LoadingView(fragment.getActivity());
        // These centring params only take effect if the container is a RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(lp);
        view.addView(loadingView);
    }

    private void presentEditMemeView() {
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        RelativeLayout editMemeView = (RelativeLayout) inflater.inflate(R.layout.w_chat_addon_dialog_meme_edit, view, false);
        // Recorded before binding so adaptViewToCurrentState sees this meme as already shown.
        currentEditMeme = fragment.getSelectedMeme();

        FitCenterImageView imageView = (FitCenterImageView) editMemeView.findViewById(R.id.w_chat_addon_dialog_meme_edit_imageview);
        EditText topText = (EditText) editMemeView.findViewById(R.id.w_chat_addon_dialog_meme_edit_top_textview);
        EditText bottomText = (EditText) editMemeView.findViewById(R.id.w_chat_addon_dialog_meme_edit_bottom_textview);
        final View loadingView = editMemeView.findViewById(R.id.w_chat_addon_dialog_meme_edit_loading);

        // The spinner is hidden on both image load success and failure, so it never stays up.
        memeViewAdapter.adaptViewToMeme(currentEditMeme, imageView, topText, bottomText, true, new Callback() {
            @Override
            public void onSuccess() {
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                loadingView.setVisibility(View.INVISIBLE);
            }
        });

        setupEditText(topText, true);
        setupEditText(bottomText, false);

        view.addView(editMemeView);
    }

    public void update() {
        adaptViewToCurrentState();
    }

    public void setMemes(List<Meme> memes) {
        this.memes = memes;
        adaptViewToCurrentState();
    }

    /**
     * Gaining focus shows the keyboard and clears the hint; losing focus hides the keyboard and
     * restores the caption hint. Each change copies the whole field text into the selected meme.
     */
    public void setupEditText(final EditText editText, final boolean isTopText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    }
                    editText.setHint("");
                } else {
                    InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                    editText.setHint(isTopText ? R.string.w_meme_add_top_text :
                            R.string.w_meme_add_bottom_text);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Update meme text
                if (isTopText) {
                    // getSelectedMeme is non-null here, because this editor is only built while a
                    // meme is selected; writing into the shared Meme needs no separate save step.
                    fragment.getSelectedMeme().topText = String.valueOf(editText.getText());
                } else {
                    fragment.getSelectedMeme().bottomText = String.valueOf(editText.getText());
                }
            }
        });
    }
}
