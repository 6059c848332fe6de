/*
 * Lists the given users whose presence status is open or idle, each shown as a picture and first
 * name; tapping the picture opens a chat. The set is fixed at construction, because presence is
 * read once from Wiire.presenceStatusPublisher and later changes are not applied. Each bind resets
 * the row to its placeholder and lets the Picasso callback reveal the picture once it loads.
 */
package com.obroria.jelly.chat.pager.friends;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.chatactions.GoToChatItem;
import com.obroria.jelly.util.NameUtil;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.presence.PresenceStatus;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OnlineFriendsAdapter extends RecyclerView.Adapter<OnlineFriendsAdapter.MyViewHolder> {

    private List<Chattable> friends = new ArrayList<>();

    /**
     * The recycler view is hidden first and made visible only when at least one user is online, so
     * an empty list takes no space.
     */
    public OnlineFriendsAdapter(ChatUser[] users, RecyclerView recyclerView) {
        recyclerView.setVisibility(View.GONE);
        for (ChatUser user : users) {
            int status = Wiire.presenceStatusPublisher.getStatus(user.getId());
            if (status == PresenceStatus.OPEN || status == PresenceStatus.IDLE) {
                friends.add(user);
            }
        }
        if (friends.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public OnlineFriendsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_online_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Holders are recycled, so each bind starts from the placeholder state; onSuccess swaps in
        // the picture, while onError keeps the placeholder.
        holder.placeholder.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.INVISIBLE);
        final Chattable user = friends.get(position);
        if (user != null) {
            holder.textView.setText(NameUtil.getFirstName(user.getFullName()));
        }
        if (user != null && user.getProfileImageURL() != null && !user.getProfileImageURL().isEmpty()) {
            Picasso.with(holder.imageView.getContext()).load(user.getProfileImageURL()).fit().centerCrop().into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.placeholder.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError() {
                    holder.placeholder.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Without a picture URL, any pending load for this recycled view is cancelled and the
            // drawable is cleared, so a picture from an earlier binding cannot appear.
            Picasso.with(holder.imageView.getContext()).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat opens only when the view's context is an Activity; otherwise the tap
                // does nothing.
                if (holder.imageView.getContext() instanceof Activity) {
                    new GoToChatItem((Activity) holder.imageView.getContext(), user).doAction();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (friends != null) {
            return friends.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds the row's picture, placeholder and name views, looked up once for each inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public View placeholder;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.chats_list_row_picture_imageview);
            textView = (TextView) view.findViewById(R.id.chats_list_row_name_textview);
            placeholder = view.findViewById(R.id.chats_list_row_picture_placeholder);
        }
    }
}
