/*
 * Shows one album as a list page inside the pager. It reads "album_id" from its arguments and
 * registers as an observer on the host's PhotoManager when the host is a PhotoManagerProvider. It
 * then picks the Facebook adapter for album 3 and PhotoManagerListAdapter for any other id. Each
 * manager update calls notifyDataSetChanged so the list re-queries its counts and views;
 * selection-only updates are ignored here.
 */
package com.obroria.jelly.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obroria.jelly.R;
import com.obroria.jelly.user.User;

public class PhotoManagerPageFragment extends Fragment implements PhotoManager.Observer {

    private int albumId;
    private PhotoManager photoManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        return inflater.inflate(R.layout.photo_manager_page, parent, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        albumId = getArguments().getInt("album_id");
        // When the host is not a provider, photoManager stays null and the adapters receive null.
        if (getActivity() instanceof PhotoManagerProvider) {
            photoManager = ((PhotoManagerProvider) getActivity()).getPhotoManager();
            photoManager.addObserver(this);
        }
        setupView();
    }

    private void setupView() {
        if (getView() != null) {
            ListView listView = (ListView) getView().findViewById(R.id.photo_manager_listview);
            if (albumId == 3) {
                FacebookPicturesListAdapter adapter = new FacebookPicturesListAdapter(getActivity(), this, photoManager, User.getCurrentUser().getId());
                listView.setAdapter(adapter);
            } else {
                PhotoManagerListAdapter adapter = new PhotoManagerListAdapter(getActivity(), photoManager, albumId);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void photoManagerUpdated() {
        // The null checks drop updates arriving while no view or adapter is attached.
        if (getView() != null) {
            ListView listView = (ListView) getView().findViewById(R.id.photo_manager_listview);
            if (listView != null && listView.getAdapter() != null) {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void photoManagerUpdatedSelections() {
    }
}
