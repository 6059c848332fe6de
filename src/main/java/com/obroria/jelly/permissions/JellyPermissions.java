/*
 * Each method runs a callback only once a runtime permission is available. If the permission is
 * already granted, the callback runs at once on the calling thread. Otherwise, when no rationale
 * should be shown and the activity implements
 * LocationProviderWithSingleUpdate.PermissionRequestActivity, the activity is handed a grant
 * listener that runs the callback later. In every other case the callback is dropped without
 * running. readStoragePermisions and writeStoragePermisions both check WRITE_EXTERNAL_STORAGE and
 * differ only in which activity setter receives the listener.
 */
package com.obroria.jelly.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.obroria.jelly.util.location.LocationProviderWithSingleUpdate;

public class JellyPermissions {

    public static void cameraPermisions(Activity activity, final Runnable func) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, nothing is queued and func is
            // never run by this call.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                // Activities that do not implement PermissionRequestActivity get no listener, so
                // func is silently skipped.
                if (activity instanceof LocationProviderWithSingleUpdate.PermissionRequestActivity) {
                    LocationProviderWithSingleUpdate.PermissionRequestActivity requestLocationActivity
                            = (LocationProviderWithSingleUpdate.PermissionRequestActivity) activity;
                    // The listener method is named locationGranted, but here it stands for the
                    // camera grant: func runs whenever the activity invokes it.
                    requestLocationActivity.setRequestCameraPermission(new LocationProviderWithSingleUpdate.OnPermisionGranted() {
                        @Override
                        public void locationGranted() {
                            func.run();
                        }
                    });
                }
            }
        } else {
            func.run();
        }
    }

    public static void readStoragePermisions(Activity activity, final Runnable func) {
        // The check uses WRITE_EXTERNAL_STORAGE, the same permission that writeStoragePermisions
        // checks.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (activity instanceof LocationProviderWithSingleUpdate.PermissionRequestActivity) {
                    LocationProviderWithSingleUpdate.PermissionRequestActivity requestLocationActivity
                            = (LocationProviderWithSingleUpdate.PermissionRequestActivity) activity;
                    // The same listener pattern as the camera case, handed to the activity's
                    // read-storage setter.
                    requestLocationActivity.setRequestReadStoragePermission(new LocationProviderWithSingleUpdate.OnPermisionGranted() {
                        @Override
                        public void locationGranted() {
                            func.run();
                        }
                    });
                }
            }
        } else {
            func.run();
        }
    }

    /**
     * Same permission check as readStoragePermisions, queued through
     * setRequestWriteStoragePermission.
     */
    public static void writeStoragePermisions(Activity activity, final Runnable func) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (activity instanceof LocationProviderWithSingleUpdate.PermissionRequestActivity) {
                    LocationProviderWithSingleUpdate.PermissionRequestActivity requestLocationActivity
                            = (LocationProviderWithSingleUpdate.PermissionRequestActivity) activity;
                    // Only the activity setter differs from readStoragePermisions; the granted
                    // callback still simply runs func.
                    requestLocationActivity.setRequestWriteStoragePermission(new LocationProviderWithSingleUpdate.OnPermisionGranted() {
                        @Override
                        public void locationGranted() {
                            func.run();
                        }
                    });
                }
            }
        } else {
            func.run();
        }
    }

}
