/*
 * Loads an image from a content or file URI as a bitmap no larger than a requested box, upright
 * and scaled. Both public entry points store their inputs in fields and run the same private
 * pipeline: read the stored rotation, read the pixel bounds, work out the target size, decode with
 * power-of-two subsampling, then scale and rotate. The synchronous form returns the bitmap. The
 * asynchronous form runs the pipeline on an AsyncTask and hands the bitmap and the upright source
 * size to a Receiver on the main thread. Every step reads and writes the shared instance fields,
 * so one instance serves one fetch at a time.
 */
package com.obroria.wiire.core.util.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.obroria.wiire.core.Wiire;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapFromUriFetcher {
    /**
     * Called once per asynchronous fetch with the final bitmap, which may be null, and the source
     * size in upright orientation.
     */
    public interface Receiver {
        void didFetchBitmap(Bitmap bitmap, int sourceWidth, int sourceHeight);
    }

    private Context context;
    private Uri photoUri;
    private Bitmap bitmap;
    private int maxWidth;
    private int maxHeight;
    /**
     * The upright size the result should have after rotation.
     */
    private int targetWidth;
    private int targetHeight;
    /**
     * The target size in the stored orientation, used for scaling before rotation.
     */
    private int rotatedTargetWidth;
    private int rotatedTargetHeight;
    private int sourceWidth;
    private int sourceHeight;
    /**
     * Clockwise degrees: 0, 90, 180 or 270 from EXIF, or the MediaStore orientation value.
     */
    private int rotation;
    private Receiver receiver;

    public BitmapFromUriFetcher(Context context) {
        this.context = context;
    }

    /**
     * Runs the whole pipeline on the calling thread, which blocks while the stream is read and
     * decoded.
     */
    public Bitmap fetchBitmap(Uri photoUri, int maxWidth, int maxHeight) {
        this.photoUri = photoUri;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;

        fetchBitmap();

        return bitmap;
    }

    public void fetchBitmap(Uri photoUri, int maxWidth, int maxHeight, Receiver receiver) {
        BitmapFromUriFetcher.this.photoUri = photoUri;
        BitmapFromUriFetcher.this.maxWidth = maxWidth;
        BitmapFromUriFetcher.this.maxHeight = maxHeight;
        BitmapFromUriFetcher.this.receiver = receiver;

        // The receiver is called from onPostExecute, so it runs on the main thread after the
        // background decode.
        new FetchTask().execute();
    }

    public class FetchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            fetchBitmap();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            callback();
        }
    }

    /**
     * The order matters: the rotation must be known before the bounds are read, because a quarter
     * turn swaps the source dimensions, and the target depends on those swapped dimensions. I/O
     * failures are printed and swallowed, so neither entry point throws them.
     */
    private void fetchBitmap() {
        try {
            Wiire.v("Bitmap fetching started " + photoUri);

            findSourceRotation();
            findSourceDimensions();
            findTargetDimensions();

            Wiire.v("Bitmap pre   rotation " + rotation + " source dims " + sourceWidth + " " + sourceHeight + " target dims " + targetWidth + " " + targetHeight);

            // These 512 fallbacks feed only the sample-size loop below. rotatedTargetWidth and
            // rotatedTargetHeight keep the values findTargetDimensions gave them.
            if(targetWidth <= 0) {
                targetWidth = 512;
            }

            if(targetHeight <= 0) {
                targetHeight = 512;
            }

            InputStream inputStream = context.getContentResolver().openInputStream(photoUri);

            // Largest power-of-two sample size that still keeps the decoded image at least as large as the target
            int sampleSize = 1;
            // Example: a 4000x3000 source with a 1024x768 target. 2000 is at least 1024 and 1500
            // is at least 768, so the size goes to 2. At 4, 1000 is under 1024, so the loop stops
            // and the decode is 2000x1500, which is then scaled down exactly.
            while(sourceWidth / (sampleSize * 2) >= targetWidth && sourceHeight / (sampleSize * 2) >= targetHeight) {
                sampleSize *= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;

            bitmap = BitmapFactory.decodeStream(inputStream, (Rect)null, options);
            if (inputStream != null) {
                inputStream.close();
            }

            if (bitmap != null) {
                Wiire.v("Bitmap obtained " + bitmap.getWidth() + " " + bitmap.getHeight() + " samplesize used " + sampleSize);

                // The old bitmap is recycled only when scaling made a new object; if the same
                // object came back it is still the result.
                Bitmap scaled = scaleBitmap(bitmap);
                if(scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;

                Wiire.v("Bitmap post scaling " + bitmap.getWidth() + " " + bitmap.getHeight());

                Bitmap rotated = rotateBitmap(bitmap);
                if(rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;

                Wiire.v("Bitmap post rotating " + bitmap.getWidth() + " " + bitmap.getHeight());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void callback() {
        receiver.didFetchBitmap(bitmap, sourceWidth, sourceHeight);
    }

    private void findSourceRotation() throws IOException {
        Cursor cursor = null;
        try {
            // A query that throws leaves cursor null, which sends control to the EXIF branch
            // below.
            cursor = context.getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A content URI answers through the MediaStore orientation column. Otherwise EXIF is read
        // from the URI path, which only works for file paths. A query that throws also takes the
        // EXIF route. When EXIF cannot be read either, the rotation is taken as 0.
        if (cursor != null && cursor.moveToFirst()) {
            try {
                // Any failure reading the column counts as no rotation.
                rotation = cursor.getInt(0);
            } catch (Exception e) {
                rotation = 0;
            }

            Wiire.v("rotation from cursor... " + rotation);

            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            try {
                ExifInterface exifInterface = new ExifInterface(photoUri.getPath());
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                // Only the three plain rotation tags map to degrees; the other EXIF orientations,
                // mirrored ones included, give 0.
                rotation = exifOrientationToDegrees(orientation);
            } catch (Exception e) {
                rotation = 0;
            }

            Wiire.v("rotation from exif... " + rotation);
        }
    }

    /**
     * With inJustDecodeBounds set, BitmapFactory fills only outWidth and outHeight and returns no
     * pixels. Any failure to open or read becomes a FileNotFoundException, which ends the fetch.
     */
    private void findSourceDimensions() throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            InputStream boundsStream = context.getContentResolver().openInputStream(photoUri);
            bitmap = BitmapFactory.decodeStream(boundsStream, (Rect)null, options);
            if (boundsStream != null) {
                boundsStream.close();
            }
        } catch (Exception e) {
            throw new FileNotFoundException("There was a problem loading the image");
        }

        // Width and height are swapped for images stored rotated by a quarter turn
        boolean shouldReverse = rotation == 90 || rotation == 270;

        sourceWidth = shouldReverse ? options.outHeight : options.outWidth;
        sourceHeight = shouldReverse ? options.outWidth : options.outHeight;
    }

    /**
     * A max of zero or less means no limit on that axis. Width is capped first, then height, and
     * each keeps the aspect ratio with integer division. Example: 3000x4000 upright with a
     * 1024x1024 box gives 1024x1365, then 768x1024.
     */
    private void findTargetDimensions() {
        targetWidth = sourceWidth;
        targetHeight = sourceHeight;

        if(targetWidth > maxWidth && maxWidth > 0) {
            targetWidth = maxWidth;
            targetHeight = targetWidth * sourceHeight / sourceWidth;
        }

        if(targetHeight > maxHeight && maxHeight > 0) {
            targetHeight = maxHeight;
            targetWidth = targetHeight * sourceWidth / sourceHeight;
        }

        boolean shouldReverse = rotation == 90 || rotation == 270;

        // For a quarter turn the target is swapped back to the stored orientation, because scaling
        // happens before rotation.
        rotatedTargetWidth = shouldReverse ? targetHeight : targetWidth;
        rotatedTargetHeight = shouldReverse ? targetWidth : targetHeight;
    }

    private Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap scaled = bitmap;
        // Scaling is skipped when the decoded size already matches, which keeps the same object
        // and lets fetchBitmap skip recycle.
        if(rotatedTargetWidth != bitmap.getWidth() || rotatedTargetHeight != bitmap.getHeight()) {
            scaled = Bitmap.createScaledBitmap(bitmap, rotatedTargetWidth, rotatedTargetHeight, true);
        }

        return scaled;
    }

    private Bitmap rotateBitmap(Bitmap bitmap) {
        Bitmap rotated = bitmap;
        if(rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(rotation);
            // The source rectangle is the full scaled bitmap. The matrix turns it, so the output
            // has the upright target size.
            rotated = Bitmap.createBitmap(bitmap, 0, 0, rotatedTargetWidth, rotatedTargetHeight, matrix, true);
        }

        return rotated;
    }

    private int exifOrientationToDegrees(int exifOrientation)
    {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            return 90;
        }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
        {
            return 180;
        }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            return 270;
        }
        return 0;
    }
}
