/*
 * Lets the user attach a camera photo, a camera video or a gallery image or video to an outgoing
 * chat message, previews it, and sends it through the input bar controller. Each pick action
 * clears the previous selection and starts an activity for result through the fragment. Camera
 * output goes to a file under the app's external files directory, and that file's content URI is
 * kept in SharedPreferences so onActivityResult can find it. A successful result sets
 * currentPhotoUri or currentVideoUri and asks the helper for a preview. getPreview then loads the
 * bitmap or first frame asynchronously, which fills in the width and height that
 * sendMessageWithText needs. The class also turns received image and video JSON into chat items.
 */
package com.obroria.wiire.core.photoorvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.image.ChatItemImage;
import com.obroria.wiire.core.chatitem.video.ChatItemVideo;
import com.obroria.wiire.core.message.MessageMetaData;
import com.obroria.wiire.core.util.DisplayUtil;
import com.obroria.wiire.core.util.FileFromUriFetcher;
import com.obroria.wiire.core.util.FileUtils;
import com.obroria.wiire.core.util.VideoUtils;
import com.obroria.wiire.core.util.photo.BitmapFromUriFetcher;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoOrVideoAddon extends ChatAddon {

    /**
     * Caps both the bitmap decode request and the dimensions reported for a photo item and its
     * upload file.
     */
    public static final int MAX_WIDTH = 1024;
    public static final int MAX_HEIGHT = 1024;

    /**
     * onActivityResult uses these three codes to tell its own results apart from those of other
     * addons.
     */
    private static final int TAKE_PICTURE_REQUEST = 56974;
    private static final int TAKE_VIDEO_REQUEST = 56975;
    private static final int FROM_GALLERY_REQUEST = 56976;

    /**
     * Each key is used twice: in the preferences, for the content URI of a pending camera file,
     * and in the saved-instance Bundle, for the current selection.
     */
    private static final String CURRENT_PHOTO_URI_KEY = "w_photo_or_video_current_photo_uri";
    private static final String CURRENT_VIDEO_URI_KEY = "w_photo_or_video_current_video_uri";

    /**
     * Null means the preview has not been loaded yet, and the preview code starts a fetch.
     */
    private Bitmap currentPhotoBitmap;
    private Bitmap currentVideoBitmap;
    /**
     * Content URI of the JPEG frame saved by VideoFrameFetcher; a video is only sent once this is
     * set.
     */
    private Uri currentVideoBitmapUri;
    /**
     * Dimensions sent with the item; zero means they are not known yet, which blocks sending a
     * photo.
     */
    private int currentItemWidth;
    private int currentItemHeight;

    /**
     * Both getPreview and sendMessageWithText check the photo first, so if both URIs are set the
     * photo wins.
     */
    protected Uri currentPhotoUri;
    protected Uri currentVideoUri;

    private SharedPreferences preferences;

    public PhotoOrVideoAddon(Context context) {
        super(context);
        preferences = context.getSharedPreferences("photo_or_video_addon_current_image_uri", Context.MODE_PRIVATE);
    }

    @Override
    public int getKey() {
        return R.id.w_chat_addon_photo_or_video;
    }

    @Override
    public int getIconResourceID() {
        // The icon shows whether the addon can be used right now.
        if (isUsable()) {
            return R.drawable.w_addon_ico_photo;
        }
        return R.drawable.w_addon_ico_photo_dark;
    }

    @Override
    public void wasSelected() {
        // When the addon is not usable, selecting it does nothing.
        if (isUsable()) {
            View view = LayoutInflater
                    .from(activity).inflate(R.layout.w_chat_addon_keyboard_photo_or_video, null);
            setupOverKeyboardView(view);
            chatAddonHelper.showOverKeyboardView(view);
        }
    }

    protected void setupOverKeyboardView(View view) {
        view.findViewById(R.id.w_chat_addon_keyboard_photo_or_video_from_gallery)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fromGallery();
                    }
                });
        view.findViewById(R.id.w_chat_addon_keyboard_photo_or_video_take_picture)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takePicture();
                    }
                });
        view.findViewById(R.id.w_chat_addon_keyboard_photo_or_video_take_video)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takeVideo();
                    }
                });
    }

    /**
     * Clearing state first keeps a stale preview or bitmap from an earlier pick from being shown
     * or sent with the new one.
     */
    protected void takePicture() {
        cleanState();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = activity.getPackageManager();
        // If no camera app can handle the intent, nothing happens and the user gets no message.
        if (packageManager != null && takePictureIntent.resolveActivity(packageManager) != null) {
            File photoFile = null;
            try {
                // Besides building the File, createImageFile saves its content URI in the
                // preferences before the camera starts.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared with the package name plus
                // ".provider"; getUriForFile throws if it does not.
                Uri photoURI = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                // The camera app writes the full image to this URI. The result is later read back
                // from the preferences, not from the returned Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                fragment.startActivityForResult(takePictureIntent, TAKE_PICTURE_REQUEST);
            }
        }
    }

    /**
     * Same flow as takePicture, but for video. The file is an .mp4, and its URI is stored under
     * the video key.
     */
    protected void takeVideo() {
        cleanState();
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager != null && takeVideoIntent.resolveActivity(packageManager) != null) {
            File photoFile = null;
            try {
                photoFile = createVideoFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                fragment.startActivityForResult(takeVideoIntent, TAKE_VIDEO_REQUEST);
            }
        }
    }

    protected void fromGallery() {
        cleanState();
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
        // Asks for both images and videos. The picked item's real type is read from the content
        // resolver in onActivityResult.
        pickImageIntent.setType("image/*, video/*");
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager != null && pickImageIntent.resolveActivity(packageManager) != null) {
            fragment.startActivityForResult(pickImageIntent, FROM_GALLERY_REQUEST);
        }
    }

    /**
     * The name is "w_" plus a timestamp with second precision and ".jpg", so two calls within the
     * same second produce the same name. The file itself is not created here; the camera app
     * writes it. The URI is stored with apply, an asynchronous write, so it is not waited on.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "w_" + timeStamp + ".jpg";
        File storageDir = activity.getExternalFilesDir(null);
        File image = new File(storageDir, imageFileName);
        Uri uri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider", image);
        preferences.edit().putString(CURRENT_PHOTO_URI_KEY, uri.toString()).apply();
        return image;
    }

    /**
     * Same scheme as createImageFile, with a "w_v_" prefix and an .mp4 extension, stored under the
     * video key.
     */
    private File createVideoFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "w_v_" + timeStamp + ".mp4";
        File storageDir = activity.getExternalFilesDir(null);
        File image = new File(storageDir, imageFileName);
        Uri uri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider", image);
        preferences.edit().putString(CURRENT_VIDEO_URI_KEY, uri.toString()).apply();
        return image;
    }

    /**
     * Returns null when nothing is selected.
     */
    @Override
    public View getPreview(ViewGroup parentForPreview) {
        if (currentPhotoUri != null) {
            return getPreviewForPhoto(parentForPreview);
        } else if (currentVideoUri != null) {
            return getPreviewForVideo(parentForPreview);
        }
        return null;
    }

    private View getPreviewForPhoto(ViewGroup recyclerView) {
        View view = LayoutInflater.from(activity).inflate(R.layout.w_chat_addon_preview_photo, recyclerView,
                false);
        adaptPhotoPreviewView(view, false);
        return view;
    }

    private View getPreviewForVideo(ViewGroup recyclerView) {
        View view = LayoutInflater.from(activity).inflate(R.layout.w_chat_addon_preview_video, recyclerView,
                false);
        // Resetting the frame makes each new preview view extract and save a fresh frame JPEG.
        currentVideoBitmap = null;
        adaptVideoPreviewView(view, false);
        return view;
    }

    /**
     * The view's tag records the URI the view was built for. On the callback re-entry (afterSync
     * true) the tag is kept, and the reference check drops the update if currentPhotoUri has since
     * been replaced by another object.
     */
    private void adaptPhotoPreviewView(final View view, boolean afterSync) {
        if (!afterSync) {
            view.setTag(currentPhotoUri);
        }
        if (view.getTag() == currentPhotoUri) {
            final View loadingView = view.findViewById(R.id.w_chat_addon_preview_loading);
            // A null bitmap starts an asynchronous fetch. The callback stores the bitmap and calls
            // back in with afterSync true, which lands in the else branch.
            if (currentPhotoBitmap == null) {
                loadingView.setVisibility(View.VISIBLE);
                BitmapFromUriFetcher bitmapFromUriFetcher = new BitmapFromUriFetcher(view.getContext());
                bitmapFromUriFetcher.fetchBitmap(currentPhotoUri, PhotoOrVideoAddon.MAX_WIDTH,
                        PhotoOrVideoAddon.MAX_HEIGHT, new BitmapFromUriFetcher.Receiver() {
                            @Override
                            public void didFetchBitmap(Bitmap bitmap, int width, int height) {
                                if (bitmap == null) {
                                    // A failed decode passes null to the helper instead of this
                                    // addon.
                                    chatAddonHelper.showAddonItemPreview(null);
                                } else {
                                    currentItemWidth = width;
                                    currentItemHeight = height;
                                    // Scales the larger overflowing side down to the cap and keeps
                                    // the aspect ratio. For 4000x3000, wFactor is 3.90625 and
                                    // hFactor is 2.9296875, so the width becomes 1024 and the
                                    // height becomes 3000/3.90625 = 768. The int compound division
                                    // truncates any fraction.
                                    if (currentItemWidth > PhotoOrVideoAddon.MAX_WIDTH
                                            || currentItemHeight > PhotoOrVideoAddon.MAX_HEIGHT) {
                                        float wFactor = currentItemWidth * 1f / PhotoOrVideoAddon.MAX_WIDTH;
                                        float hFactor = currentItemHeight * 1f / PhotoOrVideoAddon.MAX_HEIGHT;
                                        if (wFactor > hFactor) {
                                            currentItemWidth = PhotoOrVideoAddon.MAX_WIDTH;
                                            currentItemHeight /= wFactor;
                                        } else {
                                            currentItemWidth /= hFactor;
                                            currentItemHeight = PhotoOrVideoAddon.MAX_HEIGHT;
                                        }
                                    }
                                    currentPhotoBitmap = bitmap;
                                    adaptPhotoPreviewView(view, true);
                                }
                            }
                        });
            } else {
                loadingView.setVisibility(View.INVISIBLE);
                ImageView imageView = (ImageView) view.findViewById(R.id.w_chat_addon_preview_photo_imageview);
                imageView.setImageBitmap(currentPhotoBitmap);
            }
        }
    }

    /**
     * Uses the same tag and re-entry scheme as adaptPhotoPreviewView. The item dimensions are
     * taken from the extracted frame and are not capped.
     */
    private void adaptVideoPreviewView(final View view, final boolean afterSync) {
        if (!afterSync) {
            view.setTag(currentVideoUri);
        }
        if (view.getTag() == currentVideoUri) {
            final View loadingView = view.findViewById(R.id.w_chat_addon_preview_loading);
            // Video setup
            final ImageView thumbView = view.findViewById(R.id.w_chat_addon_preview_video_videoview_thumb);
            final View playVideoButton = view.findViewById(R.id.w_chat_addon_preview_video_play_button);
            final View pauseView = view.findViewById(R.id.w_chat_addon_preview_video_pause_view);
            final VideoView videoView = view.findViewById(R.id.w_chat_addon_preview_video_videoview);
            // Until a frame exists, only the loading view is shown; the thumbnail, play button and
            // video view stay hidden.
            if (currentVideoBitmap == null) {
                loadingView.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.GONE);
                playVideoButton.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                VideoFrameFetcher frameFetcher = new VideoFrameFetcher(
                        view.getContext(), currentVideoUri, new VideoFrameFetcher.Receiver() {
                    @Override
                    public void didFetchFrame(Bitmap bitmap, Uri uri) {
                        if (bitmap == null) {
                            chatAddonHelper.showAddonItemPreview(null);
                        } else {
                            currentVideoBitmapUri = uri;
                            currentVideoBitmap = bitmap;
                            currentItemWidth = currentVideoBitmap.getWidth();
                            currentItemHeight = currentVideoBitmap.getHeight();
                            adaptVideoPreviewView(view, true);
                        }
                    }
                });
            } else {
                loadingView.setVisibility(View.GONE);
                // Sets up the thumbnail, play button, pause view and video view at 180dp by 180dp,
                // using the frame as the thumbnail.
                VideoUtils.setupVideoViewCombo(null, thumbView, playVideoButton,
                        pauseView, videoView, currentVideoBitmap, currentVideoUri,
                        DisplayUtil.dpToPx(180), DisplayUtil.dpToPx(180), false);
            }
            // Tapping a playing video pauses it and brings back the play button and thumbnail.
            // Otherwise the view is set up again, which starts a fetch if no frame is loaded yet.
            // Returning false leaves the touch unconsumed.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View touchedView, MotionEvent motionEvent) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playVideoButton.setVisibility(View.VISIBLE);
                        thumbView.setVisibility(View.VISIBLE);
                    } else {
                        adaptVideoPreviewView(view, afterSync);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returns true only when a photo is selected but its dimensions are still zero because the
     * bitmap has not loaded; nothing is sent in that case. In every other case it returns false,
     * including after sending and when nothing is selected.
     */
    @Override
    public boolean sendMessageWithText(String text) {
        if (currentPhotoUri != null) {
            if (currentItemWidth != 0 && currentItemHeight != 0) {
                ChatItemImage image = new ChatItemImage(Wiire.username, text,
                        MessageMetaData.newMessageMetaData(), currentPhotoUri, currentPhotoBitmap,
                        currentItemWidth, currentItemHeight);
                // The upload file is produced from the photo URI, bounded by the same maximum
                // dimensions.
                File fileToUpload = new FileFromUriFetcher(context).fetchBitmapUri(currentPhotoUri, MAX_WIDTH, MAX_HEIGHT);
                inputBarController.sendChatItem(image, new File[]{fileToUpload});
            } else {
                return true;
            }
        } else if (currentVideoUri != null && currentVideoBitmapUri != null) {
            ChatItemVideo video = new ChatItemVideo(Wiire.username, text, MessageMetaData.newMessageMetaData(),
                    currentVideoUri, currentVideoBitmapUri, currentItemWidth, currentItemHeight);
            // Uploads two files, the video and its frame JPEG, both resolved to filesystem paths
            // from their URIs.
            inputBarController.sendChatItem(video, new File[]{
                    new File(FileUtils.getRealPathFromURI(context, currentVideoUri)),
                    new File(FileUtils.getRealPathFromURI(context, currentVideoBitmapUri))
            });
        }
        return false;
    }

    @Override
    public ChatItem chatItemForMessage(JSONObject messageObject, int type, String sender) throws JSONException {
        if (type == ChatItemType.IMAGE) {
            ChatItemImage image = new ChatItemImage(sender);
            image.readJSON(messageObject);
            return image;
        } else if (type == ChatItemType.VIDEO) {
            ChatItemVideo video = new ChatItemVideo(sender);
            video.readJSON(messageObject);
            return video;
        }
        return null;
    }

    @Override
    public String getBriefTextDescription(ChatItem item) {
        // Returns null for any type other than image or video.
        if (item.type() == ChatItemType.IMAGE) {
            return context.getString(R.string.w_picture_share_message);
        } else if (item.type() == ChatItemType.VIDEO) {
            return context.getString(R.string.w_video_share_message);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dimensions from an earlier item are cleared so a new photo cannot be sent before its own
        // bitmap has loaded. Results of other addons' requests leave them alone.
        if (requestCode == TAKE_PICTURE_REQUEST || requestCode == TAKE_VIDEO_REQUEST || requestCode == FROM_GALLERY_REQUEST) {
            currentItemWidth = 0;
            currentItemHeight = 0;
        }
        // The camera URI comes from the preferences because the result Intent is not used. A
        // missing entry parses from the "" default.
        if (requestCode == TAKE_PICTURE_REQUEST) {
            String uriStr = preferences.getString(CURRENT_PHOTO_URI_KEY, "");
            Uri uri = Uri.parse(uriStr);
            if (resultCode == Activity.RESULT_OK) {
                currentPhotoUri = uri;
                trySelectBitmap();
            } else {
                // On cancel or failure, deletes the file the camera was told to write, so an
                // unused target does not stay on storage.
                File file = new File(FileUtils.getRealPathFromURI(context, uri));
                file.delete();
            }
        } else if (requestCode == TAKE_VIDEO_REQUEST) {
            String uriStr = preferences.getString(CURRENT_VIDEO_URI_KEY, "");
            Uri uri = Uri.parse(uriStr);
            if (resultCode == Activity.RESULT_OK) {
                currentVideoUri = uri;
                trySelectVideo();
            } else {
                File file = new File(FileUtils.getRealPathFromURI(context, uri));
                file.delete();
            }
        } else if (requestCode == FROM_GALLERY_REQUEST) {
            // The data Intent is read only on success.
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    String type = activity.getContentResolver().getType(selectedImage);
                    if (type != null) {
                        // Only the top-level MIME part is compared, so "image/jpeg" selects a
                        // photo and "video/mp4" selects a video. Any other type is ignored.
                        String[] typePieces = type.split("/");
                        if (typePieces.length > 0) {
                            if (typePieces[0].equals("image")) {
                                currentPhotoUri = selectedImage;
                                trySelectBitmap();
                            } else if (typePieces[0].equals("video")) {
                                currentVideoUri = selectedImage;
                                trySelectVideo();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentPhotoUri != null) {
            outState.putParcelable(CURRENT_PHOTO_URI_KEY, currentPhotoUri);
        } else if (currentVideoUri != null) {
            outState.putParcelable(CURRENT_VIDEO_URI_KEY, currentVideoUri);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CURRENT_PHOTO_URI_KEY)) {
                currentPhotoUri = savedInstanceState.getParcelable(CURRENT_PHOTO_URI_KEY);
                trySelectBitmap();
            } else if (savedInstanceState.containsKey(CURRENT_VIDEO_URI_KEY)) {
                currentVideoUri = savedInstanceState.getParcelable(CURRENT_VIDEO_URI_KEY);
                trySelectVideo();
            }
        }
    }

    @Override
    public boolean canHandleType(int type) {
        return type == ChatItemType.IMAGE || type == ChatItemType.VIDEO;
    }

    /**
     * Clears the selection and bitmaps but not the dimensions, which onActivityResult resets. With
     * both URIs null, the helper's call to getPreview gets null.
     */
    private void cleanState() {
        currentPhotoUri = null;
        currentVideoUri = null;
        currentPhotoBitmap = null;
        currentVideoBitmap = null;
        currentVideoBitmapUri = null;
        chatAddonHelper.showAddonItemPreview(this);
    }

    /**
     * With a URI set, asks the helper for a preview, which comes back through getPreview.
     */
    private void trySelectBitmap() {
        if (currentPhotoUri == null) {
            currentPhotoBitmap = null;
        } else {
            chatAddonHelper.showAddonItemPreview(this);
        }
    }

    /**
     * A null video URI shows a read-error toast instead of a preview.
     */
    private void trySelectVideo() {
        if (currentVideoUri == null) {
            Toast.makeText(activity, R.string.w_error_reading_video, Toast.LENGTH_SHORT).show();
        } else {
            chatAddonHelper.showAddonItemPreview(this);
        }
    }

    @Override
    public String getName() {
        return "photo_or_video";
    }

}
