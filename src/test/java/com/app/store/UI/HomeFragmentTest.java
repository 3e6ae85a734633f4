/*
 * Robolectric tests for MainActivity's home screen: each test opens the activity and then checks
 * the rows, colours, stored settings and started screens against the catalogue. setUp runs the
 * StoreTestHelper calls and keeps the service controller, and each test assigns controller,
 * because tearDown destroys both. Most tests open the screen with openHome, which waits until the
 * R.id.gif view stops being VISIBLE. row() then idles the main looper and reads each bound item's
 * app_name, so its results reflect all posted UI work. storeService.appData and
 * HomeFragment.cachedAppList are static, so tests read them across the service and fragment.
 */
package com.app.store.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.storage.ApiResponse;
import app.storage.AppInfo;
import app.storage.StoreDatabase;

// Wide enough for every row to lay out all of its apps.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w4400dp-h1200dp")
public class HomeFragmentTest {
    /**
     * Built on the Robolectric application context, so it reads the same stored settings the
     * screen writes, such as the day/night mode.
     */
    private final StoreDatabase database = new StoreDatabase(RuntimeEnvironment.getApplication());
    /**
     * Holds what StoreTestHelper.createService returns, so tearDown can destroy it after each
     * test.
     */
    private ServiceController<storeService> service;
    /**
     * Assigned by every test, directly or through openHome; tearDown calls it without a null
     * check.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StoreTestHelper.startServer();
        StoreTestHelper.createProviders();
        StoreTestHelper.newProcess();
        service = StoreTestHelper.createService();
        StoreTestHelper.signIn();
    }

    @After
    public void tearDown() throws Exception {
        // startServer runs again here because homeShowsErrorTextWhenServerIsDown calls stopServer
        // during its test.
        StoreTestHelper.startServer();
        // Robolectric controllers expect lifecycle calls in order, so the activity is paused and
        // stopped before it is destroyed.
        controller.pause().stop().destroy();
        service.destroy();
    }

    private void openHome() throws InterruptedException {
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist and are attached before findViewById.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitForHome();
    }

    private void waitForHome() throws InterruptedException {
        // Waits only for the loading gif to leave VISIBLE. homeShowsErrorTextWhenServerIsDown
        // shows the gif stays VISIBLE when loading fails, so a failed load makes this wait never
        // succeed.
        StoreTestHelper.waitFor(() -> main.findViewById(R.id.gif).getVisibility() != View.VISIBLE);
    }

    private List<String> row(int id) {
        // Running queued main-looper work first makes the adapter count and bound view holders
        // reflect the latest data before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for an item that is not laid out, so any
            // position off screen would throw a NullPointerException here.
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Idling after the click lets handlers that post work, such as fragment swaps or row
        // rebuilds, finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int background(View view) {
        // Works only when the background is a ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static List<String> names(Stream<AppInfo> apps) {
        // Caps the expected list at 20, the size a full row shows; a 30-app stream yields its
        // first 20 names.
        return apps.limit(20).map(AppInfo::getName).collect(Collectors.toList());
    }

    @Test
    public void homeAsksServiceAndShowsItsRows() throws Exception {
        // Keeps the response stored at sign-in so the test can show that opening home replaced it
        // with a new object.
        ApiResponse signedIn = storeService.appData;
        openHome();
        assertNotSame(signedIn, storeService.appData);
        // Same reference, not just equal content: the fragment caches the object the service now
        // holds.
        assertSame(storeService.appData, HomeFragment.cachedAppList);
        for (int id : new int[]{R.id.header, R.id.linear, R.id.rela_recomended, R.id.rela_updated, R.id.rela_downloaded}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // Hidden as INVISIBLE, not GONE, so the assertion is exact on that value.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.error_text).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_mark).getVisibility());
        for (int id : new int[]{R.id.recyclerView_updatedApps, R.id.recyclerView_recomendedApps,
                R.id.recyclerView_downloadedApps, R.id.recyclerView_applable}) {
            // Checks only that each of the four rows has at least one laid-out item.
            assertTrue(row(id).size() > 0);
        }
    }

    @Test
    public void homeShowsErrorTextWhenServerIsDown() throws Exception {
        StoreTestHelper.stopServer();
        // Built without openHome because waitForHome waits for the gif to hide, which this failure
        // path does not do.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TextView error = main.findViewById(R.id.error_text);
        StoreTestHelper.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // Passing the text as the assertion message shows the actual error on failure.
        assertTrue(error.getText().toString(), error.getText().toString().contains("ConnectException"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.gif).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rela_downloaded).getVisibility());
    }

    @Test
    public void favouriteRowListsAppsLikedOnDetails() throws Exception {
        openHome();
        // Likes the downloaded-row apps at positions 0 and 2 one after the other, returning to
        // main each time through a fresh lookup of the row.
        for (int position : new int[]{0, 2}) {
            RecyclerView downloaded = main.findViewById(R.id.recyclerView_downloadedApps);
            downloaded.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.app_background).performClick();
            AppDetailsActivity details = StoreTestHelper.startNext(main, AppDetailsActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            // Idling first lets the details screen bind its views before the like button is
            // clicked.
            details.findViewById(R.id.like).performClick();
        }
        tap(R.id.favorite_icon);
        List<String> favourites = row(R.id.recyclerView_applable);
        // Two likes give exactly two favourites, by the names expected at those two positions.
        assertEquals(2, favourites.size());
        assertTrue(favourites.containsAll(Arrays.asList("Flashlight", "Music Player")));
        tap(R.id.latest_icon);
        // Switching back to latest refills the shared row to its 20-item cap.
        assertEquals(20, row(R.id.recyclerView_applable).size());
    }

    @Test
    public void dayNightSwitchStoresModeAndRecoloursHomeAndMain() throws Exception {
        openHome();
        // From day mode, the first tap stores "dark" and recolours the main container, the image
        // strip and the greeting text.
        tap(R.id.day_night_switch);
        assertEquals("dark", database.getMode());
        assertEquals(Color.parseColor("#363668"), background(main.findViewById(R.id.main)));
        assertEquals(Color.parseColor("#B3252547"), background(main.findViewById(R.id.rela_images)));
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.hi)).getCurrentTextColor());

        // The second tap switches back, storing "day" and restoring the day colours.
        tap(R.id.day_night_switch);
        assertEquals("day", database.getMode());
        assertEquals(Color.parseColor("#FBFBFD"), background(main.findViewById(R.id.main)));
        assertEquals(Color.parseColor("#B3FFFFFF"), background(main.findViewById(R.id.rela_images)));
        assertEquals(Color.parseColor("#707070"), ((TextView) main.findViewById(R.id.hi)).getCurrentTextColor());
    }

    @Test
    public void homeNavigationOpensScreens() throws Exception {
        openHome();
        RecyclerView updated = main.findViewById(R.id.recyclerView_updatedApps);
        updated.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_background).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so later calls see
        // only later starts.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The extras carry the name and version of the first app in the updated row.
        assertEquals("Photo Editor", details.getStringExtra("name"));
        assertEquals("5.2.1", details.getStringExtra("version"));

        tap(R.id.category_icon);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppListFragment);
        tap(R.id.nav_home);
        // Going back home reloads the fragment, so the test waits again for the gif to hide before
        // the next tap.
        waitForHome();
        tap(R.id.update_icon);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UpdateFragment);
        tap(R.id.nav_home);
        waitForHome();

        tap(R.id.pic);
        // Each click starts one activity, checked straight after it so the queue holds only that
        // intent.
        assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.notification);
        assertEquals(NotificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsKeepTheirOrderWhenRebuilt() throws Exception {
        openHome();
        // Snapshot of the recommended row, compared again after rebuilds and after a second
        // activity loads.
        List<String> recommended = row(R.id.recyclerView_recomendedApps);
        tap(R.id.favorite_icon);
        // The first favourite tap shows favourites; after the day/night rebuild the shared row is
        // back to the 20 latest apps, as the next assertion shows.
        tap(R.id.day_night_switch);
        assertEquals(recommended, row(R.id.recyclerView_recomendedApps));
        assertEquals(20, row(R.id.recyclerView_applable).size());
        tap(R.id.favorite_icon);
        // Nothing is liked in this test, so the favourites view is empty.
        assertEquals(0, row(R.id.recyclerView_applable).size());

        // A second home screen, side by side, asks for the catalogue again: both get it.
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
        // The wait targets the second activity's gif, but the next row() call still reads the
        // first activity.
        StoreTestHelper.waitFor(() -> other.get().findViewById(R.id.gif).getVisibility() != View.VISIBLE);
        assertEquals(recommended, row(R.id.recyclerView_recomendedApps));
        // Destroyed here because tearDown only handles controller.
        other.pause().stop().destroy();
    }

    @Test
    public void homeRowsPickTheirTopTwentyInOrder() throws Exception {
        // Captured before openHome, which replaces storeService.appData, so the expected rows come
        // from the catalogue loaded at sign-in.
        List<AppInfo> apps = Arrays.asList(storeService.appData.getApps());
        openHome();
        // Stream.sorted is stable, so apps with equal dates keep catalogue order, as the row must
        // for the lists to match.
        List<String> updated = names(apps.stream().filter(a -> a.getUpdateDate() != null)
                .sorted(Comparator.comparing(AppInfo::getUpdateDate).reversed()));
        // Only 16 catalogue apps have an update date, so this row holds fewer than the 20-item
        // cap.
        assertEquals(16, updated.size());
        assertEquals(updated, row(R.id.recyclerView_updatedApps));
        // Downloaded row: highest counter first, top 20.
        assertEquals(names(apps.stream().sorted(Comparator.comparingInt(AppInfo::getCounter).reversed())),
                row(R.id.recyclerView_downloadedApps));
        // The shared row in its default latest view: newest add date first, top 20.
        assertEquals(names(apps.stream().sorted(Comparator.comparing(AppInfo::getAddDate).reversed())),
                row(R.id.recyclerView_applable));
        List<AppInfo> reversed = new ArrayList<>(apps);
        Collections.reverse(reversed);
        // Recommended row: the catalogue in reverse order; for 30 apps that is apps 30 down to 11.
        assertEquals(names(reversed.stream()), row(R.id.recyclerView_recomendedApps));
    }
}
