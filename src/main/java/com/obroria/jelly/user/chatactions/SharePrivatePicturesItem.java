/*
 * Menu action that toggles whether the current user shares private pictures with a Chattable.
 * getName picks its label from the current user's shareWith set. doAction flips that set locally
 * at once and refreshes the options menu so the label updates, then posts or deletes a shareWith
 * relation on the server. If the request fails, the local flip is undone, the menu is refreshed
 * again and an error toast is shown.
 */
package com.obroria.jelly.user.chatactions;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obroria.jelly.R;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.User;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class SharePrivatePicturesItem extends ChattableActionItem {
    private Boolean shouldAdd = false;

	public SharePrivatePicturesItem(Activity activity, Chattable user) {
		super(activity, user);
	}

	@Override
	public String getName() {
        User currentUser = User.getCurrentUser();
        // Every link in the chain is null-checked, so a missing current user, share set or target
        // falls back to the share label.
        if (currentUser != null && currentUser.getShareWith() !=null && user != null && currentUser.getShareWith().contains(user.getId())) {
            return activity.getString(R.string.unshare_private_pictures);
        }
        return activity.getString(R.string.share_private_pictures);
    }

	@Override
	public void doAction() {
        // shouldAdd holds the toggle direction; the background task keeps its own copy to tell
        // which request to send and which change to undo.
        shouldAdd = false;
        if(User.getCurrentUser() != null) {
            // For example, if the target's ID is already in shareWith, shouldAdd is false, so the
            // ID is removed locally and a DELETE is sent.
            shouldAdd = !User.getCurrentUser().getShareWith().contains(user.getId());
            if(shouldAdd) {
                User.getCurrentUser().getShareWith().add(user.getId());
            } else {
                User.getCurrentUser().getShareWith().remove(user.getId());
            }
            activity.invalidateOptionsMenu();
            final boolean add = shouldAdd;

            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... args) {
                    try {
                        // The body names the relation and the target, and the same body goes with
                        // POST to add or DELETE to remove.
                        JSONObject json = new JSONObject();
                        json.put("name", "shareWith");
                        json.put("id", user.getId());

                        HttpResponse response;
                        if (add) {
                            response = new RequestSender().post("relation", json);
                        } else {
                            response= new RequestSender().delete("relation", json);
                        }

                        int statusCode = response.getStatusLine().getStatusCode();
                        // Any non-2xx status counts as failure; for example, 404 / 100 gives 4.
                        // Any exception while building or sending the request is also a failure.
                        if ((statusCode / 100) != 2) {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        return false;
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // onPostExecute runs on the UI thread, so the revert can safely update the
                    // menu and show a toast.
                    if (success) {
                        return;
                    }
                    // Revert the local change when the request failed
                    if(!add) {
                        User.getCurrentUser().getShareWith().add(user.getId());
                    } else {
                        User.getCurrentUser().getShareWith().remove(user.getId());
                    }
                    activity.invalidateOptionsMenu();
                    Toast.makeText(activity, "Could not execute action", Toast.LENGTH_LONG).show();
                }
            }.execute();
        } else {
            // With no current user, nothing changes and only the error toast is shown.
            Toast.makeText(activity, "Could not execute action", Toast.LENGTH_LONG).show();
        }
	}

	@Override
	public int getIcon() {
		return 0;
	}
}
