/*
 * Opens MainActivity, taps the apps tab and checks AppListFragment through its two RecyclerViews.
 * The app list grows by ten rows per scroll, a category row filters it, search works inside the
 * chosen category, and the empty text names the reason. Install either asks for storage
 * permissions, shows the duplicate toast, or stores an "inprogress" download and switches to
 * DownloadsFragment. Each test resets process state and signs in, so the server's 30-app catalogue
 * is in storeService.appData unless a test replaces it with one built by catalogue. Each helper
 * idles the main looper after acting, so posted work has run before the checks.
 */
package com.app.store.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.storage.ApiResponse;
import app.storage.DownloadRecord;
import app.storage.StoreDatabase;

@RunWith(RobolectricTestRunner.class)
public class AppListFragmentTest {
    /**
     * Requested in this order, which the permission test checks by index.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * One category object, used both in the categories list and as the category of every generated
     * app.
     */
    private static final String GAMES = "{\"id\":\"1\",\"arabic_name\":\"ألعاب\",\"english_name\":\"Games\",\"image\":\"\"}";
    /**
     * Holds the MainActivity that is open now; openApps destroys the previous one before building
     * the next, and tearDown destroys the last.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private StoreDatabase db;

    @Before
    public void setUp() throws Exception {
        StoreTestHelper.newProcess();
        StoreTestHelper.startServer();
        StoreTestHelper.createProviders();
        StoreTestHelper.signIn();
        db = new StoreDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager is a static singleton: unregister this test's receivers
        controller.pause().stop().destroy();
    }

    private void openApps() {
        openApps(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private void openApps(Intent intent) {
        // Destroying first removes the old activity's receivers, so a "Selecetd_Box" or
        // "Mode_Status" broadcast reaches only the new one.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // The tab click runs showFragment, and the idle lets its commit attach AppListFragment
        // before the lists are read.
        main.findViewById(R.id.nav_apps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    private int shown() {
        return list(R.id.recyclerView_apps).getAdapter().getItemCount();
    }

    private String rowName(int position) {
        // Only rows that are laid out have a view holder, so positions outside the visible rows
        // give null here.
        View row = list(R.id.recyclerView_apps).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.appName)).getText().toString();
    }

    private void scroll() {
        list(R.id.recyclerView_apps).scrollBy(0, 300);
        // Idling 500 ms of looper time runs whatever the scroll posted, including delayed tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void tapCategory(int position) {
        list(R.id.recyclerView_category).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.category_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView categoryText(int position) {
        return list(R.id.recyclerView_category).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.category_text);
    }

    private void search(String keyword) {
        EditText edit = main.findViewById(R.id.edit_search);
        edit.setText(keyword);
        // The keyboard's action key sends the action that the field's own imeOptions give.
        edit.onEditorAction(edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView emptyText() {
        return main.findViewById(R.id.text);
    }

    private void tapInstall(int position) {
        list(R.id.recyclerView_apps).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.rela_install).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a success response holding count apps named "App 1" to "App n", all in Games with the
     * same dates, plus the given categories; catalogue(3, GAMES) gives three apps and one
     * category.
     */
    private static String catalogue(int count, String categories) {
        StringBuilder apps = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            apps.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"name\":\"App ").append(i)
                    .append("\",\"version\":\"1.0\",\"size\":\"1 MB\",\"image\":\"http://localhost:8765/files/icons/games.png\","
                            + "\"apk\":\"http://localhost:8765/files/apk/small.apk\",\"obb\":[],"
                            + "\"description\":{\"english\":\"\",\"arabic\":\"\"},\"category\":" + GAMES
                            + ",\"counter\":0,\"add_date\":\"2024-01-01\",\"update_date\":null}");
        }
        return "{\"status\":\"success\",\"message\":\"success\",\"categories\":[" + categories + "],\"apps\":[" + apps + "]}";
    }

    @Test
    public void showsAllAppsTenAtATimeOnScroll() {
        openApps();
        // The first page holds ten of the thirty apps, with Voice Recorder in row 0.
        assertEquals(10, shown());
        assertEquals("Voice Recorder", rowName(0));
        scroll();
        scroll();
        // Two scrolls add ten rows each, 10 to 20 to 30, and the third adds nothing because all
        // thirty are shown.
        assertEquals(30, shown());
        scroll();
        assertEquals(30, shown());
    }

    @Test
    public void categoryRowFiltersAndSearchStaysInIt() {
        openApps();
        // Position 1 is the first real category, since position 0 brings back all apps, as
        // tapCategory(0) shows below; this category holds seven apps.
        tapCategory(1);
        assertEquals(7, shown());
        // The match ignores case: "CHESS" finds Chess Master, and "chat" finds nothing within this
        // category.
        search("CHESS");
        assertEquals(1, shown());
        assertEquals("Chess Master", rowName(0));
        search("chat");
        assertEquals(0, shown());
        assertEquals("There are no matching results!", emptyText().getText().toString());
        assertEquals(View.VISIBLE, emptyText().getVisibility());
        // The selected category's text is white and the others are #707070.
        assertEquals(Color.WHITE, categoryText(1).getCurrentTextColor());
        assertEquals(Color.parseColor("#707070"), categoryText(0).getCurrentTextColor());
        tapCategory(0);
        // Going back to all apps resets the list to a first page of ten and makes the empty text
        // INVISIBLE, not GONE.
        assertEquals(10, shown());
        assertEquals(View.INVISIBLE, emptyText().getVisibility());
    }

    @Test
    public void searchInAllAppsIsNotFollowedByMorePages() {
        openApps();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        search("chess");
        scroll();
        // A scroll after a search adds no page, so the filtered list keeps its single row.
        assertEquals(1, shown());
        assertEquals("Chess Master", rowName(0));
    }

    @Test
    public void pagingRules() throws Exception {
        // Each case is {apps in catalogue, rows after opening, rows after three scrolls}: 7 and 15
        // apps are shown in full at once, while 25 start at ten and reach 25.
        int[][] cases = {{7, 7, 7}, {15, 15, 15}, {25, 10, 25}};
        for (int[] c : cases) {
            // Set before openApps so the new activity reads this catalogue; openApps also destroys
            // the previous case's activity.
            storeService.appData = ApiResponse.fromJson(catalogue(c[0], GAMES));
            openApps();
            assertEquals(c[1], shown());
            scroll();
            scroll();
            scroll();
            assertEquals(c[2], shown());
        }
    }

    @Test
    public void emptyCategoryShowsItsText() throws Exception {
        // Adds a category with id 9 that no app uses, which sits at position 2 after the all-apps
        // row and Games.
        storeService.appData = ApiResponse.fromJson(catalogue(3, GAMES
                + ",{\"id\":\"9\",\"arabic_name\":\"فارغ\",\"english_name\":\"Empty\",\"image\":\"\"}"));
        openApps();
        tapCategory(2);
        assertEquals(0, shown());
        assertEquals("There are no apps in this category!", emptyText().getText().toString());
        assertEquals(View.VISIBLE, emptyText().getVisibility());
    }

    @Test
    public void installFromDetailsThenFromListShowsBothInDownloads() {
        // Granted beforehand, so both installs go ahead without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        openApps();
        // The details screen covers the first MainActivity, which stops, and starts a second one.
        ActivityController<MainActivity> first = controller.pause().stop();
        Intent intent = new Intent(main, AppDetailsActivity.class).putExtra("name", "Chess Master").putExtra("version", "3.0");
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        details.findViewById(R.id.rela_install).performClick();
        // Cleared so openApps does not destroy the stopped first activity, which is destroyed at
        // the end instead.
        controller = null;
        // The intent that AppDetailsActivity started carries direction "download", and openApps
        // then taps the apps tab on the new activity.
        openApps(shadowOf(details).getNextStartedActivity());
        tapInstall(0);
        List<DownloadRecord> records = db.getDownloadsByStatus("inprogress");
        // The details install is listed first and the list install of row 0, Voice Recorder,
        // second.
        assertEquals("Chess Master", records.get(0).getName());
        assertEquals("Voice Recorder", records.get(1).getName());
        assertTrue(records.get(1).getUrl().endsWith("/files/apk/placeholder.apk?app=voice-recorder-1.7"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DownloadsFragment);
        first.destroy();
    }

    @Test
    public void installWithoutPermissionAsksThenStartsOnGrant() {
        openApps();
        // Without the storage permissions, install only requests them and stores nothing.
        tapInstall(0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(STORAGE[0], request.requestedPermissions[0]);
        assertEquals(STORAGE[1], request.requestedPermissions[1]);
        assertTrue(db.getDownloadsByStatus("inprogress").isEmpty());
        // Answering the request with both permissions granted lets the pending install go ahead
        // and switch to downloads.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Voice Recorder", db.getDownloadsByStatus("inprogress").get(0).getName());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DownloadsFragment);
    }

    @Test
    public void installOfAppInDownloadsShowsExistToast() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // A completed record with the same name and version also counts as present, so install is
        // refused and the apps screen stays.
        db.insertDownload("Voice Recorder", "8 MB", "", "url", "1.7", "dir", "completed", "0", "", "");
        openApps();
        tapInstall(0);
        assertEquals("This app is exist in Download list!", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getDownloadsByStatus("inprogress").isEmpty());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppListFragment);
    }
}
