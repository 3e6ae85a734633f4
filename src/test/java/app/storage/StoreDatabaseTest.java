/*
 * Checks StoreDatabase.markInstalled against download rows. A package with no "installing" row
 * gives null. When two rows for one name are installing, the row inserted later receives the
 * package name and supplies the installed version, and the earlier row keeps an empty package
 * name.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreDatabaseTest {
    private final StoreDatabase db = new StoreDatabase(RuntimeEnvironment.getApplication());

    /**
     * Only name, version, url and status vary; every other column gets a fixed value.
     */
    private void download(String name, String version, String url, String status) {
        db.insertDownload(name, "1 MB", "img", url, version, "/dir", status, "7", "", "");
    }

    @Test
    public void markInstalledTakesTheNewestInstallingRecord() {
        download("B", "1.0", "http://x/b.apk", "completed");
        assertNull(db.markInstalled("com.example.b"));

        download("A", "1.0", "http://x/a-1.0.apk", "installing");
        download("A", "2.0", "http://x/a-2.0.apk", "installing");
        assertEquals("A", db.markInstalled("com.example.a"));
        assertEquals("com.example.a", db.getPackageName("http://x/a-2.0.apk"));
        assertEquals("", db.getPackageName("http://x/a-1.0.apk"));
        assertEquals("2.0", db.getInstalledVersion("A"));
    }
}
