/*
 * Shows the installed apps for which the store offers a newer version, using text and typefaces
 * picked from the saved language and colors picked from the saved mode. onCreateView binds the
 * views and opens the database, builds the RecyclerView, then calls loadUpdates, which passes the
 * cached app array from storeService.appData to showUpdates for filtering with compareVersions. A
 * local broadcast with action CLEAR_UPDATE_LIST, registered in onResume, carries an app name;
 * refreshUpdate then prunes that app's installed records and rebuilds the list. The button shows a
 * loading state and reloads after a two-second delay.
 */
package com.app.store.UI;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.store.Adapter.UpdateAdapter;
import com.app.store.Behaviour.storeService;
import com.app.store.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import app.storage.AppInfo;
import app.storage.DownloadRecord;
import app.storage.StoreDatabase;

public class UpdateFragment extends Fragment
{
    private RecyclerView updateList;
    private UpdateAdapter updateAdapter;
    TextView titleText, subtitleText, countText;
    private Button updateButton;
    private StoreDatabase appStore;
    private GifImageView loadingGif;
    public static String pendingName;
    public static String pendingVersion;
    public static String pendingAction;
    /**
     * The list handed to the adapter; showUpdates clears and refills it, and onResume reloads only
     * while it is empty.
     */
    private List<AppInfo> updates = new ArrayList<>();

    /**
     * When exactly two installed records exist for appName, deletes the one with the lower version
     * so the newer stays; with equal versions the second record is deleted. Any other count leaves
     * the records alone. Example: records 2.1 then 2.3 compare as -1, so 2.1 is removed.
     */
    private void applyPendingUpdate(String appName)
    {
        List<DownloadRecord> installedRecords = appStore.getRecordsByStatus(appName, "installed");

        if(installedRecords.size() == 2)
        {
            if(compareVersions(installedRecords.get(0).getVersion(), installedRecords.get(1).getVersion()) < 0)
            {
                appStore.deleteDownload(installedRecords.get(0).getName(), installedRecords.get(0).getVersion());
            }
            else
            {
                appStore.deleteDownload(installedRecords.get(1).getName(), installedRecords.get(1).getVersion());
            }
        }
    }

    @SuppressLint("ResourceType")
    private void setTextWhite()
    {
        this.titleText.setTextColor(Color.parseColor("#ffffff"));
        this.subtitleText.setTextColor(Color.parseColor("#ffffff"));
        this.countText.setTextColor(Color.parseColor("#ffffff"));
    }

    @SuppressLint("ResourceType")
    private void setTextGray()
    {
        this.titleText.setTextColor(Color.parseColor("#707070"));
        this.subtitleText.setTextColor(Color.parseColor("#707070"));
        this.countText.setTextColor(Color.parseColor("#707070"));
    }

    /**
     * Does nothing when the shared app data has no apps array; otherwise rebuilds the list and
     * sets the up-to-date texts, in English for language "en" and in Arabic for any other value.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void loadUpdates()
    {
        try
        {
            if(storeService.appData.getApps() != null)
            {
                showUpdates(Arrays.asList(storeService.appData.getApps()));

                if(appStore.getLan().equals("en"))
                    setUpToDateText();
                else
                    setUpToDateTextArabic();
            }
        }
        catch(Exception err)
        {

        }
    }

    /**
     * Needs updateList from bindViews, and must run before showUpdates, which calls
     * notifyDataSetChanged on the adapter built here.
     */
    private void setupRecyclerView()
    {
        this.updateAdapter = new UpdateAdapter(updates, getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setReverseLayout(false);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        this.updateList.setLayoutManager(linearLayoutManager);
        this.updateList.setItemAnimator(new DefaultItemAnimator());
        this.updateList.setAdapter(this.updateAdapter);
    }

    public static UpdateFragment newInstance() {

        return new UpdateFragment();
    }

    private void showUpdates(List<AppInfo> apps)
    {
        // Clearing first keeps repeated calls from appending duplicates; the adapter is told at
        // once so it does not read positions that are gone.
        if(this.updates != null && !this.updates.isEmpty())
        {
            this.updates.clear();
            this.updateAdapter.notifyDataSetChanged();
        }

        for(AppInfo app : apps)
        {
            // An app is listed only if it is installed and its installed version is lower; e.g.
            // installed 1.9 against offered 1.10 compares 9 with 10 and is added.
            if(appStore.hasAppWithStatus(app.getName(), "installed"))
            {
                //this is installed & update
                if( compareVersions( appStore.getInstalledVersion(app.getName()), app.getVersion() ) < 0 )
                {
                    this.updates.add(app);
                }
            }
        }


        // With three updates the English label reads Apps ( 3 ); with none the up-to-date state is
        // shown instead.
        if(this.updates.size() > 0)
        {
            this.loadingGif.setVisibility(View.INVISIBLE);
            this.countText.setVisibility(View.VISIBLE);
            if(appStore.getLan().equals("en"))
                this.countText.setText("Apps ( "+String.valueOf( this.updates.size()) +" )");
            else
                this.countText.setText("التطبيقات ( "+String.valueOf( this.updates.size()) +" )");
        }
        else
            setEmptyStateVisible(true);
        // Runs in both branches so the adapter redraws after the refill.
        this.updateAdapter.notifyDataSetChanged();
    }

    /**
     * false shows the loading animation and hides the button and both messages; true hides the
     * animation and shows them. In both cases the count label is hidden.
     */
    private void setEmptyStateVisible(boolean visible)
    {
        if(!visible)
        {
            this.loadingGif.setVisibility(View.VISIBLE);
            this.updateButton.setVisibility(View.INVISIBLE);
            this.titleText.setVisibility(View.INVISIBLE);
            this.subtitleText.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.loadingGif.setVisibility(View.INVISIBLE);
            this.updateButton.setVisibility(View.VISIBLE);
            this.titleText.setVisibility(View.VISIBLE);
            this.subtitleText.setVisibility(View.VISIBLE);
        }
        this.countText.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setUpToDateTextArabic()
    {
        this.titleText.setText("أنت جاهز");
        this.subtitleText.setText("جميع تطبيقاتك محدثة");
        this.updateButton.setText("التحقق من التحديثات");
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setUpToDateText()
    {
        this.titleText.setText("You're ready");
        this.subtitleText.setText("All your apps are up to date");
        this.updateButton.setText("Check for updates");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Called by updateReceiver; reads the apps array directly, whereas loadUpdates first checks it
     * for null.
     */
    public void refreshUpdate(String appName)
    {
        applyPendingUpdate(appName);
        List<AppInfo> apps = Arrays.asList(storeService.appData.getApps());
        showUpdates(apps);
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_update, container, false);

        // Order matters: bindViews opens the database and finds the views that setupRecyclerView
        // and loadUpdates use, and the adapter must exist before loadUpdates notifies it.
        bindViews(view);
        setupRecyclerView();
        loadUpdates();

        this.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Shows the loading state, then reloads 2000 ms later on the thread that created
                // the Handler, the main thread here since onClick runs there.
                setEmptyStateVisible(false);
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run()
                            {
                                loadUpdates();
                            }
                        }
                        , 2000);
            }
        });

        return view;
    }

    /**
     * Opens the StoreDatabase that the other methods read language, mode and records from;
     * onDestroy closes it. Language "en" gets OpenSans; any other value gets the other font plus
     * larger fixed text sizes.
     */
    public void bindViews(View view)
    {
        appStore = new StoreDatabase(getActivity());

        updateList = view.findViewById(R.id.recyclerView_update);
        updateList.setNestedScrollingEnabled(false);
        titleText = view.findViewById(R.id.text);
        subtitleText = view.findViewById(R.id.text1);
        countText = view.findViewById(R.id.text2);
        updateButton = view.findViewById(R.id.button_update);
        loadingGif = view.findViewById(R.id.gif);

        if(appStore.getLan().equals("en"))
        {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");
            this.titleText.setTypeface(typeface);
            this.subtitleText.setTypeface(typeface);
            this.countText.setTypeface(typeface);
            this.updateButton.setTypeface(typeface);
        }
        else
        {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "AbdoLine.ttf");
            this.titleText.setTypeface(typeface);
            this.subtitleText.setTypeface(typeface);
            this.countText.setTypeface(typeface);
            this.updateButton.setTypeface(typeface);

            this.titleText.setTextSize(21);
            this.subtitleText.setTextSize(18);
            this.countText.setTextSize(20);
            this.updateButton.setTextSize(16);
        }
        // Dark mode makes the three labels white; any other mode makes them gray.
        if(appStore.getMode().equals("dark"))
        {
            setTextWhite();
        }
        else
        {
            setTextGray();
        }
    }
    /**
     * Expects the app name in the "name" extra of the broadcast.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String appName = intent.getStringExtra("name");
            refreshUpdate(appName);
        }
    };

    @Override
    public void onDestroy()
    {
        appStore.close();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /**
     * Compares dotted numeric versions segment by segment, returning 1, -1 or 0. Each segment's
     * digits build a decimal number, so 1.10 is greater than 1.9; a missing segment counts as 0,
     * so 1.0 and 1 are equal.
     */
    public int compareVersions(String v1, String v2)
    {
        int i = 0, j = 0;
        for (; (i < v1.length() || j < v2.length()); i++, j++)
        {
            int num1 = 0;
            while (i < v1.length() && v1.charAt(i) != '.')
            {
                num1 = num1 * 10 + v1.charAt(i) - '0';
                i++;
            }

            int num2 = 0;
            while (j < v2.length() && v2.charAt(j) != '.')
            {
                num2 = num2 * 10 + v2.charAt(j) - '0';
                j++;
            }

            if (num1 > num2)
                return 1;
            if (num2 > num1)
                return -1;
        }
        return 0;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onResume()
    {
        // Removed first, so resuming again does not add a second registration.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, new IntentFilter("CLEAR_UPDATE_LIST"));
        super.onResume();

        // Reloads only when nothing is listed, so returning to a filled list keeps it as it is.
        if(updates != null)
        {
            if(this.updates.isEmpty())
                loadUpdates();
        }
    }
}
