/*
 * Holds file helpers: copying a stream into a file, a native image loader, and mapping a content
 * Uri to a file path. getRealPathFromURI first asks the content resolver for the media data
 * column. If that fails, it derives the path from the Uri itself.
 */
package com.obroria.wiire.core.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies in 4 KB chunks until read returns 0 or less. Only the output stream is closed; the
     * input stream stays open for the caller. Returns true whenever no exception is thrown.
     */
    public static boolean copyFile(InputStream inputStream, File destination) throws IOException {
        OutputStream out = new FileOutputStream(destination);
        try {
            byte buf[] = new byte[1024 * 4];
            int len;
            while((len=inputStream.read(buf))>0){
                Thread.yield();
                out.write(buf,0,len);
            }
        } finally {
            out.close();
        }

        return true;
    }

    /**
     * Implemented in native code, so its library must be loaded before the first call or the call
     * fails with UnsatisfiedLinkError.
     */
    public static native void loadBitmap(String imagePath, int bytes[], int width, int height, int targetWidth, int targetHeight);

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        // If the query returns no cursor or the column lookup fails, the Uri's own path is used
        // instead; a Uri of this app's FileProvider ("files" is getExternalFilesDir(null)) maps
        // back to its file.
        Cursor cursor = context.getContentResolver().query(contentUri,  null, null, null, null );
        String path = null;
        try {
            // A null cursor, an empty result or a missing column (index -1) makes one of these
            // calls throw, which sends control to the fallback.
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex( MediaStore.Video.VideoColumns.DATA ));
        } catch (Exception e) {
            path = contentUri.getPath();
            if ((context.getPackageName() + ".provider").equals(contentUri.getAuthority()) && path != null && path.startsWith("/files/"))
                path = new File(context.getExternalFilesDir(null), path.substring("/files/".length())).getPath();
        }

        // The cursor is null when the query returned none, so it is only closed when present.
        if(cursor != null) {
            cursor.close();
        }

        return path;
    }

}
