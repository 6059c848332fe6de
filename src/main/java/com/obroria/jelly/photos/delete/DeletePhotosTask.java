/*
 * Sends a server request that deletes a list of pictures by id off the UI thread, then reports the
 * outcome to a listener. The request body is a JSON object whose "ids" array holds each picture
 * id, and status 200 or 204 counts as success. Any failure is replaced by one localized generic
 * message, whether it comes from building the JSON, sending the request or a bad status.
 * onPostExecute passes that exception, or null on success, along with the same picture list to the
 * listener on the UI thread.
 */
package com.obroria.jelly.photos.delete;

import android.content.Context;
import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.UserPicture;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeletePhotosTask extends AsyncTask<Void, Void, Void> {

	public static interface Listener {

		public void deletePhotosDidFinish(ArrayList<UserPicture> pictures, Exception exception);
	}

	private Context context;

	private Exception exception;

	private ArrayList<UserPicture> pictures;

	private Listener listener;

	public DeletePhotosTask(Context context, ArrayList<UserPicture> pictures, Listener listener) {
		this.context = context;
		this.pictures = pictures;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Jelly.v("[DeletePhotosTask] Deleting photos " + pictures);

		try {
			JSONObject body = new JSONObject();

			JSONArray ids = new JSONArray();
			for (UserPicture picture : pictures) {
				ids.put(picture.id);
			}
			body.put("ids", ids);

			RequestSender sender = new RequestSender();
			HttpResponse response = sender.delete("picture", body);
			int code = response.getStatusLine().getStatusCode();
			Jelly.v("[DeletePhotosTask] response code" + code);
			if (code != 200 && code != 204) {
				// Thrown only to reach the catch below, which swaps it for the generic message.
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

		listener.deletePhotosDidFinish(pictures, exception);
	}
}
