/*
 * Screen for composing and submitting a new post, with a title, an NSFW toggle, comma-separated
 * tags and subclass-specific content. While the user types, a tags box is parsed into finished
 * tags and one trailing partial word, then turned into a row of tag chips and suggestions. A
 * category-tag provider keeps the category list up to date through Observer callbacks. Submitting
 * sends a JSON "create" request in the background and returns the new Post to the caller as the
 * activity result. Subclasses fill in the inner content view, give the post type and add their own
 * fields to the request and the resulting Post.
 */
package com.obroria.hurly.core.post;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obroria.hurly.core.BaseActivity;
import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.tag.CategoryTag;
import com.obroria.hurly.core.tag.TagsProvider;
import com.obroria.hurly.core.util.PreferencesLayout;
import com.obroria.hurly.core.util.request.RequestSender;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class NewPostActivity extends BaseActivity implements Observer {

    /**
     * Request code used when the PLAYFUEL layout opens the tag-picking activity from the spinner.
     */
    private static int COMUNITY_REQUEST_CODE = 6161;

	private TagsProvider tagsProvider;
	
	private EditText tagsEditText;
	private ScrollView scrollView;
	/**
	 * Finished tags: each entry followed by a comma in the tags box, deduplicated ignoring case.
	 * This list is what gets sent with the post.
	 */
	private ArrayList<String> selectedTags = new ArrayList<String>();
	/**
	 * Suggestions shown after the selected tags: the partial word being typed plus matching known
	 * tags, or the unselected category tags when nothing is being typed.
	 */
	private ArrayList<String> autocompleteTags = new ArrayList<String>();
	/**
	 * Chips actually displayed: selectedTags followed by autocompleteTags, so index i is a
	 * selected chip exactly when i < selectedTags.size().
	 */
	private ArrayList<String> currentTags = new ArrayList<String>();
    /**
     * Category names copied from Hurly.categoryTagsProvider, refreshed on each observer update.
     */
    private ArrayList<String> categoryTags = new ArrayList<String>();
	/**
	 * Guards the fade-out in hideLoadingView so a later showLoadingView is not undone when the old
	 * animation ends.
	 */
	private boolean isShowingLoadingView = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.tagsProvider = new TagsProvider(this);
		
		//UI
		this.setContentView(Hurly.preferences.getNewPostLayoutId());
        // The subclass adds its own fields to this container, after the layout is set and before
        // the listeners below look up views.
        this.setupInnerContentView((ViewGroup)this.findViewById(R.id.h_new_post_container));

        //COMMUNITY
        if(Hurly.preferences.getCurrentLayout() == PreferencesLayout.PLAYFUEL) {
            // The spinner exists only in the PLAYFUEL layout; the picked tags come back through
            // onActivityResult.
            View spinnerView = this.findViewById(R.id.pf_spinner);
            spinnerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(Hurly.preferences.getPostTagIntent(), COMUNITY_REQUEST_CODE);
                }
            });
        }

		//ACTION BAR
		this.findViewById(R.id.h_new_post_ab_back_icon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.findViewById(R.id.h_new_post_action_bar_done).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a title but no category tag, the user is asked to pick one instead of
				// posting, unless there are no categories to pick from.
				if(isReadyToPost()) {
                    createPost();
                } else if(isReadyForSubmit(false)) {
                    showCategoryDialog();
                }
			}
		});
		
		//SCROLL
		scrollView = (ScrollView) this.findViewById(R.id.h_new_post_activity_scrollview);
		
		//NSFW
		final CheckBox nsfwCheckbox = (CheckBox)findViewById(R.id.h_new_post_nsfw_checkbox);
		// The NSFW state is kept as the view's activated flag, which createPost reads, rather than
		// its checked state.
		nsfwCheckbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nsfwCheckbox.setActivated(!nsfwCheckbox.isActivated());
			}
		});
		
		//TAGS
        if(Hurly.preferences.getCurrentLayout() == PreferencesLayout.BLAH_BLAH) {
            // Tag editing is wired only for the BLAH_BLAH layout; in other layouts tagsEditText
            // stays unset.
            this.tagsEditText = (EditText) this.findViewById(R.id.h_new_post_activity_tags_edittext);
            this.tagsEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Separators are normalised first, so the parse in updateTagsLayouts always
                    // sees comma-separated text.
                    fixSpaceComma(tagsEditText);
                    updateTagsLayouts(String.valueOf(tagsEditText.getText()));
                }
            });
            this.tagsEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            this.tagsEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            this.tagsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's Done key follows the same rules as the action bar's done
                    // button.
                    if (actionId == EditorInfo.IME_ACTION_DONE && isReadyToPost()) {
                        createPost();
                    } else if(actionId == EditorInfo.IME_ACTION_DONE && isReadyForSubmit(false)) {
                        showCategoryDialog();
                    }
                    // Returns false, so the editor action is not consumed and the default handling
                    // still runs.
                    return false;
                }
            });

            // The category provider may be absent, and then the category dialog and category
            // suggestions have nothing to show.
            if(Hurly.categoryTagsProvider != null) {
                Hurly.categoryTagsProvider.addObserver(this);
                populateCategoryAutocompleteTags();
            }
			
			//PASSED-IN TAG
            try {
                // A missing extras bundle or tag throws and, like an empty tag, falls into the
                // catch. A tag such as "news" becomes "news, ", which makes it a finished,
                // selected tag.
                String tag = this.getIntent().getExtras().getString("tag");
                if(tag.isEmpty()) { throw new Exception("no tag"); }
                updateTagsLayouts(tag + ", ");
            } catch (Exception e) {
                // Parsing an empty string still fills the suggestion chips, with the category
                // tags.
                updateTagsLayouts("");
            }
        }
		
		//TITLE
		try {
			// Focus is requested in a posted Runnable so it runs after the current setup pass,
			// once the layout is in place.
			Hurly.getHandler().post(new Runnable() {
				@Override
				public void run() {
					View titleField = findViewById(R.id.h_new_post_title);
					if(titleField != null) {
						titleField.requestFocus();
					}
				}
			});
		} catch (Exception e) { }
	}

    private int getLayoutId() { return R.layout.h_new_post_activity; }

    /** A title and a category tag, or only a title while there are no categories to pick from. */
    private boolean isReadyToPost() {
        // Example: with the title "Hi" and no tags, this is false while categories exist, so the
        // done button opens the category dialog; with no categories loaded, it is true.
        return isReadyForSubmit(true) || (categoryTags.isEmpty() && isReadyForSubmit(false));
    }

    @Override
    protected void onDestroy() {
        // Stops observer callbacks from reaching this activity after it is destroyed.
        if(Hurly.categoryTagsProvider != null) {
            Hurly.categoryTagsProvider.deleteObserver(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Any OK result replaces the selected tags with the list under "comunity_id".
            selectedTags = (ArrayList<String>) data.getExtras().get("comunity_id");
        }
    }
	
	/////////////
	// OBSERVER

    private void populateCategoryAutocompleteTags() {
        // Rebuilds the list from scratch, so categories removed from the provider disappear here
        // too.
        categoryTags.clear();
        for(CategoryTag tag : Hurly.categoryTagsProvider.getAvailableTags()) {
            categoryTags.add(tag.name);
        }
    }

    private boolean containsCategoryTagInTags() {
        // Uses an exact, case-sensitive match, and selected tags keep the case the user typed.
        for(String tag : selectedTags) {
            if(categoryTags.contains(tag)) {
                return true;
            }
        }

        return false;
    }

    private void showCategoryDialog() {
        hideKeyboard();

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		builder.setMessage(R.string.h_add_category_tag_dialog_title);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View flowLayoutView = layoutInflater.inflate(R.layout.h_select_tags, null);
        final FlowLayout flowLayout = (FlowLayout)flowLayoutView.findViewById(R.id.h_select_tags_flowlayout);

        // The dialog's chips offer the current category names for multiple selection.
        final SelectTagsViewController selectTagsViewController = new SelectTagsViewController(flowLayout, categoryTags);

		builder.setView(flowLayoutView);
        builder.setCancelable(true);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
                // OK with nothing chosen only closes the dialog. With choices, they are appended
                // as finished tags, and the post is sent straight away.
                if(selectTagsViewController.getSelectedTags().size() > 0) {
                    String newText = String.valueOf(tagsEditText.getText());
                    // Example: "cat" becomes "cat, " before the chosen categories are appended, so
                    // it stays a separate tag.
                    if(!newText.trim().isEmpty() && !newText.trim().endsWith(",")) {
                        newText += ", ";
                    }
                    for(String selectedTag : selectTagsViewController.getSelectedTags()) {
                        newText += selectedTag + ", ";
                    }
                    updateTagsLayouts(newText);
                    createPost();
                }
			}
		});
		
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
        alert.show();
    }

	@Override
	public void update(Observable observable, Object data) {
		// Called by the category provider when its tags change; only the list is refreshed, and
		// the chips update on the next parse.
		this.populateCategoryAutocompleteTags();
	}
	
	/////////
	// TAGS
	
	private void fixSpaceComma(EditText editText) {
		// Turns each space that does not follow a comma into ", " and drops leading spaces.
		// Example: "a b" becomes "a, b", while "a, b" is left alone.
		String string = String.valueOf(editText.getText());
		
		boolean mustChange = false;		
		int index = string.indexOf(" ");
		while(index >= 0) {
			if(index == 0) {
				//Drop leading spaces and look again from the start
				string = string.substring(1);
				index = string.indexOf(" ");
				mustChange = true;
				continue;
			}
			// Only a space after a non-comma character gets a comma inserted before it; index then
			// points at the inserted comma.
			if(!string.substring(index - 1, index).equals(",")) {
				string = string.substring(0, index) + "," + string.substring(index);
				mustChange = true;					
			}
			// The pre-increment skips past the current space so the search continues after it.
			index = string.indexOf(" ", ++index);
		}
		
		if(mustChange) {
			// The text is rewritten only when something changed, which fires the watcher again;
			// the cursor is moved to the end.
			editText.setText(string);
			try { editText.setSelection(string.length()); } catch (Exception e) { /* Do nothing */ }
		}
	}
	
	/**
	 * Returns the trimmed text after the last comma. Examples: "cat, do" gives "do", "do" gives
	 * "do", and "cat," and "" give "".
	 */
	private String getAutocompleteString(String tagsString) {
		int startPos = 0;
			
		if(tagsString.contains(",")) {
			startPos = tagsString.lastIndexOf(",") + 1;
		}
	
		if(tagsString.length() != 0 && startPos != tagsString.length()) {
			return tagsString.substring(startPos, tagsString.length()).trim();
		} else {
			return "";
		}
	}
	
	private void updateTagsLayouts(String tagString) {
		ViewGroup tagsLayout = (ViewGroup) this.findViewById(R.id.h_new_post_activity_tags_layout);
		View tagsHeader = this.findViewById(R.id.h_new_post_activity_tags_header);
		
		//Update Collections & ListViews
		tagString = tagString.trim();
		// String.split drops trailing empty strings. Example: "cat, dog," gives ["cat", " dog"],
		// and "cat, fi" gives ["cat", " fi"].
		String[] tags = tagString.split(",");
		this.updateSelectedTags(tagString, tags);
		String autocompleteTag = this.getAutocompleteString(tagString);
		
		//Update EditText if not equal to tags
		String textBoxText = "";
		// Rebuilds the canonical text "tag, tag, partial" from the parsed result.
		for(String selectedTag : this.selectedTags) {
			textBoxText += selectedTag + ", ";
		}

		textBoxText = textBoxText + autocompleteTag;
		String noSpacesUserText = String.valueOf(this.tagsEditText.getText()).replace(" ", "");
		String noSpacesTextBoxText = textBoxText.replace(" ", "");
		// Spaces are ignored in the comparison so minor spacing differences don't cause a rewrite.
		// When the text does change, setText fires afterTextChanged, which parses again, so this
		// pass stops early.
		if(!noSpacesUserText.equals(noSpacesTextBoxText)) {
			this.tagsEditText.setText(textBoxText);
			this.tagsEditText.setSelection(textBoxText.length());
			return; //another text changed event occurs
		}
		
		//Update other lists and show lists
		this.updateAutocompleteTags(autocompleteTag);
		// currentTags must be rebuilt after both tag lists have been updated.
		this.updateCurrentTags();
		this.updateTagTexts(tagsLayout);
		
		//Visibility
		boolean tagsVisibility = tagsLayout.getChildCount() > 0;
		
		if(tagsVisibility) {
			// The scroll is posted so it runs after the new chips have been laid out.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);						
				}
			});			
		}
		
		// The chips and their header are hidden together when there are no chips.
		tagsLayout.setVisibility(tagsVisibility ? View.VISIBLE : View.GONE);
		tagsHeader.setVisibility(tagsVisibility ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Reuses the existing chip views, inflating or removing from the end only to match
	 * currentTags.size(). All listeners are then rebound to the chip's current position.
	 */
	private void updateTagTexts(ViewGroup parent) {
		//Clear out the parent if all tags are gone
		if(this.currentTags.size() == 0) {
			parent.removeAllViews();
		}
		
		//Add children
		while(parent.getChildCount() < this.currentTags.size()) {
			// Inflating with the parent attaches the new chip to it directly.
			LayoutInflater.from(this).inflate(R.layout.h_tag, parent);
		}
		
		//Remove children
		while(parent.getChildCount() > this.currentTags.size()) {
			parent.removeViewAt(parent.getChildCount() - 1);
		}
		
		//Update children
		for(int i=0; i<currentTags.size(); i++) {
			final String tag = this.currentTags.get(i);
			// Each chip layout must have its TextView as child 0 and its icon as child 1.
			final TextView textView = (TextView)((ViewGroup)parent.getChildAt(i)).getChildAt(0);
			final View iconView = ((ViewGroup) parent.getChildAt(i)).getChildAt(1);
			textView.setText(this.currentTags.get(i));
			// Selected chips come first in currentTags, so their position alone tells whether they
			// are selected.
			textView.setSelected(i < this.selectedTags.size());
			iconView.setVisibility(i < this.selectedTags.size() ? View.VISIBLE : View.GONE);
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Update Selected Tags
					String newText = "";
					// Tapping a suggestion appends it as a finished tag, and tapping a selected
					// tag rebuilds the text without it, ignoring case. In both cases the partial
					// word being typed is dropped.
					if(!textView.isSelected()) {
						for(String tempTag : selectedTags) {
							newText += tempTag + ", ";
						}
						newText += tag + ", ";
					} else {
						for(String tempTag : selectedTags) {
							if(!tempTag.equalsIgnoreCase(tag)) {
								newText += tempTag + ", ";
							}
						}
					}
					// setText fires the watcher, which parses the new text before the explicit
					// call below.
					tagsEditText.setText(newText);

					//Update tapped view
					textView.setSelected(!textView.isSelected());
					updateTagsLayouts(tagsEditText.getText().toString().trim());
					tagsEditText.setSelection(tagsEditText.getText().length());
				}
			};
			textView.setOnClickListener(clickListener);
			iconView.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * The order matters: the selected tags first, then the suggestions, as updateTagTexts relies
	 * on.
	 */
	private void updateCurrentTags() {
		this.currentTags.clear();
		this.currentTags.addAll(this.selectedTags);
		this.currentTags.addAll(this.autocompleteTags);
	}
	
	private void updateAutocompleteTags(String autocompleteTag) {
		this.autocompleteTags.clear();
		
		//Autocomplete results
		if(!autocompleteTag.isEmpty()) {
			// The typed word itself is always the first suggestion, so a brand-new tag can be
			// tapped to finish it.
			this.autocompleteTags.add(autocompleteTag);
		}
		
		if(!autocompleteTag.isEmpty()) {
			ArrayList<String> availableTags = this.tagsProvider.getAvailableTags();
			for(String tag : availableTags) {
				// Example: "ne" matches "News" and "network", but not an exact "ne" already
				// offered above or any tag already selected.
				if(tag.toLowerCase().startsWith(autocompleteTag.toLowerCase())) {
					if(autocompleteTag.equalsIgnoreCase(tag)) continue;
					
					boolean allow = true;
					for(String selectedTag : this.selectedTags) {
						if(selectedTag.equalsIgnoreCase(tag)) {
							allow = false;
						}
					}
					
					if(allow) {
						this.autocompleteTags.add(tag);
					}
				}
			}
        } else {
            //Suggest category tags that are not yet selected
            for (String tag : categoryTags) {
                boolean allow = true;
                for (String selectedTag : selectedTags) {
                    if (selectedTag.equalsIgnoreCase(tag)) {
                        allow = false;
                    }
                }

                if (allow) {
                    autocompleteTags.add(tag);
                }
            }
        }
	}
	
	private void updateSelectedTags(String tagString, String[] tags) {
		this.selectedTags.clear();
		// Every piece except the last is finished because a comma follows it; the last counts only
		// if the text ends with a comma.
		for(int i=0; i<tags.length-1; i++) {
			this.selectedTags.add(tags[i].trim());
		}
		
		if(tagString.endsWith(",") && tags.length > 0) {
			this.selectedTags.add(tags[tags.length-1].trim());
		}
		
		//Remove duplicates & trim		
		ArrayList<String> uniqueSelectedTags = new ArrayList<String>();
		// Walks backwards so removing by index is safe. Later duplicates win and keep their
		// original case. Example: "Cat, cat," leaves only "cat". Empty pieces from ",," are
		// dropped too.
		for (int i= this.selectedTags.size()-1; i>=0; i--) {
			String tag = this.selectedTags.get(i).trim().toLowerCase();
			if(!uniqueSelectedTags.contains(tag) && !tag.isEmpty()) {
				uniqueSelectedTags.add(tag);
			} else {
				this.selectedTags.remove(i);
			}
		}
	}
	
	/////////////
	// DATASOURCE

	protected boolean isReadyForSubmit(boolean onlyWithCategoryTags) {
		// The title is trimmed, so whitespace alone counts as empty. Passing true also requires a
		// known category among the selected tags.
		String postText = String.valueOf(((TextView)this.findViewById(R.id.h_new_post_title)).getText()).trim();
		
		return !postText.isEmpty() && (!onlyWithCategoryTags || containsCategoryTagInTags());
	}
	
	/**
	 * Subclasses add their own views into the given container.
	 */
	protected abstract void setupInnerContentView(ViewGroup facingParentLayout);
	
	/**
	 * Passed to the analytics tracker as the event label for a new post.
	 */
	protected abstract String getType();
	
	//Add post object properties from the layout/UI onto the mJSon object before it's submitted across the wire.
	protected abstract void addExtrasToJSON(JSONObject mJSon); 
	
	//Add stuff onto the post after a successful request.
	protected abstract void addExtrasToResultPost(Post newPost); 
	
	protected void createPost() {
		this.showLoadingView();
		
		// Title and NSFW state are read here on the UI thread, before the background task starts.
		final String title = String.valueOf(((TextView)this.findViewById(R.id.h_new_post_title)).getText()).trim();
		final boolean isNsfw = this.findViewById(R.id.h_new_post_nsfw_checkbox).isActivated();
		new AsyncTask<Void, Void, Void>() {
			
			// -1 is kept as the failure marker; any exception below leaves it unchanged.
			long newPostId = -1;
			
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					RequestSender requestSender = new RequestSender();
					JSONObject mJSon = new JSONObject();
					mJSon.put("action", "create");
					mJSon.put("title", title);
					mJSon.put("isNsfw", isNsfw);
					if(selectedTags.size() > 0) {
						mJSon.put("tags", new JSONArray(selectedTags));
					}					

					// The subclass extras are added first, then the optional configurator, so the
					// configurator sees the complete message.
					addExtrasToJSON(mJSon);

                    if(NewPostUtil.messageConfigurator != null) {
                        NewPostUtil.messageConfigurator.configureMessage(mJSon);
                    }

					HttpResponse response = requestSender.post("thread", mJSon);
					String content = EntityUtils.toString(response.getEntity());
					// The server's JSON reply must carry a numeric "id"; an id of zero or below is
					// treated like a failure in onPostExecute.
					newPostId = new JSONObject(content).getLong("id");
				} catch (Exception e) { /* Keep going */ }
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				Hurly.v("[NewPostActivity] Done creating the post. New post id = " + newPostId);
				
				if(newPostId > 0) {
					if(Hurly.analyticsTracker != null) {
                        Hurly.analyticsTracker.trackEvent("core", "new_post", getType(), newPostId, null);
					}
					
					// Builds the local copy of the post from the signed-in user and the values
					// sent, so the caller can show it without loading it again.
					Post newPost = new Post();
					newPost.setId(newPostId);
					newPost.setAuthorId(Hurly.session.getUserId());
					newPost.setAuthorName(Hurly.session.getUser().getName());
					newPost.setTitle(title);
					newPost.setIsNsfw(isNsfw);
                    if(selectedTags.size() > 0) {
                        newPost.setTags(selectedTags);
                    }

                    addExtrasToResultPost(newPost);
					
					Intent intent = new Intent();
					// The caller receives the Post under "new_post" together with a "done" marker.
					intent.putExtra("new_post", newPost);
					intent.putExtra("new_post_done", "done");
					NewPostActivity.this.setResult(Activity.RESULT_OK, intent);
					
					hideKeyboard();
					finish();
				} else {
					// On failure the screen stays open and the overlay is hidden so the user can
					// try again.
					try { Toast.makeText(NewPostActivity.this, R.string.h_unable_to_create_post, Toast.LENGTH_SHORT).show(); } catch (Exception e) { }
					
					hideLoadingView();

				}
			}
		}.execute();
	}
	
	protected void showLoadingView() {
		this.hideKeyboard();
		
		this.isShowingLoadingView = true;
		
		View loadingView = this.findViewById(R.id.h_new_post_activity_loading);
		loadingView.setVisibility(View.VISIBLE);
		// Fades the overlay in over 300 ms; it is made visible first so the fade can be seen.
		loadingView.animate().alpha(1f).setDuration(300).start();
	}
	
	
	protected void hideLoadingView() {
		this.isShowingLoadingView = false;
		
		final View loadingView = this.findViewById(R.id.h_new_post_activity_loading);
		loadingView.animate().alpha(0f).setDuration(300).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) { /* Do nothing */ }
			@Override
			public void onAnimationRepeat(Animator arg0) { /* Do nothing */	}
			@Override
			public void onAnimationCancel(Animator arg0) { /* Do nothing */ }
			@Override
			public void onAnimationEnd(Animator arg0) {
				// If showLoadingView ran during the fade, the flag is true again and the overlay
				// stays visible.
				if(!isShowingLoadingView) {
					loadingView.setVisibility(View.INVISIBLE);
				}
			}
			
		}).start();
	}
	
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Uses the title field's window token; the keyboard is hidden for the whole window,
    	// whichever field has focus.
    	imm.hideSoftInputFromWindow(this.findViewById(R.id.h_new_post_title).getWindowToken(), 0);
	}
}
