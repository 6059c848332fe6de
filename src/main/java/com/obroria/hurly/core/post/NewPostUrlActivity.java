package com.obroria.hurly.core.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.util.photo.BitmapFromUriFetcher;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPostUrlActivity extends NewPostActivity
{
    /**
     * Resolved state is written only by didUpload; currentUploadedFileUrl stays null until a link
     * resolves, and the addExtras methods read these fields as they are.
     */
    String currentUploadedFileUrl = null;
    String currentType = null;
    int currentImageWidth = 0;
    int currentImageHeight = 0;
    String url = "";
    /**
     * Holds the raw content type from the connection ("" when the request failed), then ionUpload
     * cuts it down to the part after the last "/".
     */
    String type = "";
    boolean isYoutube = false;
    boolean linkResolved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final EditText titleEditText = (EditText) findViewById(R.id.h_new_post_title);
        final EditText urlContentEditText = (EditText) findViewById(R.id.h_new_post_url_edit_text);
        final EditText tagsEditText = (EditText) findViewById(R.id.h_new_post_activity_tags_edittext);
        try
        {
            // getExtras() can be null when the screen opens without extras, so the empty catch
            // swallows that and the link box is simply left empty.
            String str = this.getIntent().getExtras().getString(Intent.EXTRA_TEXT);
            if (!str.equals(null))
            {
                urlContentEditText.setText(str);
            }
        }
        catch (Exception ex)
        {

        }
        // Next on the title moves focus to the link box only when the title has text; returning
        // false leaves the action unconsumed.
        titleEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        titleEditText.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    String text = String.valueOf(v.getText());
                    boolean hasText = !text.isEmpty();

                    if(hasText)
                    {
                        urlContentEditText.requestFocus();

                    }
                }

                return handled;
            }
        });

        // Same handling for the link box, moving focus on to the tags box.
        urlContentEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        urlContentEditText.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    String text = String.valueOf(v.getText());
                    boolean hasText = !text.isEmpty();

                    if(hasText)
                    {
                        tagsEditText.requestFocus();

                    }
                }

                return handled;
            }
        });

    }

    @Override
    protected String getType()
    {
        // YouTube takes precedence over the subtype check; for example a content type of
        // "image/gif", cut to "gif" by ionUpload, yields "url_gif", while "jpeg" falls through to
        // "url".
        if(isYoutube)
        {
            return "url_video";
        } else if ("gif".equalsIgnoreCase(type))
        {
            return "url_gif";
        }
        return "url";
    }

    @Override
    protected void addExtrasToResultPost(Post post)
    {
        post.setImageUrl(currentUploadedFileUrl);
        post.setImageWidth(currentImageWidth);
        post.setImageHeight(currentImageHeight);
        post.setType(currentType);
    }

    @Override
    protected void addExtrasToJSON(JSONObject postJSON)
    {
        try
        {
            // A JSONException leaves any keys already put in place and is otherwise ignored.
            postJSON.put("photo", currentUploadedFileUrl);
            postJSON.put("photoWidth", currentImageWidth);
            postJSON.put("photoHeight", currentImageHeight);
            postJSON.put("type", currentType);
        }
        catch (JSONException ex)
        {

        }

    }

    @Override
    protected void createPost()
    {
        // This runs in two passes. The first call resolves the link; didUpload then fills
        // currentUploadedFileUrl and calls createPost again, which reaches super.createPost.
        // The flag is cleared on the posting pass, so a later call reads the text box and
        // resolves the link again.
        if(currentUploadedFileUrl != null && linkResolved)
        {
            linkResolved = false;
            super.createPost();
        }
        else
        {
            uploadImage();
        }
    }

    private void uploadImage()
    {
        // Each failure path below hides this loading view; the YouTube path hides it right after
        // didUpload returns.
        showLoadingView();
        TextView urlEditText = (TextView) findViewById(R.id.h_new_post_url_edit_text);
        url = String.valueOf(urlEditText.getText()).trim();
        // Cleared here so a YouTube result from an earlier attempt does not carry over to this
        // link.
        isYoutube = false;
        final String http = url.length() >= 4 ? url.substring(0, 4) : url;
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    URL url2;
                    if (!"http".equalsIgnoreCase(http))
                    {
                        url = "http://" + url;
                        url2 = new URL(url);
                    }
                    else
                    {
                        url2 = new URL(url);
                    }
                    // Checked after the prefix is added, so a bare "youtu.be/…" still satisfies
                    // the pattern's required http or https scheme.
                    if (isYoutube(url))
                    {
                        isYoutube = true;
                    }
                    // The connection is wrapped by Firebase Performance; getContentType issues the
                    // request and returns the Content-Type header, or null when the server sends
                    // none.
                    URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url2.openConnection());
                    try
                    {
                        return connection.getContentType();
                    }
                    finally
                    {
                        if (connection instanceof HttpURLConnection)
                        {
                            ((HttpURLConnection) connection).disconnect();
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Any failure, such as a malformed URL or a network error, returns "", whose
                    // subtype then fails the image type check in ionUpload.
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String returned)
            {
                // onPostExecute runs on the UI thread, so the type field and views are touched
                // there only.
                type = returned;
                if(!isYoutube)
                {
                    ionUpload();
                }
                else
                {
                    videoUpload();
                }

            }

        }.execute();
    }

    private void videoUpload()
    {
        // YouTube posts are not downloaded: the link itself is stored with no local URI and a
        // nominal 1×1 size.
        didUpload(null,url,getType(),1,1);
        hideLoadingView();
    }

    private void ionUpload()
    {

        // Keeps the subtype only; "image/jpeg" becomes "jpeg". A null type shows the invalid-URL
        // toast and stops here.
        if (type != null)
        {
            type = type.substring(type.lastIndexOf("/") + 1);
        }
        else
        {
            try
            {
                Toast.makeText(this.getApplicationContext(), R.string.h_invalid_url, Toast.LENGTH_SHORT).show();
            }
            catch (Exception ex)
            {

            }
            hideLoadingView();
            return;
        }
        if ("png".equalsIgnoreCase(type) || "jpg".equalsIgnoreCase(type) || "jpeg".equalsIgnoreCase(type) || "gif".equalsIgnoreCase(type))
        {
            // Downloads to a fixed path in external storage using the subtype as the extension, so
            // each download replaces the previous one; the FileProvider authority must be declared
            // as the package name plus ".provider".
            Ion.with(getApplicationContext())
                    .load(url)
                    .write(new File(Environment.getExternalStorageDirectory().getPath() + "/blahblah." + type))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            if (e == null) {
                                Uri uri = FileProvider.getUriForFile(NewPostUrlActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                                FetchBitmap(uri);
                            }
                            else
                            {
                                try
                                {
                                    Toast.makeText(getApplicationContext(), R.string.h_invalid_url, Toast.LENGTH_SHORT).show();
                                }
                                catch (Exception ex)
                                {

                                }
                                hideLoadingView();
                            }
                        }
                    });
        }
        else
        {
            try
            {
                Toast.makeText(this.getApplicationContext(), R.string.h_invalid_url, Toast.LENGTH_SHORT).show();
            }
            catch (Exception ex)
            {

            }
            hideLoadingView();
        }
    }

    private void FetchBitmap(final Uri uri)
    {
        BitmapFromUriFetcher bitmapFromUriFetcher = new BitmapFromUriFetcher(this);
        bitmapFromUriFetcher.fetchDimensions(uri, new BitmapFromUriFetcher.Receiver() {
            @Override
            public void didFetchBitmap(Bitmap bitmap, int actualWidth, int actualHeight) {
                // getType here sees the trimmed subtype, so a gif download is stored as "url_gif"
                // with its measured width and height.
                didUpload(uri, url, getType(), actualWidth, actualHeight);
            }

        });
    }

    private void didUpload(Uri uri, String permanentUrl, String type, int actualWidth, int actualHeight)
    {
        if (permanentUrl != null)
        {
            currentUploadedFileUrl = permanentUrl;
            currentType = type;
            currentImageWidth = actualWidth;
            currentImageHeight = actualHeight;
            linkResolved = true;

            // Re-enters createPost with linkResolved set, which now takes the posting branch.
            createPost();

        }
        else
        {
            try
            {
                Toast.makeText(this, R.string.h_unable_to_create_post, Toast.LENGTH_SHORT).show();
            }
            catch (Exception ex)
            {

            }
            hideLoadingView();
        }
    }

    @SuppressWarnings("ResourceType")
    @Override
    protected void setupInnerContentView(ViewGroup contentView)
    {
        // Inflated unattached and then inserted at index 0, ahead of the container's existing
        // children.
        View view = LayoutInflater.from(this).inflate(R.layout.h_new_post_url, contentView, false);
        contentView.addView(view, 0);
    }

    public static Boolean isYoutube(String url)
    {
        String pattern = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
        Pattern compiledPattern = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);
        if(matcher.find())
        {
            return true;
        }

        return false;
    }
}
