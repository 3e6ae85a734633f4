/*
 * Drives each screen of the store through Robolectric after setUp stores a settings row with the
 * values "dark" and "ar", then checks Arabic texts, right-to-left layout and the visibility of
 * Arabic-only views. The single test seeds two download rows, starts the service, opens
 * MainActivity and walks its navigation to apps, updates and downloads. It idles the main looper
 * after each click so fragment work finishes before views are read. It then builds the
 * notification, user and login activities on their own and checks one Arabic text or view in each.
 */
package com.app.store.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.store.R;
import com.app.store.StoreTestHelper;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.storage.StorageUtils;
import app.storage.StoreDatabase;

/** In Arabic and dark mode every screen opens with its _ar layout and Arabic texts. */
@RunWith(RobolectricTestRunner.class)
public class ArabicDarkScreensTest {
    /**
     * Opened on the test application in setUp and used to seed settings and downloads before any
     * activity is built, so each screen reads them when it starts.
     */
    private StoreDatabase db;

    @Before
    public void setUp() throws Exception {
        StoreTestHelper.startServer();
        StoreTestHelper.createProviders();
        StoreTestHelper.newProcess();
        StoreTestHelper.signIn();
        db = new StoreDatabase(RuntimeEnvironment.getApplication());
        // The settings row is written before any activity exists, so every screen built below
        // inflates with Arabic and dark mode from its first layout.
        db.insertSetting("1", "dark", "ar", "1");
    }

    /**
     * Reads the text of a view in the list's first attached child; getChildAt(0) is null until the
     * list has laid out a row, so it is called only after the looper has run.
     */
    private static String firstRowText(Activity activity, int listId, int textId) {
        RecyclerView list = activity.findViewById(listId);
        return ((TextView) list.getChildAt(0).findViewById(textId)).getText().toString();
    }

    @Test
    public void everyScreenOpensInArabicAndDark() throws Exception {
        String dir = StorageUtils.getStorageDirectory(RuntimeEnvironment.getApplication());
        db.insertDownload("Notes", "8 MB", "http://localhost:8765/files/icons/notes.png", "http://localhost:8765/files/apk/notes-1.0.apk", "1.0", dir,
                "installed", "0", "com.example.notes", "");
        db.insertDownload("Flashlight", "2 MB", "http://localhost:8765/files/icons/notes.png", "http://localhost:8765/files/apk/flashlight-1.1.apk", "1.1", dir,
                "inprogress", "0", "", "");
        StoreTestHelper.createService();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() takes the activity through create, start and resume; the wait then polls until
        // the view with id gif is no longer visible before any text is read.
        StoreTestHelper.waitFor(() -> main.findViewById(R.id.gif).getVisibility() != View.VISIBLE);
        assertEquals("التطبيقات", ((TextView) main.findViewById(R.id.nav_apps)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.findViewById(R.id.rootView).getLayoutDirection());
        // The code reverses the rows for Arabic: a row's first app sits at its right end.
        RecyclerView row = main.findViewById(R.id.recyclerView_downloadedApps);
        View first = row.findViewHolderForAdapterPosition(0).itemView;
        // Adapter position 0 lying to the right of position 1, with its right edge within half its
        // own width of the row's right end, confirms both the reversed order and the right-end
        // start.
        assertTrue(first.getLeft() > row.findViewHolderForAdapterPosition(1).itemView.getLeft());
        assertTrue(first.getRight() > row.getWidth() - first.getWidth() / 2);

        main.findViewById(R.id.nav_apps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("البحث عن تطبيق", ((TextView) main.findViewById(R.id.edit_search)).getHint().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_icon_ar).getVisibility());

        main.findViewById(R.id.nav_updates).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("تحديث", firstRowText(main, R.id.recyclerView_update, R.id.update));
        assertEquals("التطبيقات ( 1 )", ((TextView) main.findViewById(R.id.text2)).getText().toString());

        main.findViewById(R.id.nav_downloads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tab);
        // Reads the title of the tab at index 2 and then the first row's start label, which comes
        // from one of the two seeded download rows.
        assertEquals("قيد التحميل", tabs.getTabAt(2).getText().toString());
        assertEquals("بدء", firstRowText(main, R.id.downloads_list, R.id.btn_start));
        // Clicking clear only opens a confirmation dialog; its header is read and the dialog is
        // never confirmed, so no rows are deleted.
        main.findViewById(R.id.clear).performClick();
        assertEquals("حذف الكل !", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.header)).getText().toString());

        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals("حذف الكل", ((TextView) notifications.findViewById(R.id.clear_text)).getText().toString());
        // This test inserts no notifications, so the expected count of three comes from data
        // prepared by the helpers in setUp.
        assertEquals(3, ((RecyclerView) notifications.findViewById(R.id.notification_recycleview)).getAdapter().getItemCount());

        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Only the Arabic name view's visibility is checked; the user screen reads the same
        // settings row as the main activity.
        assertEquals(View.VISIBLE, user.findViewById(R.id.user_name_ar).getVisibility());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("تسجيل الدخول", ((TextView) login.findViewById(R.id.button_login)).getText().toString());
    }
}
