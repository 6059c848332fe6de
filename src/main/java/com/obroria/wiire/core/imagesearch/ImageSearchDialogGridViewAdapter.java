/*
 * A grid adapter over a flat list in which each pair of entries is one image, with the thumbnail
 * URL at an even index and the full URL right after it. Each cell loads its thumbnail with
 * Picasso, fit and center-cropped, and a tap reports the paired full URL to the Listener.
 */
package com.obroria.wiire.core.imagesearch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obroria.wiire.core.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageSearchDialogGridViewAdapter extends BaseAdapter{

    public interface Listener {
        void didSelectImage(String fileUrl);
    }

    private List<String> images;
    private Listener listener;

    public ImageSearchDialogGridViewAdapter(List<String> images,  Listener listener){
        super();
        this.images = images;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Integer division counts whole pairs, so 7 entries give 3 cells and the unpaired last
        // entry is ignored; a null list gives 0.
        return images != null?images.size()/2:0;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A recycled cell is reused, and its image and click listener are replaced for the new
        // position.
        if(view == null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.w_chat_addon_dialog_image_search_item, viewGroup, false);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.w_chat_addon_dialog_image_search_item_imageview);
        Picasso.with(viewGroup.getContext())
                .load(images.get(position*2))
                .fit()
                .centerCrop()
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is captured for each binding, so tapping cell 3 reports images.get(7).
                listener.didSelectImage(images.get(position*2+1));
            }
        });
        return view;
    }
}
