/*
 * Lays out interest options three per row, followed by rows for free-text "other" entries. After
 * the option rows comes one row per otherStrings entry, plus one trailing unchecked row. Checking
 * the trailing row appends an empty string to otherStrings, which adds a row and leaves a fresh
 * unchecked row at the end. Each row's EditText copies its text into otherStrings at the index
 * stored in its tag. Taps on option cells update selectedStrings and are reported through
 * Listener.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

import java.util.ArrayList;

public class EditInterestsDialogAdapter extends BaseAdapter {
    public static interface Listener {
        public void editInterestsDialogAdapterToggledSelection(String s, boolean b);
    }

    private ArrayList<String> strings = new ArrayList<String>();
    /**
     * Holds option keys, not display text; matching is by String.equals.
     */
    private ArrayList<String> selectedStrings = new ArrayList<>();
    /**
     * Entries may be empty until the user types; EditInterests filters those out when the dialog
     * closes.
     */
    private ArrayList<String> otherStrings = new ArrayList<>();
    private Activity activity;
    private Listener listener;

    public EditInterestsDialogAdapter(Activity activity, ArrayList<String> interests, Listener listener) {
        this.activity = activity;
        this.strings = interests;
        this.listener = listener;
    }

    public void selectedString(String s) {
        selectedStrings.add(s);
        notifyDataSetChanged();
    }

    public void deselectedString(String s) {
        selectedStrings.remove(s);
        notifyDataSetChanged();
    }

    public ArrayList<String> getOtherStrings() {
        return otherStrings;
    }

    @Override
    public int getCount() {
        // Counts the option rows as ((n-1)/3)+1, which rounds up, then adds the trailing row and
        // the other rows. Example: 7 options and 2 others give 2+1 + 1 + 2 = 6 rows. With no
        // options, (-1)/3 truncates to 0, so one blank option row is still counted.
        return ((strings.size() - 1) / 3) + 1 + 1 + otherStrings.size();
    }

    @Override
    public Object getItem(int i) {
        // An option row returns the first key of its triple, e.g. row 2 gives index 6.
        int index = i * 3;

        if (index < strings.size()) {
            return strings.get(index);
        }

        // Gives the offset from the first row after the options: with 7 options, rows 0 to 2 hold
        // options, so row 3 maps to other index 0. The trailing row returns "other".
        index = i - 1 - ((strings.size() - 1) / 3);
        if (index < otherStrings.size()) {
            return otherStrings.get(index);
        } else {
            return "other";
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Uses the same offset as getItem; it is only used when the row is not an option row.
        final int indexForOther = position - 1 - ((strings.size() - 1) / 3);

        // Listeners are attached only when a view is inflated, and recycled views keep them. They
        // read the row's current index from the EditText tag, so they act on whichever row the
        // view is bound to now.
        if (view == null) {
            if (getItemViewType(position) == 0) {
                view = activity.getLayoutInflater().inflate(R.layout.edit_profile_dialog_list_item_3, parent, false);
            } else {
                view = activity.getLayoutInflater().inflate(R.layout.edit_profile_dialog_list_item_other, parent, false);

                final EditText otherEditText = (EditText) view.findViewById(R.id.edit_profile_dialog_list_item_other_edittext);

                final CheckedTextView otherTextView = (CheckedTextView) view.findViewById(R.id.edit_profile_dialog_list_item_other_textview);

                otherEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // For the trailing unchecked row the tag equals the list size, so typing
                        // there changes nothing.
                        if (otherStrings.size() > (Integer) otherEditText.getTag()) {
                            otherStrings.set((Integer) otherEditText.getTag(), editable.toString());
                        }
                    }
                });

                otherTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        otherTextView.setChecked(!otherTextView.isChecked());

                        if (otherTextView.isChecked()) {
                            // Appends at the end, which matches the tag only because the trailing
                            // row is the one being checked.
                            otherStrings.add("");
                        } else {
                            // Removes the entry at this row's index, which shifts every later
                            // entry up by one row.
                            otherStrings.remove((int)((Integer) otherEditText.getTag()));
                        }

                        notifyDataSetChanged();
                    }
                });
            }
        }

        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            focusedView.clearFocus();
        }

        if (getItemViewType(position) == 0) {
            CheckedTextView t1 = (CheckedTextView) view.findViewById(R.id.edit_profile_dialog_list_item_textview_1);
            adaptCheckedTextViewToPosition(t1, position * 3);

            CheckedTextView t2 = (CheckedTextView) view.findViewById(R.id.edit_profile_dialog_list_item_textview_2);
            adaptCheckedTextViewToPosition(t2, 1 + (position * 3));

            CheckedTextView t3 = (CheckedTextView) view.findViewById(R.id.edit_profile_dialog_list_item_textview_3);
            adaptCheckedTextViewToPosition(t3, 2 + (position * 3));
        } else {
            final EditText otherEditText = (EditText) view.findViewById(R.id.edit_profile_dialog_list_item_other_edittext);

            final CheckedTextView otherTextView = (CheckedTextView) view.findViewById(R.id.edit_profile_dialog_list_item_other_textview);

            // Stores the index that the listeners created at inflation read back.
            otherEditText.setTag(indexForOther);

            if (otherStrings.size() > indexForOther) {
                otherTextView.setChecked(true);
                otherEditText.setAlpha(1);
                otherEditText.setText(otherStrings.get(indexForOther));
                otherEditText.setFocusableInTouchMode(true);
                otherEditText.setFocusable(true);
            } else {
                // The trailing row's field is made transparent and not focusable, so it cannot be
                // typed into until its box is checked.
                otherTextView.setChecked(false);
                otherEditText.setAlpha(0);
                otherEditText.setText("");
                otherEditText.setFocusable(false);
            }
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is an option row while its first index still falls inside the options list.
        if (strings.size() > (position * 3)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private void adaptCheckedTextViewToPosition(CheckedTextView v, int i) {
        // When the option count is not a multiple of 3, the unused cells in the last row are
        // blanked and made transparent.
        if (strings.size() > i) {
            v.setText(Jelly.dictionary().getString(strings.get(i)));
            v.setChecked(selectedStrings.contains(strings.get(i)));
            v.setAlpha(1);
        } else {
            v.setText("");
            v.setChecked(false);
            v.setAlpha(0);
        }

        // The handler is re-attached on each bind, because a recycled cell may now show a
        // different index.
        setupTextViewClick(v, i);
    }

    private void setupTextViewClick(final CheckedTextView textView, final int position) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps on blank cells, whose text is empty.
                if ((textView.getText() != null) && (!textView.getText().toString().isEmpty())) {
                    // The cell's checked state decides the direction; the adapter list and the
                    // Listener are updated before the view's own state is flipped.
                    if (textView.isChecked()) {
                        deselectedString(strings.get(position));
                        listener.editInterestsDialogAdapterToggledSelection(strings.get(position),false);
                    } else {
                        selectedString(strings.get(position));
                        listener.editInterestsDialogAdapterToggledSelection(strings.get(position),true);
                    }

                    textView.setChecked(!textView.isChecked());
                }

            }
        });
    }
}
