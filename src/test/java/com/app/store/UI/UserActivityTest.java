/*
 * Robolectric tests for UserActivity after signIn. One test checks the profile fields, switches to
 * Arabic through the language popup and goes back to MainActivity. The other checks that a
 * language change keeps the stored mode and notify values. Each test builds the activity through
 * open(), and tearDown destroys it.
 */
package com.app.store.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.app.store.R;
import com.app.store.StoreTestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.storage.StoreDatabase;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    private ActivityController<UserActivity> controller;
    /**
     * Opened on the application context, so it reads the language the screen stores.
     */
    private StoreDatabase db;

    @Before
    public void setUp() throws Exception {
        StoreTestHelper.newProcess();
        StoreTestHelper.startServer();
        StoreTestHelper.signIn();
        db = new StoreDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Each test calls open(), so controller is set before this runs.
        controller.pause().stop().destroy();
    }

    private UserActivity open() {
        controller = Robolectric.buildActivity(UserActivity.class).setup();
        return controller.get();
    }

    private static String text(UserActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The language click shows a popup; R.id.radio_ar is clicked inside the latest popup's content
     * view.
     */
    private static void chooseArabic(UserActivity activity) {
        activity.findViewById(R.id.language).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.radio_ar).performClick();
    }

    @Test
    public void showsUserSwitchesToArabicAndGoesBack() {
        UserActivity activity = open();
        // The fields show the signed-in user's profile as returned at sign-in.
        assertEquals("Sami Haddad", text(activity, R.id.edit_user));
        assertEquals(StoreTestHelper.EMAIL, text(activity, R.id.edit_email));
        assertEquals("+962791234567", text(activity, R.id.edit_phone));
        assertEquals("Jordan", text(activity, R.id.edit_country));
        assertEquals("2023-04-10", text(activity, R.id.edit_register));
        assertEquals("2025-04-10", text(activity, R.id.edit_expire));
        // In English the Latin name view shows and the Arabic one is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_name).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.user_name_ar).getVisibility());

        chooseArabic(activity);
        // Choosing Arabic stores "ar" and swaps which name view is visible.
        assertEquals("ar", db.getLan());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.user_name).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_name_ar).getVisibility());

        activity.findViewById(R.id.back).performClick();
        // Back starts MainActivity and finishes this screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageChoiceKeepsStoredModeAndNotify() {
        // Stored before the screen opens, so the language change must write over an existing
        // setting row.
        db.insertSetting("1", "dark", "en", "0");
        chooseArabic(open());
        assertEquals("ar", db.getLan());
        // Only the language changes; "dark" and "0" stay as stored.
        assertEquals("dark", db.getMode());
        assertEquals("0", db.getNotify());
    }
}
