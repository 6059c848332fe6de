/*
 * Dialog for searching videos and picking one, with results loaded page by page. A loader with a
 * fixed id fetches each page and, as its Delegate, can read the query and page token through
 * getQueryString and getPageToken. onLoadFinished appends each page to videos and copies that list
 * into the adapter. Scrolling to the last row restarts the loader for the next page, a new search
 * clears everything and restarts it, and tapping a row hands the video to the target fragment and
 * dismisses the dialog. The query, token and videos are kept in the Bundle, so a recreated dialog
 * shows them without reloading.
 */
package com.obroria.wiire.core.youtube;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.util.ChatAddonDialogFragment;

import java.util.ArrayList;

public class YoutubeDialogFragment extends ChatAddonDialogFragment implements YoutubeVideosLoader.Delegate, LoaderManager.LoaderCallbacks<YoutubeVideosPage>{
    private static final int LOADER_ID = 0x0162;

    /**
     * All videos loaded for the current query; the adapter holds a separate list that
     * adaptListToPages refills from this one.
     */
    private ArrayList<YoutubeVideo> videos = new ArrayList<>();
    private String currentQuery = "";
    /**
     * Token of the next page to request; null before the first page and after the last page has
     * been taken.
     */
    private String currentNextPageToken;
    private YoutubeListViewAdapter listViewAdapter;
    private ListView listView;
    /**
     * Set while a next-page load is pending, so repeated scroll events don't restart the loader
     * again.
     */
    private boolean isWaitingForMore;
    private View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null){
            currentNextPageToken = savedInstanceState.getString("currentNextPageToken");
            currentQuery = savedInstanceState.getString("currentQuery");
            videos = savedInstanceState.getParcelableArrayList("videos");
            if (videos == null) videos = new ArrayList<>();
        }

        listViewAdapter = new YoutubeListViewAdapter(getDecorator());
        adaptListToPages();

        //Re-attach this fragment as delegate of an already existing loader
        YoutubeVideosLoader loader = (YoutubeVideosLoader)getLoaderManager().<YoutubeVideosPage>getLoader(LOADER_ID);
        if (loader != null)
            loader.setDelegate(this);

        // A restored list is shown as it is; a load starts only when no videos are held yet.
        if (videos.size() == 0)
            getLoaderManager().initLoader(LOADER_ID, savedInstanceState, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentNextPageToken != null)
            outState.putString("currentNextPageToken", currentNextPageToken);
        if (currentQuery != null)
            outState.putString("currentQuery", currentQuery);
        outState.putParcelableArrayList("videos", videos);
    }

    @Override
    public int getLayout() {
        return R.layout.w_chat_addon_dialog_youtube;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        loadingView = dialog.findViewById(R.id.w_chat_addon_dialog_youtube_loading_view);
        listView = (ListView)dialog.findViewById(R.id.w_chat_addon_dialog_youtube_listview);
        View searchButton = dialog.findViewById(R.id.w_chat_addon_dialog_youtube_search_button);
        final EditText searchEditText = (EditText)dialog.findViewById(R.id.w_chat_addon_dialog_youtube_search_edittext);

        listView.setAdapter(listViewAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires many times per scroll, so the flag lets only the first call near
                // the end restart the loader; by then getPageToken returns the token stored from
                // the last page.
                if (isCloseToEdge() && !isWaitingForMore){
                    isWaitingForMore = true;
                    getLoaderManager().restartLoader(LOADER_ID, null, YoutubeDialogFragment.this);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedVideo(listViewAdapter.getVideos().get(position));
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through the editor action, so a search gets the same validity
                // check as one started from the keyboard.
                searchEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is handled only on key release and is consumed, dismissing just this
                    // dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                        YoutubeDialogFragment.this.dismiss();
                        return true;
                    }
                    return false;
            }
        });
        searchEditText.setText(currentQuery);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && isCurrentQueryValid(searchEditText))
                    doSearch(searchEditText);
                return false;
            }
        });

        // The loading view shows only while no videos are listed, e.g. on first open.
        loadingView.setVisibility(listViewAdapter.getVideos().size() == 0 ? View.VISIBLE : View.INVISIBLE);

        if (getDecorator() != null)
            getDecorator().decorateDialog(dialog);
        return  dialog;
    }

    private void adaptListToPages(){
        listViewAdapter.getVideos().clear();
        listViewAdapter.getVideos().addAll(videos);
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the token and both lists first, so the restarted loader asks for the first page of
     * the new query and onLoadFinished does not treat the list as finished.
     */
    private void doSearch(EditText searchEditText){
        isWaitingForMore = false;
        currentNextPageToken = null;
        videos.clear();

        listViewAdapter.getVideos().clear();
        listViewAdapter.notifyDataSetChanged();

        currentQuery = String.valueOf(searchEditText.getText()).trim();
        getLoaderManager().restartLoader(LOADER_ID, null, YoutubeDialogFragment.this);
    }

    private boolean isCloseToEdge(){
        if (listView != null && listViewAdapter.getVideos().size() > 0)
            return listView.getLastVisiblePosition() + 1 >= listViewAdapter.getVideos().size();
        return false;
    }

    private void selectedVideo(YoutubeVideo video){
        Intent intent = new Intent();
        intent.putExtra("youtubevideo", video);
        // The extra name and RESULT_OK are what YoutubeAddon checks when the result reaches it.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        dismiss();
    }

    private boolean isCurrentQueryValid(EditText searchEditText){
        String newQuery = String.valueOf(searchEditText.getText()).trim();
        // A query counts only if, after trimming, it is non-empty and differs from the current
        // one, e.g. current "cats" and typed " cats " is rejected.
        return !currentQuery.equals(newQuery) && !newQuery.isEmpty();
    }

    @Override
    public String getPageToken() {
        return currentNextPageToken;
    }

    @Override
    public String getQueryString() {
        return currentQuery;
    }

    @Override
    public Loader<YoutubeVideosPage> onCreateLoader(int id, Bundle args) {
        // loadingView is null until the dialog is built, and it is shown only when loading into an
        // empty list.
        if (listViewAdapter.getVideos().size() == 0 && loadingView != null)
            loadingView.setVisibility(View.VISIBLE);

        YoutubeVideosLoader loader =  new YoutubeVideosLoader(getActivity());
        loader.setDelegate(this);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<YoutubeVideosPage> loader, YoutubeVideosPage data) {
        if (loadingView != null)
            loadingView.setVisibility(View.INVISIBLE);

        boolean isLastPage = data.getNextPageToken() == null;

        // A result is dropped when the list already has videos and no next token, meaning the last
        // page was already taken, or when its next token equals the stored one, meaning this page
        // was already appended. E.g. with token A stored after page 1, page 2 carrying next token
        // B is appended and B is stored, while page 1 delivered again with A is dropped. A dropped
        // result leaves isWaitingForMore set, so scrolling starts no more loads until a search
        // resets it.
        boolean shouldIgnore = videos.size() > 0 && currentNextPageToken == null;
        if (!shouldIgnore){
            shouldIgnore = !isLastPage && data.getNextPageToken().equals(currentNextPageToken);
            if (!shouldIgnore){
                isWaitingForMore = false;
                currentNextPageToken = data.getNextPageToken();
                videos.addAll(data.getVideos());
                adaptListToPages();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<YoutubeVideosPage> loader) {
    }

    /**
     * Returns no decorator here; subclasses override it, and each caller checks for null.
     */
    protected YoutubeAddonDecorator getDecorator(){
        return null;
    }
}
