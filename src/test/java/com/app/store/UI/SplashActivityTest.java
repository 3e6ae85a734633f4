/*
 * Robolectric tests for SplashActivity. They check the background colour chosen from the stored
 * mode, whether storeService is started, and which activity opens after the delay. A stored user
 * leads to MainActivity and no user leads to LoginActivity. The second test reports the service as
 * already running and checks that it is not started again.
 */
package com.app.store.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.app.store.Behaviour.storeService;
import com.app.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import app.storage.StoreDatabase;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Shared by the database, the system service lookup and the shadows, so all tests see the same
     * process state.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static int background(SplashActivity splash) {
        // Works only when the main view's background is a ColorDrawable.
        return ((ColorDrawable) splash.findViewById(R.id.main).getBackground()).getColor();
    }

    @Test
    public void darkModeAndStoredUserStartServiceAndOpenMainAfterThreeSeconds() {
        StoreDatabase database = new StoreDatabase(app);
        // A stored dark setting and user select the dark background and the MainActivity path.
        database.insertSetting("1", "dark", "en", "1");
        database.insertUser("user@example.com", "secret123");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Color.parseColor("#363668"), background(splash));
        // No running services are reported, so the splash starts storeService.
        assertEquals(storeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // At 2900 ms nothing has started yet; 100 ms more makes 3000 ms, when MainActivity opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting the next screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noUserOpensLoginInDayColoursAndRunningServiceIsNotStartedAgain() {
        // Reports storeService as running through the ActivityManager shadow, so the splash should
        // not start it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, storeService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is stored, so the day background is used.
        assertEquals(Color.parseColor("#FBFBFD"), background(splash));
        assertNull(shadowOf(app).getNextStartedService());

        // Idling the full 3 seconds runs the delayed start, which with no user opens
        // LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
