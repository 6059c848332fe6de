/*
 * Lets the user pick current topics in a dialog. showDialog shows a list with a loading view,
 * sizes the window and starts GetCurrentsTask to fetch the server's topics. When the task reports
 * back, the list is filled from the server items plus the user's own topics; on an error a toast
 * is shown and the dialog is closed instead. The loading view is hidden either way. Tapping a row
 * adds or removes that topic directly in the passed user's topic list and notifies the listener,
 * and every dismissal, including the error path, calls the finish callback.
 */
package com.obroria.jelly.profile.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obroria.jelly.R;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.jelly.util.dialog.CheckedOptionsArrayAdapter;
import com.obroria.util.LoadingView;

public class EditCurrentsHelper {

    /**
     * Gets one call after each toggle of a topic and one when the dialog is dismissed.
     */
    public interface UserCurrentsUpdatedListener {
        void editCurrentsHelperDidUpdateUserCurrents();
        void editCurrentsHelperDidFinishUpdatingUser();
    }

    public static void showDialog(final Activity activity,
                                  final User user,
                                  final UserCurrentsUpdatedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        final CheckedOptionsArrayAdapter arrayAdapter =
                new CheckedOptionsArrayAdapter(activity, R.layout.edit_profile_dialog_list_item);

        final LoadingView loadingView = new LoadingView(activity);

        View dialogView = buildDialogView(activity, arrayAdapter, user, loadingView, listener);
        builder.setView(dialogView);

        builder.setNegativeButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.show();
        // Set after show, so it covers the Done button, other dismissals and the dismiss on a
        // failed fetch alike.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.editCurrentsHelperDidFinishUpdatingUser();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Converts 320 density-independent pixels to pixels, e.g. 640 px at density 2.0. Copying
        // the current attributes first keeps the rest of the window settings.
        lp.width = (int) (320 * activity.getResources().getDisplayMetrics().density);
        dialog.getWindow().setAttributes(lp);

        // The dialog is already on screen with an empty list while the task runs. The callback
        // uses arrayAdapter, dialog and loadingView from this method, which is why they are final.
        new GetCurrentsTask(activity, new GetCurrentsTask.Listener() {
            @Override
            public void getCurrentsTaskDone(String[] newItems, String error) {
                if(error == null) {
                    EditCurrentsHelper.setupArrayAdapterForUserAndItems(arrayAdapter, user, newItems);
                } else {
                    ConnectionErrorUtil.showToast(activity, "EditCurrentsHelper : showDialog :: GetCurrentsTask :: " + error);
                    dialog.dismiss();
                }

                loadingView.setVisibility(View.GONE);
            }
        }).execute();
    }

    /**
     * Server items come first, in server order, and the ones the user already has are marked. Then
     * any user topic with no exact match among them is appended and marked, so it can
     * still be unticked.
     */
    private static void setupArrayAdapterForUserAndItems(CheckedOptionsArrayAdapter arrayAdapter,
                                                         User user,
                                                         String[] items) {
        // Example: server items #a, #b and user topics #b, #c give the rows #a, #b ticked, #c
        // ticked. Matching is exact, so a user topic stored without the # that GetCurrentsTask
        // adds to server items gets its own extra row.
        for(String item : items) {
            arrayAdapter.add(item);

            if(user.getCurrentTopics().contains(item)) {
                arrayAdapter.selectedString(item);
            }
        }

        for (String topic : user.getCurrentTopics()) {
            boolean found = false;
            for(String item : items) {
                if(item.equals(topic)) {
                    found = true;
                    break;
                }
            }

            if(!found) {
                arrayAdapter.add(topic);
                arrayAdapter.selectedString(topic);
            }
        }
    }

    private static View buildDialogView(final Activity activity,
                                        final CheckedOptionsArrayAdapter arrayAdapter,
                                        final User user,
                                        View loadingView,
                                        final UserCurrentsUpdatedListener listener) {
        RelativeLayout relativeLayout = new RelativeLayout(activity);

        RelativeLayout.LayoutParams loadingLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // 6 dp in pixels, e.g. 12 px at density 2.0.
        int margin = (int) (6 * activity.getResources().getDisplayMetrics().density);
        loadingLayoutParams.setMargins(margin, margin, margin, margin);
        loadingView.setLayoutParams(loadingLayoutParams);

        ListView listView = new ListView(activity);
        listView.setAdapter(arrayAdapter);
        listView.setDivider(new ColorDrawable(activity.getResources().getColor(R.color.jelly_dark_gray)));

        double dividerHeight =
                0.7 * activity.getResources().getDisplayMetrics().density;
        listView.setDividerHeight((int)dividerHeight);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's string decides the toggle. If it is in the user's topics, the
                // first equal entry is removed and the row unticked; otherwise it is appended and
                // ticked. The user object changes at once, on every tap.
                String s = arrayAdapter.getItem(position);

                if(user.getCurrentTopics().contains(s)) {
                    user.getCurrentTopics().remove(s);
                    arrayAdapter.deselectedString(s);
                }
                else {
                    user.getCurrentTopics().add(s);
                    arrayAdapter.selectedString(s);
                }

                listener.editCurrentsHelperDidUpdateUserCurrents();
            }
        });

        // Added before the list, so the list is drawn over the loading view.
        relativeLayout.addView(loadingView);
        relativeLayout.addView(listView);

        return relativeLayout;
    }
}
