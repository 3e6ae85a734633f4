/*
 * Drives storeService through local broadcasts against the local server that StoreTestHelper
 * starts. A "Get_Home_Apps" request makes the service fetch the catalogue with the stored user's
 * credentials, keep it in storeService.appData and answer on "Show_Home_Fragment". New
 * notifications are saved, announced on "Show_Notification" and posted to NotificationManager.
 * Each test begins with fresh process state, with the receivers registered before the service is
 * created, and tearDown destroys the service before unregistering them.
 */
package com.app.store.Behaviour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.store.StoreTestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import app.storage.ApiResponse;
import app.storage.StoreDatabase;

@RunWith(RobolectricTestRunner.class)
public class StoreServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by homeReceiver, in arrival order, with each reply's Show_Home_Msg extra.
     */
    private final List<String> homeMessages = new ArrayList<>();
    /**
     * Filled by notificationReceiver with each announcement's status extra.
     */
    private final List<String> announced = new ArrayList<>();
    private StoreDatabase database;
    private ServiceController<storeService> service;

    private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            homeMessages.add(intent.getStringExtra("Show_Home_Msg"));
        }
    };
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            announced.add(intent.getStringExtra("status"));
        }
    };

    @Before
    public void setUp() throws Exception {
        StoreTestHelper.startServer();
        // Must run before the receivers are registered: it drops the LocalBroadcastManager
        // instance, so receivers registered earlier would sit on an instance that getInstance no
        // longer returns.
        StoreTestHelper.newProcess();
        database = new StoreDatabase(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(homeReceiver, new IntentFilter("Show_Home_Fragment"));
        LocalBroadcastManager.getInstance(app).registerReceiver(notificationReceiver, new IntentFilter("Show_Notification"));
        service = StoreTestHelper.createService();
    }

    @After
    public void tearDown() {
        service.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(homeReceiver);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(notificationReceiver);
    }

    private String askHomeApps() throws InterruptedException {
        // This is the index of the reply this call waits for, so earlier replies stay in the list
        // and are not returned again.
        int before = homeMessages.size();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("Get_Home_Apps"));
        // waitFor idles the main looper, which delivers the service's reply to homeReceiver.
        StoreTestHelper.waitFor(() -> homeMessages.size() > before);
        return homeMessages.get(before);
    }

    private int posted() {
        // Counts what the shadow NotificationManager recorded, so it stays 0 when notifications
        // are only saved and announced.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void homeAppsRequestFetchesCatalogueAndAnnouncesNewNotificationsOnce() throws Exception {
        database.insertUser(StoreTestHelper.EMAIL, StoreTestHelper.PASSWORD);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("Get_Home_Apps"));
        // One idle delivers the request to the service's receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The main thread is not idled here: the catalogue arrives from another thread.
        for (int i = 0; i < 500 && storeService.appData == null; i++) {
            Thread.sleep(20);
        }
        // The server returns thirty apps for this user.
        assertEquals(30, storeService.appData.getApps().length);
        // The reply can reach homeReceiver only through the main looper, which has not run since
        // the request was delivered.
        assertTrue(homeMessages.isEmpty());
        StoreTestHelper.waitFor(() -> !homeMessages.isEmpty());
        assertEquals("success", homeMessages.get(0));
        // The first fetch yields three notifications, each saved as "new", announced once and
        // posted once.
        assertEquals(3, database.countNotificationsByStatus("new"));
        assertEquals(List.of("new", "new", "new"), announced);
        assertEquals(3, posted());

        ApiResponse first = storeService.appData;
        assertEquals("success", askHomeApps());
        // A repeat request fetches again and replaces appData with a new object, but the same
        // three notifications are not saved, announced or posted a second time.
        assertNotSame(first, storeService.appData);
        assertEquals(3, database.getNotifications().size());
        assertEquals(3, announced.size());
        assertEquals(3, posted());
    }

    @Test
    public void notifyOffSavesAndAnnouncesButPostsNothing() throws Exception {
        database.insertUser(StoreTestHelper.EMAIL, StoreTestHelper.PASSWORD);
        // With this setting row, notifications are still saved and announced, but posted() stays
        // at 0.
        database.updateSetting("1", "day", "en", "0");

        assertEquals("success", askHomeApps());
        assertEquals(3, database.countNotificationsByStatus("new"));
        assertEquals(3, announced.size());
        assertEquals(0, posted());
    }

    @Test
    public void refusedSignInKeepsCatalogueAndSavesNothing() throws Exception {
        // appData is filled first so the test can check that a refusal leaves it as it was.
        StoreTestHelper.signIn();
        ApiResponse kept = storeService.appData;
        // After this insert the service's request is refused, so it signs in with the wrong
        // password.
        database.insertUser(StoreTestHelper.EMAIL, "wrong");
        // The server's refusal text is passed through unchanged as the reply.
        assertEquals("Email OR Password Not Correct", askHomeApps());
        assertSame(kept, storeService.appData);
        assertEquals(0, database.getNotifications().size());
        assertEquals(0, announced.size());
    }
}
