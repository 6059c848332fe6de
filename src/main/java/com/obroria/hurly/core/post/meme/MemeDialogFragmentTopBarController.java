/*
 * Wires the dialog's top-bar camera and gallery buttons to two photo fetchers and turns a fetched
 * image Uri into a Meme handed to the fragment. Only one fetch runs at a time. currentPhotoFetcher
 * is set when a fetch starts and cleared on success or failure, and clicks in between are ignored.
 * The fragment must forward onActivityResult here so the fetchers see their results.
 */
package com.obroria.hurly.core.post.meme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.hurly.core.R;
import com.obroria.hurly.core.util.photo.PhotoFetcher;
import com.obroria.hurly.core.util.photo.PhotoFromCameraFetcher;
import com.obroria.hurly.core.util.photo.PhotoFromGalleryFetcher;

public class MemeDialogFragmentTopBarController implements PhotoFetcher.Listener{

    private PhotoFetcher galleryPhotoFetcher;
    private PhotoFetcher cameraPhotoFetcher;
    private ViewGroup view;
    private MemeDialogFragment fragment;
    private PhotoFetcher currentPhotoFetcher;

    public MemeDialogFragmentTopBarController(MemeDialogFragment dialog, ViewGroup decorView){
        fragment = dialog;
        view = decorView;

        galleryPhotoFetcher = new PhotoFromGalleryFetcher(dialog, this);
        cameraPhotoFetcher = new PhotoFromCameraFetcher(dialog, this);
        adaptViewToCurrentState();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both fetchers; this class does no request-code filtering itself.
        galleryPhotoFetcher.onActivityResult(requestCode, resultCode, data);
        cameraPhotoFetcher.onActivityResult(requestCode, resultCode, data);
    }

    private void adaptViewToCurrentState(){
        View fromCameraView = view.findViewById(R.id.h_dialog_meme_topbar_add_from_camera);
        final View fromGalleryView = view.findViewById(R.id.h_dialog_meme_topbar_add_from_gallery);

        fromCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchPhoto(cameraPhotoFetcher);
            }
        });
        fromGalleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchPhoto(galleryPhotoFetcher);
            }

        });
        // Makes both buttons clickable and animates them to full opacity.
        fromCameraView.setClickable(true);
        fromGalleryView.setClickable(true);
        fromCameraView.animate().alpha(1).start();
        fromGalleryView.animate().alpha(1).start();
    }

    private void fetchPhoto(PhotoFetcher fetcher) {
        if (currentPhotoFetcher == null) {
            currentPhotoFetcher = fetcher;
            currentPhotoFetcher.fetchUri();
        }
    }

    @Override
    public void didFetchBitmap(Bitmap bitmap) {
    }

    @Override
    public void didFetchUri(Uri uri) {
        fragment.didSelectMeme(new Meme(uri));
        // Cleared only after the fragment call, so no new fetch can start while didSelectMeme is
        // running.
        currentPhotoFetcher = null;
    }

    @Override
    public void didFail() {
        // Resets the guard so that either source can be tried again.
        currentPhotoFetcher = null;
    }
}
