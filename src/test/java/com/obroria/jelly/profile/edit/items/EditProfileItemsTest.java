/*
 * Binds single profile edit rows to a fresh User inside PhotoManagerTest's Host activity, and
 * checks that taps write the right values to the user. The rows covered are smoking yes/no,
 * gender, the height and interested-in dropdowns, and the save button's checks. bind sets the user
 * before adapting the inflated row, and choose opens a row's dropdown and taps an option through
 * ShadowAlertDialog. The save test reads the alert that the Host's switcher shows as its current
 * panel.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelFragment;
import com.obroria.jelly.panel.PanelFragmentSwitcher;
import com.obroria.jelly.user.User;
import com.obroria.jelly.util.views.CheckBoxView;

import com.obroria.jelly.photos.PhotoManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditProfileItemsTest {
    private Activity activity;
    private User user;

    @Before
    public void setUp() {
        // Host supplies the PanelFragmentSwitcher that the save test reads its alerts from.
        activity = Robolectric.buildActivity(PhotoManagerTest.Host.class).setup().get();
        user = new User();
    }

    /**
     * The user is set before adaptView, so the row is filled from that user's values.
     */
    private View bind(EditProfileItem item) {
        View row = activity.getLayoutInflater().inflate(item.layoutID(), null);
        item.setUser(user);
        item.adaptView(row);
        return row;
    }

    /** Opens the row's option dialog and taps the option at index. */
    private void choose(View row, int index) {
        row.findViewById(R.id.edit_profile_dropdown_textview).performClick();
        // The latest dialog is the one the click just opened; index counts from 0.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
    }

    @Test
    public void yesNoRowKeepsExactlyOneAnswerAndWritesItToTheUser() {
        View row = bind(new EditSmoking());
        CheckBoxView yes = (CheckBoxView) row.findViewById(R.id.edit_profile_yes_checkbox);
        CheckBoxView no = (CheckBoxView) row.findViewById(R.id.edit_profile_no_checkbox);
        // A new user starts with "no" checked.
        assertTrue(no.isChecked() && !yes.isChecked());

        // Tapping yes marks the user a smoker and unchecks no.
        yes.performClick();
        assertTrue(user.isSmoker());
        assertFalse(no.isChecked());
        // Taking the only answer back flips to the other one.
        yes.performClick();
        assertFalse(user.isSmoker());
        assertTrue(no.isChecked());
    }

    @Test
    public void genderTapOnEitherOptionSwitchesToTheOther() {
        user.setGender("gender.male");
        View row = bind(new EditGender());
        CheckedTextView male = (CheckedTextView) row.findViewById(R.id.edit_profile_gender_male);
        CheckedTextView female = (CheckedTextView) row.findViewById(R.id.edit_profile_gender_female);

        // Female is checked and male unchecked after the tap; tapping female again switches the
        // user back to male.
        female.performClick();
        assertEquals("gender.female", user.getGender());
        assertTrue(female.isChecked() && !male.isChecked());
        female.performClick();
        assertEquals("gender.male", user.getGender());
    }

    @Test
    public void heightOffersSixtyToEightyAndShowsOutOfRangeHeightsAtTheEnds() {
        final EditProfileItem[] updated = new EditProfileItem[1];
        EditHeight height = new EditHeight(activity);
        height.setListener(new EditProfileItem.Listener() {
            @Override
            public void editProfileItemDidUpdate(EditProfileItem item) {
                updated[0] = item;
            }
        });
        // A height of 90 lies above the offered range. The row shows option 20, the last of the 21
        // values from 60 to 80.
        user.setHeight(90);
        View row = bind(height);
        String top = ((TextView) row.findViewById(R.id.edit_profile_dropdown_textview)).getText().toString();
        assertEquals(height.getOptions()[20], top);

        // Option 3 is 60 + 3, so the user's height becomes 63, and the listener receives the same
        // item.
        choose(row, 3);
        assertEquals(63f, user.getHeight(), 0f);
        assertSame(height, updated[0]);
    }

    @Test
    public void interestedInBothStoresMenAndWomen() {
        EditInterestedIn interestedIn = new EditInterestedIn(activity);
        View row = bind(interestedIn);
        // Option 2 stores male then female and shows the "both" string; option 1 stores female
        // alone.
        choose(row, 2);
        assertEquals(Arrays.asList("gender.male", "gender.female"), user.getInterestedIn());
        assertEquals(activity.getString(R.string.both),
                ((TextView) row.findViewById(R.id.edit_profile_dropdown_textview)).getText().toString());
        choose(row, 1);
        assertEquals(Collections.singletonList("gender.female"), user.getInterestedIn());
    }

    @Test
    public void saveRefusesAProfileWithoutTheBasicsOrBelowTheMinimumAge() throws Exception {
        EditGo go = new EditGo(activity, false);
        go.setUser(user);
        View save = new View(activity);
        go.setClickAction(save);

        // Saving an empty user needs the looper idled before the alert panel exists; its title_id
        // argument names the missing-basics title.
        save.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PanelFragment alert = ((PhotoManagerTest.Host) activity).getPanelFragmentSwitcher().getCurrentPanel();
        assertEquals(R.string.exception_basic_profile_missing_title, alert.getArguments().getInt("title_id"));

        // The basics are filled with a birth date 15 years back, so the next save fails on age
        // instead.
        user.setFullName("Ana Lima");
        user.getInterestedIn().add("gender.male");
        user.setLookingFor("lookingfor.dating");
        Calendar fifteenYearsAgo = Calendar.getInstance();
        fifteenYearsAgo.add(Calendar.YEAR, -15);
        user.setBirthDate(fifteenYearsAgo.getTime());
        ((PhotoManagerTest.Host) activity).getSupportFragmentManager().beginTransaction().remove(alert).commitNow();
        save.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        alert = ((PhotoManagerTest.Host) activity).getPanelFragmentSwitcher().getCurrentPanel();
        assertEquals(R.string.exception_age_too_low_title, alert.getArguments().getInt("title_id"));
    }
}
