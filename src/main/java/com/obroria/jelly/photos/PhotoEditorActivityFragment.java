/*
 * Fragment that only inflates fragment_photo_editor without attaching it to the container, leaving
 * attachment to the fragment manager.
 */
package com.obroria.jelly.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.R;

public class PhotoEditorActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_photo_editor, container, false);
    }
}
