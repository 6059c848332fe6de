/*
 * Shows an "update available" dialog when the installed build number is at or below a recommended
 * or required build, and remembers in preferences when to ask again. checkForUpdate works out
 * which kind of update is needed and hands off to showUpdateDialog, which builds the dialog and
 * stores it in the shared static currentDialog so that a later call can replace it. A forced
 * update has no "later" button and finishes the activity when dismissed. An optional one is asked
 * again only once the stored next-check time has passed, and then calls the caller's dismiss
 * listener.
 */
package com.obroria.buildupdatechecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class BuildUpdateChecker {

	public static final int LATER_TIME_DELTA_DAYS = 2;
    /**
     * 1000 * 60 * 60 * 24 * 2 = 172,800,000 ms, which still fits in an int before it is widened to
     * long.
     */
    public static final long LATER_TIME_DELTA = 1000 * 60 * 60 * 24 * LATER_TIME_DELTA_DAYS; //48 hours
    public static final long YES_TIME_DELTA = 1000 * 60 * 60 * 4; //4 hours
    
    /**
     * Holds the one dialog currently on screen, shared by every call, and is cleared again in its
     * own dismiss listener.
     */
    private static Dialog currentDialog;
    
    public static void checkForUpdate(final Activity activity, final int recommendedBuild, final int requiredBuild, final OnDismissListener onDismissListener) {
        
        // Removes the old listener before dismissing, so the replaced dialog does not finish the
        // activity or call the earlier caller's listener.
        if (currentDialog != null) {
            currentDialog.setOnDismissListener(null);
            currentDialog.dismiss();
            currentDialog = null;
        }

        final SharedPreferences preferences = activity.getSharedPreferences("build_update_checker", Context.MODE_PRIVATE);

        int buildNum = getCurrentBuildNum(activity);
        long nextCheckTime = preferences.getLong("time_for_next_check", 0);

        // A build equal to the threshold counts as outdated: build 40 with required build 40
        // forces an update.
        boolean needForcedUpdate = buildNum <= requiredBuild;
        boolean needOptionalUpdate = buildNum <= recommendedBuild;
        if (needOptionalUpdate) {
            // The snooze time applies only to optional updates, so a forced update is shown on
            // every call.
            needOptionalUpdate = nextCheckTime < System.currentTimeMillis();
        }

        // A build number of 0 means the package lookup failed; the caller's listener then runs at
        // once with a null dialog, just as when no update is needed.
        if (buildNum == 0 || (!needForcedUpdate && !needOptionalUpdate)) {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(null);
            }
            return;
        }

        if (needOptionalUpdate || needForcedUpdate) {
            showUpdateDialog(activity, preferences, needForcedUpdate, onDismissListener);
        }
    }

    public static int getCurrentBuildNum(Context context) {
        int buildNum = 0;
        try {
            buildNum = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return buildNum;
    }

    private static void showUpdateDialog(final Activity activity, final SharedPreferences preferences, final boolean forced, final OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.build_update_checker_title)
                .setMessage(forced ? R.string.build_update_checker_body_forced : R.string.build_update_checker_body)
                .setPositiveButton(R.string.build_update_checker_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Jelly.analyticsTracker().trackEvent("build_update_checker", "build_update_checker_yes", "", 0, null);
                        // Pressing "yes" snoozes the optional prompt for only 4 hours, in case the
                        // user comes back without updating.
                        preferences.edit().putLong("time_for_next_check", System.currentTimeMillis() + YES_TIME_DELTA).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        dialog.dismiss();
                    }
                });

        if (!forced) {
            builder.setNegativeButton(R.string.build_update_checker_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Jelly.analyticsTracker().trackEvent("build_update_checker", "build_update_checker_later", "", 0, null);
                    // Pressing "later" snoozes the optional prompt for 48 hours.
                    preferences.edit().putLong("time_for_next_check", System.currentTimeMillis() + LATER_TIME_DELTA).apply();
                    dialog.dismiss();
                }
            });
        }

        currentDialog = builder.show();

        currentDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                currentDialog = null;
                
                // Any dismissal of a forced dialog closes the activity, so the user cannot carry
                // on with the old build.
                if (forced) {
                    activity.finish();
                } else  if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
            }
        });
    }
}
