package com.app.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.store.UI.LoginActivity;
import com.app.store.UI.MainActivity;
import com.app.store.UI.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's host for the README's start command: with the store server stand-in running, it
 * launches SplashActivity under Robolectric, does only what Android does (creates the service and
 * the providers that the manifest declares, opens the activity that was started), and prints what
 * each screen shows, through sign-in to the home rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        StoreTestHelper.startServer();
        StoreTestHelper.createProviders();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StoreTestHelper.createService();
        show("Splash", splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        LoginActivity login = StoreTestHelper.startNext(splash, LoginActivity.class);
        show("Sign in", login);
        ((EditText) login.findViewById(R.id.edit_email)).setText(StoreTestHelper.EMAIL);
        ((EditText) login.findViewById(R.id.edit_password)).setText(StoreTestHelper.PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        StoreTestHelper.waitFor(login::isFinishing);

        MainActivity main = StoreTestHelper.startNext(login, MainActivity.class);
        StoreTestHelper.waitFor(() -> main.findViewById(R.id.gif).getVisibility() != View.VISIBLE);
        show("Home", main);
    }

    private static void show(String screen, Activity activity) {
        System.out.println("== " + screen + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.equals("null")) {
                System.out.println("  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
