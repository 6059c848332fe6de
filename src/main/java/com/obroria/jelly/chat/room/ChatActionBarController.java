/*
 * Fills a chat screen's action bar with the other party's name, age, profile photo and a status
 * line, and makes the back button finish the activity. The status line shows either a typing
 * message, driven by a realtime database listener on that user's typing node, or last-active text
 * from the presence publisher, to which this controller subscribes. While the typing message is
 * shown, presence updates are only stored, and when typing ends the stored status is redrawn.
 * cleanUp removes the database listener.
 */
package com.obroria.jelly.chat.room;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obroria.jelly.R;
import com.obroria.jelly.database.Nodes;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserActivityUtil;
import com.obroria.jelly.util.AgeUtil;
import com.obroria.jelly.util.NameUtil;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.presence.PresenceStatusPublisher;
import com.squareup.picasso.Picasso;

public class ChatActionBarController implements PresenceStatusPublisher.Observer {

    private Activity activity;
    private View view;
    private Chattable user;

    /**
     * True while the typing message is on screen.
     */
    private Boolean wasTypingSet = false;
    /**
     * -1 means no status is known yet, and adaptToPresenceStatus draws nothing for it.
     */
    private int lastPresenceStatus = -1;

    /**
     * The typing node and its listener, which the database holds until cleanUp removes it.
     */
    private DatabaseReference isTypingReference;
    private ValueEventListener isTypingListener;

    public ChatActionBarController(Activity activity, View view, Chattable user) {
        this.activity = activity;
        this.view = view;
        this.user = user;
        // adaptToUser needs activity, view and user, so the fields are assigned first.
        adaptToUser();
        setupButtonActions();
    }

    private void adaptToUser() {
        // cargamos nombre y age.
        NameUtil.adaptTextViewsToNameAndAge(
                (TextView) view.findViewById(R.id.chat_actionbar_name_textview),
                (TextView) view.findViewById(R.id.chat_actionbar_age_textview),
                user.getFullName(),
                AgeUtil.getAge(user.getBirthDate()));

        ImageView profileImageView = (ImageView) view.findViewById(R.id.chat_actionbar_imageview);
        // Expects a non-null URL. An empty one leaves the image view as it is.
        if (!user.getProfileImageURL().isEmpty()) {
            Picasso.with(activity).load(user.getProfileImageURL()).fit().centerCrop().into(profileImageView);
        }

        // Draws the status known now before subscribing; later changes arrive through
        // presenceStatusChanged.
        adaptToPresenceStatus(Wiire.presenceStatusPublisher.getStatus(user.getId()));
        Wiire.presenceStatusPublisher.subscribe(this);

        // Set is typing message
        isTypingReference = FirebaseDatabase.getInstance().getReference(Nodes.USER + Nodes.Sep + user.getId() + Nodes.Sep + Nodes.IS_TYPING);
        // The node holds the id of the user being typed to. The message shows only when that id
        // matches the signed-in user, compared ignoring case. A missing value, no signed-in user
        // or a different id clears it.
        isTypingListener = isTypingReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                String typingUserId = dataSnapshot.getValue(String.class);
                if (typingUserId == null || User.getCurrentUser() == null || !typingUserId.equalsIgnoreCase(User.getCurrentUser().getId())) {
                    setIsTypingMessage(false);
                } else {
                    setIsTypingMessage(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled listen is treated as not typing.
                setIsTypingMessage(false);
            }
        });


    }

    private void adaptToPresenceStatus(int presenceStatus) {
        this.lastPresenceStatus = presenceStatus;

        // The status is stored before the early return, so it can be redrawn when typing ends even
        // though drawing is skipped now.
        if (wasTypingSet || this.lastPresenceStatus == -1) {
            return;
        }
        TextView connectionStatusTextView = (TextView) view.findViewById(R.id.chat_actionbar_connection_status_textview);
        // The status is passed as text, so 2 becomes "2", together with the last online time from
        // the publisher.
        connectionStatusTextView.setText(UserActivityUtil.getLastActiveText(activity, presenceStatus + "", Wiire.presenceStatusPublisher.getLastOnlineTime(user.getId())));

    }

    private void setIsTypingMessage(Boolean isTyping) {

        TextView connectionStatusTextView = (TextView) view.findViewById(R.id.chat_actionbar_connection_status_textview);

        if (isTyping) {
            connectionStatusTextView.setText(activity.getString(R.string.is_typing));
            wasTypingSet = true;
        } else {
            // Clearing only when the typing text was set keeps repeated "not typing" events from
            // wiping the presence text. The line is blanked and then redrawn from
            // lastPresenceStatus, and it stays blank if that is still -1.
            if (wasTypingSet) {
                connectionStatusTextView.setText("");
                wasTypingSet = false;
                adaptToPresenceStatus(lastPresenceStatus);
            }
        }
    }

    /**
     * Stops listening for the typing node once the chat screen is destroyed.
     */
    public void cleanUp() {
        // Relies on the reference and listener assigned in adaptToUser, which the constructor
        // runs.
        isTypingReference.removeEventListener(isTypingListener);
    }

    private void setupButtonActions() {
        View backButton = view.findViewById(R.id.chat_actionbar_back_layout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public void presenceStatusChanged(String userId, int presenceStatus) {
        // The publisher reports changes for any user; only the chat partner's changes redraw.
        if (userId.equals(user.getId())) {
            adaptToPresenceStatus(presenceStatus);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (view != null) {
            View title = view.findViewById(R.id.chat_actionbar_connection_status_textview);
            // INVISIBLE hides the status line in landscape but keeps the space it takes.
            title.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.INVISIBLE : View.VISIBLE);
        }
    }

}
