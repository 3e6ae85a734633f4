/*
 * Labels and colours the sign-in form from the language and mode in StoreDatabase, then sends the
 * typed email and password to storeService.signIn on a worker thread when the button is clicked.
 * The answer returns to the main thread through runOnUiThread and showAnswer. A "success" status
 * saves the credentials with insertUser, puts the response into the static storeService.appData
 * and replaces this screen with MainActivity. Any other status, or an exception, puts its message
 * into messageText. The database opened in onCreate is closed in onDestroy.
 */
package com.app.store.UI;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.store.Behaviour.storeService;
import com.app.store.R;

import app.storage.ApiResponse;
import app.storage.StoreDatabase;

/**
 * Signs the user in at the store server. Success stores the user and opens MainActivity; otherwise
 * the server's message, or the error's text, is shown.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText emailField, passwordField;
    private Button loginButton;
    private TextView messageText;
    private RelativeLayout mainLayout;
    /**
     * Opened in onCreate and closed in onDestroy; it gives the language and mode and stores the
     * user after a successful sign-in.
     */
    private StoreDatabase preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must exist before the language and mode checks below, which both read from it.
        preferences = new StoreDatabase(this);

        emailField = findViewById(R.id.edit_email);
        passwordField = findViewById(R.id.edit_password);
        loginButton = findViewById(R.id.button_login);
        messageText = findViewById(R.id.login_message);
        mainLayout = findViewById(R.id.main);

        // Any language other than "en" gets the Arabic texts.
        if (preferences.getLan().equals("en")) {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
            emailField.setHint("Email");
            passwordField.setHint("Password");
            loginButton.setText("Sign in");
            loginButton.setTypeface(typeface);
            messageText.setTypeface(typeface);
        } else {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "AbdoLine.ttf");
            emailField.setHint("البريد الإلكتروني");
            passwordField.setHint("كلمة المرور");
            loginButton.setText("تسجيل الدخول");
            loginButton.setTypeface(typeface);
            messageText.setTypeface(typeface);
        }

        // Only "dark" picks the dark colours; any other mode value gets the light ones.
        if (preferences.getMode().equals("dark")) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }

        // The fields are read at click time, so their current text goes to signIn; an empty field
        // is sent as an empty string.
        loginButton.setOnClickListener(view -> signIn(emailField.getText().toString(), passwordField.getText().toString()));
    }

    @SuppressLint("ResourceType")
    private void applyDarkTheme() {
        mainLayout.setBackgroundColor(Color.parseColor("#363668"));
        emailField.setTextColor(Color.parseColor("#ffffff"));
        emailField.setHintTextColor(Color.parseColor("#ffffff"));
        passwordField.setTextColor(Color.parseColor("#ffffff"));
        passwordField.setHintTextColor(Color.parseColor("#ffffff"));
        messageText.setTextColor(Color.parseColor("#ffffff"));
    }

    @SuppressLint("ResourceType")
    private void applyLightTheme() {
        mainLayout.setBackgroundColor(Color.parseColor("#FBFBFD"));
        emailField.setTextColor(Color.parseColor("#707070"));
        emailField.setHintTextColor(Color.parseColor("#707070"));
        passwordField.setTextColor(Color.parseColor("#707070"));
        passwordField.setHintTextColor(Color.parseColor("#707070"));
        messageText.setTextColor(Color.parseColor("#707070"));
    }

    /**
     * The request runs off the main thread; its answer is shown on it.
     */
    private void signIn(String email, String password) {
        // Stays disabled until showAnswer runs on the main thread, so repeated clicks cannot start
        // parallel requests.
        loginButton.setEnabled(false);
        new Thread(() -> {
            // Stays null when signIn throws; showAnswer treats null as a failure and shows the
            // exception text instead.
            ApiResponse response = null;
            String message;
            try {
                response = storeService.signIn(this, email, password);
                message = response.getMessage();
            } catch (Exception e) {
                message = e.toString();
            }
            // A lambda may capture only effectively final locals, so the results are copied into
            // final ones before they are handed to the main thread.
            ApiResponse answer = response;
            String answerMessage = message;
            // Views may only be changed on the main thread, so the answer is posted there.
            runOnUiThread(() -> showAnswer(email, password, answer, answerMessage));
        }).start();
    }

    private void showAnswer(String email, String password, ApiResponse response, String message) {
        loginButton.setEnabled(true);
        // The null check covers the exception path, and the status must equal "success" exactly.
        if (response != null && response.getStatus().equals("success")) {
            preferences.insertUser(email, password);
            // The response is kept in the static storeService.appData, which holds the catalogue
            // for the rest of the process.
            storeService.appData = response;
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the sign-in screen, so Back from MainActivity does not return to
            // it.
            finish();
        } else {
            messageText.setText(message);
        }
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy, matching the open in onCreate.
        preferences.close();
        super.onDestroy();
    }
}
