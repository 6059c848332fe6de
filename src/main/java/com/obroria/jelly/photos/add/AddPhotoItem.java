/*
 * Shared flow that turns a chosen photo into an upload. doAction asks for read and then write
 * storage permission and starts the subclass's intent, through the fragment when one is set. The
 * subclass's result handler calls uriSelected, which records the uri, source and delete flag,
 * fetches a bitmap and checks it in bitmapSelected. A valid bitmap goes to the photo editor when
 * filters apply, otherwise straight to UploadBitmapTask. The editor's uri returns through
 * uploadBitmap(String), which relies on the state uriSelected set.
 */
package com.obroria.jelly.photos.add;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.obroria.jelly.R;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.permissions.JellyPermissions;
import com.obroria.jelly.photos.PhotoActionItem;
import com.obroria.jelly.photos.PhotoEditorActivity;
import com.obroria.jelly.user.UserPictureAlbumsHelper;
import com.obroria.wiire.core.util.photo.BitmapFromUriFetcher;


import org.json.JSONObject;

public abstract class AddPhotoItem extends PhotoActionItem {

    private static final int MIN_PHOTO_WIDTH = 400;
    private static final int MAX_PHOTO_WIDTH = 640;
    protected static final int EDIT_BITMAP = 1640;
    private Uri imgUri;
    /**
     * Static, so every item shares the count. Starting from 0, the first and second face checks
     * run detection. The third and fourth skip it and let the photo pass, and the fourth sets the
     * count back to 0.
     */
    public static int tries = 0;
    private Fragment fragment;
    private Boolean checkFaces = false;
    private Boolean deleteFileWhenBitmapExtracted = false;
    private Boolean applyFilters = false;
    private String source;
    private UploadBitmapTask.Listener uploadListener;

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setUploadListener(UploadBitmapTask.Listener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public void setDetectFaces(Boolean checkFaces) {
        this.checkFaces = checkFaces;
    }

    public void setApplyFilters(Boolean applyFilters) {
        this.applyFilters = applyFilters;
    }

    private String type;

    public void setType(String type) {
        this.type = type;

        // Filters turn on only for the type of album 0, compared ignoring case. This overrides an
        // earlier setApplyFilters, so call that after setType to change it.
        if (UserPictureAlbumsHelper.getType(0).equalsIgnoreCase(type)) {
            applyFilters = true;
        } else {
            applyFilters = false;
        }
    }

    public void doAction() {

        JellyPermissions.readStoragePermisions(activity, new Runnable() {
            @Override
            public void run() {
                JellyPermissions.writeStoragePermisions(activity, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = getIntent();
                        if (intent != null) {
                            if (fragment != null) {
                                // The fragment's activity must exist and some app must handle the
                                // intent; otherwise a toast is shown.
                                if (fragment.getActivity() != null && intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                                    fragment.startActivityForResult(intent, getRequestCode());
                                } else {
                                    Toast.makeText(fragment.getActivity(), "No application can open this action ", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // With neither a fragment nor an activity set, nothing is
                                // launched.
                                if (activity != null) {
                                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                        activity.startActivityForResult(intent, getRequestCode());
                                    } else {
                                        Toast.makeText(activity, "No application can open this action", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                        }
                    }
                });
            }
        });
    }

    protected abstract Intent getIntent();

    protected abstract int getRequestCode();

    protected abstract int getEditRequestCode();

    /**
     * The loading indicator shown here is hidden when the bitmap is rejected, when the editor is
     * left without a photo, or when the upload finishes.
     */
    protected void uriSelected(Uri imageUri, String source, boolean checkSize, boolean deleteFile) {
        this.source = source;
        if (activity instanceof LoadingTogglerActivity) {
            ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentShow(R.string.add_photo_loading_message);
        }
        deleteFileWhenBitmapExtracted = deleteFile;
        imgUri = imageUri;
        // Height is bounded at 640 * 3 / 2 = 960.
        new BitmapFromUriFetcher(activity).fetchBitmap(imgUri, MAX_PHOTO_WIDTH, MAX_PHOTO_WIDTH * 3 / 2/*max height*/, new BitmapFromUriFetcher.Receiver() {
            @Override
            public void didFetchBitmap(Bitmap bitmap, int width, int height) {
                bitmapSelected(bitmap, imageUri, checkSize);
            }
        });
    }

    protected void bitmapSelected(Bitmap bitmap, Uri imageUri, boolean checkSize) {
        Exception bitmapError = null;
        if (bitmap != null) {
            // The width check applies only when the caller asks for it: a 300-pixel-wide bitmap
            // fails and a 400-pixel one passes.
            if (checkSize && bitmap.getWidth() < MIN_PHOTO_WIDTH) {
                bitmapError = new Exception(activity.getString(R.string.exception_image_size, MIN_PHOTO_WIDTH));
            } else if (checkFaces) {
                FaceDetector detector = new FaceDetector.Builder(activity).setTrackingEnabled(false).setMode(FaceDetector.ACCURATE_MODE).build();
                tries++;
                // Check if the detector is operational.
                if (detector.isOperational() && tries < 3) {
                    Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                    SparseArray<Face> faces = detector.detect(frame);
                    // Zero faces and two or more faces are both rejected; an inoperative detector
                    // rejects nothing.
                    if (faces.size() != 1) {
                        bitmapError = new Exception(activity.getString(R.string.exception_no_face));
                    }
                }
                if (tries > 3) {
                    tries = 0;
                }
                // Frees the detector on every path, whether detection ran or not.
                detector.release();
            }
        } else {
            bitmapError = new Exception(activity.getString(R.string.exception_invalid_file));
        }
        if (bitmapError == null) {
            if (applyFilters && fragment != null && fragment.isAdded()) {
                // isAdded is required because the editor is started through the fragment. The
                // bitmap is recycled since the editor loads the photo again from imgUri.
                editBitmap(getEditRequestCode());
                bitmap.recycle();
            } else {
                uploadBitmap(bitmap);
            }
        } else {
            photoManager.showAlertForException(bitmapError, R.string.exception_image_title);
            if (activity instanceof LoadingTogglerActivity) {
                ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
            }
        }
    }

    /**
     * Relies on imgUri set by uriSelected and on a fragment being set.
     */
    protected void editBitmap(int requestCode) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.putExtra("photo", imgUri.toString());
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Reloads the editor's output at the same bounds and uploads it, then deletes imgUri, the
     * source photo, if the delete flag is set.
     */
    protected void uploadBitmap(String uri) {
        Uri imageUri = Uri.parse(uri);
        new BitmapFromUriFetcher(activity).fetchBitmap(imageUri, MAX_PHOTO_WIDTH, MAX_PHOTO_WIDTH * 3 / 2/*max height*/, new BitmapFromUriFetcher.Receiver() {
            @Override
            public void didFetchBitmap(Bitmap bitmap, int width, int height) {
                AddPhotoItem.this.uploadBitmap(bitmap);
                if (deleteFileWhenBitmapExtracted) {
                    activity.getContentResolver().delete(imgUri, null, null);
                }

            }
        });
    }

    protected void uploadBitmap(final Bitmap bitmap) {
        if (activity instanceof LoadingTogglerActivity) {
            ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentShow(R.string.add_photo_loading_message);
        }
        // The wrapper hides the loading overlay before forwarding the response or error to
        // uploadListener, when one is set.
        new UploadBitmapTask(activity, bitmap, type, source, new UploadBitmapTask.Listener() {
            @Override
            public void uploadPictureDidFinish(JSONObject resp, Exception ex) {
                if (activity instanceof LoadingTogglerActivity) {
                    ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
                }
                if (uploadListener != null) {
                    uploadListener.uploadPictureDidFinish(resp, ex);
                }
            }
        }).execute();
        // The delete runs right after the task is started; a failing delete is only printed, so
        // the rest of the method still completes.
        try {
            if (deleteFileWhenBitmapExtracted) {
                activity.getContentResolver().delete(imgUri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing here; each subclass handles its own request codes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
