/*
 * Static helpers that install the new-post floating action menu into a host activity and handle
 * the results that menu produces. addNewPostButtonToActivity adds a hidden white overlay to a
 * container and then inflates the menu layout, so the menu sits above the overlay. Each menu item
 * collapses the menu and, 200 ms later, opens the URL or text post screen, the meme dialog, the
 * gallery picker or the camera. The host must forward onActivityResult here, so that a picked or
 * captured image opens NewPostImageActivity. The tag from setup is kept in a static field and
 * passed to every screen, and the camera's photo URI is kept in shared preferences between
 * createImageFile and the result.
 */
package com.obroria.hurly.core.post;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.getbase.floatingactionbutton.HurlyFloatingActionButton;
import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.post.meme.MemeDialogFragment;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class NewPostUtil
{

    /**
     * The URL, text and image post screens all use NEW_POST_REQUEST_CODE; the gallery and camera
     * codes are handled by onActivityResult below.
     */
    public static final int NEW_POST_REQUEST_CODE = 23545;
    public static final int OPEN_GALLERY_REQUEST_CODE = 1111;
    public static final int CAMERA_REQUEST_CODE = 2222;
    public static final String PREFERENCES_KEY = "post-timer";
    /**
     * Key inside the "add_from_camera" preferences file where the pending camera photo URI is
     * stored.
     */
    private static final String CURRENT_PHOTO_URI_KEY = "current_photo_uri";
    /**
     * Shared by every host activity; listeners read it when clicked, so the most recent
     * addNewPostButtonToActivity call decides the tag sent.
     */
    private static String tag;
    public static MessageConfigurator messageConfigurator;

    /**
     * Throws a plain Exception when containerId does not resolve in the activity.
     */
    public static void addNewPostButtonToActivity(final Activity activity, int containerId, final String tag) throws Exception
    {
        final ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        if (container == null)
        {
            throw new Exception("No container found with the id provided " + containerId);
        }

        // The overlay is added before the menu is inflated, so the menu is drawn on top of it.
        addWhiteBackground(activity, container);
        addFloatingActionButton(activity, container);


        NewPostUtil.tag = tag;
    }

    private static void addFloatingActionButton(final Activity activity, final ViewGroup container) {
        // The layout comes from Hurly.preferences and is attached to the container; the item ids
        // below are looked up through the activity, so they must be in its view hierarchy.
        LayoutInflater.from(activity).inflate(Hurly.preferences.getFabLayoutId(), container);

        // The expand button goes through the login check instead of toggling directly.
        container.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFloatingActionButton(activity, container);
            }
        });

        activity.findViewById(R.id.h_new_post_fab_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(container);
                // The new screen opens 200 ms after the menu starts collapsing.
                Hurly.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, NewPostUrlActivity.class);
                        if (tag != null) {
                            intent.putExtra("tag", tag);
                        }
                        activity.startActivityForResult(intent, NEW_POST_REQUEST_CODE);
                    }
                }, 200);

            }
        });
        activity.findViewById(R.id.h_new_post_fab_meme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(container);
                Hurly.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MemeDialogFragment memeDialogFragment = new MemeDialogFragment();
                        Bundle args = new Bundle();
                        if (tag != null) {
                            args.putString("tag", tag);
                        }
                        memeDialogFragment.setArguments(args);
                        // Assumes the host is a FragmentActivity; any other Activity fails this
                        // cast when the meme item is chosen.
                        memeDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
                    }
                }, 200);
            }
        });
        activity.findViewById(R.id.h_new_post_fab_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(container);
                Hurly.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Asks any app handling ACTION_PICK for an image; the chosen URI comes
                        // back under OPEN_GALLERY_REQUEST_CODE.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        activity.startActivityForResult(intent, OPEN_GALLERY_REQUEST_CODE);
                    }
                }, 200);

            }
        });
        activity.findViewById(R.id.h_new_post_fab_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(container);
                Hurly.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, NewPostTextActivity.class);
                        if (tag != null) {
                            intent.putExtra("tag", tag);
                        }
                        activity.startActivityForResult(intent, NEW_POST_REQUEST_CODE);
                    }
                }, 200);
            }
        });
        activity.findViewById(R.id.h_new_post_fab_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(container);
                Hurly.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The camera opens only when some app resolves the capture intent and the
                        // target file was created; otherwise the tap does nothing visible, and an
                        // IOException is only printed.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        PackageManager packageManager = activity.getPackageManager();
                        if (packageManager != null) {
                            if (intent.resolveActivity(packageManager) != null) {
                                File photoFile = null;
                                try {
                                    photoFile = createImageFile(activity);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (photoFile != null) {
                                    Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", photoFile);
                                    // EXTRA_OUTPUT tells the camera app to write the full-size
                                    // photo to this content URI instead of returning a thumbnail.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                                    activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                }
                            }
                        }
                    }
                }, 200);
            }
        });
    }

    private static void addWhiteBackground(final Activity activity, final ViewGroup container)
    {
        // White background
        View v = new View(activity);
        v.setBackgroundColor(Color.WHITE);
        v.setId(R.id.h_fab_background);
        container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleMenu(container);
            }
        });
        // The overlay starts transparent, hidden and unclickable; toggleMenu fades it in and out,
        // and tapping it collapses the menu.
        v.setAlpha(0);
        v.setVisibility(View.GONE);
        v.setClickable(false);
        Hurly.d("addWhiteBackground");
    }

    private static void toggleMenu(final ViewGroup container)
    {
        final com.getbase.floatingactionbutton.HurlyFloatingActionButton button = (com.getbase.floatingactionbutton.HurlyFloatingActionButton) container.findViewById(R.id.h_new_post_floating_action_button);
        final View background = container.findViewById(R.id.h_fab_background);

        // Collapsing fades the overlay to 0 over 500 ms and only hides it and turns off clicks
        // once the fade ends.
        if (button.isExpanded())
        {
            button.collapse();
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(background, "alpha", 0f);
            fadeAnim.setDuration(500);
            fadeAnim.start();
            fadeAnim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    background.setClickable(false);
                    background.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
        }
        else
        {
            // Expanding shows the overlay and makes it clickable at once, so a tap outside the
            // menu can close it during the fade toward 0.85.
            background.setVisibility(View.VISIBLE);
            button.expand();
            background.setClickable(true);
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(background, "alpha", 0.85f);
            fadeAnim.setDuration(500);
            fadeAnim.start();
            fadeAnim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    background.setClickable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        if (requestCode == OPEN_GALLERY_REQUEST_CODE)
        {
            // Gallery results are used only on RESULT_OK; the picked image's URI is carried in
            // data.getData().
            if (resultCode == Activity.RESULT_OK)
            {
                Uri currentSelected = data.getData();
                uriSelected(activity, currentSelected);
            }
        }
        else if (requestCode == CAMERA_REQUEST_CODE)
        {
            SharedPreferences sharedPref = activity.getSharedPreferences("add_from_camera", Context.MODE_PRIVATE);
            // Reads the URI that createImageFile saved before the camera launched, because the
            // camera result itself does not carry it.
            String uriString = sharedPref.getString(CURRENT_PHOTO_URI_KEY, "");
            Uri currentSelected = Uri.parse(uriString);
            if (resultCode == Activity.RESULT_OK)
            {
                uriSelected(activity, currentSelected);
            }
            else
            {
                // delete the file we've created if we're not gonna use it
                activity.getContentResolver().delete(currentSelected, null, null);
            }
        }
    }

    private static void toggleFloatingActionButton(Activity activity, ViewGroup container)
    {
        // With an open session the menu toggles; otherwise a registered login helper is asked to
        // prompt, and without one a long toast is shown.
        if (Hurly.session.isOpen())
        {
            toggleMenu(container);
        }
        else if (Hurly.loginPromptHelper != null)
        {
            Hurly.loginPromptHelper.promptLogin(activity);
        }
        else
        {
            Toast.makeText(activity, R.string.h_unable_to_create_post, Toast.LENGTH_LONG).show();
        }
    }

    private static void uriSelected(Activity activity, Uri uri)
    {
        Intent i = new Intent(activity, NewPostImageActivity.class);
        // The URI is passed as a Parcelable extra under "image_uri", plus the tag when one is set.
        i.putExtra("image_uri", uri);
        if (tag != null)
        {
            i.putExtra("tag", tag);
        }
        activity.startActivityForResult(i, NEW_POST_REQUEST_CODE);
    }

    private static File createImageFile(Activity activity) throws IOException
    {
        String timeStamp = System.currentTimeMillis() + "";
        // The name comes from the current time in milliseconds, such as "j_123.jpg", and the file
        // goes in the app's own external files directory.
        String imageFileName = "j_" + timeStamp + ".jpg";
        File storageDir = activity.getExternalFilesDir(null);
        File imageFile = new File(storageDir, imageFileName);
        // Remember the photo URI so onActivityResult can pick it up
        SharedPreferences sharedPref = activity.getSharedPreferences("add_from_camera", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", imageFile);
        // Overwrites any earlier saved URI, so only the latest pending capture is tracked; apply()
        // writes to disk asynchronously.
        editor.putString(CURRENT_PHOTO_URI_KEY, fileUri.toString());
        editor.apply();
        return imageFile;
    }

    /**
     * Callback interface whose implementer is handed a message JSONObject to fill in.
     */
    public interface MessageConfigurator
    {
        void configureMessage(JSONObject message);
    }

}
