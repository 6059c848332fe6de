/*
 * Shows a list of pictures in a RecyclerView, each row inflated from the gallery_item layout. The
 * constructor copies the caller's list. addItem and removeItem change that copy and tell the
 * RecyclerView which rows moved. When a row is bound it gets the shared click listener and its
 * position as the view tag, so the listener can tell which row was tapped. Its picture is then
 * filled in by an adapter chosen by the picture's concrete type.
 */
package com.obroria.jelly.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.user.AbstractPicture;
import com.obroria.jelly.user.UserPicture;
import com.obroria.jelly.user.UserPictureAdapter;
import com.obroria.jelly.user.facebook.FacebookPhoto;
import com.obroria.jelly.user.facebook.FacebookPhotoAdapter;

import java.util.ArrayList;
import java.util.List;

public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.SimpleViewHolder> {

    private static final int COUNT = 100;
    private final List<AbstractPicture> mItems;
    private final Context mContext;
    private final RecyclerView mRecyclerView;
    private final int mLayoutId;

    private int mCurrentItemId = 0;

    /**
     * One instance serves every Facebook photo row, while user pictures get a new
     * UserPictureAdapter on each bind.
     */
    private FacebookPhotoAdapter facebookPhotoAdapter = new FacebookPhotoAdapter();

    private View.OnClickListener clickListener;

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        /**
         * The inflated row root. The cast in the constructor requires the root of gallery_item to
         * be a ViewGroup, otherwise it throws ClassCastException.
         */
        public final ViewGroup group;
        public final TextView title;
        public final ImageView image;

        public SimpleViewHolder(View view) {
            super(view);
            group = (ViewGroup) view;
            title = (TextView) view.findViewById(R.id.title);
            image = (ImageView) view.findViewById(R.id.image_view_w_tag_imageview);
        }
    }

    public LayoutAdapter(Context context,
                         RecyclerView recyclerView,
                         int layoutId,
                         ArrayList<AbstractPicture> items,
                         View.OnClickListener clickListener) {
        mContext = context;
        // Rows come from this private copy, so later changes to the caller's list are not shown.
        // Only addItem and removeItem change it.
        mItems = new ArrayList<AbstractPicture>();
        mItems.addAll(items);
        this.notifyDataSetChanged();

        mRecyclerView = recyclerView;
        mLayoutId = layoutId;
        this.clickListener = clickListener;
    }

    public void addItem(AbstractPicture picture) {
        mItems.add(picture);
        // indexOf looks the picture up by equality after it was appended at the end, so for a
        // picture not already in the list the notified position is size minus one.
        notifyItemInserted(mItems.indexOf(picture));
    }

    /**
     * position must be in 0..size-1, otherwise List.remove throws IndexOutOfBoundsException before
     * anything is notified. The rows after it are bound again, so their position tags shift too.
     */
    public void removeItem(int position) {
        mItems.remove(position);
        this.notifyItemRemoved(position);
        this.notifyItemRangeChanged(position, mItems.size() - position);
    }

    @Override
    public LayoutAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, parent, false);
        return new LayoutAdapter.SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LayoutAdapter.SimpleViewHolder holder, final int position) {
        // Holders are reused, so the title text from an earlier row is cleared first.
        holder.title.setText("");

        View view = holder.itemView;
        view.setOnClickListener(clickListener);
        view.setTag(position);

        AbstractPicture picture = mItems.get(position);
        // Pictures of any other subclass get only the cleared title, the listener and the tag.
        if(picture instanceof UserPicture) {
            new UserPictureAdapter().adaptView(holder.group, (UserPicture) picture, null);
        } else if(picture instanceof FacebookPhoto) {
            facebookPhotoAdapter.adaptView(holder.group, ((FacebookPhoto)picture).userId, ((FacebookPhoto)picture).id, null, 130, 130, true);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
