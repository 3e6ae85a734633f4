/*
 * Opens AppDetailsActivity by its "name" and "version" extras, against the catalogue that
 * StoreTestHelper.signIn puts in storeService.appData. It checks the shown texts, the like toggle
 * stored as a favourite, and an install that stores an "inprogress" download and reopens
 * MainActivity on the downloads screen. It also checks the toast for a duplicate install and the
 * Arabic texts. Each controller that is opened is kept so that tearDown can pause, stop and
 * destroy it, which unregisters whatever the activities registered.
 */
package com.app.store.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.storage.ApiResponse;
import app.storage.DownloadRecord;
import app.storage.StoreDatabase;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivityTest {
    /**
     * Holds each controller built by open and by the install test, in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StoreDatabase db;

    @Before
    public void setUp() throws Exception {
        // Must come before signIn, because newProcess sets appData back to null and would drop the
        // catalogue that signIn just stored.
        StoreTestHelper.newProcess();
        StoreTestHelper.startServer();
        StoreTestHelper.createProviders();
        StoreTestHelper.signIn();
        // Reads back what the activities wrote, through its own StoreDatabase on the same
        // application context.
        db = new StoreDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private AppDetailsActivity open(String name, String version) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class)
                .putExtra("name", name).putExtra("version", version);
        // setup takes the activity through create, start and resume, so its views are ready when
        // this returns.
        ActivityController<AppDetailsActivity> controller = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static String text(AppDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private static int likeIcon(AppDetailsActivity details) {
        // The drawable itself carries no resource id, so the test compares the resource that the
        // like button's background was created from, here R.raw.like or R.raw.liked.
        return shadowOf(details.findViewById(R.id.like).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsNamedAppAndLikeSurvivesNewActivity() {
        AppDetailsActivity details = open("Chess Master", "3.0");
        assertEquals("Chess Master", text(details, R.id.app_name));
        assertEquals("Version: 3.0", text(details, R.id.version));
        assertEquals("Add Date: 2023-08-19", text(details, R.id.date));
        details.findViewById(R.id.like).performClick();
        assertTrue(db.isFavorite("Chess Master", "3.0"));

        // A second activity for the same name and version reads the favourite back, shows the
        // liked icon, and removes the favourite on the next click.
        AppDetailsActivity again = open("Chess Master", "3.0");
        assertEquals(R.raw.liked, likeIcon(again));
        again.findViewById(R.id.like).performClick();
        assertFalse(db.isFavorite("Chess Master", "3.0"));
        assertEquals(R.raw.like, likeIcon(again));
    }

    @Test
    public void installStoresRecordAndOpensDownloads() {
        AppDetailsActivity details = open("Chess Master", "3.0");
        details.findViewById(R.id.rela_install).performClick();
        DownloadRecord record = db.getDownloadsByStatus("inprogress").get(0);
        assertEquals("Chess Master", record.getName());
        assertEquals("3.0", record.getVersion());
        // The stored url ends with app=chess-master-3.0 for name "Chess Master" and version "3.0".
        assertTrue(record.getUrl().endsWith("/files/apk/placeholder.apk?app=chess-master-3.0"));
        assertTrue(details.isFinishing());
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("download", next.getStringExtra("direction"));
        // The started intent is built into a real MainActivity to confirm that direction
        // "download" opens on DownloadsFragment.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        opened.add(controller);
        MainActivity main = controller.get();
        // The fragment commit is asynchronous, so the looper must run before the container is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DownloadsFragment);
    }

    @Test
    public void secondInstallShowsExistToastAndBackFinishes() {
        // A download already stored for the same name and version makes install show the toast,
        // and the count below stays at 1.
        db.insertDownload("Chess Master", "18 MB", "", "url", "3.0", "dir", "inprogress", "0", "", "");
        AppDetailsActivity details = open("Chess Master", "3.0");
        details.findViewById(R.id.rela_install).performClick();
        assertEquals("This app is exist in Download list!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getDownloadsByStatus("inprogress").size());
        // A refused install leaves the activity open; only the back button finishes it.
        assertFalse(details.isFinishing());
        details.findViewById(R.id.back).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void arabicUsesArabicLayoutAndTexts() throws Exception {
        // With this setting row, the screen opened next uses its Arabic texts.
        db.insertSetting("1", "day", "ar", "1");
        AppDetailsActivity details = open("Sudoku Daily", "1.0");
        assertEquals("النسخة: 1.0", text(details, R.id.version));
        assertEquals("الحجم: 6 MB", text(details, R.id.size));
        assertEquals("لا يوجد توصيف لهذا التطبيق!", text(details, R.id.empty_description));
        // Sudoku Daily comes without any description, so the empty text is shown.
        assertEquals(View.VISIBLE, details.findViewById(R.id.empty_description).getVisibility());

        // With no Arabic description, the English one is shown.
        storeService.appData = ApiResponse.fromJson("{\"status\":\"success\",\"message\":\"success\",\"apps\":[{\"id\":\"1\","
                + "\"name\":\"Notes\",\"version\":\"1.9\",\"size\":\"1 MB\",\"image\":\"http://localhost:8765/files/icons/notes.png\",\"apk\":\"\",\"obb\":[],"
                + "\"description\":{\"english\":\"Write quick notes\",\"arabic\":\"\"},\"counter\":0,\"add_date\":\"2024-01-01\","
                + "\"update_date\":null}]}");
        // The activity looks the app up in whatever appData holds, so this one-app catalogue is
        // enough to open Notes, and the Arabic setting above still applies.
        AppDetailsActivity notes = open("Notes", "1.9");
        assertEquals("Write quick notes", text(notes, R.id.description));
    }
}
