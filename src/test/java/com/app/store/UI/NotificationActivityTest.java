/*
 * Robolectric tests for NotificationActivity. The first test fills the database from a local
 * broadcast. It then checks that opening the screen lists the notifications and marks them read,
 * that clear-all confirmed in a dialog empties both the database and the list, and that back
 * returns to MainActivity. The second test flips the notify setting without any stored settings.
 * tearDown destroys the activity and, only when a test created one, the service.
 */
package com.app.store.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.store.Behaviour.storeService;
import com.app.store.R;
import com.app.store.StoreTestHelper;
import com.app.store.Utilities.ActionNames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import app.storage.StoreDatabase;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private ActivityController<NotificationActivity> controller;
    private ServiceController<storeService> service;
    /**
     * Opened on the same application context as the screen, so counts and settings match what it
     * writes.
     */
    private StoreDatabase db;

    @Before
    public void setUp() throws Exception {
        StoreTestHelper.newProcess();
        db = new StoreDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Both tests open the activity through open(), so controller is set by the time tearDown
        // runs.
        controller.pause().stop().destroy();
        // Only the first test creates a service; the second leaves it null.
        if (service != null) {
            service.destroy();
        }
    }

    private NotificationActivity open() {
        controller = Robolectric.buildActivity(NotificationActivity.class).setup();
        return controller.get();
    }

    @Test
    public void listsStoredNotificationsMarksReadClearsAllAndGoesBack() throws Exception {
        StoreTestHelper.startServer();
        StoreTestHelper.createProviders();
        StoreTestHelper.signIn();
        service = StoreTestHelper.createService();
        // The broadcast goes through LocalBroadcastManager, so only receivers registered locally
        // in this process get it.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(ActionNames.getHomeAppsAction));
        // Waits until the broadcast's work has stored three notifications with status "new".
        StoreTestHelper.waitFor(() -> db.countNotificationsByStatus("new") == 3);

        NotificationActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.notification_recycleview);
        assertEquals(3, list.getAdapter().getItemCount());
        // Opening the screen turns all three from "new" to "read".
        assertEquals(3, db.countNotificationsByStatus("read"));
        assertEquals(0, db.countNotificationsByStatus("new"));

        activity.findViewById(R.id.clear_text).performClick();
        // Clicking clear opens a confirmation dialog; R.id.frmOk in the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.frmOk).performClick();
        assertTrue(db.getNotifications().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        // With no items left, the empty-state text is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());

        activity.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back both starts MainActivity and finishes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notifyToggleFlipsSettingEvenWithoutSettingsRow() {
        NotificationActivity activity = open();
        View toggle = activity.findViewById(R.id.notification);
        toggle.performClick();
        // From the start state the first click stores "0" and shows the off icon; the second
        // stores "1" and the on icon.
        assertEquals("0", db.getNotify());
        // getCreatedFromResId gives the raw resource the background drawable was made from.
        assertEquals(R.raw.notification_off_white, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        assertEquals("1", db.getNotify());
        assertEquals(R.raw.notification_on_white, shadowOf(toggle.getBackground()).getCreatedFromResId());
    }
}
