/*
 * Copies full name, birth date and gender from a Facebook Graph user JSON object onto a User.
 */
package com.obroria.jelly.user.facebook;

import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserTemplate;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class FacebookLoginUserTemplate extends UserTemplate {
    private JSONObject graphUser;

    public FacebookLoginUserTemplate(JSONObject graphUser) {
        this.graphUser = graphUser;
    }

    @Override
    public void adjustUser(User user) {
        // All steps share one try, so a missing first_name or last_name, or a birthday not in
        // "MM/dd/yyyy", stops the rest while fields already set remain.
        try {
            user.setFullName(graphUser.getString("first_name") + " " + graphUser.getString("last_name"));

            String birthdate = graphUser.getString("birthday"); // "MM/dd/yyyy" format
            user.setBirthDate(new SimpleDateFormat("MM/dd/yyyy").parse(birthdate));

            String genderString = graphUser.getString("gender");

            if(genderString != null) {
                // Any gender other than "male" becomes gender.female.
                if (genderString.equals("male")) {
                    user.setGender("gender.male");
                } else {
                    user.setGender("gender.female");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
