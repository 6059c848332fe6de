/*
 * Fetches a bitmap from a URI within the configured size bounds and rejects it if the source is
 * more than four times taller than wide. Otherwise it writes the bitmap as a JPEG into the app's
 * files directory and passes that file to FileUploader. The Listener gets the uploaded URL and the
 * bitmap's own width and height. A rejection or a failed write reports a null URL with zero sizes.
 * The context field is set by uploadBitmap and read by bitmapToFile, so an upload must start
 * through uploadBitmap.
 */
package com.obroria.hurly.core.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obroria.hurly.core.util.photo.BitmapFromUriFetcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUploader {

	/**
	 * Holds the context from the latest uploadBitmap call so bitmapToFile can reach the files
	 * directory.
	 */
	Context context;

	public void uploadBitmap(Context context, final Uri uri, final Listener listener) {
		this.context = context;
		new BitmapFromUriFetcher(context).fetchBitmap(uri, maxWidth, maxHeight, new BitmapFromUriFetcher.Receiver() {

			@Override
			public void didFetchBitmap(Bitmap bitmap, int sourceWidth, int sourceHeight) {
				// images taller than four times their width are rejected
				boolean validRatio = !(1.0 * sourceHeight / sourceWidth > 4);
				// For a 1000-wide source, a height of 4000 gives a ratio of 4.0 and passes, while
				// 4001 gives 4.001 and is rejected.
				if (!validRatio) {
					listener.didUploadBitmap(uri, null, 0, 0);
				} else {
					try {
						File file = bitmapToFile(bitmap);
						new FileUploader().uploadFile(context, file, new FileUploader.Listener() {

							@Override
							public void didUploadFile(File file, String url) {
								// Reports the fetched bitmap's width and height, not the
								// sourceWidth and sourceHeight the receiver was given.
								listener.didUploadBitmap(uri, url, bitmap.getWidth(), bitmap.getHeight());
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
						// A failed write is reported the same way as a rejected ratio: null URL
						// with zero sizes.
						listener.didUploadBitmap(uri, null, 0, 0);
					}
				}
			}
		});
	}

	/**
	 * Compresses the bitmap to JPEG in memory at QUALITY, then writes the bytes to a new file
	 * named after the current milliseconds; the stream is closed in finally even if the write
	 * throws.
	 */
	private File bitmapToFile(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, baos);
		byte[] imageData = baos.toByteArray();
		File file = new File(context.getFilesDir(), System.currentTimeMillis() + ".jpg");
		file.createNewFile();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(imageData);
		} finally {
			out.close();
		}
		return file;
	}

	public static interface Listener {
		public void didUploadBitmap(Uri uri, String url, int width, int height);
	}

	public BitmapUploader(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	/**
	 * Uses the default bounds of 1024 wide by 4096 tall.
	 */
	public BitmapUploader() {
		maxWidth = MAX_WIDTH;
		maxHeight = MAX_HEIGHT;
	}

	private int maxWidth;
	private int maxHeight;

	public static final int QUALITY = 75;
	public static final int MAX_WIDTH = 1024;
	public static final int MAX_HEIGHT = 4096;
}
