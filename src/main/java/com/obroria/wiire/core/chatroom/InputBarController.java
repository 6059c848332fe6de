/*
 * Runs the chat input bar: it wires the text field, the emoji button, the send button and a row of
 * addon buttons, and decides what pressing send produces. Typed text becomes a ChatItemText sent
 * through the hosting ChatActivity, unless an addon preview is active, in which case the addon
 * receives the text instead. The emoji keyboard and addon views appear in a PopupWindow sized to
 * the soft keyboard, and the fragment's bottom padding is raised to make room when the keyboard
 * itself is closed. Keyboard status events fade the emoji button in and out, and a back press
 * dismisses the popup before anything else handles it.
 */
package com.obroria.wiire.core.chatroom;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroria.wiire.core.ChatActivity;
import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.addon.ChatAddonHelper;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.text.ChatItemText;
import com.obroria.wiire.core.emoji.Emoji;
import com.obroria.wiire.core.emoji.EmojiKeyboardViewController;
import com.obroria.wiire.core.message.MessageMetaData;
import com.obroria.wiire.core.util.DisplayUtil;
import com.obroria.wiire.core.util.KeyboardStatus;
import com.obroria.wiire.core.util.OnBackPressedListener;
import com.obroria.wiire.core.util.OnBackPressedManager;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;

import org.json.JSONException;

/**
 * Serves three roles at once: it observes keyboard status, it gives addons a helper for showing
 * popups and previews, and it takes part in back-press handling.
 */
public class InputBarController implements KeyboardStatus.Observer, ChatAddonHelper, OnBackPressedListener {

    /**
     * Called only after a chat item was handed to ChatActivity for sending; it is not called when
     * the host is another activity or when JSON serialization fails.
     */
    public interface Listener {
        void inputBarSentMessage(ChatItem chatItem);
    }

    private EditText editText;
    private View emojiButton;
    private View sendButton;
    private ViewGroup addonPreviewContainer;

    /**
     * Null until the first popup is shown; showOverKeyboardView replaces it so that at most one
     * popup window is tracked at a time.
     */
    private PopupWindow currentKeyboardPopupWindow;
    private Fragment fragment;
    private Listener listener;

    /**
     * Non-null only while an addon preview is on screen; it routes the send action to the addon
     * and keeps the send button visible even when the text is empty.
     */
    private ChatAddon currentAddon;

    /**
     * Must run after the fragment's view exists; with a null view no widgets are wired, yet the
     * keyboard and back-press registrations at the end still happen. chatAddons must be non-null
     * because it is iterated.
     */
    public InputBarController(final Fragment fragment, Bundle savedInstanceState, ChatAddon[] chatAddons, Listener listener) {
        this.fragment = fragment;
        this.listener = listener;

        View view = fragment.getView();

        if (view != null) {
            editText = (EditText) view.findViewById(R.id.w_chat_input_bar_edittext);
            addonPreviewContainer = (ViewGroup) view.findViewById(R.id.w_chat_addon_preview_container);

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Gaining focus brings up the soft keyboard, so any emoji or addon popup is
                    // closed to avoid stacking it with the keyboard.
                    if (b) {
                        hideOverKeyboardView();
                    }
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Every edit re-checks whether the send button should show, so clearing the
                    // text fades it out.
                    checkSendButtonState(true);
                }
            });

            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideOverKeyboardView();
                    // Returning false leaves the touch to the EditText itself, so cursor placement
                    // and focus still work after the popup is hidden.
                    return false;
                }
            });

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView chatInputTextView, int i, KeyEvent keyEvent) {
                    // The Done action behaves like the send button, but the keyboard is hidden
                    // first.
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        // the done action should send the message and dismiss the keyboard
                        InputMethodManager imm = (InputMethodManager) chatInputTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(chatInputTextView.getWindowToken(), 0);
                        sendButtonPressed();
                        return true;
                    }
                    return false;
                }
            });

            emojiButton = view.findViewById(R.id.w_chat_input_bar_emoji_button);
            emojiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEmojiKeyboard();
                }
            });

            sendButton = view.findViewById(R.id.w_chat_input_bar_send_button);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendButtonPressed();
                }
            });

            setupAddons(view, chatAddons);

            // Restores the addon that was active when state was saved, matching it by key; its own
            // state is restored before showAddonItemPreview so getPreview can build from it. Only
            // the first matching addon is used.
            if (savedInstanceState != null && savedInstanceState.containsKey("current_addon_key")) {
                int currentAddonKey = savedInstanceState.getInt("current_addon_key");
                for (ChatAddon addon : chatAddons) {
                    if (addon.getKey() == currentAddonKey) {
                        addon.onRestoreInstanceState(savedInstanceState);
                        showAddonItemPreview(addon);
                        break;
                    }
                }
            }

            // The emoji button is only meant to show while the keyboard is up, which
            // keyboardStatusDidChange handles afterwards; the starting state is set here without
            // animation.
            if (!Wiire.keyboardStatus().isKeyboardShowing()) {
                hideView(emojiButton, false);
            }

            // Starting state without animation, so an empty field begins with the send button
            // already gone.
            checkSendButtonState(false);
        }

        // Registered even when the view was null; cleanUp removes the back-press listener.
        Wiire.keyboardStatus().register(this);
        OnBackPressedManager.getInstance().addListener(this);
    }

    /**
     * Uses the view's tag as a "hide pending" marker, so any view passed here must not use its tag
     * for anything else. It returns early when the view is already GONE or a fade-out is running.
     * The animated path fades alpha from 1 to 0 over 200 ms and then, after the same delay, sets
     * GONE and clears the tag.
     */
    private void hideView(final View viewToHide, boolean animate) {
        if (viewToHide.getVisibility() == View.GONE) return;
        if (viewToHide.getTag() instanceof Runnable) return;

        if (!animate) {
            viewToHide.setVisibility(View.GONE);
            return;
        }

        AnimatorSet alphaAnimator = new AnimatorSet();
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(viewToHide, "alpha", 1.0f, 0.0f);
        alphaAnimator.playTogether(alphaAnimation);
        long animationTime = 200;
        alphaAnimator.setDuration(animationTime).start();

        Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                viewToHide.setTag(null);
                viewToHide.setVisibility(View.GONE);
            }
        };
        // The tag is set before posting so showView can find and cancel this runnable if the view
        // is shown again mid-fade.
        viewToHide.setTag(hideRunnable);
        Wiire.handler.postDelayed(hideRunnable, animationTime);
    }

    /**
     * Cancels a pending hide first. During a fade-out the view is still VISIBLE but partly
     * transparent, so a pending hide skips the early return and the view is shown and faded in
     * again.
     */
    private void showView(View viewToShow, boolean animate) {
        Object pendingHide = viewToShow.getTag();
        boolean hidePending = pendingHide instanceof Runnable;
        if (hidePending) {
            Wiire.handler.removeCallbacks((Runnable) pendingHide);
            viewToShow.setTag(null);
        }
        if (!hidePending && viewToShow.getVisibility() == View.VISIBLE) return;

        if (!animate) {
            viewToShow.setVisibility(View.VISIBLE);
            return;
        }

        // Visibility must be set before the fade-in starts, otherwise the alpha animation would
        // run on an invisible view.
        viewToShow.setVisibility(View.VISIBLE);

        AnimatorSet alphaAnimator = new AnimatorSet();
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(viewToShow, "alpha", 0.0f, 1.0f);
        alphaAnimator.playTogether(alphaAnimation);
        long animationTime = 200;
        alphaAnimator.setDuration(animationTime).start();
    }

    /**
     * Dismisses any popup, resets the padding and removes the back-press listener.
     */
    public void cleanUp() {
        hideOverKeyboardView();
        OnBackPressedManager.getInstance().removeListener(this);
    }

    /**
     * The key is written only while an addon is active; the constructor looks for it to restore
     * the same addon's preview.
     */
    public void onSaveInstanceState(Bundle savedInstance) {
        if (currentAddon != null) {
            savedInstance.putInt("current_addon_key", currentAddon.getKey());
            currentAddon.onSaveInstanceState(savedInstance);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The popup's size and padding were computed for the old orientation, so they are dropped
        // instead of being resized.
        hideOverKeyboardView();
    }

    /**
     * With an addon active the addon receives the raw text; if it returns false the preview is
     * cleared. Otherwise text is sent only when something other than spaces remains, e.g. "   " is
     * skipped while "a b" is sent as typed. The field is cleared on every path.
     */
    private void sendButtonPressed() {
        String textMessage = String.valueOf(editText.getText());

        if (currentAddon != null) {
            if (!currentAddon.sendMessageWithText(textMessage)) {
                showAddonItemPreview(null);
            }
        } else if (!textMessage.replace(" ", "").isEmpty()) {
            ChatItemText model = new ChatItemText(Wiire.username, textMessage, MessageMetaData.newMessageMetaData());
            sendChatItem(model, null);
        }

        editText.setText("");
    }

    /**
     * Convenience form for items with no attachment files.
     */
    public void sendChatItem(BaseChatItem chatItem) {
        sendChatItem(chatItem, null);
    }

    /**
     * Does nothing unless the host activity is a ChatActivity. Flags are added before toJSON runs
     * so they are part of the serialized message, and the listener is told only after
     * sendChatMessage returns without a JSON error.
     */
    public void sendChatItem(BaseChatItem chatItem, File[] attachments) {
        if (fragment.getActivity() instanceof ChatActivity) {
            ChatActivity chatActivity = (ChatActivity) fragment.getActivity();

            try {
                chatActivity.addFlagsToOutgoingChatItem(chatItem);
                chatActivity.sendChatMessage(chatItem.messageMetaData.getId(), chatActivity.getChatId(), chatItem.toJSON(), attachments);
                listener.inputBarSentMessage(chatItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every addon gets the helper and the fragment, even unavailable ones, but only available
     * addons get a button. Each button is 0 wide with weight 1.0, so all share the container width
     * equally. The addon's loading and counter flags choose one of four layouts.
     */
    private void setupAddons(View inputBarView, final ChatAddon[] chatAddons) {
        LinearLayout addonsContainer = (LinearLayout) inputBarView.findViewById(R.id.w_chat_input_bar_addons_container);
        LinearLayout.LayoutParams addonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

        for (final ChatAddon addon : chatAddons) {
            addon.setChatAddonHelper(this);
            addon.setFragment(fragment);

            if (addon.isAvailable()) {
                ImageView addonImageView = new ImageView(fragment.getActivity());

                addonImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                addonImageView.setImageResource(addon.getIconResourceID());
                addonImageView.setBackgroundResource(R.drawable.w_button_background_selector);
                addonImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View addonImageView) {
                        addon.wasSelected();
                    }
                });

                // Loading plus counter: image, spinner and counter are all centred in one cell,
                // and the same centring params are shared by the image and the spinner.
                if (addon.hasLoading() && addon.hasCounter()) {
                    RelativeLayout addonRelativeLayout = new RelativeLayout(fragment.getActivity());

                    RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    ProgressBar addonLoadingView = new ProgressBar(fragment.getActivity());
                    addonLoadingView.setLayoutParams(loadingParams);
                    addonLoadingView.setIndeterminateDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.w_progress));
                    // The spinner starts hidden; the addon holds it through setLoadingView and
                    // decides when to show it.
                    addonLoadingView.setVisibility(View.GONE);

                    addon.setLoadingView(addonLoadingView);

                    addonImageView.setLayoutParams(loadingParams);
                    addonRelativeLayout.addView(addonImageView);
                    addonRelativeLayout.addView(addonLoadingView);

                    RelativeLayout.LayoutParams counterViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    counterViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // Sizes are in dp scaled by screen density, e.g. 14 dp at density 2.0 becomes
                    // 28 px wide with a 10 px bottom margin.
                    counterViewParams.width = (int) (14 * fragment.getActivity().getResources().getDisplayMetrics().density);
                    counterViewParams.bottomMargin = (int) (5 * fragment.getActivity().getResources().getDisplayMetrics().density);

                    TextView addonCounterView = new TextView(fragment.getActivity());
                    addonCounterView.setText("0");
                    addonCounterView.setTextColor(Color.WHITE);
                    addonCounterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    addonCounterView.setGravity(Gravity.CENTER);
                    addonCounterView.setLayoutParams(counterViewParams);
                    addon.setCounterView(addonCounterView);

                    addonRelativeLayout.addView(addonCounterView);

                    addonsContainer.addView(addonRelativeLayout, addonParams);
                } else if (addon.hasLoading()) {
                    RelativeLayout addonRelativeLayout = new RelativeLayout(fragment.getActivity());

                    RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    ProgressBar addonLoadingView = new ProgressBar(fragment.getActivity());
                    addonLoadingView.setLayoutParams(loadingParams);
                    addonLoadingView.setIndeterminateDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.w_progress));
                    addonLoadingView.setVisibility(View.GONE);

                    addon.setLoadingView(addonLoadingView);

                    addonImageView.setLayoutParams(loadingParams);
                    addonRelativeLayout.addView(addonImageView);
                    addonRelativeLayout.addView(addonLoadingView);

                    addonsContainer.addView(addonRelativeLayout, addonParams);
                } else if (addon.hasCounter()) {
                    RelativeLayout addonRelativeLayout = new RelativeLayout(fragment.getActivity());

                    RelativeLayout.LayoutParams counterViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    counterViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    counterViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    counterViewParams.width = (int) (14 * fragment.getActivity().getResources().getDisplayMetrics().density);

                    TextView addonCounterView = new TextView(fragment.getActivity());
                    addonCounterView.setText("0");
                    addonCounterView.setTextColor(Color.WHITE);
                    addonCounterView.setBackgroundResource(R.drawable.bblue_rounded_rect);
                    addonCounterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    addonCounterView.setGravity(Gravity.CENTER);
                    addonCounterView.setLayoutParams(counterViewParams);
                    addon.setCounterView(addonCounterView);

                    addonRelativeLayout.addView(addonImageView);
                    addonRelativeLayout.addView(addonCounterView);

                    addonsContainer.addView(addonRelativeLayout, addonParams);
                } else {
                    // Plain addons add their image view straight into the weighted row.
                    addonsContainer.addView(addonImageView, addonParams);
                }
            }
        }
    }

    /**
     * Inflates a fresh emoji keyboard on each press and does nothing when the fragment is detached
     * from its activity.
     */
    private void showEmojiKeyboard() {
        if (fragment.getActivity() != null) {
            View keyboardView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.w_chat_emoji_keyboard, null);

            EmojiKeyboardViewController emojiKeyboardView = new EmojiKeyboardViewController(keyboardView);
            emojiKeyboardView.setListener(new EmojiKeyboardViewController.Listener() {
                @Override
                public void onBackspace() {
                    // A DEL key event lets the EditText delete as a hardware backspace would,
                    // including whole emoji spans.
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }

                @Override
                public void onEmojiSelected(String emojiCode) {
                    // The emoji goes in at the selection end as a span sized from the field's font
                    // metrics at 20 dp, and the cursor moves past it, e.g. a cursor at 5 with an
                    // inserted length of 2 ends at 7.
                    int cursorPosition = editText.getSelectionEnd();
                    CharSequence emojiToInsert = Emoji.replaceEmoji(emojiCode, editText.getPaint().getFontMetricsInt(), DisplayUtil.dpToPx(20));
                    editText.setText(editText.getText().insert(cursorPosition, emojiToInsert));
                    editText.setSelection(cursorPosition + emojiToInsert.length(), cursorPosition + emojiToInsert.length());
                }
            });

            showOverKeyboardView(keyboardView);
        }
    }

    @Override
    public void keyboardStatusDidChange(KeyboardStatus status) {
        // The emoji button is only offered while the soft keyboard is up; when the keyboard
        // closes, the popup goes too.
        if (status.isKeyboardShowing()) {
            showView(emojiButton, true);
        } else {
            hideOverKeyboardView();
            hideView(emojiButton, true);
        }
    }

    /**
     * The height comes from the screen height minus the bottom of the visible window frame, e.g.
     * 1920 px minus 1100 px gives 820 px. Landscape always uses 200 dp, and in portrait with no
     * keyboard showing the stored keyboard height is used. Nothing is shown when the fragment has
     * no activity or view.
     */
    @Override
    public void showOverKeyboardView(View popUpView) {
        FragmentActivity fragmentActivity = fragment.getActivity();
        if (fragmentActivity != null && fragment.getView() != null) {
            if (currentKeyboardPopupWindow != null) {
                // Only one popup is kept on screen, so the old one is closed before it is
                // replaced.
                currentKeyboardPopupWindow.dismiss();
            }

            currentKeyboardPopupWindow = new PopupWindow(popUpView);

            Rect r = new Rect();
            View view = fragmentActivity.getWindow().getDecorView();
            view.getWindowVisibleDisplayFrame(r);

            DisplayMetrics metrics = new DisplayMetrics();
            fragmentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int windowHeight = metrics.heightPixels;
            int windowWidth = metrics.widthPixels;

            int deviceHeight = windowHeight - r.bottom;
            int rotation = ((WindowManager) fragmentActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                deviceHeight = DisplayUtil.dpToPx(200);
            } else if (!Wiire.keyboardStatus().isKeyboardShowing()) {
                deviceHeight = Wiire.keyboardStatus().getKeyboardHeight();
            }

            Log.d("INPUT_BAR", "kb = " + deviceHeight + ", is showing : " + Wiire.keyboardStatus().isKeyboardShowing() + ", rotation =" + rotation + " is > M = " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) + " +" + getNavigationBarHeight());

            // move the input bar above the keyboard
            if (!Wiire.keyboardStatus().isKeyboardShowing()) {
                // When the keyboard is closed the popup takes its place, so bottom padding of the
                // same height lifts the input bar above it; hideOverKeyboardView resets it.
                fragment.getView().setPadding(0, 0, 0, deviceHeight);
            }

            currentKeyboardPopupWindow.setWidth(fragment.getView().getWidth());
            currentKeyboardPopupWindow.setHeight(deviceHeight);
            // Matches the fragment's width and sits at the bottom, raised by the navigation bar
            // height so it is not drawn behind the bar.
            currentKeyboardPopupWindow.showAtLocation(fragment.getView(), Gravity.BOTTOM, 0, getNavigationBarHeight());
        }
    }

    /**
     * Needs an attached activity. Returns 0 when the framework has no nav-bar height resource or
     * the nav bar is not shown.
     */
    public int getNavigationBarHeight() {
        boolean hasNavBar = hasNavBar(fragment.getActivity().getResources());
        int resourceId = fragment.getActivity().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        //Exist a navigation bar and height > 0
        int h=resourceId > 0 && hasNavBar ? fragment.getActivity().getResources().getDimensionPixelSize(resourceId) : 0;
        return h;

    }
    /**
     * Reads the framework's boolean config; an id of 0 means the resource does not exist, and this
     * is treated as no navigation bar.
     */
    public boolean hasNavBar (Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");

        return id > 0 && resources.getBoolean(id);
    }

    /**
     * The padding is reset even when no popup is showing, so this is safe to call repeatedly.
     */
    @Override
    public void hideOverKeyboardView() {
        if (currentKeyboardPopupWindow != null && currentKeyboardPopupWindow.isShowing()) {
            currentKeyboardPopupWindow.dismiss();
        }

        if (fragment.getView() != null) {
            fragment.getView().setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Passing null, or an addon whose getPreview returns null, clears the preview and the active
     * addon. The container is always emptied first, so at most one preview is shown.
     */
    @Override
    public void showAddonItemPreview(final ChatAddon addon) {
        addonPreviewContainer.removeAllViews();

        View previewView = null;
        if (addon != null) {
            previewView = addon.getPreview(addonPreviewContainer);
        }

        if (previewView != null) {
            currentAddon = addon;

            // we're going to use the keyboard or it's view
            hideOverKeyboardView();

            // Keeping focus on the text field keeps the keyboard on screen for typing a caption
            // alongside the preview.
            if (Wiire.keyboardStatus().isKeyboardShowing()) {
                editText.requestFocus();
            }

            addonPreviewContainer.addView(previewView);

            View cancelButton = previewView.findViewById(R.id.w_chat_addon_preview_cancel_button);
            // The cancel button is optional in a preview layout; when present it clears the
            // preview.
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAddonItemPreview(null);
                    }
                });
            }
        } else {
            currentAddon = null;
        }

        // The active addon changed, which changes whether the send button should be visible.
        checkSendButtonState(true);
    }

    /**
     * Visible while an addon is active or the text holds any character other than a space; the
     * same spaces-only rule decides whether plain text is sent.
     */
    private void checkSendButtonState(boolean animated) {
        String textMessage = String.valueOf(editText.getText());
        if (currentAddon != null || !textMessage.replace(" ", "").isEmpty()) {
            showView(sendButton, animated);
        } else {
            hideView(sendButton, animated);
        }
    }

    /**
     * Consumes the back press only to close an open popup; otherwise it returns false so the press
     * goes on to other handlers.
     */
    @Override
    public boolean onBackPressed() {
        if (currentKeyboardPopupWindow != null && currentKeyboardPopupWindow.isShowing()) {
            hideOverKeyboardView();
            return true;
        }
        return false;
    }
}
