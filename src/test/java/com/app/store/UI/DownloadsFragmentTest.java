/*
 * Exercises the downloads screen of MainActivity end to end: each test seeds download rows in
 * StoreDatabase, opens MainActivity on that screen, clicks row buttons, then checks labels, files
 * in the storage directory and the status stored for each row. As the labels checked below show,
 * tab 0 holds inprogress rows (Start), tab 1 completed ones (Install) and tab 2 installed ones
 * (Open). Transfers come either from the server started by StoreTestHelper or from a local
 * SlowServer whose latch lets a test pause, cancel or try a second download while the first is
 * held. Background work is awaited with StoreTestHelper.waitFor, main-looper work with idle.
 */
package com.app.store.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.app.store.Behaviour.storeService;
import com.app.store.R;
import com.app.store.StoreTestHelper;
import com.app.store.Utilities.ServiceUtils;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.storage.AppInfo;
import app.storage.StorageUtils;
import app.storage.StoreDatabase;

@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest {
    /**
     * Both are rebuilt in setUp for each test; dir is the storage directory where downloads are
     * expected as the app name plus ".apk".
     */
    private StoreDatabase db;
    private String dir;

    @Before
    public void setUp() throws Exception {
        StoreTestHelper.startServer();
        StoreTestHelper.createProviders();
        StoreTestHelper.newProcess();
        StoreTestHelper.signIn();
        db = new StoreDatabase(RuntimeEnvironment.getApplication());
        dir = StorageUtils.getStorageDirectory(RuntimeEnvironment.getApplication());
        clearFileProviderPaths();
    }

    /** FileProvider keeps the roots of the first test's storage in a static cache; each test has new ones. */
    static void clearFileProviderPaths() throws Exception {
        // The cache is a private static field reached by reflection, so get(null) reads it;
        // getDeclaredField throws NoSuchFieldException if no field of that name exists.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Matches the exact name against the catalogue in storeService.appData; a missing name fails
     * the test with an AssertionError carrying the name instead of returning null.
     */
    static AppInfo app(String name) {
        for (AppInfo app : storeService.appData.getApps()) {
            if (app.getName().equals(name)) {
                return app;
            }
        }
        throw new AssertionError(name);
    }

    /** The stand-in's copy of the file at this URL. */
    static File served(String url) {
        // Maps a URL to the local file with the same path under stubs/server, e.g. path
        // /files/apk/notes-1.0.apk gives stubs/server/files/apk/notes-1.0.apk, so downloaded sizes
        // can be compared with it.
        return new File("stubs/server" + Uri.parse(url).getPath());
    }

    /**
     * Builds the row from the catalogue entry but with a caller-chosen URL, so a test can point a
     * row at a SlowServer; packageName and obb may be empty strings.
     */
    private void store(AppInfo app, String url, String status, String packageName, String obb) {
        db.insertDownload(app.getName(), app.getSize(), app.getImage(), url, app.getVersion(), dir, status, "0",
                packageName, obb);
    }

    /** Installs a package with a launcher activity, as the system would. */
    private static ComponentName installLauncher(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        // The launcher is named packageName + ".Main"; giving it a MAIN/LAUNCHER filter lets the
        // package manager resolve a launch intent for the package, which the Open button is
        // expected to start.
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    private static MainActivity openDownloads() {
        // The "direction" extra set to "download" opens MainActivity on the downloads screen,
        // which every test reads right after this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("direction", "download");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs pending fragment work and the list's first layout, so the row helpers below
        // find an attached child.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void selectTab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(index).select();
        // Tab changes swap the list contents through main-looper work, so the looper is idled
        // before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reaches only the first attached row of downloads_list; tests needing the second row call
     * getChildAt(1) themselves.
     */
    private static Button button(MainActivity main, int id) {
        RecyclerView list = main.findViewById(R.id.downloads_list);
        return list.getChildAt(0).findViewById(id);
    }

    private static String text(MainActivity main, int id) {
        RecyclerView list = main.findViewById(R.id.downloads_list);
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    private static void waitForText(MainActivity main, int id, String text) throws InterruptedException {
        // Polls the first row's label until it equals the text, so the change must show in that
        // same row view.
        StoreTestHelper.waitFor(() -> text(main, id).equals(text));
    }

    @Test
    public void downloadsInstallsAndDeletesAnApk() throws Exception {
        AppInfo app = app("Word Hunt");
        store(app, app.getApk(), "inprogress", "", "");
        MainActivity main = openDownloads();
        assertEquals("Start", text(main, R.id.btn_start));

        // Start runs the download; the label turning to Install marks completion, after which the
        // file must match the served size, the row must be completed at version 1.2 and tab 1
        // selected.
        button(main, R.id.btn_start).performClick();
        waitForText(main, R.id.btn_start, "Install");
        File apk = new File(dir, "Word Hunt.apk");
        assertEquals(served(app.getApk()).length(), apk.length());
        assertTrue(db.isDownloadExistsWithVersion("Word Hunt", "1.2", "completed"));
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tab)).getSelectedTabPosition());

        // The same button now asks the system to install: the intent carries a content URI from
        // the app's FileProvider authority naming the apk, and the row becomes installing.
        button(main, R.id.btn_start).performClick();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.app.store.provider", install.getData().getAuthority());
        assertEquals("Word Hunt.apk", install.getData().getLastPathSegment());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(db.isDownloadExistsWithVersion("Word Hunt", "1.2", "installing"));

        // Stop on an installing row removes both the row and the apk file.
        button(main, R.id.btn_stop).performClick();
        assertTrue(db.getDownloadsByStatus("installing").isEmpty());
        assertFalse(apk.exists());
    }

    @Test
    public void pausesAndResumesToTheEnd() throws Exception {
        SlowServer slow = new SlowServer();
        AppInfo app = app("Notes");
        store(app, slow.url(), "inprogress", "", "");
        MainActivity main = openDownloads();

        button(main, R.id.btn_start).performClick();
        // SlowServer has sent only its first 8 KB, so progress stays at 8.0 KB of 32.0 KB until
        // the gate opens.
        waitForText(main, R.id.downloading_percentage, "8.0 KB / 32.0 KB");
        assertEquals("Pause", text(main, R.id.btn_start));
        // Pause is clicked before the gate opens; releasing it afterwards frees the server thread,
        // and the paused file must still be shorter than the 32768-byte body.
        button(main, R.id.btn_start).performClick();
        slow.gate.countDown();
        waitForText(main, R.id.btn_start, "Resume");
        File apk = new File(dir, "Notes.apk");
        assertTrue(apk.length() < slow.body.length);

        // Resume is expected to send a Range request from the file's length; the server answers
        // 206 with the rest at once, and the joined file must equal the body byte for byte, so no
        // bytes are lost or repeated at the join.
        button(main, R.id.btn_start).performClick();
        waitForText(main, R.id.btn_start, "Install");
        assertArrayEquals(slow.body, Files.readAllBytes(apk.toPath()));
        slow.server.stop(0);
    }

    @Test
    public void cancelStopsTheDownloadAndDropsThePart() throws Exception {
        SlowServer slow = new SlowServer();
        AppInfo app = app("Notes");
        store(app, slow.url(), "inprogress", "", "");
        MainActivity main = openDownloads();

        button(main, R.id.btn_start).performClick();
        waitForText(main, R.id.btn_start, "Pause");
        // Cancel while the first 8 KB is held: the row returns to Start with progress 0.0 over the
        // catalogue size, the partial file is gone and the row stays inprogress instead of being
        // deleted.
        button(main, R.id.btn_stop).performClick();
        slow.gate.countDown();
        waitForText(main, R.id.btn_start, "Start");
        assertEquals("0.0 / " + app.getSize(), text(main, R.id.downloading_percentage));
        assertFalse(new File(dir, "Notes.apk").exists());
        assertEquals(1, db.getDownloadsByStatus("inprogress").size());
        slow.server.stop(0);
    }

    @Test
    public void arabicSecondStartWaitsForTheRunningDownload() throws Exception {
        // Switches to Arabic in day mode, so the labels below are Arabic while the refusal toast
        // is still expected in English.
        db.insertSetting("1", "day", "ar", "1");
        SlowServer slow = new SlowServer();
        AppInfo notes = app("Notes");
        AppInfo wordHunt = app("Word Hunt");
        store(notes, slow.url(), "inprogress", "", "");
        store(wordHunt, wordHunt.getApk(), "inprogress", "", "");
        MainActivity main = openDownloads();
        // The second row's button is taken before any click, since the helpers reach only the
        // first row.
        Button second = ((RecyclerView) main.findViewById(R.id.downloads_list)).getChildAt(1).findViewById(R.id.btn_start);

        button(main, R.id.btn_start).performClick();
        waitForText(main, R.id.btn_start, "إيقاف");
        // Starting a second download while the first is held is refused with a toast; the second
        // row keeps its start label and no file is created for it.
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("It cannot be downloaded until the current process has finished", ShadowToast.getTextOfLatestToast());
        assertEquals("بدء", second.getText().toString());
        assertFalse(new File(dir, "Word Hunt.apk").exists());

        // Cancelling the first download and opening the gate lets the row return to its start
        // label and the server thread finish before stop.
        button(main, R.id.btn_stop).performClick();
        slow.gate.countDown();
        waitForText(main, R.id.btn_start, "بدء");
        slow.server.stop(0);
    }

    @Test
    public void opensAnInstalledAppOrOffersToDeleteItWhenGone() throws Exception {
        AppInfo app = app("Word Hunt");
        ComponentName launcher = installLauncher("com.example.wordhunt");
        store(app, app.getApk(), "installed", "com.example.wordhunt", "");
        MainActivity main = openDownloads();
        // Tab 2 lists installed rows, whose start button launches the app.
        selectTab(main, 2);

        button(main, R.id.btn_start).performClick();
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());

        // Robolectric fails on a launch intent for an absent package; losing the launcher gives the same null.
        shadowOf(main.getPackageManager()).removeActivity(launcher);
        // With no launch intent the app shows a dialog instead; confirming it removes the
        // installed row.
        button(main, R.id.btn_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Application not exist!", ((TextView) dialog.findViewById(R.id.header)).getText().toString());
        dialog.findViewById(R.id.frmOk).performClick();
        assertTrue(db.getDownloadsByStatus("installed").isEmpty());
    }

    @Test
    public void addObbDownloadsTheObbFiles() throws Exception {
        AppInfo app = app("Street Racer");
        installLauncher("com.example.racer");
        // The obb column holds the catalogue's obb URLs joined with semicolons; with obb data the
        // stop button of an installed row reads Add obb instead of Delete.
        store(app, app.getApk(), "installed", "com.example.racer", ServiceUtils.joinWithSemicolon(app.getObb()));
        MainActivity main = openDownloads();
        selectTab(main, 2);
        assertEquals("Add obb", text(main, R.id.btn_stop));

        button(main, R.id.btn_stop).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The OK button becomes visible only when the dialog's work ends, so this wait covers
        // every obb download.
        StoreTestHelper.waitFor(() -> dialog.findViewById(R.id.frmOk).getVisibility() == View.VISIBLE);
        assertEquals("Operation accomplished successfully", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Each obb file must land under Android/obb/<package> on external storage, named by its
        // URL's last path segment, with the served file's size.
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.racer");
        for (String url : app.getObb()) {
            assertEquals(served(url).length(), new File(obbDir, Uri.parse(url).getLastPathSegment()).length());
        }
        // Once the files are in place the same button offers Delete.
        assertEquals("Delete", text(main, R.id.btn_stop));
    }

    @Test
    public void obbDialogEndsOnAnEmptyEntryOrAFailedFile() throws Exception {
        AppInfo racer = app("Street Racer");
        AppInfo starMap = app("Star Map");
        installLauncher("com.example.racer");
        installLauncher("com.example.starmap");
        // A leading semicolon makes the first entry empty; the dialog must still finish with the
        // success title and the row must switch to Delete.
        store(racer, racer.getApk(), "installed", "com.example.racer", ";" + ServiceUtils.joinWithSemicolon(racer.getObb()));
        // This row's single URL is followed by a trailing semicolon; its dialog too must reach the
        // OK button and close on it.
        store(starMap, starMap.getApk(), "installed", "com.example.starmap", "http://localhost:8765/files/obb/missing.obb;");
        MainActivity main = openDownloads();
        selectTab(main, 2);

        button(main, R.id.btn_stop).performClick();
        Dialog done = ShadowDialog.getLatestDialog();
        StoreTestHelper.waitFor(() -> done.findViewById(R.id.frmOk).getVisibility() == View.VISIBLE);
        assertEquals("Operation accomplished successfully", ((TextView) done.findViewById(R.id.title)).getText().toString());
        assertEquals("Delete", text(main, R.id.btn_stop));
        done.findViewById(R.id.frmOk).performClick();

        ((RecyclerView) main.findViewById(R.id.downloads_list)).getChildAt(1).findViewById(R.id.btn_stop).performClick();
        Dialog failed = ShadowDialog.getLatestDialog();
        StoreTestHelper.waitFor(() -> failed.findViewById(R.id.frmOk).getVisibility() == View.VISIBLE);
        failed.findViewById(R.id.frmOk).performClick();
        assertFalse(failed.isShowing());
    }

    @Test
    public void runningDownloadCompletesItsOwnRecordAfterAnEarlierRowIsDeleted() throws Exception {
        SlowServer slow = new SlowServer();
        AppInfo notes = app("Notes");
        AppInfo chess = app("Chess Master");
        store(notes, slow.url(), "inprogress", "", "");
        // Chess Master is completed, so it sits on tab 1 while Notes downloads from the held
        // server.
        store(chess, chess.getApk(), "completed", "", "");
        MainActivity main = openDownloads();

        button(main, R.id.btn_start).performClick();
        waitForText(main, R.id.btn_start, "Pause");
        // Deleting the completed row while Notes is running must not redirect its result: once the
        // gate opens Notes itself becomes completed at version 1.9 and no inprogress row remains.
        selectTab(main, 1);
        button(main, R.id.btn_stop).performClick();
        slow.gate.countDown();
        StoreTestHelper.waitFor(() -> db.isDownloadExistsWithVersion("Notes", "1.9", "completed"));
        assertTrue(db.getDownloadsByStatus("inprogress").isEmpty());
        slow.server.stop(0);
    }

    @Test
    public void cancelReachesTheDownloadOnAReopenedScreen() throws Exception {
        SlowServer slow = new SlowServer();
        store(app("Notes"), slow.url(), "inprogress", "", "");
        MainActivity main = openDownloads();

        button(main, R.id.btn_start).performClick();
        waitForText(main, R.id.btn_start, "Pause");
        // Clicking downloads navigation again reopens the screen, so the stop click comes from a
        // new row view that must still reach the running download.
        main.findViewById(R.id.nav_downloads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        button(main, R.id.btn_stop).performClick();
        slow.gate.countDown();
        // The stored download id returning to "0" for the URL is awaited before checking that the
        // partial file is gone and the row is still inprogress.
        StoreTestHelper.waitFor(() -> db.getDownloadId(slow.url()).equals("0"));
        assertFalse(new File(dir, "Notes.apk").exists());
        assertEquals(1, db.getDownloadsByStatus("inprogress").size());
        slow.server.stop(0);
    }

    @Test
    public void clearAllDeletesOnlyTheShownTab() {
        AppInfo wordHunt = app("Word Hunt");
        AppInfo notes = app("Notes");
        store(wordHunt, wordHunt.getApk(), "inprogress", "", "");
        store(notes, notes.getApk(), "completed", "", "");
        MainActivity main = openDownloads();
        assertEquals("Start", text(main, R.id.btn_start));
        selectTab(main, 1);
        assertEquals("Install", text(main, R.id.btn_start));

        // Clear all on tab 1, once confirmed, deletes only completed rows: the list shows its
        // empty text and tab 0 still holds the inprogress row.
        main.findViewById(R.id.clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.frmOk).performClick();
        assertTrue(db.getDownloadsByStatus("completed").isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_text).getVisibility());
        selectTab(main, 0);
        assertEquals("Word Hunt", ((TextView) main.findViewById(R.id.appName)).getText().toString());
    }

    @Test
    public void packageAddedShowsTheInstalledTab() {
        StoreTestHelper.createService();
        AppInfo app = app("Word Hunt");
        store(app, app.getApk(), "installing", "", "");
        MainActivity main = openDownloads();

        installLauncher("com.example.wordhunt");
        // The package-added broadcast must turn the installing row into installed with that
        // package name and switch the screen to tab 2 with an Open button.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.wordhunt")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.wordhunt", db.getDownloadsByStatus("installed").get(0).getPackageName());
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tab)).getSelectedTabPosition());
        assertEquals("Open", text(main, R.id.btn_start));
    }

    /** Serves 32 KB, holding back all but the first 8 KB until the gate opens; a Range request gets the rest at once. */
    static class SlowServer {
        /**
         * Filled from Random seeded with 1, so the 32768 bytes are the same on every run and files
         * can be compared with them.
         */
        final byte[] body = new byte[32768];
        /**
         * Counted down once by a test to release the rest of the body; a handler that is never
         * released stops waiting after 10 seconds.
         */
        final CountDownLatch gate = new CountDownLatch(1);
        final HttpServer server;

        SlowServer() throws IOException {
            new Random(1).nextBytes(body);
            // Port 0 lets the system pick a free port, read back by url(); the cached pool lets a
            // Range request be served while the first response is still blocked on the gate.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", this::handle);
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        }

        private void handle(HttpExchange exchange) throws IOException {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Strips every non-digit from the Range header, e.g. "bytes=8192-" becomes 8192, so
            // only an open-ended start offset is understood.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The declared length is the bytes left from the offset: a 200 declares 32768, a 206
            // from 8192 declares 24576.
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // A plain request writes the first 8192 bytes and flushes so the client sees them,
                // then waits on the gate before sending the rest from 8192 onward.
                if (range == null) {
                    out.write(body, 0, 8192);
                    out.flush();
                    gate.await(10, TimeUnit.SECONDS);
                    from = 8192;
                }
                out.write(body, from, body.length - from);
            } catch (IOException | InterruptedException ignored) {
                // the app stopped reading
            }
        }
    }
}
