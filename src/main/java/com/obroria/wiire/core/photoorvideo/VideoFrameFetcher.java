/*
 * Extracts a frame from a video on a background thread, saves it as a JPEG at quality 85 in the
 * app's external files directory, and delivers the bitmap and a FileProvider content URI on the
 * main thread. Work starts in the constructor. If saving fails, the receiver gets a null bitmap.
 */
package com.obroria.wiire.core.photoorvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.obroria.wiire.core.util.VideoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoFrameFetcher {

    /**
     * The task writes its results into the outer fields, and onPostExecute reads them.
     */
    public class FetchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            frame = VideoUtils.getFrameFromVideo(context, videoUri);
            File storageDir = context.getExternalFilesDir(null);
            // A millisecond timestamp keeps the names of successive frame files apart.
            File image = new File(storageDir, "w_vframe_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(image);
                frame.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                frameUri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider", image);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null URI means the file was not saved, so the frame is dropped too. The receiver
            // then sees this as a failure.
            if (frameUri == null) {
                frame = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so the receiver can update views.
            receiver.didFetchFrame(frame, frameUri);
        }
    }

    private Context context;
    private Uri videoUri;
    private Bitmap frame;
    private Uri frameUri;
    private Receiver receiver;

    /**
     * The task starts right away, so the receiver has to be supplied here.
     */
    public VideoFrameFetcher(Context context, Uri videoUri, Receiver receiver) {
        this.context = context;
        this.videoUri = videoUri;
        this.receiver = receiver;
        new FetchTask().execute();
    }

    public interface Receiver {
        void didFetchFrame(Bitmap bitmap, Uri uri);
    }

}
