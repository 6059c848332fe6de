/*
 * A dialog that lists recent or searched Flickr photos and returns the URL of the one the user
 * taps. On creation it either reuses results restored from saved state or fetches recent photos,
 * and a search replaces them with results for the typed text. Each fetch runs in an AsyncTask that
 * builds a flat list of URL pairs (thumbnail, then large image). Back on the main thread, the task
 * copies that list into imageResults and rebuilds the grid adapter. Tapping an item passes the
 * large URL to the target fragment's onActivityResult and dismisses the dialog.
 */
package com.obroria.wiire.core.imagesearch;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.photos.Photo;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.googlecode.flickrjandroid.photos.PhotosInterface;
import com.googlecode.flickrjandroid.photos.SearchParameters;
import com.obroria.wiire.core.R;
import com.obroria.wiire.core.util.ChatAddonDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ImageSearchDialogFragment extends ChatAddonDialogFragment {

    /**
     * Last submitted query, which the background search also reads; it is reset to empty when a
     * fetch fails.
     */
    private String currentQuery = "";
    /**
     * Flat list of URL pairs, with the thumbnail at each even index and the large image at the
     * next odd index; the grid adapter holds this same list reference.
     */
    private ArrayList<String> imageResults = new ArrayList<>();
    private View loadingView;
    private GridView gridView;

    private interface PhotoListFetcher {
        PhotoList fetchPhotoList(PhotosInterface photosInterface) throws Exception;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            currentQuery = savedInstanceState.getString("currentQuery");
            // A bundle without this key yields null, which is replaced by an empty list so the
            // later size() checks and the adapter get a real list.
            imageResults = savedInstanceState.getStringArrayList("imageResults");
            if(imageResults == null){
                imageResults = new ArrayList<>();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
        if(currentQuery != null) {
            bundle.putString("currentQuery", currentQuery);
        }
        bundle.putStringArrayList("imageResults", imageResults);
    }

    @Override
    public int getLayout() {
        return R.layout.w_chat_addon_dialog_image_search;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final EditText searchEditText = (EditText) dialog.findViewById(R.id.w_chat_addon_dialog_image_search_edittext);
        final View searchButton = dialog.findViewById(R.id.w_chat_addon_dialog_image_search_button);
        loadingView = dialog.findViewById(R.id.w_chat_addon_dialog_image_search_loading_view);
        gridView = (GridView) dialog.findViewById(R.id.w_chat_addon_dialog_image_search_gridview);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button reuses the editor's DONE handling, so a click goes through the same
                // validity check as the keyboard action.
                searchEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of Back dismisses, so each press dismisses once; other keys
                // return false and get the default handling.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        searchEditText.setText(currentQuery);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the editor also run its default DONE handling, whether or
                // not a search started.
                if (actionId == EditorInfo.IME_ACTION_DONE && isCurrentQueryValid(searchEditText)) {
                    doSearch(searchEditText);
                }
                return false;
            }
        });

        // An empty list, fresh or restored, shows the spinner and loads recent photos; otherwise
        // the restored results are shown at once with no network call.
        loadingView.setVisibility(imageResults.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        if(imageResults.size() == 0){
            fetchFirstItems();
        } else {
            showResults();
        }

        return dialog;
    }

    private void fetchFirstItems() {
        fetchPhotos(new PhotoListFetcher() {
            @Override
            public PhotoList fetchPhotoList(PhotosInterface photosInterface) throws Exception {
                // Recent photos use the same URL extras as search, so the size URLs that
                // fetchPhotos reads are filled in.
                return photosInterface.getRecent(
                    getPhotoFetcherExtras(),
                    itemsPerPage(),
                    0
                );
            }
        });
    }

    private void doSearch(EditText searchEditText) {
        // The trimmed query is stored before the fetch starts. The background task reads it, and
        // repeating the same query is then rejected unless the fetch fails.
        currentQuery = String.valueOf(searchEditText.getText()).trim();
        loadingView.setVisibility(View.VISIBLE);
        // Removing the adapter hides the old results while the new search runs.
        gridView.setAdapter(null);
        fetchPhotos(new PhotoListFetcher() {
            @Override
            public PhotoList fetchPhotoList(PhotosInterface photosInterface) throws Exception {
                SearchParameters searchParameters = new SearchParameters();
                searchParameters.setText(currentQuery);
                searchParameters.setExtras(getPhotoFetcherExtras());
                return photosInterface.search(searchParameters, itemsPerPage(), 0);
            }
        });
    }

    private boolean isCurrentQueryValid(EditText searchEditText){
        String newQuery = String.valueOf(searchEditText.getText()).trim();
        // Example: with currentQuery "cats", typing " cats " trims to "cats" and is rejected, as
        // is all-whitespace input, while "dogs" passes.
        return !currentQuery.equals(newQuery) && !newQuery.isEmpty();
    }

    private void fetchPhotos(final PhotoListFetcher fetcher){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // Filled on the background thread and read in onPostExecute, which runs only after
            // doInBackground has returned.
            ArrayList<String> results = new ArrayList<>();
            boolean failed = false;
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // A new interface and REST transport are built for each fetch, with the key
                    // and secret taken from string resources.
                    PhotosInterface photosInterface = new PhotosInterface(
                            getString(R.string.w_flickr_api_key),
                            getString(R.string.w_flickr_secret),
                            new REST()
                    );
                    PhotoList photos = fetcher.fetchPhotoList(photosInterface);
                    for(Photo photo:photos){
                        // Photos with none of these sizes are skipped, and each kept photo adds
                        // exactly two entries, which keeps the even/odd pairing the adapter relies
                        // on.
                        if(photo.getLargeSize() != null || photo.getLargeSquareSize() != null || photo.getMediumSize() != null) {
                            results.add(thumbnailIsSquare()?photo.getLargeSquareUrl():photo.getMediumUrl());
                            results.add(photo.getLargeUrl());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // This runs on the main thread; after a failure, results holds whatever was
                // collected before the exception and still replaces the old list.
                imageResults.clear();
                imageResults.addAll(results);
                loadingView.setVisibility(View.INVISIBLE);
                if(failed){
                    // Clearing the query lets isCurrentQueryValid accept the same text again.
                    currentQuery = "";
                    Toast.makeText(loadingView.getContext(), R.string.w_error_image_search, Toast.LENGTH_SHORT).show();
                }
                showResults();
            }
        };
        task.execute();
    }

    private void showResults() {
        gridView.setAdapter(new ImageSearchDialogGridViewAdapter(imageResults, new ImageSearchDialogGridViewAdapter.Listener() {
            @Override
            public void didSelectImage(String url) {
                Intent data = new Intent();
                data.putExtra("image_search_url", url);
                // Delivers the pick straight to the target fragment that the addon set up with its
                // request code, so getTargetFragment() must be non-null here.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                dismiss();
            }
        }));
    }

    /**
     * Asks the service for the thumbnail URL that matches thumbnailIsSquare() plus the large URL,
     * which fetchPhotos reads back for each photo.
     */
    private Set<String> getPhotoFetcherExtras(){
        Set<String> extras = new HashSet<>();
        if(thumbnailIsSquare()) {
            extras.add("url_sq");
        } else {
            extras.add("url_m");
        }
        extras.add("url_l");
        return extras;
    }

    /**
     * Example: a 720x1280 screen has a shorter side of 720, which is below 900, so square
     * thumbnails are used.
     */
    private boolean thumbnailIsSquare(){
        //Square thumbnails are used on low resolution screens.
        return Math.min(
                getActivity().getResources().getDisplayMetrics().widthPixels,
                getActivity().getResources().getDisplayMetrics().heightPixels
        ) < 900;
    }

    private int itemsPerPage(){
        return 15;
    }
}
