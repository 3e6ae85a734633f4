/*
 * Shows the details of one catalogue app. It reads name and version from the launching intent,
 * keeps the apps in storeService.appData that match both, and hands them to AppDetailsAdapter in a
 * vertical list. The background follows the stored mode, and the database opened for it is closed
 * in onDestroy.
 */
package com.app.store.UI;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.store.Adapter.AppDetailsAdapter;
import com.app.store.Behaviour.storeService;
import com.app.store.R;

import java.util.ArrayList;
import java.util.List;

import app.storage.AppInfo;
import app.storage.StoreDatabase;

/**
 * Shows the app of the catalogue named by the "name" and "version" extras through
 * AppDetailsAdapter.
 */
public class AppDetailsActivity extends AppCompatActivity {

    private RecyclerView detailsList;
    private StoreDatabase preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);
        preferences = new StoreDatabase(this);

        RelativeLayout mainLayout = findViewById(R.id.main);
        // Any mode other than "dark", including the "day" fallback, gives the light background.
        mainLayout.setBackgroundColor(preferences.getMode().equals("dark")
                ? Color.parseColor("#363668") : Color.parseColor("#FBFBFD"));

        String name = getIntent().getStringExtra("name");
        String version = getIntent().getStringExtra("version");
        List<AppInfo> apps = new ArrayList<>();
        // Keeps every match, so repeated entries with the same name and version all appear, and no
        // match gives an empty list.
        for (AppInfo app : storeService.appData.getApps()) {
            if (app.getName().equals(name) && app.getVersion().equals(version)) {
                apps.add(app);
            }
        }

        detailsList = findViewById(R.id.details_recycler);
        detailsList.setLayoutManager(new LinearLayoutManager(this));
        detailsList.setAdapter(new AppDetailsAdapter(apps, this));
    }

    @Override
    protected void onDestroy() {
        preferences.close();
        super.onDestroy();
    }
}
