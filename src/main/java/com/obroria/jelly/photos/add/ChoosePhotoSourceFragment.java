/*
 * Screen that adds a photo to album 0, always with face detection on. onViewCreated builds a
 * camera item and a gallery item that use a PhotoManager made here and report uploads to this
 * fragment. Taps are logged under "signup" before the animated launch. uploadPictureDidFinish adds
 * a successful response to the current user's album 0 and runs a user status check. When the
 * upload or the response parsing fails, it shows an alert panel instead, using the activity held
 * from onAttach to onDestroy.
 */
package com.obroria.jelly.photos.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.photos.PhotoManager;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserPictureAlbumsHelper;
import com.obroria.jelly.user.UserStatusCheck;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.fragments.AlertFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoosePhotoSourceFragment extends Fragment implements UploadBitmapTask.Listener {
    private Activity mActivity;

    private AddFromCameraItem addFromCamera;
    private AddFromGalleryItem addFromGallery;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID = R.layout.choose_photo_source;

        // The alternate layout is used only when there is a current user whose lookingFor value is
        // non-null and non-empty.
        if ((User.getCurrentUser() != null) &&
                (User.getCurrentUser().getLookingFor() != null) &&
                !User.getCurrentUser().getLookingFor().isEmpty()){
            layoutID = R.layout.choose_photo_source_alt;
        }

        return inflater.inflate(layoutID, container, false);
    }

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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A PhotoManager of this screen's own, built from the saved state, gives the items a place
        // to show alerts.
        PhotoManager photoManager= new PhotoManager(getActivity(),savedInstanceState);

        addFromCamera = new AddFromCameraItem();
        addFromCamera.setActivity(getActivity());
        addFromCamera.setFragment(this);
        addFromCamera.setType(UserPictureAlbumsHelper.getType(0));
        // Uploads report to this fragment, not to the PhotoManager.
        addFromCamera.setUploadListener(this);
        addFromCamera.setPhotoManager(photoManager);
        addFromCamera.setDetectFaces(true);

        addFromGallery = new AddFromGalleryItem();
        addFromGallery.setActivity(getActivity());
        addFromGallery.setFragment(this);
        addFromGallery.setType(UserPictureAlbumsHelper.getType(0));
        addFromGallery.setUploadListener(this);
        addFromGallery.setPhotoManager(photoManager);
        addFromGallery.setDetectFaces(true);

        if (getActivity() instanceof ActionBarControllerProvider) {
            ActionBarController actionBar = ((ActionBarControllerProvider) (getActivity())).getActionBarController();
            actionBar.setState(ActionBarController.State.BackgroundAndLogoOnly);
        }

        ChoosePhotoSourceUtil.setupChooseCameraOrGalleryButtons(view);

        // The local button hides the item field of the same name; the runnables still use the
        // items.
        final View addFromCamera = view.findViewById(R.id.choose_photo_source_camera).findViewById(R.id.choose_photo_source_button);
        addFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is logged on every tap, before the animation and the delayed launch.
                Jelly.analyticsTracker().trackEvent("signup","sendselfie", null, -1L, null);
                int length = ButtonAnimatorUtil.scaleUpAndBack(addFromCamera);
                Jelly.handler.postDelayed(addFromCameraRunnable, length);
            }
        });

        final View addFromGallery = view.findViewById(R.id.choose_photo_source_gallery).findViewById(R.id.choose_photo_source_button);
        addFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jelly.analyticsTracker().trackEvent("signup", "sendgallery", null, -1L, null);
                int length = ButtonAnimatorUtil.scaleUpAndBack(addFromGallery);
                Jelly.handler.postDelayed(addFromGalleryRunnable, length);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unlike the blur panel, nothing is closed here after a result.
        addFromCamera.onActivityResult(requestCode, resultCode, data);
        addFromGallery.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void uploadPictureDidFinish(JSONObject resp, Exception ex) {
        // On success, the item's wrapper listener has already hidden the loading overlay before
        // calling here.
        if (ex == null) {
            try {
                UserPictureAlbumsHelper.addToAlbum(resp, User.getCurrentUser(), 0);
                UserStatusCheck userStatusCheck = new UserStatusCheck(getActivity());
                userStatusCheck.doUserStatusCheck(false);
            } catch (JSONException e) {
                e.printStackTrace();
                // A response that cannot be parsed becomes a generic error, so the alert below is
                // shown.
                ex = new Exception(getString(R.string.exception_something_went_wrong));
            }
        }
        if (ex != null) {
            // The activity from onAttach is cleared in onDestroy; getActivity is the fallback, and
            // with neither there is no alert.
            if (mActivity == null) {
                mActivity = getActivity();
            }
            if (mActivity == null) {
                return;
            }
            AlertFragment alertFragment = new AlertFragment();
            Bundle args = new Bundle();
            args.putInt("title_id", R.string.exception);
            args.putString("body", ex.getMessage());
            alertFragment.setArguments(args);
            // The alert appears only in an activity that switches panels, and the overlay is
            // hidden only in a LoadingTogglerActivity.
            if (mActivity instanceof PanelSwitchingActivity) {
                PanelSwitchingActivity panelSwitchingActivity = (PanelSwitchingActivity)mActivity;
                panelSwitchingActivity.getPanelFragmentSwitcher().switchPanelToFragment(alertFragment);
            }
            if (mActivity instanceof LoadingTogglerActivity) {
                ((LoadingTogglerActivity) mActivity).getLoadingFragmentToggler().loadingFragmentHide();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A callback arriving after this point uses getActivity instead of the held reference.
        mActivity = null;
    }
}
