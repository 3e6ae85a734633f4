/*
 * Robolectric tests for LoginActivity. Each test fills in the email and password, clicks login and
 * checks the outcome. The checks cover the message view, the stored user, storeService.appData and
 * the next started activity. setUp builds a fresh activity after the helper calls, and tearDown
 * runs startServer again after the test that stopped it.
 */
package com.app.store.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.app.store.Behaviour.storeService;
import com.app.store.R;
import com.app.store.StoreTestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.StoreDatabase;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final StoreDatabase database = new StoreDatabase(RuntimeEnvironment.getApplication());
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        StoreTestHelper.startServer();
        StoreTestHelper.newProcess();
        // setup() leaves the activity resumed, so the form views exist and clicks are handled.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        StoreTestHelper.startServer();
    }

    /**
     * Waits until the activity finishes or the message gets text, then returns that text. After a
     * successful login the text is empty, as rightPasswordStoresUserAndOpensMain expects.
     */
    private String signIn(String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.edit_email)).setText(StoreTestHelper.EMAIL);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        TextView message = login.findViewById(R.id.login_message);
        StoreTestHelper.waitFor(() -> login.isFinishing() || message.length() > 0);
        return message.getText().toString();
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        assertEquals("Email OR Password Not Correct", signIn("wrong"));
        assertFalse(login.isFinishing());
        // No activity is started after a rejected login; getNextStartedActivity is null.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(database.hasUser());
        // A rejected login leaves the static catalogue unset.
        assertNull(storeService.appData);
        // The button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.button_login).isEnabled());
    }

    @Test
    public void rightPasswordStoresUserAndOpensMain() throws Exception {
        assertEquals("", signIn(StoreTestHelper.PASSWORD));
        assertEquals(StoreTestHelper.EMAIL, database.getUserEmail());
        assertEquals(StoreTestHelper.PASSWORD, database.getUserPassword());
        // A successful login also loads the catalogue, which holds 30 apps.
        assertEquals(30, storeService.appData.getApps().length);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsTheErrorText() throws Exception {
        StoreTestHelper.stopServer();
        String message = signIn(StoreTestHelper.PASSWORD);
        // The error text is shown as is and includes the exception name.
        assertTrue(message, message.contains("ConnectException"));
        assertFalse(login.isFinishing());
        assertFalse(database.hasUser());
    }
}
