/*
 * Downloads a string dictionary in the device language once per instance, using English when the
 * remote config does not list that language. It then serves strings and string arrays from the
 * loaded JSON. Lookups fall back to the key itself, or to an empty array, when entries are missing
 * or malformed.
 */
package com.obroria.jelly;

import android.content.Context;

import com.obroria.util.remoteupdaters.RemoteJSONUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class JellyDictionary extends RemoteJSONUpdater {
    private boolean hasLoadedDictionary;

    public void onCreate(Context context) {
        if (!hasLoadedDictionary) {
            // The URL is the configured base, then "_" and the language code, then ".json", so a
            // base of "dict" with French gives "dict_fr.json".
            String jsonUrl = Jelly.config().getJSON().optString("dictionary_url") + "_" + getLanguageCode() + ".json";
            update(context, jsonUrl, context.getSharedPreferences("dictionary", Context.MODE_PRIVATE));
        }
        // Set whether or not update ran, so every later call on this instance skips the download.
        hasLoadedDictionary = true;
    }

    private String getLanguageCode() {
        String languageCode = Locale.getDefault().getLanguage();
        // A missing or empty "dictionary_languages" list makes every locale fall back to "en".
        if (!getValidLanguages().contains(languageCode)) {
            languageCode = "en";
        }
        return languageCode;
    }

    private List<String> getValidLanguages() {
        List<String> validLanguages = new ArrayList<>();
        JSONArray validLanguagesArray = Jelly.config().getJSON().optJSONArray("dictionary_languages");
        if (validLanguagesArray != null) {
            int length = validLanguagesArray.length();
            for (int i=0; i<length; i++) validLanguages.add(validLanguagesArray.optString(i));
        }
        return validLanguages;
    }

    public String[] getArray(String arrayName) {
        try {
            JSONArray jsonArray = getJSON().getJSONArray(arrayName);
            String[] returnArray = new String[jsonArray.length()];
            for (int i=0; i < returnArray.length; i++)
                returnArray[i] = arrayName +  "." + jsonArray.getString(i);
            return returnArray;
        } catch (JSONException e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    public String getString(String stringName) {
        // A missing key returns the key itself, so callers always get a non-null string.
        return getJSON().optString(stringName, stringName);
    }
}
