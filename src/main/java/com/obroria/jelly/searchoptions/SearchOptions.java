/*
 * Holds the search filter items and moves their values between SharedPreferences, JSON and the
 * screen. onCreate loads them once from local preferences and, with an open session, from the
 * server; edits reported through searchOptionsItemEdited set a flag that
 * checkReportChangesBackToActivity later turns into a save and a change notice to the activity.
 * toJSON and loadJSON map every item in the full list to and from one JSON object.
 */
package com.obroria.jelly.searchoptions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.searchoptions.items.SearchAge;
import com.obroria.jelly.searchoptions.items.SearchBlank;
import com.obroria.jelly.searchoptions.items.SearchBodyType;
import com.obroria.jelly.searchoptions.items.SearchDistance;
import com.obroria.jelly.searchoptions.items.SearchEducation;
import com.obroria.jelly.searchoptions.items.SearchEthnicity;
import com.obroria.jelly.searchoptions.items.SearchGo;
import com.obroria.jelly.searchoptions.items.SearchHasChildren;
import com.obroria.jelly.searchoptions.items.SearchHasPets;
import com.obroria.jelly.searchoptions.items.SearchHeights;
import com.obroria.jelly.searchoptions.items.SearchIsDrinker;
import com.obroria.jelly.searchoptions.items.SearchIsSmoker;
import com.obroria.jelly.searchoptions.items.SearchLanguage;
import com.obroria.jelly.searchoptions.items.SearchLocation;
import com.obroria.jelly.searchoptions.items.SearchName;
import com.obroria.jelly.searchoptions.items.SearchOnlineStatus;
import com.obroria.jelly.searchoptions.items.SearchOptionsItem;
import com.obroria.jelly.searchoptions.items.SearchReligions;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchOptions implements SearchOptionsItem.EditListener {

	private SearchDistance distance = new SearchDistance();
	private SearchLocation location = new SearchLocation();
	
	private SearchName fullName = new SearchName();
	private SearchAge age = new SearchAge();
	private SearchOnlineStatus onlineStatus = new SearchOnlineStatus();
	private SearchHeights height = new SearchHeights();
	private SearchBodyType bodyType = new SearchBodyType();
	private SearchEthnicity ethnicity = new SearchEthnicity();
	private SearchEducation education = new SearchEducation();
	private SearchReligions religion = new SearchReligions();
	private SearchLanguage language = new SearchLanguage(); 
	
	private SearchHasChildren children = new SearchHasChildren();
	private SearchHasPets pets = new SearchHasPets();
	private SearchIsSmoker smoking = new SearchIsSmoker();
	private SearchIsDrinker drinking = new SearchIsDrinker();

	
	private boolean wasEdited;

	/**
	 * Full list in screen order, with SearchBlank entries as section headers; loadLocal,
	 * startListeningForEdits, toJSON, loadJSON and the delayed save iterate only this list.
	 */
	private SearchOptionsItem[] items = new SearchOptionsItem[] { fullName, location, distance, age, new SearchBlank(R.layout.search_options_looking_for_header), height, bodyType, ethnicity, education, religion, language, new SearchBlank(R.layout.edit_profile_yes_no_header), children, pets, smoking, drinking };
	/**
	 * The short list reuses the same location, distance and age objects, so values set in either
	 * view are shared; its SearchGo is never set up, saved or loaded here.
	 */
	private SearchOptionsItem[] minItems = new SearchOptionsItem[] {location, distance, age, new SearchGo()};;
	private boolean hasLoaded;

	private boolean hasSearchOptionsOnline = true;
	
	public void onCreate(Context context) {
		// Later calls skip loading, so a repeated onCreate does not overwrite values already in
		// memory.
		if (!hasLoaded)
			update(context);
		hasLoaded = true;
	}
	
	private SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("search_options",  Context.MODE_PRIVATE);
	}
	
	public void update(Context context) {
		// Local values are applied first, so items have values while the server request is
		// pending.
		loadLocal(context);
		if (Jelly.session().isOpen()) {
			new SearchOptionsUpdateFromServerTask(context, this).execute();
		}
	}
	
	public void loadLocal(Context context) {
		SharedPreferences preferences = getSharedPreferences(context);

		for (SearchOptionsItem item : items) {
			item.setup(preferences, this);
		}
	}
	
	public void clear(Context context) {
		SharedPreferences preferences = getSharedPreferences(context);

		// Clearing then calling update sets every item up from empty preferences before any server
		// values arrive.
		preferences.edit().clear().apply();
		update(context);
	}
	
	public SearchOptionsItem[] getItems() {
		// The two getters toggle search visibility on the shared location item, so whichever
		// getter ran last decides it.
		location.setShowSearch(true);
		return items;
	}
	
	public SearchOptionsItem[] getMinimalItems() {
		location.setShowSearch(false);
		return minItems;
	}
	
	public SearchOnlineStatus getOnlineStatus() {
		return onlineStatus;
	}
	
	public SearchLocation getLocation() {
		return location;
	}
	
	public SearchName getName() {
		return fullName;
	}
	
	public void setHasSearchOptionsOnline(boolean hasOnline) {
		this.hasSearchOptionsOnline = hasOnline;
	}
	
	public boolean hasSearchOptionsOnline() {
		return hasSearchOptionsOnline;
	}
	
	public void startListeningForEdits() {
		// Pending edits not yet saved by the delayed runnable lead to each item's load() being
		// called before the flag is cleared.
		if (wasEdited) {
			for (SearchOptionsItem item : items) {
				item.load();
			}
		}
		
		wasEdited = false;
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		
		for (SearchOptionsItem item : items) {
			item.save(json);
		}
		
		return json;
	}
	
	public void loadJSON(JSONObject json) {
		for (SearchOptionsItem item : items) {
			item.load(json);
		}
	}
	
	@Override
	public void searchOptionsItemEdited() {
		wasEdited = true;
	}

	public void checkReportChangesBackToActivity(final Activity activity) {
		hideSoftKeyboard(activity);
		
		Runnable changesBuffer = new Runnable() {
			
			@Override
			public void run() {
				if (wasEdited) {
					for (SearchOptionsItem item : items) {
						item.save();
					}
					
					wasEdited = false;
					
					if (activity instanceof SearchOptionsChangedListener) {
						((SearchOptionsChangedListener) activity).searchOptionsChanged(true);
					}
				}
			}
		};
		// The save runs 100 ms later on the shared handler, after the keyboard hide call; if no
		// edit was flagged by then, nothing is saved or reported.
		Jelly.handler.postDelayed(changesBuffer, 100L);
	}

	public static void hideSoftKeyboard(Activity activity) {
		// Any failure, such as getCurrentFocus returning null when no view has focus, is
		// swallowed.
		try {
			if (activity != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE); 
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {

		}
	}

}
