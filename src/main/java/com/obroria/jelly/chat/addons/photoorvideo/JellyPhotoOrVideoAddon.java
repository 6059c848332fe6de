/*
 * Adapts the shared photo-or-video addon and wires its over-keyboard panel of gallery, photo and
 * video buttons. Each button scales up and back on touch. Its action is posted on Jelly.handler
 * after the click animation ends. The camera actions first pass through the camera-permission
 * check. Text sends are tagged as a picture or a video in analytics, depending on which media URI
 * is set.
 */
package com.obroria.jelly.chat.addons.photoorvideo;

import android.content.Context;
import android.view.View;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.addons.JellyChatAddonsUtil;
import com.obroria.jelly.permissions.JellyPermissions;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.touch.ClickDetector;
import com.obroria.wiire.core.photoorvideo.PhotoOrVideoAddon;

public class JellyPhotoOrVideoAddon extends PhotoOrVideoAddon {
    public JellyPhotoOrVideoAddon(Context context) {
        super(context);
        isUsable = JellyChatAddonsUtil.shouldAllowAddonSelection(getName());
    }

    @Override
    public void wasSelected() {
        super.wasSelected();
        if(!isUsable()){
            JellyChatAddonsUtil.presentPremiumStore(activity, chatAddonHelper);
        }
    }

    @Override
    protected void setupOverKeyboardView(final View preview) {
        // The gallery button needs no permission, so its action runs straight after the animation.
        setupButtonWithAction(preview.findViewById(R.id.w_chat_addon_keyboard_photo_or_video_from_gallery), new Runnable() {
            @Override
            public void run() {
                fromGallery();
            }
        });
        setupButtonWithAction(preview.findViewById(R.id.w_chat_addon_keyboard_photo_or_video_take_picture), new Runnable() {
            @Override
            public void run() {
                // Taking a picture or a video needs the camera, so the action runs only inside the
                // permission callback.
                JellyPermissions.cameraPermisions(activity, new Runnable() {
                    @Override
                    public void run() {
                        takePicture();
                    }
                });

            }
        });
        setupButtonWithAction(preview.findViewById(R.id.w_chat_addon_keyboard_photo_or_video_take_video), new Runnable() {
            @Override
            public void run() {
                JellyPermissions.cameraPermisions(activity, new Runnable() {
                    @Override
                    public void run() {
                        takeVideo();
                    }
                });
            }
        });
    }

    /**
     * The scale-on-touch animator wraps the ClickDetector, so the press feedback and the click
     * come from one touch listener.
     */
    private void setupButtonWithAction(final View view, final Runnable runnable) {
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(view, 1.1f, new ClickDetector(activity, new ClickDetector.Listener() {
            @Override
            public void onClick() {
                // The action is delayed by the duration returned from the animation. If
                // scaleAndBack returns 300, the runnable runs 300 ms later, so the view is not
                // left half-scaled when the action opens another screen.
                long animationDuration = ButtonAnimatorUtil.scaleAndBack(view, 1.1f);
                Jelly.handler.postDelayed(runnable, animationDuration);
            }
        }));
    }


    @Override
    public boolean sendMessageWithText(String messageText) {
        // A photo takes precedence when both URIs are set. When neither is set, no event is logged
        // but the base send still runs.
        if(currentPhotoUri !=null) {
            Jelly.analyticsTracker().trackEvent("chat", "picturesent", null, -1L, null);
        }else if(currentVideoUri !=null){
            Jelly.analyticsTracker().trackEvent("chat", "videosent", null, -1L, null);
        }
        return super.sendMessageWithText(messageText);
    }

    @Override
    public int getIconResourceID() {
        if (isUsable())
            return R.drawable.btn_chat_pic;
        else
            return R.drawable.btn_chat_pic;
    }

}
