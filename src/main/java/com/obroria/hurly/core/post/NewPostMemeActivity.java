/*
 * Lets the user caption a meme passed in as a parcelable and post it through the NewPostActivity
 * flow. onCreate reads the Meme, binds it to the image and caption fields, and text watchers keep
 * its captions up to date as the user types. The addExtras methods read the Meme's URL, size and
 * captions. createPost uploads the meme bitmap first when the Meme has no URL, stores the result
 * in the Meme and calls itself again to submit. Focus listeners toggle the keyboard and
 * placeholder hints on the caption fields.
 */
package com.obroria.hurly.core.post;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.post.meme.Meme;
import com.obroria.hurly.core.post.meme.MemeViewAdapter;
import com.obroria.hurly.core.util.FitCenterImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPostMemeActivity extends NewPostActivity {

	private MemeViewAdapter memeViewAdapter;
	/**
	 * The one shared model: the watchers write its captions, the upload fills its url and size,
	 * and the addExtras methods read them.
	 */
	private Meme meme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Hurly.analyticsTracker.trackPageView("New Post Meme");

        memeViewAdapter = new MemeViewAdapter(this);

        try {
            // Any exception while reading the extra or binding the views is caught, so the rest of
            // onCreate still wires the editors.
            meme = (Meme) getIntent().getExtras().getParcelable("meme");
            adaptToCurrentMeme();
        } catch ( Exception e ) { }

        final EditText titleEditText = (EditText) findViewById(R.id.h_new_post_title);
        final EditText topCaptionEditText = (EditText) findViewById(R.id.h_new_post_meme_top_edittext);
        final EditText bottomEditText = (EditText) findViewById(R.id.h_new_post_meme_bottom_edittext);
        final EditText tagsEditText = (EditText) findViewById(R.id.h_new_post_activity_tags_edittext);

        titleEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		// Focus moves to the top caption only once a title has been typed. Returning false
        		// keeps the default IME handling.
        		if(actionId == EditorInfo.IME_ACTION_NEXT && !String.valueOf(v.getText()).isEmpty()) {
        			topCaptionEditText.requestFocus();
        		}
        		return false;
        	}
        });

        bottomEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        bottomEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_NEXT && !String.valueOf(v.getText()).isEmpty()) {
                    tagsEditText.requestFocus();
                }
                return false;
            }
        });
    }

    /**
     * Lets MemeViewAdapter fill the image and caption views from the meme, then adds watchers so
     * later edits are copied back into it.
     */
    private void adaptToCurrentMeme() {
        EditText topEditText = (EditText) findViewById(R.id.h_new_post_meme_top_edittext);
        EditText bottomEditText = (EditText) findViewById(R.id.h_new_post_meme_bottom_edittext);

        memeViewAdapter.adaptViewToMeme(meme,
                (FitCenterImageView) findViewById(R.id.h_new_post_meme_imageview),
                topEditText,
                bottomEditText);

        topEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit replaces topText with the field's full current text.
                meme.topText = String.valueOf(editable);
            }
        });

        bottomEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                meme.bottomText = String.valueOf(editable);
            }
        });
    }

    @Override
    protected void addExtrasToResultPost(Post resultPost) {
    	// The url and size read here are the ones stored by uploadImage when no URL was present
    	// before.
    	resultPost.setImageUrl(meme.url);
        resultPost.setImageWidth(meme.width);
        resultPost.setImageHeight(meme.height);

        resultPost.setCaptionTop(meme.topText);
        resultPost.setCaptionBottom(meme.bottomText);
    }

    @Override
    protected void addExtrasToJSON(JSONObject json) {
    	try {
			json.put("photo", meme.url);
            json.put("photoWidth", meme.width);
            json.put("photoHeight", meme.height);

            json.put("captionTop", meme.topText);
            json.put("captionBottom", meme.bottomText);

            // A post is typed "meme" only when a caption is non-empty: with both captions null or
            // "", it is sent as "image".
            if((meme.topText != null && !"".equals(meme.topText)) || (meme.bottomText != null && !"".equals(meme.bottomText)))
                json.put("type", getType());
            else
                json.put("type", "image");

		} catch (JSONException e) {
		}
    }

    @Override
    protected void createPost() {
    	if(meme.url != null && !meme.url.isEmpty()) {
    		super.createPost();
    	} else {
    		uploadImage();
    	}
    }

    private void uploadImage() {
    	showLoadingView();
    	// Uploads the bitmap behind the meme's Uri, not the text fields; the captions go
    	// separately as JSON fields.
    	Uri uri = meme.uri;
        (new BitmapUploader()).uploadBitmap(this, uri, new BitmapUploader.Listener() {
			@Override
			public void didUploadBitmap(Uri uri, String url, int width, int height) {
				if(url != null) {
					// Stores the upload in the meme so the repeated createPost call submits rather
					// than uploading again.
					meme.url = url;
					meme.width = width;
					meme.height = height;

					createPost();
				} else {
					try {
                        Toast.makeText(NewPostMemeActivity.this, R.string.h_unable_to_create_post, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {}
					hideLoadingView();
				}
			}
		});
    }

	@Override
    protected void setupInnerContentView(ViewGroup parent) {
    	// Inflating with a parent and no attach flag appends the layout to it.
    	LayoutInflater.from(this).inflate(R.layout.h_new_post_meme, parent);
        // The background color resource comes from user preferences.
        parent.setBackgroundColor(getResources().getColor(Hurly.preferences.getNewPostBackgroundColor()));
        RelativeLayout container = (RelativeLayout)findViewById(R.id.new_post_container);

        final EditText editTextTop = (EditText) findViewById(R.id.h_new_post_meme_top_edittext);
        final EditText editTextBottom = (EditText) findViewById(R.id.h_new_post_meme_bottom_edittext);

        setupEditText(editTextTop, true);
        setupEditText(editTextBottom, false);
    }

    /**
     * s is true for the top field and selects which caption hint is restored when focus leaves.
     */
    private void setupEditText(final EditText editText, final boolean s) {
        editText.setOnFocusChangeListener( new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if( imm != null) {
                        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    }
                    // Clears the hint while editing so it doesn't show behind the caption being
                    // typed.
                    editText.setHint("");
                }else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                    // Hides the keyboard on focus loss and restores the matching top or bottom
                    // hint.
                    editText.setHint(s? R.string.h_top_caption: R.string.h_bottom_caption);
                }
            }
        });
    }

    @Override
	protected String getType() {
		return "meme";
	}

}
