/*
 * Shows the stored notification list in a vertical RecyclerView, styled by the saved language and
 * light or dark mode, and lets the user clear the list or switch notifications on and off.
 * onCreate builds the views, the StoreDatabase and the adapter through initViews, copies the
 * database's notifications into the shared list the adapter holds, then marks each of them read.
 * The notifications list is the adapter's backing data, so each change to it is followed by
 * notifyDataSetChanged. Language, mode and notify settings are read from StoreDatabase again at
 * each point of use.
 */
package com.app.store.UI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.store.Adapter.NotificationAdapter;
import com.app.store.R;

import java.util.ArrayList;
import java.util.List;

import app.storage.NotificationItem;
import app.storage.StoreDatabase;

public class NotificationActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    /**
     * Backing list handed to the adapter in setupRecyclerView. It is filled and cleared in place,
     * so the adapter keeps reading the same list object.
     */
    private List<NotificationItem> notifications = new ArrayList<>();
    private TextView clearText, emptyText;
    private ImageView backButton, notificationToggle;
    private RelativeLayout mainContainer;
    private StoreDatabase storeDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window draw past the screen limits, under the system bars.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_notification);
        // Must run first, because it creates storeDb and the adapter that the next two calls use.
        initViews();
        showNotifications(storeDb.getNotifications());
        // Runs after showNotifications because it walks the in-memory list, not the database.
        // Called earlier, it would find the list empty and mark nothing.
        markAllAsRead();

        clearText.setOnClickListener(view -> showClearDialog());

        backButton.setOnClickListener(view -> {
            Intent intent = new Intent(NotificationActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        });

        // Flips the stored notify flag between "1" and "0", keeps the stored mode and language,
        // and swaps the icon to match the current mode. For example, notify "1" in dark mode
        // becomes "0" and shows notification_off_dark.
        notificationToggle.setOnClickListener(view -> {
            if (storeDb.getNotify().equals("1")) {
                storeDb.updateSetting("1", storeDb.getMode(), storeDb.getLan(), "0");
                notificationToggle.setBackgroundResource(storeDb.getMode().equals("dark")
                        ? R.raw.notification_off_dark : R.raw.notification_off_white);
            } else {
                storeDb.updateSetting("1", storeDb.getMode(), storeDb.getLan(), "1");
                notificationToggle.setBackgroundResource(storeDb.getMode().equals("dark")
                        ? R.raw.notification_on_dark : R.raw.notification_on_white);
            }
        });
    }

    public void initViews() {
        storeDb = new StoreDatabase(this);
        clearText = findViewById(R.id.clear_text);
        emptyText = findViewById(R.id.empty_text);
        backButton = findViewById(R.id.back);
        notificationToggle = findViewById(R.id.notification);
        recyclerView = findViewById(R.id.notification_recycleview);
        mainContainer = findViewById(R.id.container);

        if (storeDb.getLan().equals("en")) {
            setEnglishText();
        } else {
            setArabicText();
        }

        if (storeDb.getMode().equals("dark")) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }

        setupRecyclerView();
    }

    /**
     * With reverse layout off, the first item in notifications is shown at the top of the vertical
     * list.
     */
    private void setupRecyclerView() {
        adapter = new NotificationAdapter(notifications, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(false);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends every item to the shared list and refreshes the adapter. An empty list hides the
     * clear button and shows the empty message. A non-empty list leaves both visibilities as the
     * layout set them.
     */
    private void showNotifications(List<NotificationItem> list) {
        if (list.isEmpty()) {
            clearText.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
        for (NotificationItem item : list) {
            notifications.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private void setArabicText() {
        Typeface arabicTypeface = Typeface.createFromAsset(getApplication().getAssets(), "AbdoLine.ttf");
        clearText.setText("حذف الكل");
        emptyText.setText("لا توجد بيانات في قائمة الإشعارات!");
        clearText.setTypeface(arabicTypeface);
        emptyText.setTypeface(arabicTypeface);
    }

    private void setEnglishText() {
        Typeface englishTypeface = Typeface.createFromAsset(getApplication().getAssets(), "OpenSans-Regular.ttf");
        clearText.setText("Clear all");
        emptyText.setText("There is no data in the notification list!");
        clearText.setTypeface(englishTypeface);
        emptyText.setTypeface(englishTypeface);
    }

    /**
     * The toggle icon is chosen from the stored notify flag, so it is correct before the user taps
     * it.
     */
    @SuppressLint("ResourceType")
    private void applyDarkTheme() {
        clearText.setTextColor(Color.parseColor("#ffffff"));
        emptyText.setTextColor(Color.parseColor("#ffffff"));
        mainContainer.setBackgroundColor(Color.parseColor("#363668"));
        notificationToggle.setBackgroundResource(storeDb.getNotify().equals("1")
                ? R.raw.notification_on_dark : R.raw.notification_off_dark);
        backButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Light counterpart of applyDarkTheme: grey text, a near-white page, and the back icon tinted
     * with text_lite.
     */
    @SuppressLint("ResourceType")
    private void applyLightTheme() {
        clearText.setTextColor(Color.parseColor("#707070"));
        emptyText.setTextColor(Color.parseColor("#707070"));
        mainContainer.setBackgroundColor(Color.parseColor("#FBFBFD"));
        notificationToggle.setBackgroundResource(storeDb.getNotify().equals("1")
                ? R.raw.notification_on_white : R.raw.notification_off_white);
        backButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.text_lite), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Marks only the items already loaded into notifications as read, with one database update per
     * item id.
     */
    private void markAllAsRead() {
        for (NotificationItem item : notifications) {
            storeDb.updateNotificationStatus(item.getId(), "read");
        }
    }

    /**
     * Back leaves for MainActivity and finishes this activity, the same as the on-screen back
     * button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Asks for confirmation before clearing. Because the dialog is not cancelable, back presses
     * and outside touches do not close it; only the two buttons do.
     */
    public void showClearDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        // Makes the window background transparent, so only the layout's own background, set below,
        // is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView header = dialog.findViewById(R.id.header);
        TextView title = dialog.findViewById(R.id.title);
        TextView btnOk = dialog.findViewById(R.id.ok);
        TextView noBtn = dialog.findViewById(R.id.no);
        FrameLayout frmNo = dialog.findViewById(R.id.frmNo);
        FrameLayout frmOk = dialog.findViewById(R.id.frmOk);
        RelativeLayout background = dialog.findViewById(R.id.background);

        if (storeDb.getLan().equals("en")) {
            title.setText("Do you want to delete all notifications?");
            header.setText("Clear All !");
            btnOk.setText("YES");
            noBtn.setText("NO");
        } else {
            title.setText("هل تريد حذف جميع الإشعارات؟");
            header.setText("حذف الكل !");
            btnOk.setText("نعم");
            noBtn.setText("لا");
        }

        // The format is #AARRGGBB, so alpha B3 (179 of 255) gives about 70% opacity: white in
        // light mode, a dark tint in dark mode.
        String bgColor = "#B3FFFFFF";
        if (storeDb.getMode().equals("dark")) {
            header.setTextColor(Color.parseColor("#ffffff"));
            title.setTextColor(Color.parseColor("#ffffff"));
            bgColor = "#B3252547";
        } else {
            header.setTextColor(Color.parseColor("#707070"));
            title.setTextColor(Color.parseColor("#707070"));
        }
        background.setBackgroundColor(Color.parseColor(bgColor));

        frmNo.setOnClickListener(v -> dialog.dismiss());
        // Deletes from the database first. It then empties the shared list and refreshes the
        // adapter so the screen matches, and switches to the empty-state text before closing.
        frmOk.setOnClickListener(v -> {
            storeDb.deleteAllNotifications();
            notifications.clear();
            adapter.notifyDataSetChanged();
            clearText.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            dialog.cancel();
        });
        dialog.show();
    }
}
