/*
 * Loads an image from a Uri, downsamples it, scales it to fit a maximum width and height, and
 * turns it upright using the orientation from the media store or from EXIF. Every step reads and
 * writes the instance fields, so a fetch runs findSourceRotation, findSourceDimensions and
 * findTargetDimensions in that order before decoding, scaling and rotating. The synchronous
 * fetchBitmap returns the result directly. The Receiver variants run the work in an AsyncTask and
 * report the bitmap and source size from onPostExecute. Because the fields are shared, overlapping
 * fetches on one instance overwrite each other's state.
 */
package com.obroria.hurly.core.util.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.obroria.hurly.core.Hurly;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapFromUriFetcher {

    public interface Receiver {
        void didFetchBitmap(Bitmap bitmap, int sourceWidth, int sourceHeight);
    }

    /**
     * Decodes on a worker thread, then hands the result to the receiver on the UI thread.
     */
    public class FetchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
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
     * Only reads rotation and size; the bitmap passed on is null, because the bounds-only decode
     * in findSourceDimensions stores its null result in the field.
     */
    public class FetchDimensionsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            fetchDimensions();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            callback();
        }
    }

    private Context context;
    private Uri photoUri;
    /**
     * A value of zero or less disables the limit in that direction.
     */
    private int maxWidth, maxHeight;
    private int rotation;
    private int sourceWidth, sourceHeight;
    private int targetWidth, targetHeight;
    /**
     * Target size in the raw, unrotated orientation of the stored pixels, used for scaling before
     * rotation.
     */
    private int rotatedTargetWidth, rotatedTargetHeight;

    private Bitmap bitmap;

    private Receiver receiver;

    public BitmapFromUriFetcher(Context context) {
        this.context = context;
    }

    /**
     * Runs on the calling thread with no Receiver; if a step throws, the exception is only printed
     * and the returned field may be null.
     */
    public Bitmap fetchBitmap(Uri uri, int maxWidth, int maxHeight) {
        this.photoUri = uri;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;

        fetchBitmap();

        return bitmap;
    }

    public void fetchBitmap(Uri uri, int maxWidth, int maxHeight, Receiver receiver) {
        this.photoUri = uri;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;

        this.receiver = receiver;
        new FetchTask().execute();
    }

    public void fetchDimensions(Uri uri, Receiver receiver) {
        this.photoUri = uri;
        this.receiver = receiver;

        new FetchDimensionsTask().execute();
    }

    private void fetchBitmap() {
        try {
            Hurly.v("Bitmap fetching started " + photoUri);

            // Rotation must be known first, because findSourceDimensions swaps width and height
            // for 90 and 270 degrees.
            findSourceRotation();
            findSourceDimensions();
            findTargetDimensions();

            Hurly.v("Bitmap pre   rotation " + rotation +
                    " source dims " + sourceWidth + " " + sourceHeight +
                    " target dims " + targetWidth + " " + targetHeight);

            // With a zero target the halving loop below would never stop, so 512 is used as a
            // fallback for sampling.
            targetWidth = (targetWidth > 0 ? targetWidth : 512);
            targetHeight = (targetHeight > 0 ? targetHeight : 512);

            InputStream inputStream = context.getContentResolver().openInputStream(photoUri);
            int inSampleSize = 1;
            // Doubles the power-of-two sample size while the halved source still covers the
            // target. Example: source 4000x3000, target 1000x750: 2 gives 2000x1500, 4 gives
            // 1000x750, 8 would give 500x375, so 4 is used.
            while (sourceWidth / (inSampleSize * 2) >= targetWidth && sourceHeight / (inSampleSize * 2) >= targetHeight) {
                inSampleSize = inSampleSize * 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            try {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                closeQuietly(inputStream);
            }

            Hurly.v("Bitmap obtained " + bitmap.getWidth() + " " + bitmap.getHeight() + " samplesize used " + inSampleSize);

            Bitmap newBitmap = scaleBitmap(bitmap);
            // scaleBitmap returns the same instance when no scaling is needed, so the old bitmap
            // is recycled only when a new one replaced it.
            if (newBitmap != bitmap) {
                bitmap.recycle();
            }
            bitmap = newBitmap;

            Hurly.v("Bitmap post scaling " + bitmap.getWidth() + " " + bitmap.getHeight());

            newBitmap = rotateBitmap(bitmap);
            if (newBitmap != bitmap) {
                bitmap.recycle();
            }
            bitmap = newBitmap;

            Hurly.v("Bitmap post rotating " + bitmap.getWidth() + " " + bitmap.getHeight());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchDimensions() {
        try {
            Hurly.v("Bitmap fetching dimensions started " + photoUri);

            findSourceRotation();
            findSourceDimensions();

            Hurly.v("Bitmap pre   rotation " + rotation +
                " source dims " + sourceWidth + " " + sourceHeight);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the bitmap and source size from the shared fields; the receiver is set only by the
     * asynchronous entry points.
     */
    private void callback() {
        receiver.didFetchBitmap(bitmap, sourceWidth, sourceHeight);
    }

    private void findSourceRotation() throws IOException {
        // First check orientation in the media store - this finds some metadata attached to the image when it was added to media store
        Cursor cursor = context.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        try {
            // Only a single-row result is used; any other count falls back to reading EXIF from
            // the Uri path as a file path.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                // A FileProvider answers with no orientation column: that counts as no rotation.
                try {
                    rotation = cursor.getInt(0);
                } catch (Exception e) {
                    rotation = 0;
                }
                Hurly.v("rotation from cursor... " + rotation);
            }
            else {
                // no orientation from media store, try to use exif on file
                int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                try {
                    exifOrientation = (new ExifInterface(photoUri.getPath())).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                rotation = exifOrientationToDegrees(exifOrientation);
                Hurly.v("rotation from exif... " + rotation);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void closeQuietly(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void findSourceDimensions() throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = context.getContentResolver().openInputStream(photoUri);
        try {
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so this
            // call returns null and clears the bitmap field.
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            closeQuietly(inputStream);
        }

        // Source size is kept in display orientation: a 3000x4000 raw image with rotation 90 is
        // reported as 4000x3000.
        boolean invertBounds = rotation == 90 || rotation == 270;

        sourceWidth = invertBounds ? options.outHeight : options.outWidth;
        sourceHeight = invertBounds ? options.outWidth : options.outHeight;
    }

    private void findTargetDimensions() {
        targetWidth = sourceWidth;
        targetHeight = sourceHeight;
        // Fits width first, then height, keeping the aspect ratio with integer division. Example:
        // source 4000x3000 with max 1000x1000 gives 1000x750, and the height check then leaves it
        // unchanged.
        if (targetWidth > maxWidth && maxWidth > 0) {
            targetWidth = maxWidth;
            targetHeight = targetWidth * sourceHeight / sourceWidth;
        }
        if (targetHeight > maxHeight && maxHeight > 0) {
            targetHeight = maxHeight;
            targetWidth = targetHeight * sourceWidth / sourceHeight;
        }

        boolean invertBounds = rotation == 90 || rotation == 270;

        // Swaps back to raw orientation so that scaling can happen before rotation; with rotation
        // 90, a 1000x750 target becomes 750x1000.
        rotatedTargetWidth = invertBounds ? targetHeight : targetWidth;
        rotatedTargetHeight = invertBounds ? targetWidth : targetHeight;
    }

    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (rotatedTargetWidth != bitmap.getWidth() || rotatedTargetHeight != bitmap.getHeight()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, rotatedTargetWidth, rotatedTargetHeight, true);
        }

        return bitmap;
    }

    private Bitmap rotateBitmap(Bitmap bitmap) {
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(rotation);
            // The region is the whole scaled bitmap and the matrix turns it, so the result has the
            // display width and height.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, rotatedTargetWidth, rotatedTargetHeight, matrix, true);
        }

        return bitmap;
    }

    /**
     * Only the three pure rotations map to degrees; every other EXIF value, including the flipped
     * ones, yields 0.
     */
    private int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

}
