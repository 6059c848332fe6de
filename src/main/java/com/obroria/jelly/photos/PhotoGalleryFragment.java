/*
 * Shows a user's photo gallery. Once the view exists, it switches the action bar to the full state
 * when the activity provides a controller, lists photos through a PhotoGalleryListAdapter built
 * from the "user" argument, and wires the back button to the activity's back handling.
 */
package com.obroria.jelly.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obroria.jelly.R;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.User;

public class PhotoGalleryFragment extends Fragment {


    public PhotoGalleryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Activities without an ActionBarControllerProvider keep their current action bar state.
        if (getActivity() instanceof ActionBarControllerProvider) {
            ActionBarControllerProvider actionBarControllerProvider
                    = (ActionBarControllerProvider) getActivity();
            actionBarControllerProvider.getActionBarController().setState(ActionBarController.State.Full);
        }


        // Arguments must be set before the fragment is shown; null arguments throw here. A missing
        // "user" key passes null to the adapter.
        User user = getArguments().getParcelable("user");

        // getView() returns the view passed to this method, so the list is looked up in this
        // fragment's own layout.
        ListView listview = (ListView) getView().findViewById(R.id.photo_gallery_listview);
        listview.setAdapter(new PhotoGalleryListAdapter(getActivity(), user));


        ImageButton backButton = (ImageButton)getView().findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button delegates to the activity, so it behaves exactly like the system
                // back action there.
                getActivity().onBackPressed();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
