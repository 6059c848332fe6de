/*
 * Uploads the raw bytes of a content URI without re-encoding them. First it fetches only the image
 * dimensions and stores them in fields. It then copies the stream into a file in the files
 * directory on a background thread and hands that file to FileUploader. The listener, context and
 * source size fields are shared by the fetch callback, the background task and the upload
 * callback. Control therefore runs in order: dimensions, copy, upload, report. A failed copy skips
 * the upload and reports a null URL.
 */
package com.obroria.hurly.core.post;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.obroria.hurly.core.util.photo.BitmapFromUriFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentUploader {

	Listener listener;
	Context context;
	/**
	 * Source dimensions from fetchDimensions, kept so both the failure path and the upload
	 * callback can report them.
	 */
	int sourceWidth;
	int sourceHeight;

	public void uploadContent(Context context, final Uri uri, final Listener listener) {
		this.context = context;
		this.listener = listener;
		new BitmapFromUriFetcher(context).fetchDimensions(uri, new BitmapFromUriFetcher.Receiver() {

			@Override
			public void didFetchBitmap(Bitmap bitmap, int sourceWidth, int sourceHeight) {
				ContentUploader.this.sourceWidth = sourceWidth;
				ContentUploader.this.sourceHeight = sourceHeight;
				uploadUri(uri);
			}
		});
	}

	private void uploadUri(final Uri uri) {
		new AsyncTask<Void, Void, Void>() {
			File file;

			@Override
			protected Void doInBackground(Void... params) {
				InputStream inputStream = null;
				OutputStream outputStream = null;

				try {
					inputStream = context.getContentResolver().openInputStream(uri);

					ContentResolver cR = context.getContentResolver();
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					String type = mime.getExtensionFromMimeType(cR.getType(uri));
					// The extension comes from the resolver's MIME type, so a content type of
					// image/png produces a file named with the current milliseconds plus ".png".
					file = new File(context.getFilesDir(), System.currentTimeMillis() + "." + type);
					outputStream = new FileOutputStream(file);

					byte[] buffer = new byte[1024];
					int length;
					// Copies in 1 KB chunks until read returns -1 at the end of the stream.
					while ((length = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, length);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure the partial file is deleted and the field is nulled, so
					// onPostExecute reports failure instead of uploading.
					if (file != null) {
						file.delete();
					}
					file = null;
				} finally {
					// Each stream is closed in its own try, so a failed close of one stream does
					// not stop the other from closing.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void param) {
				super.onPostExecute(param);
				if (file == null) {
					// Reports failure with a null URL but still passes the source dimensions.
					listener.didUploadContent(uri, null, sourceWidth, sourceHeight);
					return;
				}
				new FileUploader().uploadFile(context, file, new FileUploader.Listener() {

					@Override
					public void didUploadFile(File file, String url) {
						listener.didUploadContent(uri, url, sourceWidth, sourceHeight);
					}
				});
			}
		}.execute();
	}

	public static interface Listener {
		public void didUploadContent(Uri data, String url, int width, int height);
	}
}
