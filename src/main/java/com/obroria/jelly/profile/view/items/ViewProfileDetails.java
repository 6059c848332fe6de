/*
 * Fills a fixed set of profile detail fields for the user. Stored keys become display text through
 * the app dictionary, booleans become yes or no strings, and height becomes a formatted text.
 * Every field goes through one setter that shows "-" when the value is null or empty.
 */
package com.obroria.jelly.profile.view.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.util.AgeUtil;
import com.obroria.jelly.util.HeightUtil;

import java.util.ArrayList;

public class ViewProfileDetails extends ViewProfileItem {
    public int layoutID() {
        return R.layout.view_profile_details;
    }

    public void adaptView(View view) {
        Context context = view.getContext();
        setText((TextView) view.findViewById(R.id.view_profile_details_zodiac), AgeUtil.getZodiacName(context, this.user.getBirthDate()));
        setText((TextView) view.findViewById(R.id.view_profile_details_location), this.user.getLocationName());
        adjustArrayListToTextView(this.user.getLanguages(),(TextView) view.findViewById(R.id.view_profile_details_language));
        setText((TextView) view.findViewById(R.id.view_profile_details_body_type), Jelly.dictionary().getString(this.user.getBodyType()));
        // Height is rounded to a whole number before formatting, so 170.6 becomes 171.
        setText((TextView) view.findViewById(R.id.view_profile_details_height), HeightUtil.float2StringWithMinMax(context, Math.round(this.user.getHeight())));
        setText((TextView) view.findViewById(R.id.view_profile_details_education), Jelly.dictionary().getString(this.user.getEducation()));
        setText((TextView) view.findViewById(R.id.view_profile_details_smoking), context.getString(this.user.isSmoker() ? R.string.yes : R.string.no));
        setText((TextView) view.findViewById(R.id.view_profile_details_children), context.getString(this.user.hasChildren() ? R.string.yes : R.string.no));
        setText((TextView) view.findViewById(R.id.view_profile_details_ethnicity), Jelly.dictionary().getString(this.user.getEthnicity()));
        setText((TextView) view.findViewById(R.id.view_profile_details_religion), Jelly.dictionary().getString(this.user.getReligion()));
        setText((TextView) view.findViewById(R.id.view_profile_details_drinking), context.getString(this.user.isDrinker() ? R.string.yes : R.string.no));
        setText((TextView) view.findViewById(R.id.view_profile_details_pets), context.getString(this.user.hasPets() ? R.string.yes : R.string.no));
    }

    private void setText(TextView textView, String string) {
        // Null and empty values both show "-", so no field is left blank.
        if (string == null || string.isEmpty()) {
            string = "-";
        }
        textView.setText(string);
    }

    private void adjustArrayListToTextView(ArrayList<String> languages, TextView textView) {
        String temp = "";
        // Each language key is translated and followed by ", ", and the last two characters are
        // then cut; keys a and b give "A, B", where A and B are the dictionary texts.
        for (String string:languages
             ) {
            temp = temp + Jelly.dictionary().getString(string)+", ";
        }
        // An empty list leaves the text empty, which the setter turns into "-".
        if (temp.length()>2)
            temp = temp.substring(0,temp.length()-2);
        setText(textView,temp);
    }
}
