package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreDatabaseTest {
    private StoreDatabase db;

    @Before
    public void setUp() {
        db = new StoreDatabase(RuntimeEnvironment.getApplication());
    }

    private void download(String name, String version, String url, String status) {
        db.insertDownload(name, "1 MB", "img", url, version, "/dir", status, "7", "", "");
    }

    @Test
    public void downloadStatuses() {
        assertEquals("0", db.getDownloadId("http://x/a.apk"));
        assertNull(db.markInstalled("com.example.a"));
        download("A", "1.0", "http://x/a-1.0.apk", "installed");
        download("A", "2.0", "http://x/a-2.0.apk", "installing");
        download("B", "1.0", "http://x/b.apk", "completed");

        assertTrue(db.isDownloadExistsWithVersion("A", "2.0", "installing"));
        assertFalse(db.isDownloadExistsWithVersion("A", "2.0", "installed"));
        assertEquals("B", db.getDownloadsByStatus("completed").get(0).getName());
        assertEquals("7", db.getDownloadId("http://x/b.apk"));

        assertEquals("A", db.markInstalled("com.example.a"));
        assertEquals(2, db.getRecordsByStatus("A", "installed").size());
        assertEquals("com.example.a", db.getPackageName("http://x/a-2.0.apk"));
        assertEquals("", db.getPackageName("http://x/a-1.0.apk"));
        assertEquals("completed", db.getDownloadsByStatus("completed").get(0).getStatus());
        assertNull(db.markInstalled("com.example.b"));
    }

    @Test
    public void favouritesByNameAndVersion() {
        db.insertFavorite("A", "1.0");
        assertTrue(db.isFavorite("A", "1.0"));
        assertFalse(db.isFavorite("A", "2.0"));
        db.deleteFavorite("A", "2.0");
        assertTrue(db.isFavorite("A", "1.0"));
        db.deleteFavorite("A", "1.0");
        assertFalse(db.isFavorite("A", "1.0"));
    }

    @Test
    public void settingsDefaultsAndUpdates() {
        assertEquals("day", db.getMode());
        assertEquals("en", db.getLan());
        assertEquals("1", db.getNotify());
        assertFalse(db.hasSettings());

        db.updateSetting("1", "dark", "ar", "0");
        assertEquals("dark", db.getMode());
        assertEquals("ar", db.getLan());
        assertEquals("0", db.getNotify());
        db.updateSetting("1", "day", "ar", "0");
        assertEquals("day", db.getMode());
    }

    @Test
    public void insertSettingThenHasSettings() {
        db.insertSetting("1", "dark", "en", "1");
        assertTrue(db.hasSettings());
        assertEquals("dark", db.getMode());
    }

    @Test
    public void notificationsSavedOnceById() {
        NotificationItem item = new NotificationItem("n1", "Title", "2024-01-01", "Body", "");
        assertTrue(db.insertNotification(item));
        assertFalse(db.insertNotification(new NotificationItem("n1", "Other", "2024-01-02", "Other", "")));
        assertEquals(1, db.getNotifications().size());
        assertEquals("Title", db.getNotifications().get(0).getTitle());
        assertEquals(1, db.countNotificationsByStatus("new"));
    }
}
