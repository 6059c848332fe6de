/*
 * List adapter that renders each loaded video as a row with its title, view count and channel,
 * duration and thumbnail. The backing list is exposed through getVideos, so the dialog fills and
 * clears it directly and then calls notifyDataSetChanged.
 */
package com.obroria.wiire.core.youtube;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.wiire.core.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class YoutubeListViewAdapter extends BaseAdapter{
    /**
     * Mutable and shared through getVideos; after every change notifyDataSetChanged must be called
     * for the list to redraw.
     */
    private ArrayList<YoutubeVideo> videos = new ArrayList<>();
    private YoutubeAddonDecorator decorator;

    public YoutubeListViewAdapter(YoutubeAddonDecorator decorator) {
        this.decorator = decorator;
    }

    public ArrayList<YoutubeVideo> getVideos() {
        return videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their earlier decoration, so the decorator runs once per inflated
        // row, not once per bind.
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.w_chat_addon_dialog_youtube_item, parent, false);
            if (decorator != null)
                decorator.decorateListItem(convertView);
        }

        YoutubeVideo currentVideo = videos.get(position);
        TextView titleTextView = (TextView)convertView.findViewById(R.id.w_chat_addon_dialog_youtube_item_title_textview);
        TextView detailsTextView = (TextView)convertView.findViewById(R.id.w_chat_addon_dialog_youtube_item_details_textview);
        TextView durationTextView = (TextView)convertView.findViewById(R.id.w_chat_addon_dialog_youtube_item_duration_textview);
        ImageView thumbImageView = (ImageView)convertView.findViewById(R.id.w_chat_addon_dialog_youtube_item_thumb_imageview);

        titleTextView.setText(currentVideo.getVideoTitle());
        // E.g. 1,500,000 views on channel X gives "1.5 m | ", then the w_by string, a space and X.
        detailsTextView.setText(currentVideo.getFormattedViewCount() + " | " + convertView.getResources().getString(R.string.w_by) + " " + currentVideo.getChannelTitle());
        durationTextView.setText(currentVideo.getFormattedDuration());

        // fit() waits for the image view's size and centerCrop fills it, cropping whatever
        // overflows.
        Picasso.with(parent.getContext()).load(currentVideo.getThumbnailURL()).centerCrop().fit().into(thumbImageView);
        return convertView;
    }
}
