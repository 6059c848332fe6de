/*
 * A Picasso transformation that center-crops a bitmap to a fixed size with ThumbnailUtils.
 */
package com.obroria.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.squareup.picasso.Transformation;

public class ThumbnailTransformation implements Transformation {
	private int width, height;
	public ThumbnailTransformation(int width, int height) {
		this.width = width;
		this.height = height;
	}
	@Override
	public Bitmap transform(Bitmap bitmap) {
		// Targets 100x100: a 300x200 source is cropped, an 80x400 source is returned unchanged,
		// and so is any source when a target size is zero or negative.
		if(bitmap.getWidth() <= this.width || bitmap.getHeight() <= this.height || this.width <= 0 || this.height <= 0) {
			return bitmap;
		}
		
		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, this.width, this.height);
		// The source is recycled only when a new bitmap was produced, so the returned bitmap is
		// never recycled.
		if(thumbnail != bitmap)
			bitmap.recycle();
		
		return thumbnail;
	}

	@Override
	public String key() {
		// The key differs by size, for example "thumb100_100", so Picasso caches each size
		// separately.
		return "thumb"+this.width+"_"+this.height;
	}
	
}
