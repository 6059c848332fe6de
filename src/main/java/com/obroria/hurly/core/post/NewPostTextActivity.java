/*
 * Lets the user write a text post through the NewPostActivity flow, adding the typed body and the
 * type "text" to both the result Post and the request JSON. onCreate chains keyboard focus from
 * title to content to tags, moving on only once the current field is non-empty. Submission
 * additionally requires non-blank content alongside the superclass checks.
 */
package com.obroria.hurly.core.post;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;

import org.json.JSONObject;

public class NewPostTextActivity extends NewPostActivity{

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Hurly.analyticsTracker.trackPageView("New Post Text");

        final EditText titleEditText = (EditText) findViewById(R.id.h_new_post_title);
        final EditText contentEditText = (EditText) findViewById(R.id.h_new_post_edit_text);
        final EditText tagsEditText = (EditText) findViewById(R.id.h_new_post_activity_tags_edittext);

        titleEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Focus advances only from a non-empty title, and returning false keeps the
                // default IME action.
                if(actionId == EditorInfo.IME_ACTION_NEXT && !String.valueOf(v.getText()).isEmpty()) {
                    contentEditText.requestFocus();
                }
                return false;
            }
        });

        contentEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        contentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_NEXT && !String.valueOf(v.getText()).isEmpty()) {
                    tagsEditText.requestFocus();
                }
                return false;
            }
        });
    }

    @Override
    protected void addExtrasToResultPost(Post resultPost) {
    	resultPost.setContent(getContent());
		resultPost.setType(getType());
    }

	/**
	 * Trimmed, so content made only of whitespace reads as empty.
	 */
	private String getContent() {
		TextView content = (TextView) findViewById(R.id.h_new_post_edit_text);
		String value = String.valueOf(content.getText());
        return value.trim();
	}

	@Override
    protected void addExtrasToJSON(JSONObject json) {
    	try {
			json.put("content", getContent());
			// Any exception while building the JSON is caught and ignored.
			json.put("type", getType());
		} catch (Exception e) {
		}
    }

	@Override
	protected boolean isReadyForSubmit(boolean checkForImageLoadingState){
		// Short-circuits: blank content blocks submission before the superclass checks run.
		return !getContent().isEmpty() && super.isReadyForSubmit(checkForImageLoadingState);
	}

	@Override
    protected void setupInnerContentView(ViewGroup parent) {
    	// Inserted at index 0 so the text editor precedes the parent's other children.
    	parent.addView(LayoutInflater.from(this).inflate(R.layout.h_new_post_textview, parent, false), 0);
    }

	@Override
	protected String getType() {
		return "text";
	}

}
