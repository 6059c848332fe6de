/*
 * Builds a shareable image by drawing the original onto the destination bitmap, then adding a
 * watermark at the right edge, centred vertically. Top and bottom captions can be added in white
 * Impact text with a black shadow. The result is saved as a PNG in the public Downloads folder,
 * and a media scan is requested. The method returns a FileProvider content URI for the saved file.
 * Destination must be large enough to hold the original, since the original is drawn at its
 * top-left corner. An IOException while saving leaves the returned URI null.
 */
package com.obroria.hurly.core.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obroria.hurly.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageOverlayUtil {

	public Uri addWatermarkToBitmap(Bitmap bitmapOriginal, Bitmap destination, ImageView imgView, boolean captionsEnabled, Boolean silent, Bitmap watermark, Context context, TextView topCaption, TextView bottomCaption,
			boolean alert) {
		Uri content = null;
		// Loads the caption font from the app's assets.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Impact.ttf");
		Canvas canvas = new Canvas(destination);
		TextPaint thePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		if (captionsEnabled) {
			thePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			thePaint.setColor(Color.WHITE);
			thePaint.setTextSize(30);
			thePaint.setTypeface(typeface);
			float density = context.getResources().getDisplayMetrics().density;
			// The shadow radius scales with screen density, so it is 2.0 at density 1 and 6.0 at
			// density 3.
			thePaint.setShadowLayer(2.0F * density, 0.0F, 0.0F, Color.BLACK);
			thePaint.setTextAlign(Paint.Align.CENTER);
			thePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		}
		// The caption paint is used only when captions are enabled; otherwise the default paint is
		// used.
		canvas.drawBitmap(bitmapOriginal, 0, 0, captionsEnabled ? thePaint : null);

		// For an 800x600 original and a 100x50 watermark, the watermark is drawn at x = 700 and y
		// = 300 - 25 = 275, flush with the right edge.
		canvas.drawBitmap(watermark, bitmapOriginal.getWidth() - watermark.getWidth(), (bitmapOriginal.getHeight() / 2) - (watermark.getHeight() / 2), null);

		if (captionsEnabled) {
			addCaptionsToBitmap(thePaint, bitmapOriginal, canvas, topCaption, bottomCaption);
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);

		try {
			File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File nmfile = new File(folder, "share_image_" + System.currentTimeMillis() + ".png");
			nmfile.getParentFile().mkdirs();
			FileOutputStream fOut = new FileOutputStream(nmfile);
			// PNG is lossless, so the quality argument of 90 does not change the output.
			destination.compress(Bitmap.CompressFormat.PNG, 90, fOut);
			fOut.close();
			// The authority is the package name plus ".provider", which has to match a
			// FileProvider declared for the app.
			content = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", nmfile);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(nmfile)));
			// The toast is shown only when alert is false.
			if (!alert) {
				Toast.makeText(context, R.string.h_saved_image, Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * The paint is centre-aligned, so the origin is moved to the horizontal middle before each
	 * caption is drawn, with the layout as wide as the bitmap. The second translate adds to the
	 * first, so the subtitle's bottom meets the bitmap's bottom. For example, with a height of 600
	 * and an 80-pixel subtitle layout, it shifts down by 520.
	 */
	public void addCaptionsToBitmap(TextPaint textPaint, Bitmap bitmapOriginal, Canvas c, TextView tvTitle, TextView tvSubtitle) {
		StaticLayout titleLayout = new StaticLayout(String.valueOf(tvTitle.getText()), textPaint, bitmapOriginal.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		c.translate(bitmapOriginal.getWidth() / 2, 0);
		titleLayout.draw(c);
		StaticLayout subtitleLayout = new StaticLayout(String.valueOf(tvSubtitle.getText()), textPaint, bitmapOriginal.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		c.translate(0, bitmapOriginal.getHeight() - subtitleLayout.getHeight());
		subtitleLayout.draw(c);
	}
}
