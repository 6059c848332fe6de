/*
 * Turns a bitmap into a JPEG file on a background thread, then uploads that file to the uploads
 * endpoint on the UI thread and reports the outcome to a Listener. doInBackground writes the file
 * and records any failure in the exception field. onPostExecute reads that field and either
 * reports the failure at once or sends the multipart request with the session cookie. The request
 * callback deletes the temporary file, parses the JSON reply and calls the listener exactly once.
 */
package com.obroria.jelly.photos.add;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.request.RequestSender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBitmapTask extends AsyncTask<Void, Void, File> {

    public interface Listener {
        /**
         * jsonObject can be non-null while exception is also set, for example when the server
         * sends valid JSON with a status other than 201.
         */
        void uploadPictureDidFinish(JSONObject jsonObject, Exception exception);
    }
    private Context context;
    private Bitmap bitmap;
    private String type;
    private Listener listener;
    private String source;
    /**
     * Set only on the background thread and read in onPostExecute, which runs after
     * doInBackground, so no extra synchronization is involved.
     */
    private Exception exception;


    public UploadBitmapTask(Context context, Bitmap bitmap, String type, String source, Listener listener){
        super();


        this.context = context;
        this.bitmap = bitmap;
        this.type = type;
        this.listener = listener;
        this.source = source;
    }

    @Override
    protected File doInBackground(Void... params) {
        File file = null;
        try {
            Jelly.v("[UploadBitmapTask] Uploading bitmap " + bitmap + " with type " + type);
            file = bitmapToFile(bitmap);
        } catch (Exception e){
            e.printStackTrace();
            // The original exception is replaced by a generic localized message, so the listener
            // never sees the underlying cause.
            exception = new Exception(context.getString(R.string.exception_something_went_wrong));
        }
        return file;
    }

    /**
     * Compresses the whole image into memory first and only then writes it, so the file is created
     * only if compression succeeds.
     */
    private File bitmapToFile(Bitmap bitmap) throws IOException{
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bytes);
        byte[] data = bytes.toByteArray();

        // create a file to write bitmap data
        File f = new File(context.getFilesDir() , System.currentTimeMillis()+".jpg");
        f.createNewFile();

        // write the bytes in file
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            // Closing in finally releases the stream even when the write throws; the IOException
            // still propagates to doInBackground.
            out.close();
        }
        return f;
    }

    @Override
    protected void onPostExecute(final File file) {
        super.onPostExecute(file);
        if (exception != null) {
            // When the bitmap could not be written, no upload is attempted and file is null.
            listener.uploadPictureDidFinish(null, exception);
        } else {
            String url = RequestSender.getUploadsBaseUrl() + "picture";
            Ion.with(context)
                    .load(url)
                    .addHeader("Cookie", Jelly.session().getToken())
                    .setMultipartParameter("type", type)
                    .setMultipartParameter("source", source)
                    .setMultipartFile("dummy_filename.jpg", file)
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            JSONObject answer = null;
                            // Starts as a failure code, so a missing response, missing headers or
                            // an unparseable body all end as an error.
                            int responseCode = 400;
                            if (result != null && result.getHeaders() != null) {
                                int code = result.getHeaders().code();
                                Jelly.v("[UploadBitmapTask] result " + result.getResult() + " exception " + e + " response code " + code);
                                try {
                                    // delete file from file system
                                    file.delete();
                                    answer = new JSONObject(result.getResult());
                                    // the server's code only counts when its answer could be parsed
                                    responseCode = code;
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // Success requires both no transport exception and exactly 201. For
                            // example, a reply of 200 with valid JSON still delivers the parsed
                            // answer together with an error.
                            listener.uploadPictureDidFinish(answer, (e != null || responseCode != 201) ? new Exception(context.getString(R.string.exception_something_went_wrong)) : null);
                        }
                    });
        }
    }
}
