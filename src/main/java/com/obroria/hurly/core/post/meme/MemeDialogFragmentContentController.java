/*
 * Fills the dialog's content container with a loading spinner until a meme list is supplied, then
 * with a grid of those memes whose taps go back to the fragment. Each state change clears the
 * container and rebuilds it from scratch.
 */
package com.obroria.hurly.core.post.meme;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obroria.hurly.core.R;

import java.util.List;

public class MemeDialogFragmentContentController {

    private ViewGroup view;
    private MemeDialogFragment fragment;
    private List<Meme> memes;

    public MemeDialogFragmentContentController(MemeDialogFragment dialog, ViewGroup decorView){
        fragment = dialog;
        view = decorView;

        adaptViewToCurrentState();
    }

    private void adaptViewToCurrentState(){
        view.removeAllViews();
        // A null list means still loading. An empty list, which is what a loader reset sets, shows
        // an empty grid.
        if (memes != null){
            presentGridView();
        } else {
            presentLoadingView();
        }

    }

    private void presentGridView(){
        // Inflated with attachToRoot false so that it gets layout params suited to the container
        // before the explicit addView.
        GridView gridView = (GridView) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.h_new_post_meme_gridview, view, false);
        gridView.setAdapter(new MemeDialogGridViewAdapter(memes, fragment));
        view.addView(gridView);
    }

    private void presentLoadingView(){
        ProgressBar pb = new ProgressBar(fragment.getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The centering rule takes effect only when the container is a RelativeLayout.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pb.setLayoutParams(layoutParams);
        view.addView(pb);
    }

    public void setMemes(List<Meme> memes) {
        this.memes = memes;
        adaptViewToCurrentState();
    }
}
