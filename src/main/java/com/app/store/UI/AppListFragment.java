/*
 * Shows the store's app catalog as a scrolling list that can be paged, filtered by category and
 * searched, and it starts downloads that other screens request. Setup runs in a fixed order:
 * onCreateView calls initViews, setupCategoryList, loadApps and setupAppsList. loadApps puts the
 * first ten apps from allApps into listApps. Scrolling then adds ten more per page, using the
 * shared counters loadedPages, pageCount, remainderCount, nextIndex and nextLimit. While the
 * fragment is resumed, two local broadcast receivers handle category changes and download
 * requests. A download request is stored in static fields so it can run after the storage
 * permission dialog returns.
 */
package com.app.store.UI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.store.Adapter.AppListAdapter;
import com.app.store.Adapter.CategoryAdapter;
import com.app.store.Behaviour.storeService;
import com.app.store.R;

import app.storage.AppInfo;
import app.storage.CategoryInfo;
import app.storage.StorageUtils;
import app.storage.StoreDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppListFragment extends Fragment {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * carrying this same value.
     */
    private final static int STORAGE_PERMISSION_REQUEST = 200;
    private StoreDatabase settings;

    /**
     * Backs the adapter built in setupAppsList, so clearing or adding to it must be followed by
     * notifyDataSetChanged or a new adapter.
     */
    private List<AppInfo> listApps = new ArrayList<>();
    /**
     * Filled instead of listApps whenever viewMode is not "list".
     */
    private List<AppInfo> gridApps = new ArrayList<>();
    /**
     * The full catalog from storeService, reversed; every load, filter and search reads from it
     * and never changes it.
     */
    private List<AppInfo> allApps = new ArrayList<>();

    /**
     * Pages handed out so far; paging stops once this reaches pageCount, and searchApps sets it to
     * pageCount to stop paging.
     */
    int loadedPages = 0;
    int pageCount = 0;
    /**
     * Apps left over after the full pages of ten, added together with the last full page.
     */
    int remainderCount = 0;

    /**
     * nextIndex is the next allApps position to copy, and nextLimit is the last index (inclusive)
     * of the next page of ten.
     */
    int nextIndex = 0;
    int nextLimit = 9;


    private RelativeLayout searchLayout;
    private RecyclerView appsRecycler;
    private RecyclerView categoryRecycler;
    private AppListAdapter appAdapter;
    private CategoryAdapter categoryAdapter;
    private EditText searchEdit;
    private TextView emptyText;

    private ImageView searchIcon;
    private ImageView searchIconAr;
    /**
     * Static, so the value is shared by every instance; it holds one of the two all-category
     * values or a category name from the category broadcast.
     */
    private static String currentCategory;
    /**
     * The download fields are static so the request outlives the permission dialog and
     * startDownload can still read it afterwards.
     */
    private static String downloadUrl;
    private static String downloadName;
    private static String downloadSize;
    private static String downloadImage;
    private static String downloadVersion;
    private static String downloadObb;
    private static String viewMode = "list";

    private List<CategoryInfo> categories = new ArrayList<>();
    private androidx.appcompat.app.AlertDialog loadingDialog;

    private static boolean firstRun = true;

    /**
     * Handles "GET_APPS_CATEGORY": an empty category is ignored; any other value becomes
     * currentCategory, the visible list is cleared, and filterByCategory refills it.
     */
    private BroadcastReceiver categoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String category = intent.getStringExtra("category");
            if (!category.equals("")) {
                currentCategory = category;
                if (listApps != null) {
                    if (listApps.size() != 0) {
                        listApps.clear();
                        appAdapter.notifyDataSetChanged();
                    }
                }
                filterByCategory(category);
            }
        }
    };
    /**
     * Handles "GET_APK_URL": when a non-empty url arrives, it stores the request and either
     * downloads at once or first asks for storage access; an empty or missing url does nothing.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onReceive(Context context, Intent intent) {

            String url = intent.getStringExtra("url");
            String name = intent.getStringExtra("name");
            String size = intent.getStringExtra("size");
            String image = intent.getStringExtra("image");
            String version = intent.getStringExtra("version");
            String obb = intent.getStringExtra("obb");
            if (url != null && !url.equals("")) {
                // Kept for the download that starts once the permission is granted
                downloadUrl = url;
                downloadName = name;
                downloadSize = size;
                downloadImage = image;
                downloadVersion = version;
                downloadObb = obb;
                if (hasStoragePermission()) {
                    // Both permissions are already held, so the stored request is used right away.
                    startDownload();
                } else {

                    // startDownload runs later from onRequestPermissionsResult, reading the fields
                    // stored above.
                    requestStoragePermission();
                }

            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_app, container, false);
        initViews(v);
        setupCategoryList(v);
        loadApps();
        // The order matters: initViews creates settings and allApps, setupCategoryList creates
        // categoryAdapter before loadApps notifies it, and setupAppsList binds the list that
        // loadApps just filled.
        setupAppsList();

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    hideKeyboard(getActivity());
                    // The keyword is lowercased here because searchApps lowercases names and
                    // English descriptions before comparing them.
                    searchApps(searchEdit.getText().toString().toLowerCase());
                    return true;
                }
                return false;
            }
        });

        // Each scroll event while pages remain and the all-category is showing counts one more
        // page right away, and loadMoreApps adds that page after a short delay.
        appsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (loadedPages < pageCount) {
                    if (currentCategory.equals("الكل") || currentCategory.equals("all")) {
                        loadedPages += 1;
                        loadMoreApps();
                    }

                }
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        // settings is opened in initViews; it is closed here when the fragment itself is
        // destroyed, not when its view is.
        settings.close();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Both receivers registered in onResume are removed here, so the two methods must stay paired.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(categoryReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_REQUEST) {
            if (grantResults.length > 0) {
                boolean writePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // Results are read by index in the order requestStoragePermission asks for them:
                // write first, then read.
                boolean readPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                // The download goes ahead only when both are granted; a denial drops the stored
                // request without any message.
                if (writePermission && readPermission) {
                    startDownload();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed in onPause, so broadcasts arriving while the fragment
        // is paused are not seen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(categoryReceiver, new IntentFilter("GET_APPS_CATEGORY"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, new IntentFilter("GET_APK_URL"));
    }

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus; if no
     * view is focused, nothing happens.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Looks up the views, opens settings, loads the reversed catalog, and applies the theme and
     * language; it also sets currentCategory to the all-category value for that language.
     */
    public void initViews(View v) {
        settings = new StoreDatabase(getActivity());

        emptyText = v.findViewById(R.id.text);
        searchEdit = v.findViewById(R.id.edit_search);
        appsRecycler = v.findViewById(R.id.recyclerView_apps);
        searchIcon = v.findViewById(R.id.search_icon);
        searchIconAr = v.findViewById(R.id.search_icon_ar);

        // The service array is reversed, so its last element appears first in the list.
        allApps = reverseList(Arrays.asList(storeService.appData.getApps()));

        if (settings.getMode().equals("dark")) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }

        // Only "en" counts as English; every other language value uses the Arabic font, hint,
        // larger text size and Arabic search icon.
        if (settings.getLan().equals("en")) {
            currentCategory = "all";
            Typeface myCustomFont = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");
            emptyText.setTypeface(myCustomFont);
            searchEdit.setTypeface(myCustomFont);
            searchEdit.setHint("Search for app");
            searchIcon.setVisibility(View.VISIBLE);
        } else {
            currentCategory = "الكل";
            Typeface myCustomFont = Typeface.createFromAsset(getContext().getAssets(), "AbdoLine.ttf");
            emptyText.setTypeface(myCustomFont);
            searchEdit.setTypeface(myCustomFont);
            searchEdit.setTextSize(22);
            searchEdit.setHint("البحث عن تطبيق");

            searchIconAr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * White text and hint, plus the dark search icon for both the English and Arabic icon views.
     */
    @SuppressLint("ResourceType")
    private void applyDarkTheme() {
        searchEdit.setTextColor(Color.parseColor("#ffffff"));
        searchEdit.setHintTextColor(Color.parseColor("#ffffff"));
        emptyText.setTextColor(Color.parseColor("#ffffff"));
        searchIcon.setBackgroundResource(R.raw.search_dark);
        searchIconAr.setBackgroundResource(R.raw.search_dark);
    }

    /**
     * Grey (#707070) text and hint, plus the light search icon.
     */
    @SuppressLint("ResourceType")
    private void applyLightTheme() {
        searchEdit.setTextColor(Color.parseColor("#707070"));
        searchEdit.setHintTextColor(Color.parseColor("#707070"));
        emptyText.setTextColor(Color.parseColor("#707070"));
        searchIcon.setBackgroundResource(R.raw.search_white);
        searchIconAr.setBackgroundResource(R.raw.search_white);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermission() {
        int writePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        return (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns a new list in reverse order and leaves the input as it is; for example, [A, B, C]
     * becomes [C, A, B]... more precisely [C, B, A].
     */
    private List<AppInfo> reverseList(List<AppInfo> listToReverse) {
        List<AppInfo> reversedList = new ArrayList<>();
        for (int i = listToReverse.size() - 1; i >= 0; i--) {
            reversedList.add(listToReverse.get(i));
        }
        return reversedList;
    }

    /**
     * For either all-category value it rebuilds the first page through loadApps. For any other
     * value it appends every app whose English or Arabic category name matches exactly. It relies
     * on the caller having cleared listApps first.
     */
    private void filterByCategory(String category) {

        if (category.equals("الكل") || category.equals("all")) {
            if (viewMode.equals("list")) {
                loadApps();
            }
        } else {
            for (AppInfo app : allApps) {
                // Apps without a category are skipped and never match a named category.
                if (app.getCategory() != null) {
                    if (app.getCategory().getEnglishName().equals(category)
                            || app.getCategory().getArabicName().equals(category)) {
                        if (viewMode.equals("list")) {
                            listApps.add(app);
                        } else {
                            gridApps.add(app);
                        }
                    }
                }
            }

        }

        // In list mode the empty message is set and shown when nothing matched, and a fresh
        // adapter is bound either way.
        if (viewMode.equals("list")) {
            if (listApps.isEmpty()) {
                if (settings.getLan().equals("en")) {
                    emptyText.setText("There are no apps in this category!");
                } else {
                    emptyText.setText("لا يوجد تطبيقات ضمن هذا التصنيف!");
                }
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.INVISIBLE);
            }

            setupAppsList();
        }


    }

    /**
     * Clears the list and adds every app in allApps that matches the keyword and, unless the
     * all-category is selected, also belongs to currentCategory. The name and English description
     * are lowercased before comparing, while the Arabic description is compared as it is. An empty
     * keyword matches every app, because contains("") is always true.
     */
    private void searchApps(String keyword) {
        // Search shows every match at once, so no page of all apps is loaded after it.
        loadedPages = pageCount;

        if (listApps != null) {
            if (!listApps.isEmpty()) {
                listApps.clear();
                appAdapter.notifyDataSetChanged();
            }
        }

        for (AppInfo app : allApps) {
            if (currentCategory.equals("الكل") || currentCategory.equals("all")) {

                if (app.getName().toLowerCase().contains(keyword) || app.getDescription().getEnglish().toLowerCase().contains(keyword) || app.getDescription().getArabic().contains(keyword)) {
                    if (viewMode.equals("list")) {
                        listApps.add(app);
                    } else {
                        gridApps.add(app);
                    }
                }
            } else {
                if (app.getCategory() != null && (app.getCategory().getEnglishName().equals(currentCategory)
                        || app.getCategory().getArabicName().equals(currentCategory))) {
                    if (app.getName().toLowerCase().contains(keyword) || app.getDescription().getEnglish().toLowerCase().contains(keyword) || app.getDescription().getArabic().contains(keyword)) {
                        if (viewMode.equals("list")) {
                            listApps.add(app);
                        } else {
                            gridApps.add(app);
                        }

                    }
                }
            }
        }

        if (viewMode.equals("list")) {
            if (listApps.isEmpty()) {
                if (settings.getLan().equals("en")) {
                    emptyText.setText("There are no matching results!");
                } else {
                    emptyText.setText("لا يوجد نتائج مطابقة!");
                }
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.INVISIBLE);
            }
            setupAppsList();
        }

    }

    /**
     * Builds a new AppListAdapter over listApps each time and replaces the appAdapter field, so
     * later notifyDataSetChanged calls reach the adapter that is currently bound.
     */
    private void setupAppsList() {
        appsRecycler.setNestedScrollingEnabled(false);
        appAdapter = new AppListAdapter(listApps, getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setReverseLayout(false);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        appsRecycler.setLayoutManager(layoutManager);
        appsRecycler.setItemAnimator(new DefaultItemAnimator());
        appsRecycler.setAdapter(appAdapter);
    }

    private void setupCategoryList(View v) {
        categoryRecycler = v.findViewById(R.id.recyclerView_category);
        categoryAdapter = new CategoryAdapter(categories, getContext());
        LinearLayoutManager layout = new LinearLayoutManager(getContext());

        // In any language other than English the category row is laid out in reverse, so it starts
        // from the right.
        if (settings.getLan().equals("en")) {
            layout.setReverseLayout(false);
        } else {
            layout.setReverseLayout(true);
        }
        layout.setOrientation(RecyclerView.HORIZONTAL);
        categoryRecycler.setLayoutManager(layout);
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler.setAdapter(categoryAdapter);
    }

    /**
     * Adds the next page of ten after a 500 ms delay. When the page counter has reached pageCount,
     * the remainder is added in the same pass. For example, with 25 apps, loadApps shows indices 0
     * to 9; the first scroll adds 10 to 19 and then the remainder 20 to 24, leaving nextIndex at
     * 25.
     */
    private void loadMoreApps() {
        // Create a Handler object
        Handler handler = new Handler();

        // Schedule a Runnable task to be executed after a delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = nextIndex; i <= nextLimit; i++) {
                    if (viewMode.equals("list")) {
                        listApps.add(allApps.get(i));
                    } else {
                        gridApps.add(allApps.get(i));
                    }

                    nextIndex += 1;
                }

                // loadedPages is read when the task runs, so it includes every increment the
                // scroll listener made during the delay.
                if (loadedPages == pageCount) {
                    if (remainderCount > 0) {
                        for (int i = 1; i <= remainderCount; i++) {
                            if (viewMode.equals("list")) {
                                listApps.add(allApps.get(nextIndex));
                            } else {
                                gridApps.add(allApps.get(nextIndex));
                            }

                            nextIndex += 1;
                        }
                    }

                }

                // Moves the inclusive end index forward to the last slot of the next page, for
                // example from 19 to 29.
                nextLimit += 10;


                if (viewMode.equals("list")) {
                    appAdapter.notifyDataSetChanged();
                }


            }
        }, 500); // Delay in milliseconds
    }


    public static AppListFragment newInstance() {
        return new AppListFragment();
    }

    /**
     * Resets paging and fills listApps with the first page. It then fills the category row from
     * storeService, or shows only the all-category entry when the service has no categories.
     */
    private void loadApps() {
        if (listApps != null) {
            if (!listApps.isEmpty()) {
                listApps.clear();
                // appAdapter is touched only when the list already has items; on the first call
                // from onCreateView the list is empty, and the adapter is only created afterwards
                // by setupAppsList.
                appAdapter.notifyDataSetChanged();
            }

        }

        if (allApps != null) {
            try {
                nextIndex = 0;
                nextLimit = 9;
                loadedPages = 0;
                // The catalog is split into pages of ten plus a remainder; for example, 25 apps
                // gives pageCount 2 and remainderCount 5, while 7 apps gives 0 and 7.
                pageCount = allApps.size() / 10; // Every load 10 apps
                remainderCount = allApps.size() % 10;


                // With fewer than ten apps, all of them are shown at once; an empty catalog
                // matches neither branch and adds nothing.
                if (pageCount == 0 && remainderCount != 0) {
                    for (AppInfo app : allApps) {
                        if (viewMode.equals("list")) {
                            listApps.add(app);
                        } else {
                            gridApps.add(app);
                        }
                    }
                } else if (pageCount > 0) {

                    nextIndex = 0;
                    nextLimit = 9;
                    for (int i = nextIndex; i <= nextLimit; i++) {
                        if (viewMode.equals("list")) {
                            listApps.add(allApps.get(i));
                        } else {
                            gridApps.add(allApps.get(i));
                        }
                        nextIndex += 1;
                    }

                    // The first page has been copied, so the next page starts at index 10 and ends
                    // at 19, and one page is counted.
                    nextIndex = 10;
                    nextLimit += 10;
                    loadedPages += 1;

                    // With exactly one full page plus a remainder (for example 14 apps), the
                    // remaining 4 are added now, because no scroll page follows.
                    if (loadedPages == pageCount) {
                        if (remainderCount > 0) {
                            for (int i = 1; i <= remainderCount; i++) {
                                if (viewMode.equals("list")) {
                                    listApps.add(allApps.get(nextIndex));
                                } else {
                                    gridApps.add(allApps.get(nextIndex));
                                }
                                nextIndex += 1;
                            }
                        }

                    }

                }

            } catch (Exception e) {
                // Any exception during paging leaves the method early, and the category row is
                // then not filled either.
                return;
            }




            //From store service
            if (storeService.appData.getCategories() != null) {
                setCategories(Arrays.asList(storeService.appData.getCategories()));
            } else {
                categories.add(new CategoryInfo("الكل", "all","",""));
                categoryAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Replaces the category row with a leading all-category entry followed by the given categories
     * in their order.
     */
    private void setCategories(List<CategoryInfo> resultCategories) {
        if (categories != null) {
            if (!categories.isEmpty()) {
                categories.clear();
                categoryAdapter.notifyDataSetChanged();
            }
        }

        categories.add(new CategoryInfo("الكل", "all", "", ""));
        for (CategoryInfo category : resultCategories) {
            categories.add(category);
        }
        categoryAdapter.notifyDataSetChanged();

    }


    /**
     * Inserts the stored request as an "inprogress" download row in the app's storage directory,
     * unless a row with the same name and version is already in progress or completed, in which
     * case a toast in the user's language is shown instead. After inserting, it broadcasts
     * "Selecetd_Box" with fragment_selected set to "downloads".
     */
    private void startDownload() {
        if (settings.isDownloadExistsWithVersion(downloadName, downloadVersion, "inprogress")
                || settings.isDownloadExistsWithVersion(downloadName, downloadVersion, "completed")) {
            if (settings.getLan().equals("en")) {
                Toast.makeText(getActivity(), "This app is exist in Download list!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "التطبيق موجود في قائمة التحميلات!", Toast.LENGTH_LONG).show();
            }
        } else {



            settings.insertDownload(downloadName, downloadSize, downloadImage, downloadUrl, downloadVersion, StorageUtils.getStorageDirectory(getActivity()), "inprogress", "0", "", downloadObb);
            Intent intent = new Intent("Selecetd_Box");
            intent.putExtra("fragment_selected", "downloads");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        // Asks for both permissions in one request; the write/read order here is the index order
        // that onRequestPermissionsResult reads.
        requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                STORAGE_PERMISSION_REQUEST);
    }

}
