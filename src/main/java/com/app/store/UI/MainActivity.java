/*
 * Builds the store's main screen: tab labels and colours come from StoreDatabase, and one fragment
 * at a time is placed in R.id.container by showFragment, which replaces whatever was there. Each
 * of the five bottom tabs opens a fresh fragment instance. A local "Selecetd_Box" broadcast can
 * switch to the apps, updates or downloads screen, but only while the activity is started, because
 * that receiver lives from onStart to onStop. A "Mode_Status" broadcast re-colours the screen at
 * any time between onCreate and onDestroy. An intent extra "direction" equal to "download" opens
 * the downloads screen first instead of home.
 */
package com.app.store.UI;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.store.R;

import app.storage.StoreDatabase;

/**
 * Hosts the home, apps, updates, downloads and My Store screens in one container, chosen from the
 * bottom bar or by the "Selecetd_Box" broadcast. "Mode_Status" re-colours it.
 */
public class MainActivity extends AppCompatActivity {

    private TextView homeTab, appsTab, updatesTab, downloadsTab, myStoreTab;
    /**
     * Holds the same five views as the fields above, in bar order; setLabels and applyMode loop
     * over it, so it must be filled before either of them runs.
     */
    private TextView[] tabs;
    private RelativeLayout mainLayout;
    private LinearLayout bottomBar;
    private StoreDatabase preferences;

    /**
     * Any value other than "apps", "updates" or "downloads" leaves the container unchanged.
     */
    private BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String selected = intent.getStringExtra("fragment_selected");
            if (selected.equals("apps")) {
                showFragment(AppListFragment.newInstance());
            } else if (selected.equals("updates")) {
                showFragment(UpdateFragment.newInstance());
            } else if (selected.equals("downloads")) {
                showFragment(DownloadsFragment.newInstance());
            }
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy, so the colours follow a mode change even
     * while another screen covers this one.
     */
    private BroadcastReceiver modeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra's value goes straight to applyMode, so it follows the same "dark" or light
            // rule as the saved mode.
            applyMode(intent.getStringExtra("Mode_Status_Msg"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = new StoreDatabase(this);

        mainLayout = findViewById(R.id.main);
        bottomBar = findViewById(R.id.bottom_bar);
        homeTab = findViewById(R.id.nav_home);
        appsTab = findViewById(R.id.nav_apps);
        updatesTab = findViewById(R.id.nav_updates);
        downloadsTab = findViewById(R.id.nav_downloads);
        myStoreTab = findViewById(R.id.nav_mystore);
        // Built only after all five lookups, since setLabels and applyMode below depend on it.
        tabs = new TextView[]{homeTab, appsTab, updatesTab, downloadsTab, myStoreTab};

        // Any language other than "en" gets the Arabic labels.
        if (preferences.getLan().equals("en")) {
            setLabels(Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf"),
                    "Home", "Apps", "Updates", "Downloads", "My Store");
        } else {
            setLabels(Typeface.createFromAsset(getAssets(), "AbdoLine.ttf"),
                    "الرئيسية", "التطبيقات", "التحديثات", "التنزيلات", "متجري");
        }
        // The same method serves the start-up colours and later broadcasts, so both paths always
        // paint the same colours.
        applyMode(preferences.getMode());

        homeTab.setOnClickListener(view -> showFragment(HomeFragment.newInstance()));
        appsTab.setOnClickListener(view -> showFragment(AppListFragment.newInstance()));
        updatesTab.setOnClickListener(view -> showFragment(UpdateFragment.newInstance()));
        downloadsTab.setOnClickListener(view -> showFragment(DownloadsFragment.newInstance()));
        myStoreTab.setOnClickListener(view -> showFragment(MyStoreFragment.newInstance()));

        LocalBroadcastManager.getInstance(this).registerReceiver(modeReceiver, new IntentFilter("Mode_Status"));

        // An install from the details screen opens on the downloads screen.
        if ("download".equals(getIntent().getStringExtra("direction"))) {
            showFragment(DownloadsFragment.newInstance());
        } else {
            // When the extra is missing or holds any other value, home is shown.
            showFragment(HomeFragment.newInstance());
        }
    }

    private void setLabels(Typeface typeface, String home, String apps, String updates, String downloads, String myStore) {
        homeTab.setText(home);
        appsTab.setText(apps);
        updatesTab.setText(updates);
        downloadsTab.setText(downloads);
        myStoreTab.setText(myStore);
        for (TextView tab : tabs) {
            tab.setTypeface(typeface);
        }
    }

    @SuppressLint("ResourceType")
    private void applyMode(String mode) {
        // Only "dark" gets the dark colours.
        boolean dark = mode.equals("dark");
        // For example, "dark" gives a #363668 background, a #252547 bar and white tab text, while
        // "light", or any other value, gives #FBFBFD, #FFFFFF and #707070.
        mainLayout.setBackgroundColor(Color.parseColor(dark ? "#363668" : "#FBFBFD"));
        bottomBar.setBackgroundColor(Color.parseColor(dark ? "#252547" : "#FFFFFF"));
        for (TextView tab : tabs) {
            tab.setTextColor(Color.parseColor(dark ? "#ffffff" : "#707070"));
        }
    }

    private void showFragment(Fragment fragment) {
        // replace removes the fragment that is currently in the container, and commit is
        // asynchronous, so the new fragment is attached only when the main looper runs next.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    // Only a started activity may change its fragments: a stopped one under another leaves them be.
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(selectionReceiver, new IntentFilter("Selecetd_Box"));
    }

    @Override
    protected void onStop() {
        // Removed before super.onStop, mirroring the registration in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selectionReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // modeReceiver was registered once in onCreate, so it is removed here together with
        // closing the database.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(modeReceiver);
        preferences.close();
        super.onDestroy();
    }
}
