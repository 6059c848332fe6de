/*
 * Sets up the photo-source buttons inside a layout. Each button gets an icon and a title through
 * the shared setup method. A Facebook button can also be inflated and appended, after which the
 * camera, gallery and Facebook buttons are all narrowed to the "small" width.
 */
package com.obroria.jelly.photos.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.R;

public class ChoosePhotoSourceUtil {

    public static void setupChooseCameraOrGalleryButtons(View container) {
        View cameraButton = container.findViewById(R.id.choose_photo_source_camera);
        // Either button may be absent from the container; only the ones found are set up.
        if (cameraButton != null) {
            setupPhotoSourceButton(cameraButton, R.drawable.wiz_photo, R.string.add_picture_from_camera);
        }
        View galleryButton = container.findViewById(R.id.choose_photo_source_gallery);
        if (galleryButton != null) {
            setupPhotoSourceButton(galleryButton, R.drawable.wiz_gallery, R.string.add_picture_from_gallery);
        }
    }

    /**
     * Expects parent to already contain the camera and gallery buttons, because their layout
     * params are read below without null checks.
     */
    public static void addFacebookButton(ViewGroup parent) {
        Context ctxt = parent.getContext();
        // Inflating with attachToRoot false gives the button layout params that suit parent, and
        // the next line adds it explicitly.
        View button = LayoutInflater.from(ctxt).inflate(R.layout.choose_photo_source_button, parent, false);
        parent.addView(button);
        // The id must be assigned before the Facebook button is looked up by id below.
        button.setId(R.id.choose_photo_source_facebook);
        setupPhotoSourceButton(button, R.drawable.facebook_gallery_btn, R.string.add_picture_from_facebook);

        // Size all the buttons for the 'small' case
        int buttonWidthSmall = ctxt.getResources().getDimensionPixelSize(R.dimen.choose_photo_source_button_width_small);
        parent.findViewById(R.id.choose_photo_source_camera).getLayoutParams().width = buttonWidthSmall;
        parent.findViewById(R.id.choose_photo_source_gallery).getLayoutParams().width = buttonWidthSmall;
        parent.findViewById(R.id.choose_photo_source_facebook).getLayoutParams().width = buttonWidthSmall;
    }


    /**
     * The button's layout must contain both the icon view and the title view, since neither lookup
     * is null-checked.
     */
    public static void setupPhotoSourceButton(View button, int iconResId, int titleResId) {
        ImageView iconView = (ImageView)button.findViewById(R.id.choose_photo_source_button);
        iconView.setImageResource(iconResId);
        TextView titleView = (TextView)button.findViewById(R.id.choose_photo_source_title);
        titleView.setText(titleResId);
    }

}
