/*
 * Sends a server request that moves pictures into an album off the UI thread, then reports the
 * outcome to a listener. The PUT body holds the album's type from UserPictureAlbumsHelper under
 * "type" and each picture id under "ids", and status 200 or 204 counts as success. Any failure
 * becomes one exception with a localized generic message, including JSON errors, network errors
 * and other status codes. onPostExecute hands that exception to the listener on the UI thread, or
 * null on success.
 */
package com.obroria.jelly.photos.moveto;

import android.content.Context;
import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.UserPicture;
import com.obroria.jelly.user.UserPictureAlbumsHelper;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class MoveToTask extends AsyncTask<Void, Void, Void> {

	public static interface Listener {

		public void moveToDone(Exception exception);
	}

	private Context context;

	private Exception exception;

	private int albumID;

	private ArrayList<UserPicture> pictures;

	private Listener listener;

	public MoveToTask(Context context, int albumID, ArrayList<UserPicture> pictures, Listener listener) {
		this.context = context;
		this.albumID = albumID;
		this.pictures = pictures;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject data = new JSONObject();
			data.put("type", UserPictureAlbumsHelper.getType(albumID));
			JSONArray ids = new JSONArray();
			for (UserPicture picture: pictures){
				ids.put(picture.id);
			}
			data.put("ids", ids);

			RequestSender sender = new RequestSender();
			HttpResponse response = sender.put("picture", data);
			int code = response.getStatusLine().getStatusCode();
			Jelly.v("[MoveToTask] response " + response + " " + code);
			if (code != 200 && code != 204) {
				// Thrown only to reach the catch, which swaps it for the generic message.
				throw new Exception();
			}
		} catch (Exception e) {
			e.printStackTrace();
			exception = new Exception(context.getString(R.string.exception_something_went_wrong));
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		listener.moveToDone(exception);
	}
}
