/*
 * Uploads a file to the server's media endpoint as a multipart request and reports percentage
 * progress while sending. It finishes with exactly one of uploadFileDone or uploadFileError. The
 * request carries the session token as its Cookie header. Success requires a 2xx status plus a
 * JSON body containing an id, and that id is handed to uploadFileDone.
 */
package com.obroria.jelly.chat;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;
import com.obroria.wiire.core.upload.UploadService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class JellyUploadService extends UploadService {

    @Override
    protected void uploadFile(final File file) {
        Jelly.v("Uploading Uri " + file.getPath());

        String url = RequestSender.getUploadsBaseUrl() + "media";

        // The timeout is 60 × 60 × 1000 = 3,600,000 ms, one hour. The file goes in a multipart
        // part named dummy_filename.
        Builders.Any.M load =
                Ion.with(this)
                        .load(url)
                        .addHeader("Cookie", Jelly.session().getToken())
                        .setTimeout(60 * 60 * 1000)
                        .uploadProgress(new ProgressCallback() {
                            @Override
                            public void onProgress(long downloaded, long total) {
                                Jelly.v("progress " + downloaded + " of " + total);
                                // For example, 512 of 2048 bytes gives 100 × 512 / 2048.0 = 25.
                                // Because the division is in double, a total of 0 yields NaN or
                                // infinity rather than an ArithmeticException.
                                int progress = (int) (100 * downloaded / (double) total);
                                trackProgress(progress);
                            }
                        })
                        .setMultipartFile("dummy_filename", file);

        Future<Response<String>> builder = load.asString().withResponse();

        builder.setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Stays false unless every step succeeds, so a missing response, missing headers,
                // a non-2xx code or a body without an id all end in uploadFileError.
                boolean completedOk = false;

                if (result != null && result.getHeaders() != null) {
                    int code = result.getHeaders().code();
                    Jelly.v("Upload response " + code + " " + result.getResult());

                    // Any 2xx code passes, for example 201 / 100 = 2.
                    if (code / 100 == 2) {
                        try {
                            JSONObject response = new JSONObject(result.getResult());
                            String id = response.getString("id");
                            completedOk = true;
                            uploadFileDone(id);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                Jelly.v("onCompleted " + result + " " + e);
                if (!completedOk) {
                    uploadFileError();
                }
            }
        });
    }

}
