/*
 * Checks that the birthdate wizard's date picker survives an activity recreation. After the screen
 * is recreated, the restored "Date Picker" dialog fragment must still write the picked date to the
 * current user. The stub backend runs for the whole class, and endTheApp runs after each test.
 */
package com.obroria.jelly.profile.edit.wizard;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.user.User;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import stubs.server.Backend;
import stubs.start.AppServices;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WizardBirthdateFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @After
    public void clearStatics() {
        endTheApp();
    }

    @Test
    public void aBirthdatePickedAfterTheScreenTurnedIsKept() throws Exception {
        new AppServices(RuntimeEnvironment.getApplication());
        // The controller is kept, not just the activity, so that it can be recreated later.
        ActivityController<MainJellyActivity> app = Robolectric.buildActivity(MainJellyActivity.class).setup();
        User.setCurrentUser(new User(), app.get());
        // commitNow adds the fragment's views at once, so the year field exists when it is
        // clicked.
        app.get().getSupportFragmentManager().beginTransaction().replace(R.id.content_container, new WizardBirthdateFragment()).commitNow();
        app.get().findViewById(R.id.edit_profile_birthday_year_textview).performClick();
        // The picker fragment must be added before recreation, so that the recreated activity has
        // one to restore.
        app.get().getSupportFragmentManager().executePendingTransactions();

        app.recreate();
        // The picker is looked up on the new activity's fragment manager by its tag.
        DialogFragment picker = (DialogFragment) app.get().getSupportFragmentManager().findFragmentByTag("Date Picker");
        assertNotNull(picker);
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePickerDialog months count from 0, so 4 is May.
        dialog.updateDate(1990, 4, 17);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any posted work before the user is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The date is read from User.getCurrentUser() after recreation, and only its year is
        // checked.
        assertNotNull(User.getCurrentUser().getBirthDate());
        Calendar picked = Calendar.getInstance();
        picked.setTime(User.getCurrentUser().getBirthDate());
        assertEquals(1990, picked.get(Calendar.YEAR));
    }
}
