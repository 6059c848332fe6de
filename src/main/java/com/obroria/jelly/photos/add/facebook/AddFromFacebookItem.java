/*
 * A photo action that lets the user pick Facebook photos and saves the selection to the profile.
 * doAction opens the selection screen with the ids already chosen. onActivityResult then replaces
 * photoManager's Facebook picture list with the returned ids and notifies the listener straight
 * away. When a Facebook access token exists, it first sends that token to the profile and then
 * sends the new id list. A non-2xx answer from the id update puts the old list back and notifies
 * the listener again.
 */
package com.obroria.jelly.photos.add.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.photos.PhotoActionItem;
import com.obroria.jelly.request.RequestSender;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class AddFromFacebookItem extends PhotoActionItem {
    private static final int REQUEST_CODE = 1889;
    private Fragment fragment;
    private Listener listener;

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public String getName() {
        return "";
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void doAction() {
        // activity and photoManager come from PhotoActionItem, and the current ids let the
        // selection screen hide photos that were already picked.
        Intent intent = new Intent(activity, SelectPhotosFromFacebookActivity.class);
        intent.putExtra("ids", photoManager.getFacebookPictures());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Acts only on this item's own request code and RESULT_OK; any exception, such as missing
     * extras, is printed and leaves the list untouched.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    final String[] ids = data.getExtras().getStringArray("ids");
                    final ArrayList<String> facebookPictures = photoManager.getFacebookPictures();
                    // The copy is taken before clearing, so the revert can restore the previous
                    // contents.
                    final ArrayList<String> oldPictures = new ArrayList<String>(facebookPictures);
                    // The list returned by photoManager is cleared and refilled in place rather
                    // than replaced.
                    facebookPictures.clear();
                    facebookPictures.addAll(Arrays.asList(ids));

                    // Both the revert and the later notification dereference listener, so
                    // setListener has to be called before a result arrives.
                    final Runnable revertRunnable = new Runnable() {
                        @Override
                        public void run() {
                            facebookPictures.clear();
                            facebookPictures.addAll(oldPictures);
                            listener.didUpdateFacebookPhotos();
                        }
                    };

                    // Without a token nothing is sent to the server, yet the local list keeps the
                    // new ids and the listener is still notified below.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        new AsyncTask<Void, Void, Void>() {
                            int responseCode;

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    JSONObject updateFacebookTokenProps = new JSONObject();
                                    updateFacebookTokenProps.put("facebookToken", AccessToken.getCurrentAccessToken().getToken());
                                    // The token update's status is recorded but does not gate the
                                    // next step; the pictures update starts once this finishes,
                                    // whatever the outcome.
                                    HttpResponse response = new RequestSender().put("profileProps", updateFacebookTokenProps);
                                    responseCode = response.getStatusLine().getStatusCode();
                                } catch (Exception e) {
                                    // silent
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);

                                new UpdateFacebookPicturesTask(ids, new UpdateFacebookPicturesTask.Listener() {
                                    @Override
                                    public void updateFacebookPicturesDone(int responseCode) {
                                        // Integer division keeps the hundreds digit: 201 gives 2
                                        // and is kept, 404 gives 4 and 0 (the request threw) gives
                                        // 0, both of which revert.
                                        if (responseCode / 100 != 2) {
                                            Jelly.handler.post(revertRunnable);
                                        }
                                    }
                                }).execute();
                            }
                        }.execute();
                    }
                    // Runs before either request completes, so the UI shows the new selection
                    // optimistically.
                    listener.didUpdateFacebookPhotos();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static interface Listener {
        public void didUpdateFacebookPhotos();
    }
}
