/*
 * Shows the signed-in user's profile in read-only fields, with labels in English or Arabic and
 * colors for light or dark mode, in a full-screen immersive window. onCreate sets up the immersive
 * handling, initViews binds and styles every view from the stored settings, and loadUser fills the
 * fields from storeService.appData. Each label exists twice, once per language, and a language
 * switch only changes which set is visible. The language popup saves the new choice to
 * StoreDatabase and updates the labels at once, without recreating the activity.
 */
package com.app.store.UI;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.app.store.Behaviour.storeService;
import com.app.store.R;

import app.storage.ApiResponse;
import app.storage.StoreDatabase;
import app.storage.UserProfile;

public class UserActivity extends AppCompatActivity {

    /**
     * English labels. Each has an Arabic twin among the Ar fields below, and after initViews only
     * one label of each pair is visible.
     */
    private TextView userNameLabel, emailLabel, phoneLabel, locationLabel, registerLabel, expireLabel;
    /**
     * Display-only fields. initViews disables them, so the user cannot edit the values written by
     * fillUserFields.
     */
    private EditText userNameField, emailField, phoneField, countryField, registerField, expireField;
    private ImageView backButton, languageButton;
    private RelativeLayout mainLayout, userRow, emailRow, phoneRow, countryRow, registerRow, expireRow;
    /**
     * Window decor view, kept so the visibility listener and onWindowFocusChanged can reapply the
     * immersive flags.
     */
    private View decorView;
    private TextView userNameArLabel, emailArLabel, phoneArLabel, locationArLabel, registerArLabel, expireArLabel;
    /**
     * Settings and user store. It is created in initViews and read for language and mode each time
     * they are needed.
     */
    StoreDatabase preferences;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        decorView = getWindow().getDecorView();
        // SYSTEM_UI_FLAG_VISIBLE means the system bars have come back. The immersive flags are
        // reapplied so the bars hide again.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                decorView.setSystemUiVisibility(getSystemUiFlags());
            }
        });
        setContentView(R.layout.activity_user);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // initViews must come before loadUser, because loadUser writes into the fields that
        // initViews looks up.
        initViews();
        loadUser();

        backButton.setOnClickListener(view -> {
            Intent intent = new Intent(UserActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        });

        // Opens the language chooser anchored below the language button.
        languageButton.setOnClickListener(view -> showLanguagePopup(view));
    }

    /**
     * Binds all views, then applies typefaces, language and theme. Fonts are fixed per label set,
     * not per language: fields and English labels always use OpenSans, and Arabic labels always
     * use AbdoLine. A later language switch therefore needs only visibility changes.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void initViews() {
        preferences = new StoreDatabase(this);

        userNameLabel = findViewById(R.id.user_name);
        emailLabel = findViewById(R.id.email_text);
        phoneLabel = findViewById(R.id.phone_text);
        locationLabel = findViewById(R.id.location_text);
        registerLabel = findViewById(R.id.register_text);
        expireLabel = findViewById(R.id.expire_text);

        userNameArLabel = findViewById(R.id.user_name_ar);
        emailArLabel = findViewById(R.id.email_text_ar);
        phoneArLabel = findViewById(R.id.phone_text_ar);
        locationArLabel = findViewById(R.id.location_text_ar);
        registerArLabel = findViewById(R.id.register_text_ar);
        expireArLabel = findViewById(R.id.expire_text_ar);

        userNameField = findViewById(R.id.edit_user);
        emailField = findViewById(R.id.edit_email);
        phoneField = findViewById(R.id.edit_phone);
        countryField = findViewById(R.id.edit_country);
        registerField = findViewById(R.id.edit_register);
        expireField = findViewById(R.id.edit_expire);

        backButton = findViewById(R.id.back);
        languageButton = findViewById(R.id.language);
        mainLayout = findViewById(R.id.main);
        userRow = findViewById(R.id.rela_user);
        emailRow = findViewById(R.id.rela_email);
        phoneRow = findViewById(R.id.rela_phone);
        countryRow = findViewById(R.id.rela_country);
        registerRow = findViewById(R.id.rela_register);
        expireRow = findViewById(R.id.rela_expire);

        userNameField.setEnabled(false);
        emailField.setEnabled(false);
        phoneField.setEnabled(false);
        countryField.setEnabled(false);
        registerField.setEnabled(false);
        expireField.setEnabled(false);

        // Both fonts are loaded from the app's assets folder once and shared by all the views
        // below.
        Typeface arabicTypeface = Typeface.createFromAsset(getApplication().getAssets(), "AbdoLine.ttf");
        Typeface englishTypeface = Typeface.createFromAsset(getApplication().getAssets(), "OpenSans-Regular.ttf");

        userNameField.setTypeface(englishTypeface);
        emailField.setTypeface(englishTypeface);
        phoneField.setTypeface(englishTypeface);
        countryField.setTypeface(englishTypeface);
        registerField.setTypeface(englishTypeface);
        expireField.setTypeface(englishTypeface);

        userNameLabel.setTypeface(englishTypeface);
        emailLabel.setTypeface(englishTypeface);
        phoneLabel.setTypeface(englishTypeface);
        locationLabel.setTypeface(englishTypeface);
        registerLabel.setTypeface(englishTypeface);
        expireLabel.setTypeface(englishTypeface);

        userNameArLabel.setTypeface(arabicTypeface);
        emailArLabel.setTypeface(arabicTypeface);
        phoneArLabel.setTypeface(arabicTypeface);
        locationArLabel.setTypeface(arabicTypeface);
        registerArLabel.setTypeface(arabicTypeface);
        expireArLabel.setTypeface(arabicTypeface);

        // Any language value other than "en" shows the Arabic labels.
        if (preferences.getLan().equals("en")) {
            showEnglishLabels();
        } else {
            showArabicLabels();
        }

        // Any mode other than "dark" gets the light palette.
        if (preferences.getMode().equals("dark")) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }
    }

    /**
     * Dark palette: white labels, a dark page, rows at about 70% opacity (alpha B3 in #AARRGGBB),
     * light-blue values and white icons. Both label sets are colored, so either set can be shown
     * later without theming again.
     */
    @SuppressLint("ResourceType")
    private void applyDarkTheme() {
        userNameLabel.setTextColor(Color.parseColor("#ffffff"));
        emailLabel.setTextColor(Color.parseColor("#ffffff"));
        phoneLabel.setTextColor(Color.parseColor("#ffffff"));
        locationLabel.setTextColor(Color.parseColor("#ffffff"));
        registerLabel.setTextColor(Color.parseColor("#ffffff"));
        expireLabel.setTextColor(Color.parseColor("#ffffff"));

        userNameArLabel.setTextColor(Color.parseColor("#ffffff"));
        emailArLabel.setTextColor(Color.parseColor("#ffffff"));
        phoneArLabel.setTextColor(Color.parseColor("#ffffff"));
        locationArLabel.setTextColor(Color.parseColor("#ffffff"));
        registerArLabel.setTextColor(Color.parseColor("#ffffff"));
        expireArLabel.setTextColor(Color.parseColor("#ffffff"));

        mainLayout.setBackgroundColor(Color.parseColor("#363668"));
        userRow.setBackgroundColor(Color.parseColor("#B3252547"));
        emailRow.setBackgroundColor(Color.parseColor("#B3252547"));
        phoneRow.setBackgroundColor(Color.parseColor("#B3252547"));
        countryRow.setBackgroundColor(Color.parseColor("#B3252547"));
        registerRow.setBackgroundColor(Color.parseColor("#B3252547"));
        expireRow.setBackgroundColor(Color.parseColor("#B3252547"));

        userNameField.setTextColor(Color.parseColor("#7AA4F6"));
        emailField.setTextColor(Color.parseColor("#7AA4F6"));
        phoneField.setTextColor(Color.parseColor("#7AA4F6"));
        countryField.setTextColor(Color.parseColor("#7AA4F6"));
        registerField.setTextColor(Color.parseColor("#7AA4F6"));
        expireField.setTextColor(Color.parseColor("#7AA4F6"));

        backButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_IN);
        languageButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Light palette: grey labels, a near-white page, translucent white rows, blue values, and
     * icons tinted with the text_lite color.
     */
    @SuppressLint("ResourceType")
    private void applyLightTheme() {
        userNameLabel.setTextColor(Color.parseColor("#707070"));
        emailLabel.setTextColor(Color.parseColor("#707070"));
        phoneLabel.setTextColor(Color.parseColor("#707070"));
        locationLabel.setTextColor(Color.parseColor("#707070"));
        registerLabel.setTextColor(Color.parseColor("#707070"));
        expireLabel.setTextColor(Color.parseColor("#707070"));

        userNameArLabel.setTextColor(Color.parseColor("#707070"));
        emailArLabel.setTextColor(Color.parseColor("#707070"));
        phoneArLabel.setTextColor(Color.parseColor("#707070"));
        locationArLabel.setTextColor(Color.parseColor("#707070"));
        registerArLabel.setTextColor(Color.parseColor("#707070"));
        expireArLabel.setTextColor(Color.parseColor("#707070"));

        mainLayout.setBackgroundColor(Color.parseColor("#FBFBFD"));
        userRow.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
        emailRow.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
        phoneRow.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
        countryRow.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
        registerRow.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
        expireRow.setBackgroundColor(Color.parseColor("#B3FFFFFF"));

        userNameField.setTextColor(Color.parseColor("#257FC5"));
        emailField.setTextColor(Color.parseColor("#257FC5"));
        phoneField.setTextColor(Color.parseColor("#257FC5"));
        countryField.setTextColor(Color.parseColor("#257FC5"));
        registerField.setTextColor(Color.parseColor("#257FC5"));
        expireField.setTextColor(Color.parseColor("#257FC5"));

        backButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.text_lite), PorterDuff.Mode.SRC_IN);
        languageButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.text_lite), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Builds a focusable popup below the anchor with one radio button per language. It pre-checks
     * the stored language and colors the popup from the stored mode.
     */
    private void showLanguagePopup(View anchorView) {
        PopupWindow popupWindow = new PopupWindow(this);
        View layout = getLayoutInflater().inflate(R.layout.popup_lan, null);
        popupWindow.setContentView(layout);

        RelativeLayout layoutMain = layout.findViewById(R.id.background);
        RadioGroup radioGroup = layout.findViewById(R.id.lan_radio);
        RadioButton radioAr = layout.findViewById(R.id.radio_ar);
        RadioButton radioEn = layout.findViewById(R.id.radio_en);

        String bgColor = "#B3FFFFFF";
        if (preferences.getMode().equals("dark")) {
            radioAr.setTextColor(Color.parseColor("#ffffff"));
            radioEn.setTextColor(Color.parseColor("#ffffff"));
            bgColor = "#B3252547";
        } else {
            radioAr.setTextColor(Color.parseColor("#707070"));
            radioEn.setTextColor(Color.parseColor("#707070"));
        }
        layoutMain.setBackgroundColor(Color.parseColor(bgColor));

        if (preferences.getLan().equals("en")) {
            radioEn.setChecked(true);
        } else {
            radioAr.setChecked(true);
        }

        // The popup is focusable and outside-touchable and has a non-null background drawable, so
        // a tap outside it dismisses it.
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(anchorView);

        // Saves "ar" as the language. It updates the existing settings row and keeps mode and
        // notify, or, when no settings exist yet, inserts a row with mode "day". The labels switch
        // at once, and the popup stays open.
        radioAr.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View view) {
                if (preferences.hasSettings()) {
                    preferences.updateSetting("1", preferences.getMode(), "ar", preferences.getNotify());
                } else {
                    preferences.insertSetting("1", "day", "ar", preferences.getNotify());
                }
                showArabicLabels();
            }
        });

        // English counterpart of the Arabic handler, saving "en" in the same way and showing the
        // English labels.
        radioEn.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View view) {
                if (preferences.hasSettings()) {
                    preferences.updateSetting("1", preferences.getMode(), "en", preferences.getNotify());
                } else {
                    preferences.insertSetting("1", "day", "en", preferences.getNotify());
                }
                showEnglishLabels();
            }
        });
    }

    /**
     * Reads the profile from the static appData field on storeService. When that field is null,
     * every field stays empty.
     */
    private void loadUser() {
        ApiResponse response = storeService.appData;
        if (response != null) {
            UserProfile user = response.getUserProfile();
            fillUserFields(user);
        }
    }

    /**
     * Hides the navigation bar and lays content out full screen and stable behind the bars.
     * IMMERSIVE is the non-sticky mode, so a swipe brings the bars back until these flags are
     * applied again.
     */
    private int getSystemUiFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
    }

    /**
     * Copies each profile value into its field. The country comes from the nested location object.
     */
    private void fillUserFields(UserProfile user) {
        userNameField.setText(user.getUserName());
        emailField.setText(user.getEmail());
        phoneField.setText(user.getPhone());
        countryField.setText(user.getLocation().getCountry());
        registerField.setText(user.getRegisterDate());
        expireField.setText(user.getExpireDate());
    }

    /**
     * Hides every English label and shows its Arabic twin. INVISIBLE, rather than GONE, keeps each
     * hidden label's space, so the rows do not shift.
     */
    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showArabicLabels() {
        userNameLabel.setVisibility(View.INVISIBLE);
        emailLabel.setVisibility(View.INVISIBLE);
        phoneLabel.setVisibility(View.INVISIBLE);
        locationLabel.setVisibility(View.INVISIBLE);
        registerLabel.setVisibility(View.INVISIBLE);
        expireLabel.setVisibility(View.INVISIBLE);

        userNameArLabel.setVisibility(View.VISIBLE);
        emailArLabel.setVisibility(View.VISIBLE);
        phoneArLabel.setVisibility(View.VISIBLE);
        locationArLabel.setVisibility(View.VISIBLE);
        registerArLabel.setVisibility(View.VISIBLE);
        expireArLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showArabicLabels: hides the Arabic labels and shows the English ones.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showEnglishLabels() {
        userNameArLabel.setVisibility(View.INVISIBLE);
        emailArLabel.setVisibility(View.INVISIBLE);
        phoneArLabel.setVisibility(View.INVISIBLE);
        locationArLabel.setVisibility(View.INVISIBLE);
        registerArLabel.setVisibility(View.INVISIBLE);
        expireArLabel.setVisibility(View.INVISIBLE);

        userNameLabel.setVisibility(View.VISIBLE);
        emailLabel.setVisibility(View.VISIBLE);
        phoneLabel.setVisibility(View.VISIBLE);
        locationLabel.setVisibility(View.VISIBLE);
        registerLabel.setVisibility(View.VISIBLE);
        expireLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Back goes to MainActivity and finishes this screen, the same as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reapplies the immersive flags whenever the window regains focus, for example on returning
     * from another window, because the bars can reappear in between.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            decorView.setSystemUiVisibility(getSystemUiFlags());
        }
    }
}
