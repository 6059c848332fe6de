/*
 * Turns a content Uri into a local File in one of two ways. fetchBitmapUri decodes the image at
 * the requested size and writes it as a new JPEG in the app's external files folder. fetchUri
 * looks up the existing file that the Uri points to. Both return null when no usable file results.
 */
package com.obroria.wiire.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obroria.wiire.core.util.photo.BitmapFromUriFetcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileFromUriFetcher {

    private Context context;

    public FileFromUriFetcher(Context context) {
        this.context = context;
    }

    public File fetchBitmapUri(Uri uri, int targetWidth, int targetHeight) {
        try {
            BitmapFromUriFetcher bitmapFetcher = new BitmapFromUriFetcher(context);
            Bitmap bitmap = bitmapFetcher.fetchBitmap(uri, targetWidth, targetHeight);

            if(bitmap == null) {
                return null;
            }

            // The file name carries the current time in milliseconds, giving names such as w_
            // followed by that number and .jpg.
            String fileName = "w_" + System.currentTimeMillis() + ".jpg";

            File picsDir = context.getExternalFilesDir(null);
            File file = new File(picsDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);

            try {
                // Writes the image as JPEG at quality 85. The finally block closes the stream even
                // if compress or flush throws; that IOException then reaches the catch below and
                // the method returns null.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public File fetchUri(Uri uri) {
        String path = FileUtils.getRealPathFromURI(context, uri);

        if(path != null) {
            File file = new File(path);
            // A path that is missing or points to an empty file is treated as not found.
            if(file.exists() && file.length() > 0) {
                return file;
            }
        }

        return null;
    }
}
