/*
 * A service that cannot be bound (onBind returns null) and that holds two receivers for as long as
 * it lives. On the home-apps local broadcast it logs in with the stored email and password on one
 * background thread. A "success" answer replaces the static appData and saves its notifications;
 * new ones are announced by local broadcast and, when enabled, posted as system notifications.
 * Each fetch ends with a broadcast that carries a message for the home screen. A system
 * package-added event moves the newest "installing" download to "installed" and broadcasts the
 * change.
 */
package com.app.store.Behaviour;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.store.R;
import com.app.store.UI.NotificationActivity;
import com.app.store.Utilities.ActionNames;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.storage.ApiResponse;
import app.storage.NotificationItem;
import app.storage.StoreDatabase;

/**
 * Talks to the store server for the screens: fetches the catalogue for the stored user when asked
 * by getHomeAppsAction, saves and announces new notifications, and marks an installing download
 * "installed" when the system reports its package added.
 */
public class storeService extends Service {
    /**
     * The last catalogue received from the store server; null until one arrives.
     */
    public static ApiResponse appData;
    /**
     * The channel id shared by createNotificationChannel and the builder; creating a channel that
     * already exists with this id changes nothing.
     */
    private static final String CHANNEL_ID = "store_notifications";

    /**
     * A single worker thread, so fetch requests queue up and run one at a time in arrival order,
     * and two fetches never write appData together.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private StoreDatabase database;

    private final BroadcastReceiver homeAppsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so the network call is handed to the executor.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    fetchHomeApps();
                }
            });
        }
    };

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_PACKAGE_ADDED carries a package: URI whose scheme-specific part is the
            // package name. That name is stored on the newest "installing" row without being
            // compared with it.
            String name = database.markInstalled(intent.getData().getSchemeSpecificPart());
            if (name != null) {
                // Sent only when a row was promoted: first Move_To_Downloaded with the "installed"
                // status, then CLEAR_UPDATE_LIST with the app's name.
                Intent installed = new Intent("Move_To_Downloaded");
                installed.putExtra("status", "installed");
                LocalBroadcastManager.getInstance(storeService.this).sendBroadcast(installed);

                Intent clear = new Intent("CLEAR_UPDATE_LIST");
                clear.putExtra("name", name);
                LocalBroadcastManager.getInstance(storeService.this).sendBroadcast(clear);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        database = new StoreDatabase(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(homeAppsReceiver, new IntentFilter(ActionNames.getHomeAppsAction));
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, and a filter without this data scheme does not
        // match them.
        packageFilter.addDataScheme("package");
        // Registered on the context rather than the local manager, because ACTION_PACKAGE_ADDED
        // comes from the system.
        registerReceiver(packageReceiver, packageFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(homeAppsReceiver);
        unregisterReceiver(packageReceiver);
        // shutdown stops the executor from taking new tasks while tasks already queued still run.
        executor.shutdown();
        database.close();
        super.onDestroy();
    }

    /**
     * Sends the email and password to the store server. Its answer holds the user's profile, the
     * catalogue and the notifications, or the reason for refusing them.
     */
    public static ApiResponse signIn(Context context, String email, String password) throws IOException, JSONException {
        // The endpoint is the server_url string resource followed by "/login".
        URL url = new URL(context.getString(R.string.server_url) + "/login");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Form-encoding each value stops characters such as & or = in a password from
            // splitting the body; e.g. "a&b" is sent as a%26b.
            String body = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            OutputStream output = connection.getOutputStream();
            output.write(body.getBytes("UTF-8"));
            output.close();

            // HttpURLConnection throws IOException here for status 400 and above, so only
            // non-error answers reach the parser.
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            input.close();
            // The whole answer is buffered first and decoded as UTF-8, since the JSON parser needs
            // the complete text.
            return ApiResponse.fromJson(answer.toString("UTF-8"));
        } finally {
            // disconnect runs whether the request succeeds or throws.
            connection.disconnect();
        }
    }

    /**
     * Runs off the main thread. HomeFragment gets "success", the server's message, or the error's
     * text when the server can't be reached.
     */
    private void fetchHomeApps() {
        String message;
        try {
            ApiResponse response = signIn(this, database.getUserEmail(), database.getUserPassword());
            message = response.getMessage();
            // Only "success" replaces appData and saves notifications. Any other status keeps the
            // previous catalogue but still passes its message on.
            if (response.getStatus().equals("success")) {
                appData = response;
                saveNotifications(response.getNotifications());
            }
        } catch (Exception e) {
            message = e.toString();
        }
        Intent intent = new Intent(ActionNames.showHomeFragmentAction);
        intent.putExtra(ActionNames.showHomeMsgAction, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void saveNotifications(NotificationItem[] notifications) {
        for (NotificationItem item : notifications) {
            // insertNotification returns false for ids already stored, so repeats from later
            // logins neither broadcast nor post a notification.
            if (database.insertNotification(item)) {
                Intent intent = new Intent(ActionNames.showNotificationAction);
                intent.putExtra("status", "new");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                // Notify "1" means on, as NotificationActivity's toggle stores it.
                if (database.getNotify().equals("1")) {
                    showNotification(item);
                }
            }
        }
    }

    private void showNotification(NotificationItem item) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O; on older versions the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 and the same intent make every posted notification share one
        // PendingIntent that opens NotificationActivity. FLAG_IMMUTABLE is required when targeting
        // Android 12 and later.
        PendingIntent openList = PendingIntent.getActivity(this, 0, new Intent(this, NotificationActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(item.getTitle())
                .setContentText(item.getBody())
                .setContentIntent(openList)
                .setAutoCancel(true);
        // The id's hashCode is the notification id, so an item with the same id replaces its
        // earlier notification instead of adding a second one.
        manager.notify(item.getId().hashCode(), builder.build());
    }
}
