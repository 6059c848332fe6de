/*
 * Builds and runs the top bar of the meme dialog. It inflates the bar once into the given
 * container, wires the camera, gallery and send buttons, and switches them on or off from the
 * fragment's selecting state. A camera or gallery tap starts a fetch through one of two photo
 * fetchers, with this controller as their listener, and a fetched URI is wrapped in a Meme and
 * handed to the fragment. The fragment must forward onActivityResult here so the fetchers see
 * their results, and it calls update() after its state changes.
 */
package com.obroria.wiire.core.meme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.util.photo.PhotoFetcher;
import com.obroria.wiire.core.util.photo.PhotoFromCameraFetcher;
import com.obroria.wiire.core.util.photo.PhotoFromGalleryFetcher;
import com.nineoldandroids.animation.ObjectAnimator;

public class MemeDialogFragmentTopBarController implements PhotoFetcher.Listener {
    /**
     * Supplies the activity and the selecting state, and receives the chosen meme and send
     * requests.
     */
    private MemeDialogFragment fragment;
    private ViewGroup view;
    private PhotoFetcher galleryPhotoFetcher;
    private PhotoFetcher cameraPhotoFetcher;
    /**
     * Non-null while a fetch is running: fetchPhoto sets it, and didFetchUri or didFail clears it.
     */
    private PhotoFetcher currentPhotoFetcher;

    public MemeDialogFragmentTopBarController(MemeDialogFragment fragment, ViewGroup view) {
        this.fragment = fragment;
        this.view = view;
        galleryPhotoFetcher = new PhotoFromGalleryFetcher(fragment, this);
        cameraPhotoFetcher = new PhotoFromCameraFetcher(fragment, this);
        // Applying the state here makes the bar show the right buttons as soon as the controller
        // exists.
        adaptViewToCurrentState();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both fetchers receive every activity result, and the fetchers themselves decide which
        // one acts on it.
        galleryPhotoFetcher.onActivityResult(requestCode, resultCode, data);
        cameraPhotoFetcher.onActivityResult(requestCode, resultCode, data);
    }

    private void adaptViewToCurrentState() {
        // The layout is inflated only while the container is empty, so repeated update() calls
        // reuse the same views, and each call replaces the click listeners set before.
        if (view.getChildCount() == 0) {
            View rootView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.w_chat_addon_dialog_meme_topbar, view, false);
            view.addView(rootView);
        }
        View cameraButton = view.findViewById(R.id.w_chat_addon_dialog_meme_topbar_add_from_camera);
        View galleryButton = view.findViewById(R.id.w_chat_addon_dialog_meme_topbar_add_from_gallery);
        View sendButton = view.findViewById(R.id.w_chat_addon_dialog_meme_topbar_send);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPhoto(cameraPhotoFetcher);
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPhoto(galleryPhotoFetcher);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.sendRequested();
            }
        });
        // Camera and gallery work only while a meme is being selected, and send works only
        // otherwise. For example, true makes camera and gallery clickable and fades them to alpha
        // 1, while send stops being clickable and fades to 0 from its current alpha.
        boolean selectingMeme = fragment.isSelectingMeme();
        cameraButton.setClickable(selectingMeme);
        galleryButton.setClickable(selectingMeme);
        sendButton.setClickable(!selectingMeme);
        ObjectAnimator.ofFloat(cameraButton, "alpha", selectingMeme ? 1.0f : 0.0f).start();
        ObjectAnimator.ofFloat(galleryButton, "alpha", selectingMeme ? 1.0f : 0.0f).start();
        ObjectAnimator.ofFloat(sendButton, "alpha", selectingMeme ? 0.0f : 1.0f).start();
    }

    private void fetchPhoto(PhotoFetcher photoFetcher) {
        // A tap during a running fetch is ignored, so only one fetcher is active at a time.
        if (currentPhotoFetcher == null) {
            currentPhotoFetcher = photoFetcher;
            currentPhotoFetcher.fetchUri();
        }
    }

    public void update() {
        adaptViewToCurrentState();
    }

    @Override
    public void didFetchUri(Uri uri) {
        fragment.didSelectMeme(new Meme(uri));
        // Freeing the slot after the meme is handed over lets the next tap start a new fetch.
        currentPhotoFetcher = null;
    }

    /**
     * Nothing happens here, because the meme is built from the URI in didFetchUri.
     */
    @Override
    public void didFetchBitmap(Bitmap bitmap) {

    }

    @Override
    public void didFail() {
        // Clearing on failure lets the user try again with either source.
        currentPhotoFetcher = null;
    }
}
