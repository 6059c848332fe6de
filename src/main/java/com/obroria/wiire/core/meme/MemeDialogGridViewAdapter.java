/*
 * Feeds a grid of meme thumbnails. Each cell loads its meme's url with Picasso, fitted and
 * center-cropped, and a tap on the image reports that meme to the listener.
 */
package com.obroria.wiire.core.meme;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obroria.wiire.core.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MemeDialogGridViewAdapter extends BaseAdapter {
    public static interface Listener {
        public void didSelectMeme(Meme meme);
    }
    private List<Meme> memes;
    private Listener listener;

    public MemeDialogGridViewAdapter(List<Meme> memes, Listener listener) {
        this.memes = memes;
        this.listener = listener;
    }
    @Override
    public int getCount() {
        // A null list gives zero cells, so the grid can exist before any memes arrive.
        return memes != null ? memes.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed through the adapter, and taps reach the listener instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View reusedView, ViewGroup viewGroup) {
        // A recycled cell keeps its views, but the image request and click listener are bound
        // again so it shows this position's meme.
        if (reusedView == null) {
            reusedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.w_chat_addon_dialog_meme_item, viewGroup, false);
        }
        ImageView imageView = (ImageView)reusedView.findViewById(R.id.w_chat_addon_dialog_meme_item_imageview);
        String url = memes.get(i).url;
        Picasso.with(viewGroup.getContext()).load(url).fit().centerCrop().into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read at tap time, so it must still hold index i then.
                listener.didSelectMeme(memes.get(i));
            }
        });
        return reusedView;
    }
}
