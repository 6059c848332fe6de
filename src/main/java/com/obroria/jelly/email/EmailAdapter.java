/*
 * Binds EmailConversation items to list rows inflated from a caller-given layout, and reuses rows
 * through a ViewHolder kept in the view tag. Each row shows the name, the formatted creation date,
 * the subject, the body when the layout has a body view, and a picture loaded by Picasso behind a
 * placeholder. Two flags change how rows behave. showUnread decides whether the name colour
 * reflects read state. justReceiver decides which party a tap on the picture opens.
 */
package com.obroria.jelly.email;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.chatactions.GoToProfileItem;
import com.obroria.jelly.util.AgeUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class EmailAdapter extends ArrayAdapter<EmailConversation> {

    /**
     * Layout id that new rows are inflated from.
     */
    private int resource = 0;
    /**
     * When false, setReadStatus is skipped, and a recycled row keeps whatever name colour it
     * already had.
     */
    private Boolean showUnread = true;
    /**
     * When true and the current user sent the conversation, a tap on the picture opens the
     * receiver instead of the sender.
     */
    private Boolean justReceiver = true;

    public EmailAdapter(Context context, int resource, ArrayList<EmailConversation> users) {
        super(context, resource, users);
        this.resource = resource;
    }


    public void setShowUnread(Boolean showUnread) {
        this.showUnread = showUnread;
    }

    public void setJustReceiver(Boolean justReceiver){
        this.justReceiver = justReceiver;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        final EmailConversation user = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag
        final View rowView;
        // New rows cache their child lookups in the tag once. Recycled rows read them back instead
        // of calling findViewById again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            rowView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder.nameTextView = (TextView) rowView.findViewById(R.id.chats_list_row_name_textview);
            viewHolder.ageTextView = (TextView) rowView.findViewById(R.id.chats_list_row_age_textview);
            viewHolder.dateTextView = (TextView) rowView.findViewById(R.id.chats_list_row_message_time);
            viewHolder.subtitleTextView = (TextView) rowView.findViewById(R.id.chats_list_row_subtitle_textview);
            viewHolder.bodyTextView = (TextView) rowView.findViewById(R.id.chats_list_row_body_textview);
            viewHolder.placeholder = rowView.findViewById(R.id.chats_list_row_picture_placeholder);
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.chats_list_row_picture_imageview);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        final String name = user.getFullName();
        final String pictureURL = user.getProfileImage();

        viewHolder.nameTextView.setText(name);
        viewHolder.dateTextView.setText(AgeUtil.getDateString(AgeUtil.getDate(user.getCreationTime())));
        viewHolder.subtitleTextView.setText(user.getSubject());
        // Some row layouts have no body view, so findViewById may have returned null.
        if(viewHolder.bodyTextView!=null){
            viewHolder.bodyTextView.setText(user.getBody());
        }
        if(showUnread) {
            setReadStatus(user, viewHolder.nameTextView);
        }
        // The placeholder is shown on every bind and hidden only when Picasso reports success or
        // error.
        viewHolder.placeholder.setVisibility(View.VISIBLE);
        final View placeholder = viewHolder.placeholder;

        if (user != null && pictureURL != null && !pictureURL.isEmpty()) {
            Picasso picasso = Picasso.with(rowView.getContext());
            picasso.load(pictureURL).fit().centerCrop().into(viewHolder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    placeholder.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError() {
                    placeholder.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // Cancels any load still targeting this recycled image view, so an earlier row's
            // picture can't arrive here, and then clears the image.
            Picasso.with(rowView.getContext()).cancelRequest(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(null);
        }
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the profile to open. If justReceiver is set and the current user is the
                // sender, receiverId becomes the conversation's receiver. Otherwise it stays the
                // sender.
                final String profileId = user.getSender();
                String receiverId = profileId;
                if(justReceiver && User.getCurrentUser()!=null && User.getCurrentUser().getId().equalsIgnoreCase(profileId)) {
                    receiverId = user.getReceiver();
                }
                // Opening a profile needs an Activity, so taps do nothing when the row's context
                // is some other Context.
                if (rowView.getContext() instanceof Activity) {
                    GoToProfileItem item = new GoToProfileItem((Activity) rowView.getContext(), new ChatUser(receiverId, user.getFullName(), user.getProfileImage(), new Date()), true);
                    item.doAction();
                }
            }
        });
        // Return the completed view to render on screen
        return rowView;
    }

    /**
     * Colours the name blue only when a current user exists, the sender is non-null and differs
     * from that user, and isRead is 0, which covers unread mail received from someone else. All
     * other cases are gray.
     */
    private void setReadStatus(EmailConversation chat, TextView name) {
        if(User.getCurrentUser()!=null &&
                chat.getSender()!=null &&
                !chat.getSender().equalsIgnoreCase(User.getCurrentUser().getId()) &&
                (chat.getIsRead()==0)) {
            name.setTextColor(getContext().getResources().getColor(R.color.jelly_blue));
        }else{
            name.setTextColor(getContext().getResources().getColor(R.color.jelly_gray));
        }
    }

    private static class ViewHolder {
        TextView nameTextView;
        TextView ageTextView;
        TextView dateTextView;
        TextView subtitleTextView;
        TextView bodyTextView;
        View placeholder;
        ImageView imageView;
    }
}
