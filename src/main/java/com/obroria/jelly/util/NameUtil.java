/*
 * Takes the first space-separated word of a name and fills name and age text views, adding a comma
 * after the name only when an age is shown.
 */
package com.obroria.jelly.util;

import android.widget.TextView;

public class NameUtil {

    public static String getFirstName(String name) {
        if (name != null && name.length() > 0) {
            // Splits on single spaces, so " Ann" gives "" as the first word; null input returns
            // null and "" returns "".
            String[] splitName = name.split(" ");

            if (splitName.length > 0)
                return splitName[0];
        }
        if (name != null && name.isEmpty())
            return "";
        return null;
    }

    public static void adaptTextViewsToNameAndAge(TextView nameTextView, TextView ageTextView,
                                                  String name, int age) {
        // An age of zero or less leaves the age view's text unchanged.
        if (age > 0) {
            ageTextView.setText("" + age);
        }
        String firstName = getFirstName(name);
        if (firstName != null) {
            nameTextView.setText(firstName + (age > 0 ? ", " : ""));
        } else {
            nameTextView.setText("");
        }
    }
}
