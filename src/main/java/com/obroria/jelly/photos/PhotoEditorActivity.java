/*
 * Lets the user crop a photo to a fixed 9:16 frame, apply a preset filter, and save the result as
 * a JPEG handed back to the caller. onCreate reads the photo URI from the "photo" extra, requests
 * its bitmap into src, then looks up the crop view. The fetch result may arrive before or after
 * that lookup, so both the receiver and the later check set the image when both exist. Filters
 * always start from src, so a new choice replaces the previous one instead of stacking.
 */
package com.obroria.jelly.photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.obroria.jelly.R;
import com.obroria.wiire.core.util.photo.BitmapFromUriFetcher;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PhotoEditorActivity extends AppCompatActivity {

    static {
        // Loaded once when the class loads, before any filter is applied; the photofilters
        // processors depend on this native library.
        System.loadLibrary("NativeImageProcessor");
    }

    private CropImageView placeHolderImageView;
    public static final String PHOTO_PARAM = "photo";
    private String imgUri = "";
    private static final int MIN_PHOTO_WIDTH = 400;
    private static final int MAX_PHOTO_WIDTH = 640;
    /**
     * The unfiltered fetched bitmap, and the base for every filter. It stays null until the fetch
     * delivers.
     */
    private Bitmap src;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle params = getIntent().getExtras();
        if (params != null && params.containsKey(PHOTO_PARAM)) {
            imgUri = params.getString(PHOTO_PARAM);
        } else {
            // finish() does not stop the rest of onCreate. With imgUri still empty, the fetch
            // below is skipped, but the views are still wired.
            finish();
        }


        if (imgUri != null && !imgUri.isEmpty()) {
            Uri imageUri = Uri.parse(imgUri);
            BitmapFromUriFetcher bitmapFromUriFetcher = new BitmapFromUriFetcher(this);
            // Requests a bitmap bounded by 640 wide and 640 + 320 = 960 tall, a 2:3 box.
            bitmapFromUriFetcher.fetchBitmap(imageUri, MAX_PHOTO_WIDTH, MAX_PHOTO_WIDTH + (MAX_PHOTO_WIDTH / 2), new BitmapFromUriFetcher.Receiver() {
                @Override
                public void didFetchBitmap(Bitmap bitmap, int orientation, int sampleSize) {
                    src = bitmap;
                    // The crop view is assigned later in onCreate, so a result delivered before
                    // then is shown by the src check after the lookup.
                    if (placeHolderImageView != null) {
                        placeHolderImageView.setImageBitmap(src);
                    }
                }
            });
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "Saving...", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    // The save runs on the UI thread; the snackbar appears before the file is
                    // written.
                    File root = Environment.getExternalStorageDirectory();
                    // The current time in milliseconds keeps file names distinct across saves.
                    File imgFile = new File(root, "pic_vframe_" + System.currentTimeMillis() + ".jpg");
                    // The cropped bitmap follows the fixed 9:16 frame. If it is null, no URI is
                    // produced, saved stays false, and the finally block deletes the empty file.
                    Bitmap bitmap = placeHolderImageView.getCroppedImage();
                    FileOutputStream fileOutputStream = null;
                    boolean saved = false;
                    try {
                        fileOutputStream = new FileOutputStream(imgFile);
                        Uri resultUri = null;
                        if (bitmap != null) {
                            // JPEG quality 85 of 100.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            // The authority is the package name plus ".provider", and must match a
                            // FileProvider declared in the manifest whose paths cover the external
                            // storage root. Otherwise this throws, and the finally block still
                            // deletes the file.
                            resultUri = FileProvider.getUriForFile(PhotoEditorActivity.this,
                                    PhotoEditorActivity.this.getApplicationContext().getPackageName() + ".provider", imgFile);
                        }
                        if (resultUri != null) {
                            Intent result = new Intent();
                            result.setData(resultUri);
                            setResult(RESULT_OK, result);
                            // Set before finish so the finally block keeps the file that the
                            // returned URI points to.
                            saved = true;
                            finish();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Snackbar.make(view, "Could not save photo", Snackbar.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Snackbar.make(view, "Could not save photo", Snackbar.LENGTH_LONG).show();
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Removes the empty or partial file whenever saving did not complete,
                        // whether from an exception or a null crop.
                        if (!saved) {
                            imgFile.delete();
                        }
                    }
                }
            });
        }
        placeHolderImageView = (CropImageView) findViewById(R.id.image);
        if (placeHolderImageView != null) {
            // A fixed 9:16 portrait frame; the user can move and resize the crop but not change
            // its ratio.
            placeHolderImageView.setAspectRatio(9, 16);
            placeHolderImageView.setFixedAspectRatio(true);
            if (src != null) {
                placeHolderImageView.setImageBitmap(src);
            }
        }
        final ImageButton filters = (ImageButton) findViewById(R.id.effects);
        if (filters != null) {
            filters.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(PhotoEditorActivity.this, filters);
                    // force the popup to show the item icons
                    try {
                        // If the field or method is not found, or the call throws, the error is
                        // printed and the popup still opens, just without forced icons.
                        for (Field field : popup.getClass().getDeclaredFields()) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popup);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                        .getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod(
                                        "setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    popup.getMenuInflater().inflate(R.menu.menu_photo_editor, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The menu item id selects the filter in setFilter; returning true
                            // marks the click as handled.
                            setFilter(item.getItemId());
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }
    }


    /**
     * Ids not listed leave filter null, which restores the unfiltered src.
     */
    private void setFilter(int filterType) {
        Filter filter = null;
        switch (filterType) {
            case R.id.filter_star:
                filter = SampleFilters.getStarLitFilter();
                break;
            case R.id.filter_awe:
                filter = SampleFilters.getAweStruckVibeFilter();
                break;
            case R.id.filter_blue:
                filter = SampleFilters.getBlueMessFilter();
                break;
            case R.id.filter_lime:
                filter = SampleFilters.getLimeStutterFilter();
                break;
            case R.id.filter_night:
                filter = SampleFilters.getNightWhisperFilter();
                break;
        }

        if (filter != null) {
            if (src != null) {
                // Copies src into a new mutable ARGB_8888 bitmap so the filter works on the copy
                // and src stays unfiltered for the next choice. Nothing is shown while src is
                // still null.
                Bitmap bsrc = Bitmap.createBitmap(src);
                bsrc = bsrc.copy(Bitmap.Config.ARGB_8888, true);
                placeHolderImageView.setImageBitmap(filter.processFilter(bsrc));
            }
        } else {
            placeHolderImageView.setImageBitmap(src);
        }
    }
}
