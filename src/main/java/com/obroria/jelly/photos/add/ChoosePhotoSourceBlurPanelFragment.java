/*
 * Panel that adds a photo to the album given by the "albumId" argument, from the camera or the
 * gallery. onViewCreated builds one item of each kind, wired to the host's PhotoManager for alerts
 * and upload results, with face detection for album 0. A button tap plays a scale animation and
 * posts the item's doAction to run once it ends. Results come back here and go to both items; most
 * of them also close the panel. doShow and doHide fade the panel in and out over 300 ms.
 */
package com.obroria.jelly.photos.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelFragment;
import com.obroria.jelly.photos.PhotoManager;
import com.obroria.jelly.photos.PhotoManagerActivity;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.UserPictureAlbumsHelper;
import com.obroria.jelly.util.ButtonAnimatorUtil;

public class ChoosePhotoSourceBlurPanelFragment extends PanelFragment {

    public static final int SHOW_TRANSITION_DURATION = 300; // ms
    private PhotoManager photoManager;

    private AddFromCameraItem addFromCamera;
    private AddFromGalleryItem addFromGallery;

    private Runnable addFromCameraRunnable = new Runnable() {
        @Override
        public void run() {
            addFromCamera.doAction();
        }
    };

    private Runnable addFromGalleryRunnable = new Runnable() {
        @Override
        public void run() {
            addFromGallery.doAction();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.choose_photo_source_popup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View panel = view.findViewById(R.id.panel_container);
        // Starts invisible so doShow can fade it in.
        panel.setAlpha(0f);

        // Bundle.getInt yields 0 when the key is absent, which selects album 0 and face detection.
        int albumId = getArguments().getInt("albumId");

        if (getActivity() instanceof PhotoManagerActivity) {
            photoManager = ((PhotoManagerActivity) getActivity()).getPhotoManager();
        }

        addFromCamera = new AddFromCameraItem();
        addFromCamera.setActivity(getActivity());
        addFromCamera.setFragment(this);
        // The album's type decides in setType whether photos pass through the editor.
        addFromCamera.setType(UserPictureAlbumsHelper.getType(albumId));
        // The PhotoManager receives upload results; it stays null when the host is not a
        // PhotoManagerActivity.
        addFromCamera.setUploadListener(photoManager);
        addFromCamera.setPhotoManager(photoManager);

        addFromGallery = new AddFromGalleryItem();
        addFromGallery.setActivity(getActivity());
        addFromGallery.setFragment(this);
        addFromGallery.setType(UserPictureAlbumsHelper.getType(albumId));
        addFromGallery.setUploadListener(photoManager);
        addFromGallery.setPhotoManager(photoManager);

        if (albumId == 0) {
            addFromCamera.setDetectFaces(true);
            addFromGallery.setDetectFaces(true);
        }

        if (getActivity() instanceof ActionBarControllerProvider) {
            ActionBarController actionBar = ((ActionBarControllerProvider) (getActivity())).getActionBarController();
            actionBar.setState(ActionBarController.State.BackgroundAndLogoOnly);
        }

        ChoosePhotoSourceUtil.setupChooseCameraOrGalleryButtons(view);

        // This local button hides the item field of the same name; the runnable still calls the
        // item.
        final View addFromCamera = view.findViewById(R.id.choose_photo_source_camera).findViewById(R.id.choose_photo_source_button);
        addFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int length = ButtonAnimatorUtil.scaleUpAndBack(addFromCamera);
                // Delaying by the animation's length lets the bounce finish before the camera or
                // picker opens.
                Jelly.handler.postDelayed(addFromCameraRunnable, length);
            }
        });

        final View addFromGallery = view.findViewById(R.id.choose_photo_source_gallery).findViewById(R.id.choose_photo_source_button);
        addFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int length = ButtonAnimatorUtil.scaleUpAndBack(addFromGallery);
                Jelly.handler.postDelayed(addFromGalleryRunnable, length);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both items see every result, and each acts only on its own request codes.
        addFromCamera.onActivityResult(requestCode, resultCode, data);
        addFromGallery.onActivityResult(requestCode, resultCode, data);

        // The panel closes after any result, including a cancel, but a photo picked for album 0,
        // which goes on to the editor: the editor's result comes back to this panel's items.
        boolean toEditor = resultCode == Activity.RESULT_OK && getArguments().getInt("albumId") == 0
                && (requestCode == addFromCamera.getRequestCode() || requestCode == addFromGallery.getRequestCode());
        // For album 0, a picked gallery photo (code 1887, result OK) keeps the panel open; the
        // editor's later result (code 1886) closes it.
        if (!toEditor) {
            hide();
        }
    }

    @Override
    protected int doHide() {
        // Without a view, nothing is animated and 0 ms is reported.
        if (getView() != null) {
            View panel = getView().findViewById(R.id.panel_container);
            panel.animate().alpha(0f).setDuration(SHOW_TRANSITION_DURATION);
            return SHOW_TRANSITION_DURATION;
        }
        return 0;
    }

    @Override
    protected int doShow() {
        View panel = getView().findViewById(R.id.panel_container);
        panel.animate().alpha(1f).setDuration(SHOW_TRANSITION_DURATION);
        return SHOW_TRANSITION_DURATION;
    }

    @Override
    protected int doShowBounce() {
        // No bounce, so 0 ms.
        return 0;
    }
}
