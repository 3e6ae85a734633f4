/*
 * Wraps one SQLite file with five tables and gives the screens narrow helpers over them. Reads go
 * through queryString, which returns a fallback when no row matches, and count, which counts rows
 * matching a where clause. Values are bound as arguments or ContentValues rather than put into the
 * SQL text. Downloads are found by url or by name and version and move between text statuses;
 * markInstalled moves the newest "installing" row to "installed". Reads of settings and user take
 * the first row only, and notifications are deduplicated by id and stored as "new".
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: settings, the logged-in user, downloads, favourites and notifications.
 */
public class StoreDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "store.db";
    /**
     * Raising this number runs onUpgrade, which drops and recreates every table, so all stored
     * settings, user, downloads, favourites and notifications are lost.
     */
    private static final int DATABASE_VERSION = 1;

    public StoreDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, which is what lets updateSetting's CONFLICT_REPLACE overwrite the
        // row that has the same id.
        db.execSQL("CREATE TABLE settings (id TEXT PRIMARY KEY, mode TEXT, lan TEXT, notify TEXT)");
        // No key here; insertUser empties the table before inserting so that reads find only the
        // latest user.
        db.execSQL("CREATE TABLE user (email TEXT, password TEXT)");
        db.execSQL("CREATE TABLE downloads (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size TEXT,"
                + " image TEXT, url TEXT, version TEXT, directory TEXT, status TEXT, download_id TEXT,"
                + " package_name TEXT, obb_urls TEXT)");
        // No key or unique constraint, so deleteFavorite removes every row that matches the name
        // and version.
        db.execSQL("CREATE TABLE favourites (name TEXT, version TEXT)");
        // The id primary key backs insertNotification's duplicate check. status is "new" on insert
        // and later holds whatever updateNotificationStatus sets.
        db.execSQL("CREATE TABLE notifications (id TEXT PRIMARY KEY, title TEXT, date TEXT, body TEXT,"
                + " image TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS settings");
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS downloads");
        db.execSQL("DROP TABLE IF EXISTS favourites");
        db.execSQL("DROP TABLE IF EXISTS notifications");
        onCreate(db);
    }

    /**
     * The first column of the first row, or fallback when there is no row.
     */
    private String queryString(String sql, String[] args, String fallback) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        // moveToFirst is false on an empty result, which gives fallback. A matched row whose
        // column is SQL NULL gives null, not fallback.
        String value = cursor.moveToFirst() ? cursor.getString(0) : fallback;
        cursor.close();
        return value;
    }

    private long count(String table, String where, String[] args) {
        // queryNumEntries runs a COUNT with the optional where clause, and a null where counts the
        // whole table.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where, args);
    }

    // settings

    public String getMode() {
        // With no settings row, mode falls back to "day", and getLan and getNotify below fall back
        // to "en" and "1".
        return queryString("SELECT mode FROM settings LIMIT 1", null, "day");
    }

    public String getLan() {
        return queryString("SELECT lan FROM settings LIMIT 1", null, "en");
    }

    public String getNotify() {
        return queryString("SELECT notify FROM settings LIMIT 1", null, "1");
    }

    public boolean hasSettings() {
        return count("settings", null, null) > 0;
    }

    public void insertSetting(String id, String mode, String lan, String notify) {
        // A plain insert, so a second call with an id already stored breaks the primary key.
        // insert then returns -1 instead of throwing, and nothing is written.
        getWritableDatabase().insert("settings", null, settingValues(id, mode, lan, notify));
    }

    /** Replaces the row with this id, so it also works before any row was inserted. */
    public void updateSetting(String id, String mode, String lan, String notify) {
        // CONFLICT_REPLACE deletes the old row and inserts a new one, so every column must be
        // passed, not only the one being changed.
        getWritableDatabase().insertWithOnConflict("settings", null, settingValues(id, mode, lan, notify),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ContentValues settingValues(String id, String mode, String lan, String notify) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("mode", mode);
        values.put("lan", lan);
        values.put("notify", notify);
        return values;
    }

    // user

    public boolean hasUser() {
        return count("user", null, null) > 0;
    }

    /** Keeps only this user. */
    public void insertUser(String email, String password) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("user", null, null);
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("password", password);
        db.insert("user", null, values);
    }

    /** null when no user is stored. */
    public String getUserEmail() {
        return queryString("SELECT email FROM user LIMIT 1", null, null);
    }

    /** null when no user is stored. */
    public String getUserPassword() {
        return queryString("SELECT password FROM user LIMIT 1", null, null);
    }

    // downloads

    public void insertDownload(String name, String size, String image, String url, String version, String directory,
                               String status, String downloadId, String packageName, String obbUrls) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("size", size);
        values.put("image", image);
        values.put("url", url);
        values.put("version", version);
        values.put("directory", directory);
        values.put("status", status);
        values.put("download_id", downloadId);
        values.put("package_name", packageName);
        values.put("obb_urls", obbUrls);
        getWritableDatabase().insert("downloads", null, values);
    }

    public boolean isDownloadExistsWithVersion(String name, String version, String status) {
        // True only when name, version and status all match. The same app at another version or in
        // another state counts as absent.
        return count("downloads", "name = ? AND version = ? AND status = ?", new String[]{name, version, status}) > 0;
    }

    public List<DownloadRecord> getDownloadsByStatus(String status) {
        return queryDownloads("status = ?", new String[]{status});
    }

    public List<DownloadRecord> getRecordsByStatus(String name, String status) {
        return queryDownloads("name = ? AND status = ?", new String[]{name, status});
    }

    private List<DownloadRecord> queryDownloads(String where, String[] args) {
        List<DownloadRecord> records = new ArrayList<>();
        // The columns are listed in DownloadRecord's constructor order, so indexes 0 to 10 map
        // straight across. Ordering by id returns the oldest row first.
        Cursor cursor = getReadableDatabase().query("downloads", new String[]{"id", "name", "size", "image", "url",
                "version", "directory", "status", "download_id", "package_name", "obb_urls"}, where, args, null, null, "id");
        while (cursor.moveToNext()) {
            records.add(new DownloadRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10)));
        }
        cursor.close();
        return records;
    }

    public boolean hasAppWithStatus(String name, String status) {
        return count("downloads", "name = ? AND status = ?", new String[]{name, status}) > 0;
    }

    /** The version of the newest "installed" record for this app, or null when none. */
    public String getInstalledVersion(String name) {
        // ORDER BY id DESC picks the most recently inserted row. If an app was recorded installed
        // at 1.0 and then at 1.1, "1.1" is returned.
        return queryString("SELECT version FROM downloads WHERE name = ? AND status = ? ORDER BY id DESC LIMIT 1",
                new String[]{name, "installed"}, null);
    }

    public String getDownloadId(String url) {
        // Falls back to "0", not null, when no row has this url. When several rows share the url,
        // the newest one wins.
        return queryString("SELECT download_id FROM downloads WHERE url = ? ORDER BY id DESC LIMIT 1",
                new String[]{url}, "0");
    }

    public void updateDownloadId(String url, String id) {
        ContentValues values = new ContentValues();
        values.put("download_id", id);
        // Updates every row with this url, not only the newest one that getDownloadId reads.
        getWritableDatabase().update("downloads", values, "url = ?", new String[]{url});
    }

    public void updateDownloadStatus(String url, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        getWritableDatabase().update("downloads", values, "url = ?", new String[]{url});
    }

    /** "" when no record has this url. */
    public String getPackageName(String url) {
        return queryString("SELECT package_name FROM downloads WHERE url = ? ORDER BY id DESC LIMIT 1",
                new String[]{url}, "");
    }

    public void deleteDownload(String name, String version) {
        // Removes every row with this name and version, whatever its status.
        getWritableDatabase().delete("downloads", "name = ? AND version = ?", new String[]{name, version});
    }

    public void deleteDownloadsByStatus(String status) {
        getWritableDatabase().delete("downloads", "status = ?", new String[]{status});
    }

    /**
     * The newest "installing" record becomes "installed" with this package name. Returns its app
     * name, or null when nothing is installing.
     */
    public String markInstalled(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        // Takes only the single newest "installing" row, whatever package was added. Its id and
        // name are read before the cursor is closed.
        Cursor cursor = db.rawQuery("SELECT id, name FROM downloads WHERE status = ? ORDER BY id DESC LIMIT 1", new String[]{"installing"});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        String id = cursor.getString(0);
        String name = cursor.getString(1);
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("status", "installed");
        values.put("package_name", packageName);
        // Updating by the row's own id changes just that row, even when other rows share its name
        // or url.
        db.update("downloads", values, "id = ?", new String[]{id});
        return name;
    }

    // favourites

    public boolean isFavorite(String name, String version) {
        return count("favourites", "name = ? AND version = ?", new String[]{name, version}) > 0;
    }

    public void insertFavorite(String name, String version) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("version", version);
        getWritableDatabase().insert("favourites", null, values);
    }

    public void deleteFavorite(String name, String version) {
        getWritableDatabase().delete("favourites", "name = ? AND version = ?", new String[]{name, version});
    }

    // notifications

    /** In the order they were stored. */
    public List<NotificationItem> getNotifications() {
        List<NotificationItem> items = new ArrayList<>();
        // ORDER BY rowid gives insertion order, because a TEXT primary key does not replace
        // SQLite's implicit rowid.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, title, date, body, image FROM notifications ORDER BY rowid", null);
        while (cursor.moveToNext()) {
            items.add(new NotificationItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return items;
    }

    public int countNotificationsByStatus(String status) {
        // The long count is narrowed to int. Passing "new" counts the items that
        // updateNotificationStatus has not yet moved to another status.
        return (int) count("notifications", "status = ?", new String[]{status});
    }

    public void updateNotificationStatus(String id, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        getWritableDatabase().update("notifications", values, "id = ?", new String[]{id});
    }

    public void deleteAllNotifications() {
        getWritableDatabase().delete("notifications", null, null);
    }

    /** Stores the item as "new" unless its id is stored already; returns true when it was new. */
    public boolean insertNotification(NotificationItem item) {
        // The id is checked before inserting, so a notification that comes back in every login
        // answer is stored and reported once.
        if (count("notifications", "id = ?", new String[]{item.getId()}) > 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("title", item.getTitle());
        values.put("date", item.getDate());
        values.put("body", item.getBody());
        values.put("image", item.getImage());
        // Set here rather than taken from the item, since NotificationItem carries no status.
        values.put("status", "new");
        getWritableDatabase().insert("notifications", null, values);
        return true;
    }
}
