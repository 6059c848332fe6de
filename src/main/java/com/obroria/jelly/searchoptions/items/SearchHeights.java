/*
 * Dropdown item whose options are HeightUtil's ranges, each labelled by its toString. rangesMap
 * turns a selected label back into its range, so save can append each selected range's values to
 * one JSON array. load reads that array into a set of ints and reselects every range that
 * isIncludedInSet reports as present.
 */
package com.obroria.jelly.searchoptions.items;

import com.obroria.jelly.R;
import com.obroria.jelly.util.HeightUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Heights options
 * <p/>
 * Accessible via the searchHeight JSON array of heights
 */
public class SearchHeights extends SearchOptionsItemDropdown {

    /**
     * Keyed by each range's label; two ranges with the same label would keep only the later one.
     */
    private HashMap<String, HeightUtil.Range> rangesMap;
    private String[] options;


    public SearchHeights(){
        rangesMap = new HashMap<>();

        for(HeightUtil.Range r : HeightUtil.getRanges()){
            rangesMap.put(r.toString(), r);
        }
    }

    @Override
    protected String[] getOptions() {
        // Labels are built on the first call and reused after that.
        if(options == null) {
            HeightUtil.Range[] ranges = HeightUtil.getRanges();
            options = new String[ranges.length];
            for(int i=0; i<ranges.length; i++){
                options[i] = ranges[i].toString();
            }
        }
        return options;
    }

    @Override
    protected String getKey() {
        return "searchHeight";
    }

    @Override
    protected int getTitleResourceID() {
        return R.string.height;
    }

    @Override
    public void load(JSONObject jObj) {
        try {
            JSONArray array = jObj.getJSONArray(getKey());

            if(array == null){
                return;
            }

            int length = array.length();
            Set<Integer> set = new HashSet<>();
            for(int i=0; i< length; i++){
                // Each value is truncated to an int, and the set drops duplicates.
                set.add(new Integer((int)array.getDouble(i)));
            }

            HeightUtil.Range[] ranges = HeightUtil.getRanges();
            // The old selection is cleared only after the whole array has been read, so a
            // JSONException leaves it unchanged.
            selectedStrings.clear();
            for(HeightUtil.Range r: ranges){
                if(r.isIncludedInSet(set)){
                    selectedStrings.add(r.toString());
                }
            }
        } catch (JSONException e) {
            //ignore
        }
    }

    @Override
    public void save(JSONObject jObj) throws JSONException {
        JSONArray arr = new JSONArray();

        for(String s : selectedStrings){
            // Each selected label must be a key of rangesMap, that is, one of the labels returned
            // by getOptions.
            HeightUtil.Range r = rangesMap.get(s);
            r.addToJSONArray(arr);
        }

        jObj.put(getKey(), arr);
    }

}
