/*
 * Builds and shows alert dialogs in three forms. The first is a tap-to-choose list whose clicks go
 * to a DialogInterface listener. The second is a list in a custom ListView whose clicks go to an
 * item listener. The third is a permission-style dialog built on a view the caller supplies. The
 * two list dialogs replace only the window width after show(), copying all other window attributes
 * first. The shorter permission overloads pass null for the listeners they lack into the
 * ten-argument one.
 */
package com.obroria.jelly.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.jelly.R;

public class OptionsDialogUtil {

    public static void showDialog(Activity activity, int negativeButtonMessage, ListAdapter adapter, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setNegativeButton(negativeButtonMessage, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // With setAdapter, the listener receives the dialog and the clicked position, and the
        // builder dismisses the dialog after the tap.
        builder.setAdapter(adapter, onClickListener);
        AlertDialog alert =  builder.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the shown window's attributes keeps gravity, flags and height, so only the width
        // changes. The dimension resource is resolved to pixels.
        layoutParams.copyFrom(alert.getWindow().getAttributes());
        layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_width);
        alert.getWindow().setAttributes(layoutParams);
    }

    public static void showDialogMultiple(Activity activity, int negativeButtonMessage, ListAdapter adapter, AdapterView.OnItemClickListener onClickListener, DialogInterface.OnDismissListener dismissListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onClickListener);
        // A transparent divider one pixel high leaves only a one-pixel gap between rows.
        listView.setDivider(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        listView.setDividerHeight(1);
        builder.setView(listView);

        builder.setNegativeButton(negativeButtonMessage, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.show();
        // The dismiss listener is attached to the shown dialog, so it fires for the negative
        // button, back or a touch outside alike. Item taps do not close this dialog by themselves.
        alert.setOnDismissListener(dismissListener);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alert.getWindow().getAttributes());
        // A fixed 320 dp is converted to pixels; for example, density 2.0 gives 640 px.
        layoutParams.width = (int) (320*activity.getResources().getDisplayMetrics().density);
        alert.getWindow().setAttributes(layoutParams);
    }

    public static void showPermissionDialog(Activity activity, View panelXML, int iconResId, String message, String panelTitle, String positiveButton, String negativeButton, DialogInterface.OnClickListener positiveListener) {
        showPermissionDialog(activity, panelXML, iconResId, message, panelTitle, positiveButton, negativeButton, positiveListener, null, null);
    }

    public static void showPermissionDialog(Activity activity, View panelXML, int iconResId, String message, String panelTitle, String positiveButton, String negativeButton, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showPermissionDialog(activity, panelXML, iconResId, message, panelTitle, positiveButton, negativeButton, positiveListener, negativeListener, null);
    }

    /**
     * Each of the text, title and icon views is filled only if the panel view contains it. The
     * message is set even when null, the title only when non-null, and the icon only for a
     * non-zero resource id.
     */
    public static void showPermissionDialog(Activity activity, View panelXML, int iconResId, String message, String panelTitle, String positiveButton, String negativeButton, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

        TextView dialog_text = (TextView) panelXML.findViewById(R.id.dialog_text);
        if (dialog_text != null) {
            dialog_text.setText(message);
        }
        TextView dialog_title = (TextView) panelXML.findViewById(R.id.dialog_title);
        if (dialog_title != null && panelTitle != null) {
            dialog_title.setText(panelTitle);
        }
        ImageView dialog_icon = (ImageView) panelXML.findViewById(R.id.img_icon);
        if (dialog_icon != null && iconResId != 0) {
            dialog_icon.setImageResource(iconResId);
        }

        builder.setView(panelXML);
        builder.setPositiveButton(positiveButton, positiveListener);
        // A null negative text means there is no negative button. A null negative listener leaves
        // a button that only closes the dialog.
        if (negativeButton != null) {
            if (negativeListener != null) {
                builder.setNegativeButton(negativeButton, negativeListener);
            } else {
                builder.setNegativeButton(negativeButton, null);
            }
        }
        // The cancel listener covers back and outside-touch cancels, not button taps.
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        builder.show();
    }
}
