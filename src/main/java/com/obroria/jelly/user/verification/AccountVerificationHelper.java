/*
 * Records a short verification video and uploads it for the current user. requestVideo checks
 * camera permission and launches a capture app through a fragment, and onActivityResult keeps the
 * returned video Uri. onResume then uploads that file with the session token as cookie and reports
 * the outcome to a Listener. The pending Uri is the only shared state and links the three calls,
 * so they must come in that order.
 */
package com.obroria.jelly.user.verification;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.permissions.JellyPermissions;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.User;
import com.obroria.wiire.core.util.FileUtils;

import java.io.File;

public class AccountVerificationHelper {

    /**
     * Request code passed to startActivityForResult; onActivityResult acts only on this value.
     */
    public static final int
            REQUEST_CODE = 54112;

    /**
     * Set by onActivityResult, read and cleared by onResume; non-null means a recorded video is
     * waiting to be uploaded.
     */
    private Uri pendingVerificationVideoUri;

    public void requestVideo(final Activity activity, final Fragment fragment) {

        JellyPermissions.cameraPermisions(activity, new Runnable() {
            @Override
            public void run() {

                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                PackageManager packageManager = activity.getPackageManager();
                if (packageManager != null) {
                    // If no app can handle video capture, nothing is launched and no result will
                    // follow.
                    if (takeVideoIntent.resolveActivity(packageManager) != null) {
                        // Recording is capped at 7 seconds, and quality 0 asks the capture app for
                        // its low-quality setting.
                        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 7);
                        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        // Started through the fragment so the result reaches the fragment's
                        // onActivityResult, which must forward it here.
                        fragment.startActivityForResult(takeVideoIntent, REQUEST_CODE);
                    }
                }

            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CODE:
                // A cancelled recording or a missing intent leaves any earlier pending Uri
                // untouched.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    pendingVerificationVideoUri = intent.getData();
                }
                break;
        }
    }

    public boolean willAtemptToUploadVideo() {
        return pendingVerificationVideoUri != null;
    }

    public void onResume(final Activity activity, final Listener listener) {

        if (pendingVerificationVideoUri != null) {

            final Uri path = pendingVerificationVideoUri;
            // Cleared before uploading so a later onResume does not send the same video twice.
            pendingVerificationVideoUri = null;

            // The loading screen is shown and later hidden only when the activity supports it.
            if (activity instanceof LoadingTogglerActivity) {
                ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentShow(R.string.verify_your_account_uploading_video);
            }

            // The content Uri is turned into a file path so the file can be attached and later
            // deleted.
            final File videoFile = new File(FileUtils.getRealPathFromURI(activity, path));
            String url = RequestSender.getUploadsBaseUrl() + "videoCertification";
            Ion.with(activity)
                    .load(url)
                    .addHeader("Cookie", Jelly.session().getToken())
                    .setMultipartFile("dummy_filename.jpg", videoFile)
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            if (activity instanceof LoadingTogglerActivity) {
                                ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
                            }

                            // Stays 400, and so counts as failure, when there is no response or no
                            // headers, as after a network error.
                            int httpCode = 400;
                            if (result != null && result.getHeaders() != null) {
                                httpCode = result.getHeaders().code();
                                Jelly.v("[AccountVerificationHelper] result " + result.getResult() + " exception " + e + " response code " + httpCode);
                            }

                            // The local video file is deleted whatever the outcome.
                            videoFile.delete();

                            // Integer division keeps only the hundreds digit: 201/100 is 2, a
                            // success; 404/100 is 4, a failure.
                            boolean success = httpCode/100 == 2;
                            if (success) {
                                //mark the user's certification as pending
                                User.getCurrentUser().setCertificationPending(true);
                                // The credits awarded come from the same integer resource the
                                // fragment shows in its reward text.
                                Jelly.creditsManager().awardCredits(activity.getResources().getInteger(R.integer.verify_account_reward), false);
                            }

                            listener.accountVerificationRequestMade(success);

                        }
                    });
        }
    }

    public interface Listener {
        void accountVerificationRequestMade(boolean success);
    }

}
