/*
 * Shows a portrait splash screen whose background follows the stored mode and starts storeService
 * if it is not running. After three seconds it opens MainActivity when a user is stored, or
 * LoginActivity otherwise.
 */
package com.app.store.UI;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.app.store.Behaviour.storeService;
import com.app.store.R;
import com.app.store.Utilities.ServiceUtils;

import app.storage.StoreDatabase;

public class SplashActivity extends AppCompatActivity {

    ImageView splashImage;
    RelativeLayout mainLayout;
    StoreDatabase preferences;

    /**
     * Starts the service only when ServiceUtils reports it is not already running. Any exception
     * from the check or the start is printed, and the splash carries on.
     */
    private void startStoreService() {
        try {
            boolean isServiceRunning = ServiceUtils.isServiceRunning(this, storeService.class);
            if (!isServiceRunning) {
                Intent serviceIntent = new Intent(this, storeService.class);
                startService(serviceIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_splash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        preferences = new StoreDatabase(this);
        startStoreService();
        mainLayout = findViewById(R.id.main);
        splashImage = findViewById(R.id.image);
        // Only the exact value "day" gets the light background. Any other mode, including "dark",
        // gets the dark one.
        mainLayout.setBackgroundColor(preferences.getMode().equals("day")
                ? Color.parseColor("#FBFBFD") : Color.parseColor("#363668"));

        // Chosen once here, so the delayed runnable uses this value even if the stored user
        // changes during the wait.
        Class targetActivity = preferences.hasUser() ? MainActivity.class : LoginActivity.class;

        // The Handler is created on the main thread, so the runnable runs on the UI thread after
        // 3000 ms. finish() then removes the splash from the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, targetActivity);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }
}
