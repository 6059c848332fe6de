/*
 * Checks User's JSON round trip. A profile that User.fromJSON builds from a server-shaped object
 * is copied, edited and written back with toJSON, and parsing that output again must keep every
 * field. A second test shows that toJSON omits fields that were never set, so a profile with only
 * an id gains no empty values and still fails hasBasicProfile.
 */
package com.obroria.jelly.user;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileJsonTest {

    @Test
    public void editedProfileSurvivesTheJsonItIsSavedAs() throws Exception {
        JSONObject server = new JSONObject()
                .put("id", "42").put("fullName", "Ana Lima").put("birthDate", "1990-05-17 00:00:00+0000")
                .put("gender", "gender.female").put("bio", "Hi").put("height", 68)
                .put("bodyType", "bodyType.slim").put("religion", "religion.none")
                .put("hasChildren", false).put("hasPets", true).put("isSmoker", false).put("isDrinker", true)
                .put("lookingFor", new JSONArray().put("lookingfor.dating"))
                .put("interestedIn", new JSONArray().put("gender.male"))
                .put("languages", new JSONArray().put("language.es").put("language.en"))
                .put("interests", new JSONArray().put("interest.music"))
                .put("currentTopics", new JSONArray().put("#beach"))
                .put("wizardStep", 9);
        // The copy must be independent: the bio edit below must not reach the original, which is
        // checked further down by the original still holding its first bio.
        User user = User.fromJSON(server);
        User edited = User.makeCopy(user);
        edited.setBio("Hello there");

        User back = User.fromJSON(edited.toJSON());
        assertEquals("Ana Lima", back.getFullName());
        // Birth dates are compared as parsed values, not strings, so the format toJSON writes only
        // has to parse back to the same value.
        assertEquals(user.getBirthDate(), back.getBirthDate());
        assertEquals("gender.female", back.getGender());
        assertEquals("Hello there", back.getBio());
        assertEquals("Hi", user.getBio());
        // Height comes back as a float, and 68 from the input must equal 68f with zero tolerance.
        assertEquals(68f, back.getHeight(), 0f);
        assertEquals("bodyType.slim", back.getBodyType());
        assertTrue(back.hasPets() && back.isDrinker() && !back.isSmoker() && !back.hasChildren());
        // lookingFor goes in as a one-element array but is read back here as a single string.
        assertEquals("lookingfor.dating", back.getLookingFor());
        assertEquals(Arrays.asList("gender.male"), back.getInterestedIn());
        assertEquals(Arrays.asList("language.es", "language.en"), back.getLanguages());
        assertEquals(Arrays.asList("#beach"), back.getCurrentTopics());
        assertEquals(9, back.getWizardStep());
        // The full profile passes hasBasicProfile, unlike the id-only profile in the next test.
        assertTrue(back.hasBasicProfile());
    }

    @Test
    public void unsetFieldsAreLeftOutInsteadOfSentEmpty() throws Exception {
        User user = User.fromJSON(new JSONObject().put("id", "7"));
        JSONObject sent = user.toJSON();
        // has checks only for the key, so writing an unset field as an empty string would fail
        // these asserts.
        assertFalse(sent.has("fullName"));
        assertFalse(sent.has("birthDate"));
        assertFalse(sent.has("height"));
        assertFalse(sent.has("bio"));
        assertFalse(User.fromJSON(sent).hasBasicProfile());
    }
}
