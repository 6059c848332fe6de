/*
 * Starts an Android share chooser for a post after recording an analytics event. Video-link posts
 * share their media URL as text. Posts with an ImageView try to export the displayed image through
 * ImageOverlayUtil and fall back to a text share with a link. Other posts share only the link,
 * which is baseUrl followed by the post id.
 */
package com.obroria.hurly.core.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;

public class ShareUtil {

    /**
     * Must be set before sharePost is called; while it is null or empty, sharePost returns without
     * tracking or sharing anything.
     */
    public static String baseUrl;

    public static void sharePost(Post post, Context context, ImageView view, Bitmap bitmap, TextView topCaptionView, TextView bottomCaptionView) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            return;
        }

        if (Hurly.analyticsTracker != null) {
            Hurly.analyticsTracker.trackEvent("core", "share_inicio", getType(post), post.getId(), null);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // Checked before the view, so a "url_video" post shares its image URL as plain text even
        // when an ImageView is supplied.
        if ("url_video".equalsIgnoreCase(post.getType())) {
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, post.getTitle());
            shareIntent.putExtra(Intent.EXTRA_TEXT, post.getImageUrl());
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.h_share_post)));
        } else if (view != null) {
            // Caption text is treated as present when either caption view exists, regardless of
            // what the views contain.
            boolean existsTextForImage = (topCaptionView != null || bottomCaptionView != null);
            Uri localBitmapUri = getLocalBitmapUri(view, existsTextForImage, true, bitmap, context, topCaptionView, bottomCaptionView);
            // A null URI means the drawable could not be exported, so the share becomes text only,
            // though the subject and link are still attached.
            if (localBitmapUri != null) {
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, localBitmapUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                shareIntent.setType("text/plain");
            }
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, post.getTitle());
            // Example: for id 42 the shared text is baseUrl with "42" appended directly, so
            // baseUrl must already end with whatever separator the link needs.
            shareIntent.putExtra(Intent.EXTRA_TEXT, baseUrl + post.getId());
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.h_share_post)));
        } else {
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, post.getTitle());
            shareIntent.putExtra(Intent.EXTRA_TEXT, baseUrl + post.getId());
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.h_share_post)));
        }
    }

    /**
     * Returns "meme" if the post has captions, "image" if it has a non-empty image URL, and "text"
     * otherwise. Calling getMeme here can create and cache the post's Meme.
     */
    private static String getType(Post p) {
        String t = "text";

        if (p.getMeme() != null) {
            t = "meme";
        } else if (p.getImageUrl() != null && !p.getImageUrl().isEmpty()) {
            t = "image";
        }

        return t;
    }

    /**
     * Returns null when the view's drawable is neither a BitmapDrawable nor a LayerDrawable, or
     * when it has no bitmap. Otherwise it draws onto a new ARGB_8888 bitmap the size of the source
     * and returns the URI produced by ImageOverlayUtil.
     */
    public static Uri getLocalBitmapUri(ImageView imageView, Boolean existsTextForImage, Boolean useOverlayWhileExporting, Bitmap logoBackground, Context c, TextView topCaptionView, TextView bottomCaptionView) {
        Drawable drawable = imageView.getDrawable();
        Bitmap bitmap;
        ImageOverlayUtil overlayUtil = new ImageOverlayUtil();
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else if (drawable instanceof LayerDrawable) {
            // For layered drawables, the bitmap is taken from what Ion loaded into this view
            // rather than from the drawable itself.
            bitmap = Ion.with(imageView).getBitmap();
        } else {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        // A blank target with the source's dimensions, which addWatermarkToBitmap receives
        // alongside the source bitmap.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        return overlayUtil.addWatermarkToBitmap(bitmap, newBitmap, imageView, existsTextForImage, useOverlayWhileExporting, logoBackground, c, topCaptionView, bottomCaptionView, true);
    }

}
