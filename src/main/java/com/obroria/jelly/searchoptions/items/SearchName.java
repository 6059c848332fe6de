/*
 * Search-by-name option backed by an EditText that shows a placeholder when empty. Text-change,
 * key and editor-action listeners keep fullName in step with the trimmed text, but the edit
 * listener is notified only when the user submits with search, done or Enter, or when the field
 * loses focus. Focusing or clicking the field clears the placeholder and asks a capable activity
 * to show its search view.
 */
package com.obroria.jelly.searchoptions.items;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.topbar.ActionBarControllerProvider;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchName extends SearchOptionsItem {
    /**
     * Trimmed name from the field; when empty or blank, adaptView shows the placeholder instead.
     */
    private String fullName = "";
    /**
     * Localized placeholder; compared case-insensitively with the field text to tell it apart from
     * a real entry.
     */
    private String defaultText = "";
    private WeakReference<View> weakView;
    private WeakReference<Activity> weakActivity;

    @Override
    public void adaptView(final Activity activity, View view) {
        this.weakView = new WeakReference<>(view);
        this.weakActivity = new WeakReference<>(activity);

        defaultText = activity.getResources().getString(R.string.search_by_name);

        final EditText editName = (EditText) view.findViewById(R.id.search_options_name_textView);

        // Layouts without the name field are left untouched.
        if (editName == null) {
            return;
        } else {
            // A whitespace-only name counts as empty and shows the placeholder.
            if (!fullName.trim().equalsIgnoreCase("")) {
                editName.setText(fullName);
            } else {
                editName.setText(defaultText);
            }
            editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    fullName = editName.getText().toString().trim();
                    // Submission is a search or done action, or a hardware Enter key-down.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                            event != null && (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // Shift+Enter is not treated as a submit and falls through to the default
                        // handling.
                        if (event == null || !event.isShiftPressed()) {
                            notifyEdit();
                            return true; // consume.
                        }
                    }
                    return false; // pass on to other listeners.
                }
            });
            /**
             * handle focus on/ off effects
             */
            editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // Leaving the field always commits its trimmed text and notifies, even if
                        // nothing changed.
                        fullName = editName.getText().toString().trim();
                        notifyEdit();
                        // An empty field gets the placeholder back.
                        if (editName.getText().toString().trim().isEmpty()) {
                            editName.setText(defaultText);
                        }
                    } else {
                        // Text that equals the placeholder, ignoring case, is cleared on focus
                        // even if the user typed it.
                        if (editName.getText().toString().equalsIgnoreCase(defaultText)) {
                            editName.setText("");
                        }
                        if (activity instanceof ActionBarControllerProvider) {
                            ((ActionBarControllerProvider) activity).showSearchView();
                        }
                    }
                }
            });

            /* Clear the placeholder text and show the search view */
            editName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editName.getText().toString().equalsIgnoreCase(defaultText)) {
                        editName.setText("");
                    }
                    if (activity instanceof ActionBarControllerProvider) {
                        ((ActionBarControllerProvider) activity).showSearchView();
                    }

                }
            });

            // Keeps fullName current on every key event; returning false leaves the key to normal
            // handling.
            editName.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    fullName = editName.getText().toString().trim();
                    return false;
                }
            });
            // Catches changes that arrive without key events, such as setText calls or most
            // soft-keyboard input.
            editName.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    fullName = editName.getText().toString().trim();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }

    }

    @Override
    public void load(JSONObject params) {

    }

    @Override
    protected void doLoad(SharedPreferences preferences) {
    }

    @Override
    public void save(JSONObject params) throws JSONException {

    }

    @Override
    protected void doSave(SharedPreferences preferences) {

    }

    @Override
    protected String getKey() {
        return "searchName";
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Does not touch a view already adapted; the new name appears on the next adaptView.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public int layoutID() {
        return R.layout.search_options_name;
    }
}
