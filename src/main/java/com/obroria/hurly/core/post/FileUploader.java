package com.obroria.hurly.core.post;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.util.request.RequestSender;

import java.io.File;

public class FileUploader {

	public void uploadFile(final Context context, final File file, final Listener listener) {

		Hurly.v("[FileUploader] uploading file " + file);

		final String urlString = RequestSender.getServletsBaseUrl() + "upload";

		Ion.with(context).load(urlString).addHeader("Cookie", Hurly.session.getToken()).setMultipartFile("dummy_filename" + ".jpg", file).asString().withResponse()
				.setCallback(new FutureCallback<Response<String>>() {
					@Override
					public void onCompleted(Exception e, Response<String> result) {
						String url = null;
						// With no result or no headers, the file is kept and the listener gets a
						// null URL.
						if (result != null && result.getHeaders() != null) {
							Hurly.v("[FileUploader] result " + result.getResult() + " exception " + e);
							String responseString = result.getResult();
							try {
								// A body such as "error" throws into the empty catch, leaving url
								// null; a null body fails the same way through startsWith.
								if (!responseString.startsWith("http://") && !responseString.startsWith("https://")) {
									throw new Exception();
								} else {
									url = responseString;
								}
							} catch (Exception e2) {
							}
							try {
								file.delete();
								Hurly.v("");
							} catch (Exception e2) {
							}
						}
						Hurly.v("[FileUploader] reporting url " + url);
						// The listener receives the same File object, which may already be deleted
						// on disk.
						listener.didUploadFile(file, url);
					}
				});
	}

	public static interface Listener {
		public void didUploadFile(File file, String url);
	}
}
