package com.app.store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.store.Behaviour.storeService;
import com.app.store.UI.HomeFragment;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import app.storage.ApiResponse;
import app.storage.StoreDatabase;

/**
 * The host part of the tests and of the start: runs the store server stand-in from stubs/ and does
 * what Android would do for the app under Robolectric.
 */
public final class StoreTestHelper {
    public static final String EMAIL = "user@example.com";
    public static final String PASSWORD = "secret123";

    private static Process server;

    private StoreTestHelper() {
    }

    /** Starts the stand-in on its default port 8765, which the app's server_url names, unless it is running. */
    public static void startServer() throws Exception {
        if (serverListening()) {
            return;
        }
        server = new ProcessBuilder("python3", new File("stubs/server/store_server.py").getAbsolutePath())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !serverListening(); i++) {
            Thread.sleep(100);
        }
    }

    /** Ends the stand-in that startServer started, and only that one. */
    public static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    private static boolean serverListening() {
        try (Socket socket = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each test starts as a new process would: no catalogue yet and no local receivers left by the
     * screens and services of earlier tests.
     */
    public static void newProcess() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        storeService.appData = null;
        Field cache = HomeFragment.class.getDeclaredField("cachedAppList");
        cache.setAccessible(true);
        cache.set(null, new ApiResponse());
    }

    /** Android creates the providers that the manifest declares; Robolectric leaves Picasso's to us. */
    public static void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.app.store.com.squareup.picasso");
    }

    /** Android creates a started service; Robolectric only records the start. */
    public static ServiceController<storeService> createService() {
        return Robolectric.buildService(storeService.class).create();
    }

    /** Stores the user and the catalogue as a sign-in does. */
    public static void signIn() throws Exception {
        new StoreDatabase(RuntimeEnvironment.getApplication()).insertUser(EMAIL, PASSWORD);
        storeService.appData = storeService.signIn(RuntimeEnvironment.getApplication(), EMAIL, PASSWORD);
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** Creates the activity that the given one started, as Android would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
