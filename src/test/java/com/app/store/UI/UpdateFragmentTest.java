/*
 * Robolectric tests for UpdateFragment, reached through MainActivity's updates tab.
 * storeInstalledNotes stores Notes 1.0 as installed while the catalogue offers 1.9. One test
 * clicks update and checks that it downloads the APK and fires an install intent through the
 * content provider. Others check that cancel stops a held download, that the up-to-date texts
 * appear and reload, that a package-added broadcast merges the rows, and how versions are
 * compared. The update list is read through the first child of recyclerView_update, and texts are
 * read from the window's decor view.
 */
package com.app.store.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.store.Behaviour.storeService;
import com.app.store.R;
import com.app.store.StoreTestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.storage.ApiResponse;
import app.storage.AppInfo;
import app.storage.DownloadRecord;
import app.storage.StorageUtils;
import app.storage.StoreDatabase;

@RunWith(RobolectricTestRunner.class)
public class UpdateFragmentTest {
    /**
     * Opened after signIn on the application context, so it shares the screen's stored downloads.
     */
    private StoreDatabase db;
    /**
     * Storage folder that downloads are written to; the APK is checked there as Notes.apk.
     */
    private String dir;
    /**
     * Catalogue entry for Notes from DownloadsFragmentTest; its APK URL contains "1.9".
     */
    private AppInfo notes;

    @Before
    public void setUp() throws Exception {
        StoreTestHelper.startServer();
        StoreTestHelper.createProviders();
        StoreTestHelper.newProcess();
        StoreTestHelper.signIn();
        db = new StoreDatabase(RuntimeEnvironment.getApplication());
        dir = StorageUtils.getStorageDirectory(RuntimeEnvironment.getApplication());
        notes = DownloadsFragmentTest.app("Notes");
        // Called before each test so paths from a previous test do not carry over.
        DownloadsFragmentTest.clearFileProviderPaths();
    }

    /** Notes 1.0 installed from its own URL; the server offers 1.9. */
    private void storeInstalledNotes() {
        // Swapping "1.9" for "1.0" in the URL stores a record of an older install with package
        // com.example.notes, which the catalogue's 1.9 outranks.
        db.insertDownload("Notes", notes.getSize(), notes.getImage(), notes.getApk().replace("1.9", "1.0"), "1.0", dir,
                "installed", "0", "com.example.notes", "");
    }

    private static MainActivity openUpdates() {
        // Opens the updates tab and idles so the fragment is attached and its list bound before
        // lookups.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_updates).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        // Searching the decor view finds views anywhere in the window, including inside the
        // fragment.
        return text(main.getWindow().getDecorView(), id);
    }

    private static View row(MainActivity main) {
        // Returns the first laid-out child, or null when the list is empty.
        return ((RecyclerView) main.findViewById(R.id.recyclerView_update)).getChildAt(0);
    }

    @Test
    public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
        storeInstalledNotes();
        MainActivity main = openUpdates();
        // The header counts apps with updates; one outdated install gives "Apps ( 1 )".
        assertEquals("Apps ( 1 )", text(main, R.id.text2));
        assertEquals("Notes", text(row(main), R.id.appName));

        row(main).findViewById(R.id.rela_update).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still return it.
        StoreTestHelper.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // While the row is busy its button reads "Cancel".
        assertEquals("Cancel", text(row(main), R.id.update));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.app.store.provider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file on disk must have the same length as the APK the server sent.
        assertEquals(DownloadsFragmentTest.served(notes.getApk()).length(), new File(dir, "Notes.apk").length());
        // stored "completed", then handed to the installer
        assertTrue(db.isDownloadExistsWithVersion("Notes", "1.9", "installing"));
        assertTrue(db.isDownloadExistsWithVersion("Notes", "1.0", "installed"));
    }

    @Test
    public void cancelStopsTheUpdate() throws Exception {
        // Its gate holds the download until it is counted down, so the cancel lands while the
        // download is still open.
        DownloadsFragmentTest.SlowServer slow = new DownloadsFragmentTest.SlowServer();
        // Replaces the catalogue with one Notes 1.9 entry whose APK URL points at the slow server,
        // so this update uses it.
        storeService.appData = ApiResponse.fromJson("{\"status\":\"success\",\"message\":\"success\",\"apps\":[{\"id\":\"1\","
                + "\"name\":\"Notes\",\"version\":\"1.9\",\"size\":\"32 KB\",\"image\":\"" + notes.getImage() + "\",\"apk\":\""
                + slow.url() + "\",\"obb\":[],\"description\":{\"english\":\"\",\"arabic\":\"\"},\"counter\":0,"
                + "\"add_date\":\"2024-01-01\",\"update_date\":null}]}");
        storeInstalledNotes();
        MainActivity main = openUpdates();

        row(main).findViewById(R.id.rela_update).performClick();
        StoreTestHelper.waitFor(() -> text(row(main), R.id.update).equals("Cancel"));
        // A second click on the same row cancels, and the label goes back to "Update" at once.
        row(main).findViewById(R.id.rela_update).performClick();
        assertEquals("Update", text(row(main), R.id.update));
        // The server is released only after the cancel, so no bytes arrive before it.
        slow.gate.countDown();
        // Progress resets to 0.0 of the size; no file, no completed record and no installer start
        // follow.
        StoreTestHelper.waitFor(() -> text(row(main), R.id.downloading_percentage).equals("0.0 / 32 KB"));
        assertFalse(new File(dir, "Notes.apk").exists());
        assertFalse(db.hasAppWithStatus("Notes", "completed"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Stopped at the end because the server is created inside this test.
        slow.server.stop(0);
    }

    @Test
    public void upToDateTextsAndCheckForUpdatesReloads() {
        MainActivity main = openUpdates();
        // With no outdated installs the screen shows the ready texts and the check button, and
        // hides the count.
        assertEquals("You're ready", text(main, R.id.text));
        assertEquals("All your apps are up to date", text(main, R.id.text1));
        assertEquals("Check for updates", text(main, R.id.button_update));
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_update).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.text2).getVisibility());

        storeInstalledNotes();
        main.findViewById(R.id.button_update).performClick();
        // The click shows the loading gif at once, before any reload.
        assertEquals(View.VISIBLE, main.findViewById(R.id.gif).getVisibility());
        // Two seconds of main-looper time runs the delayed reload, which finds the 1.0 record
        // inserted just above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Apps ( 1 )", text(main, R.id.text2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.text2).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.gif).getVisibility());
    }

    @Test
    public void packageAddedTidiesTheUpdateList() {
        StoreTestHelper.createService();
        storeInstalledNotes();
        // A second row for Notes 1.9 in "installing" state sits beside the installed 1.0 row.
        db.insertDownload("Notes", notes.getSize(), notes.getImage(), notes.getApk(), "1.9", dir, "installing", "0", "", "");
        MainActivity main = openUpdates();
        assertEquals("Apps ( 1 )", text(main, R.id.text2));

        // A package-added broadcast for com.example.notes reaches the receiver during this test.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        List<DownloadRecord> installed = db.getDownloadsByStatus("installed");
        // After the broadcast one installed row remains, at 1.9, and the screen is back to the
        // up-to-date texts.
        assertEquals(1, installed.size());
        assertEquals("1.9", installed.get(0).getVersion());
        assertEquals(View.VISIBLE, main.findViewById(R.id.text).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.text2).getVisibility());
    }

    @Test
    public void compareVersionsBySegments() {
        UpdateFragment fragment = new UpdateFragment();
        // Versions compare by numeric segment: 10 > 9 gives 1, where a string compare would not.
        assertEquals(1, fragment.compareVersions("1.10", "1.9"));
        // Missing segments count as zero, so "1" equals "1.0".
        assertEquals(0, fragment.compareVersions("1.0", "1"));
        // 3 < 4 in the second segment decides, so the third segment is never compared.
        assertEquals(-1, fragment.compareVersions("2.3.1", "2.4"));
    }
}
