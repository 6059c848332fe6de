/*
 * Keeps a list of selected strings beside the adapter's items and ticks a row when its text is in
 * that list. The three mutators each call notifyDataSetChanged so that visible rows are rebuilt
 * and their ticks redrawn.
 */
package com.obroria.jelly.util.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * Extends ArrayAdapter and adds logic for selected options
 */
public class CheckedOptionsArrayAdapter extends ArrayAdapter<String> {

    /**
     * Rows are matched by text equality. Adding does not check for duplicates, and remove drops
     * only one occurrence.
     */
    private ArrayList<String> selectedStrings = new ArrayList<>();

    public CheckedOptionsArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout passed to the constructor must produce a CheckedTextView, or this cast
        // throws.
        CheckedTextView v = (CheckedTextView) super.getView(position, convertView, parent);
        //El view es un CheckedTextView el cual permite mostrar u ocultar el chulito de la selección
        if(v != null) {
            if(v.getText() != null) {
                String word = v.getText().toString();
                if(word != null) {
                    // The checked state is set both ways because a recycled row keeps whatever
                    // tick it had before.
                    v.setChecked(selectedStrings.contains(word));
                } else {
                    v.setChecked(false);
                }
            }
        }
        return v;
    }

    public void selectedString(String string) {
        selectedStrings.add(string);
        notifyDataSetChanged();
    }

    public void clearSelectedStrings() {
        selectedStrings.clear();
        notifyDataSetChanged();
    }

    public void deselectedString(String string) {
        selectedStrings.remove(string);
        notifyDataSetChanged();
    }
}
