/*
 * Base for the list row that displays a BaseChatItem. adaptView binds the item to a row: it tags
 * the row with this widget, keeps it weakly, then applies selection colour, click handlers, text,
 * timestamp and status icon. Later status and upload callbacks touch the row only while its tag is
 * still this widget, because adaptView by another widget on the same row retags it. Loading, error
 * and upload-progress overlays are toggled by fixed view ids that a layout may omit.
 */
package com.obroria.wiire.core.chatitem;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.message.MessageMetaData;
import com.obroria.wiire.core.message.MessageStatusObserver;
import com.obroria.wiire.core.upload.UploadStatusObserver;
import com.obroria.wiire.core.util.DateUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

public abstract class BaseChatItemWidget implements ChatItemWidget, View.OnLongClickListener, View.OnClickListener, UploadStatusObserver, MessageStatusObserver {
    /**
     * Weak so the widget does not keep its row alive; null before the first adaptView.
     */
    protected WeakReference<View> weakView;
    /**
     * Optional; without it the selection colour is transparent and plain clicks never toggle
     * selection.
     */
    protected ChatItemWidgetHelper helper;
    protected BaseChatItem chatItem;

    protected BaseChatItemWidget(BaseChatItem chatItem) {
        this.chatItem = chatItem;
    }

    protected void showLoadingView(View root) {
        final View loading = root.findViewById(R.id.w_chat_widget_loading_layout);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
            View error = loading.findViewById(R.id.w_chat_widget_loading_error);
            if (error != null) {
                error.setVisibility(View.GONE);
            }
            View progress = loading.findViewById(R.id.w_chat_widget_loading_view);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void showErrorView(View root) {
        final View loading = root.findViewById(R.id.w_chat_widget_loading_layout);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
            View error = loading.findViewById(R.id.w_chat_widget_loading_error);
            if (error != null) {
                error.setVisibility(View.VISIBLE);
            }
            View progress = loading.findViewById(R.id.w_chat_widget_loading_view);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    protected void hideLoadingView(View root) {
        final View loading = root.findViewById(R.id.w_chat_widget_loading_layout);
        if (loading != null) {
            // GONE removes the overlay from layout entirely.
            loading.setVisibility(View.GONE);
        }
    }

    protected void hideUploadView(View root) {
        final View progressBarLayout = root.findViewById(R.id.w_chat_widget_upload_loading_layout);
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.GONE);
        }
    }

    //pages that implement must call super method to get the default widget functionality
    @Override
    public void adaptView(View root) {
        // The tag lets later callbacks confirm the row still belongs to this widget before
        // changing it.
        root.setTag(this);
        this.weakView = new WeakReference<View>(root);

        // Runs after weakView is set because itemSelectionChanged reads the row through it.
        this.itemSelectionChanged();

        root.setOnLongClickListener(this);
        root.setOnClickListener(this);

        adaptViewToMessageTextAndTimeStamp(root);
        adaptCurrentViewToMessageStatus();
    }

    @Override
    public void updateView() {
        // No-op when never adapted or when the row has been collected.
        if (weakView != null) {
            View view = weakView.get();
            if (view != null) {
                adaptView(view);
            }
        }
    }

    private void adaptViewToMessageTextAndTimeStamp(View root) {
        TextView textView = (TextView) root.findViewById(R.id.w_chat_widget_message_textview);
        TextView timeStampTextView = (TextView) root.findViewById(R.id.w_chat_widget_message_timestamp_textview);

        if (textView != null) {
            // Null or empty text hides the text view rather than showing a blank line.
            if (chatItem.text != null && chatItem.text.length() > 0) {
                textView.setText(chatItem.text);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        if (timeStampTextView != null) {
            timeStampTextView.setText(DateUtils.unixTimeToChatStyleString(chatItem.messageMetaData.getTimestamp()));
        }
    }

    private void adaptCurrentViewToMessageStatus() {
        if (weakView != null) {
            View view = weakView.get();
            if (view != null) {
                Object tag = view.getTag();
                // A row retagged by another widget belongs to a different item, so its icon is
                // left alone.
                if (tag == this) {
                    ImageView statusIcon = (ImageView) view.findViewById(R.id.w_chat_widget_message_status_icon);
                    if (statusIcon != null) {
                        MessageMetaData messageMetaData = chatItem.messageMetaData;
                        int status = messageMetaData.getStatus();
                        // NONE and SENDING clear the icon; any other status value leaves the
                        // previous image unchanged.
                        if (status == MessageMetaData.STATUS_NONE || status == MessageMetaData.STATUS_SENDING) {
                            statusIcon.setImageDrawable(null);
                        } else if (status == MessageMetaData.STATUS_SENT) {
                            statusIcon.setImageResource(R.drawable.w_message_status_sent);
                        } else if (status == MessageMetaData.STATUS_RECEIVED) {
                            statusIcon.setImageResource(R.drawable.w_message_status_received);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void messageStatusUpdated(String messageId, int newStatus) {
        MessageMetaData messageMetaData = chatItem.messageMetaData;
        if (messageMetaData.getId().equals(messageId)) {
            messageMetaData.setStatus(newStatus);

            // Reaching STATUS_RECEIVED unregisters this widget from the status publisher, so it
            // gets no further status updates.
            if(newStatus == MessageMetaData.STATUS_RECEIVED) {
                Wiire.messageStatusUpdatePublisher.unregister(this);
            }else {
                // The sent sound plays only when the new status is SENT and the row still exists,
                // at volume 0.2.
                if (messageMetaData.getStatus() == MessageMetaData.STATUS_SENT && weakView != null) {
                    View view = weakView.get();
                    if (view != null) {
                        //play sent sfx
                        Wiire.sfxManager.playSFX(R.raw.w_message_sent, .2f);
                    }
                }
            }

            // Runs in both branches so the icon always reflects the newly stored status.
            adaptCurrentViewToMessageStatus();
        }
    }

    protected void adaptCurrentViewToUploadProgress(int progress, boolean finished) {
        if (weakView != null) {
            View view = weakView.get();
            if (view != null) {
                Object tag = view.getTag();
                if (tag == this) {
                    // The plain loading overlay is cleared first so it never covers the upload
                    // progress.
                    hideLoadingView(view);
                    if (finished) {
                        hideUploadView(view);
                    } else {
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.w_chat_widget_upload_loading_progressbar);
                        View progressBarLayout = view.findViewById(R.id.w_chat_widget_upload_loading_layout);
                        if (progressBar != null && progressBarLayout != null) {
                            progressBarLayout.setVisibility(View.VISIBLE);
                            // Example: progress 45 shows 45 of 100; progress 100 switches to
                            // indeterminate, so the bar keeps animating until uploadFinished hides
                            // it.
                            progressBar.setIndeterminate(false);
                            progressBar.setMax(100);
                            progressBar.setProgress(progress);
                            if (progress == 100) {
                                progressBar.setIndeterminate(true);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void uploadProgress(String originalIdentifier, int progress) {
        if (originalIdentifier.equals(chatItem.messageMetaData.getId())) {
            adaptCurrentViewToUploadProgress(progress, false);
        }
    }

    @Override
    public void uploadFinished(String originalIdentifier, boolean success, JSONArray tags) {
        if (originalIdentifier.equals(chatItem.messageMetaData.getId())) {
            // Passes finished as true, which hides the upload layout whether or not the upload
            // succeeded.
            adaptCurrentViewToUploadProgress(100, true);
        }
    }

    @Override
    public void itemSelectionChanged() {
        View view = null;
        if (this.weakView != null) {
            view = this.weakView.get();
        }
        if (view != null) {
            // The layout must contain w_chat_widget_wrapper or this throws; the colour is the
            // helper's only when selected and a helper is set, otherwise transparent.
            view.findViewById(R.id.w_chat_widget_wrapper).setBackgroundColor(chatItem.isSelected && helper != null? helper.getSelectionColor() : Color.TRANSPARENT);
        }
    }

    @Override
    public void setChatItemWidgetHelper(ChatItemWidgetHelper helper){
        this.helper = helper;
    }

    public void doClickAction(){}

    @Override
    public void onClick(View v) {
        if (this.helper != null) {
            // A plain click toggles selection only when the helper allows it.
            if(this.helper.isOnClickSelectionAllowed()){
                chatItem.setSelected(!chatItem.isSelected);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press toggles selection even without a helper; returning true consumes the event,
        // so no click follows it.
        chatItem.setSelected(!chatItem.isSelected);

        return true;
    }
}
