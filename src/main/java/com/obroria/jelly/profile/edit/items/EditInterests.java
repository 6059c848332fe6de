/*
 * Shows the user's interests as one comma-separated line of localized names, and a tap opens a
 * dialog for editing them. The dialog lists the dictionary's "interest" options, then any of the
 * user's own interests that are not among them, with the user's current interests preselected.
 * Each toggle is written straight into the user's interest list and the line is redrawn. On
 * dismiss, non-empty free-text entries from the adapter are added, the line is refreshed and the
 * item listener is told. adaptView must run before showDialog or adaptToUserInterests, because
 * both use the text view it looks up.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

import java.util.ArrayList;
import java.util.Arrays;

public class EditInterests extends EditProfileItem {
    /**
     * Bound in adaptView and reused by adaptToUserInterests on every later redraw.
     */
    private TextView textView;
    private Activity activity;

    public EditInterests(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_interests;
    }

    @Override
    public void adaptView(View view) {
        textView = (TextView) view.findViewById(R.id.edit_profile_interests_textview);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        adaptToUserInterests();
    }

    /**
     * The option list is rebuilt on every open, so custom interests from an earlier open come back
     * only through the user's interest list.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        ArrayList<String> interests = new ArrayList<>();
        interests.addAll(Arrays.asList(Jelly.dictionary().getArray("interest")));

        final EditInterestsDialogAdapter arrayAdapter = new EditInterestsDialogAdapter(activity, interests, new EditInterestsDialogAdapter.Listener() {
            @Override
            public void editInterestsDialogAdapterToggledSelection(String s, boolean b) {
                // The contains check keeps a re-selected option from being added to the user's
                // list twice; deselecting removes only the first match.
                if (b) {
                    if (!user.getInterests().contains(s)) {
                        user.getInterests().add(s);
                    }
                } else {
                    user.getInterests().remove(s);
                }

                // Redraws the summary line on every toggle, so it stays current while the dialog
                // is still open.
                adaptToUserInterests();
            }
        });

        // Mark the user's interests that are among the options as selected
        for(String g : interests) {
            if (user.getInterests().contains(g)) {
                arrayAdapter.selectedString(g);
            }
        }

        // Append the user's own interests that are not among the options
        for(String g : user.getInterests()) {
            boolean contains = false;
            for(String h : interests) {
                // The match is exact, the same as the selection check above, so an interest that
                // differs from an option only in case is appended and shown as its own selected row.
                if (h.equals(g)) {
                    contains = true;
                    break;
                }
            }

            if (contains == false) {
                interests.add(g);
                arrayAdapter.selectedString(g);
            }
        }

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        ListView listView = new ListView(activity);
        listView.setAdapter(arrayAdapter);
        listView.setDivider(new ColorDrawable(activity.getResources().getColor(R.color.jelly_dark_gray)));
        // Scales 0.7 by density and truncates: at density 1 the divider is 0 px, at 2 it is 1 px,
        // at 3 it is 2 px.
        listView.setDividerHeight((int) (displayMetrics.density * 0.7));

        builder.setView(listView);
        builder.setNegativeButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        final AlertDialog dialog = builder.show();
        // AlertDialog windows start with these flags set, and clearing them lets the "other" rows'
        // EditText get focus and the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Checked "other" rows that were never typed into hold empty strings and are
                // skipped; entries the user already has are not added again.
                for(String other : arrayAdapter.getOtherStrings()) {
                    if ((other.length() > 0) && (!user.getInterests().contains(other))) {
                        user.getInterests().add(other);
                    }
                }
                adaptToUserInterests();

                // The listener is optional, so the update is only reported when one is set.
                if (listener != null) {
                    listener.editProfileItemDidUpdate(EditInterests.this);
                }
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        // Makes the dialog the screen width less 10 dp, e.g. 1080 px at density 3 gives 1050 px.
        params.width = (int) ((displayMetrics.widthPixels - 10 * displayMetrics.density));
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Each stored interest is passed through the dictionary for display, with ", " only between
     * entries, so an empty list shows empty text.
     */
    private void adaptToUserInterests() {
        int size = user.getInterests().size();
        String strings = "";
        for(int i = 0 ; i < size; i++) {
            strings +=  Jelly.dictionary().getString(user.getInterests().get(i));
            if (i < (size-1)) {
                strings += ", ";
            }
        }

        textView.setText(strings);
    }
}
