/*
 * Feeds the meme template grid, loading each cell's image from its url and reporting the tapped
 * meme to the listener. The listener is held weakly, so taps after it has been collected do
 * nothing. getItem and getItemId return fixed placeholders, so any lookup has to use the position
 * and the list.
 */
package com.obroria.hurly.core.post.meme;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obroria.hurly.core.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

public class MemeDialogGridViewAdapter extends BaseAdapter {

    private List<Meme> memes;
    private WeakReference<Listener> listener;

    public MemeDialogGridViewAdapter(List<Meme> memes, Listener listener) {
        this.memes = memes;
        this.listener = new WeakReference<Listener >(listener);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return memes != null ? memes.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Reuses a recycled cell when given one; Picasso cancels an earlier load into the same
        // ImageView, so a recycled cell does not show a stale image.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.h_new_post_meme_item, parent, false);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.h_new_post_meme_item_imageview);
        Picasso.with(parent.getContext()).load(memes.get(position).url).fit().centerCrop().into(imageView);
        // Set again on every bind so the click reports the meme at the position currently shown.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener.get() != null){
                    listener.get().didSelectMeme(memes.get(position));
                }
            }
        });

        return view;
    }

    public static interface Listener{
        public void didSelectMeme(Meme meme);
    }
}
