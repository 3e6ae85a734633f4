/*
 * Shows the store's download records in a list split into three tabs, each loading one status from
 * StoreDatabase: "inprogress", "completed" or "installed". onCreateView opens the database, builds
 * the views, fills the list with in-progress records and then wires the tabs and the clear button.
 * Every load goes through updateList, which drops installed records whose package is gone and
 * refills the one list the adapter holds. A local broadcast received after onResume switches to
 * the completed or installed tab. The field currentStatus and the shared list tie the tabs, the
 * broadcast and the clear dialog together, and the language setting decides tab order and text.
 */
package com.app.store.UI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.store.Adapter.DownloadAdapter;
import com.app.store.R;
import com.google.android.material.tabs.TabLayout;

import app.storage.DownloadRecord;
import app.storage.StoreDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadsFragment extends Fragment {

    private RecyclerView downloadsList;

    private DownloadAdapter adapter;
    /**
     * Opened in initViews and closed in onDestroy, so every method that reads it relies on
     * onCreateView having run first.
     */
    StoreDatabase dbHelper;

    TextView clearButton;
    TextView emptyText;
    RelativeLayout installLayout;
    TabLayout tabLayout;
    /**
     * The status the list now shows; the clear dialog deletes database rows by this value. It
     * starts as "inprogress" to match the first load in onCreateView.
     */
    String currentStatus = "inprogress";

    /**
     * The one list handed to the adapter. updateList and the clear dialog change it in place, so
     * the adapter keeps seeing it; assigning a new list here would leave the adapter showing the
     * old one.
     */
    private List<DownloadRecord> downloads = new ArrayList<>();

    /**
     * Receives the "Move_To_Downloaded" broadcast while registered. The receiver is registered in
     * onResume and unregistered in onDestroy.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @SuppressLint("ResourceType")
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any status other than "installed" is treated as a finished download and shows the
            // completed tab.
            if (intent.getStringExtra("status").equals("installed")) {
                updateList(dbHelper.getDownloadsByStatus("installed"));

                if (dbHelper.getLan().equals("en")) {
                    // The installed tab is position 2 in English and position 0 otherwise, since
                    // the tab order is reversed for the other language.
                    tabLayout.getTabAt(2).select();
                } else {
                    tabLayout.getTabAt(0).select();
                }
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
                currentStatus = "installed";


            } else {
                updateList(dbHelper.getDownloadsByStatus("completed"));

                // Selecting a different tab also fires the tab listener, which loads the same
                // status again; a tab that is already selected only reaches the empty
                // onTabReselected.
                tabLayout.getTabAt(1).select();
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
                currentStatus = "completed";

            }
        }
    };

    /**
     * Asks PackageManager for the package; a NameNotFoundException means it is not on the device
     * and gives false.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Dark mode sets white text on the clear button and empty message. Tab text is white in both
     * themes.
     */
    @SuppressLint("ResourceType")
    private void applyDarkTheme()
    {
        clearButton.setTextColor(Color.parseColor("#ffffff"));
        emptyText.setTextColor(Color.parseColor("#ffffff"));

        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.parseColor("#ffffff")));
    }

    /**
     * Light mode uses gray text for the clear button and empty message.
     */
    @SuppressLint("ResourceType")
    private void applyLightTheme()
    {
        clearButton.setTextColor(Color.parseColor("#707070"));
        emptyText.setTextColor(Color.parseColor("#707070"));

        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.parseColor("#ffffff")));

    }

    /**
     * Must run before updateList, which calls adapter.notifyDataSetChanged and would fail on a
     * null adapter.
     */
    private void setupRecyclerView(View view) {
        downloadsList  = view.findViewById(R.id.downloads_list);
        downloadsList.setNestedScrollingEnabled(false);
        adapter = new DownloadAdapter(downloads,getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setReverseLayout(false);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        downloadsList.setLayoutManager(linearLayoutManager);
        downloadsList.setItemAnimator(new DefaultItemAnimator());
        downloadsList.setAdapter(adapter);
    }
    public static DownloadsFragment newInstance() {
        return new DownloadsFragment();
    }

    /**
     * Takes the records for one status and shows them. The list passed in is changed in place:
     * records marked "installed" whose package is no longer on the device are deleted from the
     * database and removed from it. For example, an "installed" record for an uninstalled package
     * is dropped, while a "completed" record for the same package stays.
     */
    private void updateList(List<DownloadRecord> downloads) {

        Iterator<DownloadRecord> iterator = downloads.iterator();
        while (iterator.hasNext()) {
            DownloadRecord download = iterator.next();
            if (!isPackageInstalled(download.getPackageName()) && download.getStatus().equals("installed")) {
                // The app was uninstalled, so its record is dropped
                dbHelper.deleteDownload(download.getName(), download.getVersion());
                iterator.remove();
            }
        }
        
        if (this.downloads != null || !this.downloads.isEmpty())
        {
            this.downloads.clear();
            adapter.notifyDataSetChanged();
        }

        // Copies the filtered records into the adapter's list rather than replacing it, so the
        // adapter's reference stays valid.
        for (DownloadRecord download : downloads)
        {
            this.downloads.add(download);
        }

        adapter.notifyDataSetChanged();

        // An empty result shows the empty message and hides the clear button, and any result with
        // entries does the reverse.
        if (this.downloads != null && !this.downloads.isEmpty())
        {
         emptyText.setVisibility(View.INVISIBLE);
         clearButton.setVisibility(View.VISIBLE);
        }
        else
        {
         emptyText.setVisibility(View.VISIBLE);
         clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the activity's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initViews(View v)
    {
        // The database is opened here and closed in onDestroy. Every later lookup in this fragment
        // depends on it.
        dbHelper = new StoreDatabase(getActivity());

        clearButton = v.findViewById(R.id.clear);
        emptyText = v.findViewById(R.id.empty_text);
        installLayout = v.findViewById(R.id.rela_install);
        tabLayout = v.findViewById(R.id.tab);

        Typeface typeface;
        // Any language value other than "en" takes the second branch, including a missing or
        // unknown one.
        if (dbHelper.getLan().equals("en"))
        {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");
            clearButton.setText("Clear all");
            clearButton.setGravity(Gravity.RIGHT);
            emptyText.setText("There is no data in the downloads list!");

            clearButton.setTypeface(typeface);
            emptyText.setTypeface(typeface);


        }
        else
        {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "AbdoLine.ttf");
            clearButton.setText("حذف الكل");
            clearButton.setGravity(Gravity.LEFT);
            emptyText.setText("لا توجد بيانات في قائمة التنزيلات!");

            clearButton.setTypeface(typeface);
            emptyText.setTypeface(typeface);

            // Only the non-English branch sets a text size of 20; English text keeps the size from
            // the layout.
            clearButton.setTextSize(20);
            emptyText.setTextSize(20);

        }

        if (dbHelper.getMode().equals("dark"))
        {
            applyDarkTheme();
        }
        else
        {
            applyLightTheme();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.downloads_fragment, container, false);

        initViews(v);

        setupRecyclerView(v);

        // Loads in-progress records first, matching the initial value of currentStatus.
        updateList(dbHelper.getDownloadsByStatus("inprogress"));

        // Both branches select the tab that maps to "inprogress" for that language, so the
        // selected tab agrees with the list just loaded.
        if (dbHelper.getLan().equals("en")) {
            // The tab is selected before the listener is attached below, so this selection does
            // not trigger a second load.
            tabLayout.getTabAt(0).select();
            tabLayout.getTabAt(0).setText("INPROGRESS");
            tabLayout.getTabAt(1).setText("DOWNLOADED");
            tabLayout.getTabAt(2).setText("INSTALLED");

        } else {
            tabLayout.getTabAt(2).select();
            tabLayout.getTabAt(0).setText("المثبتة");
            tabLayout.getTabAt(1).setText("المحملة");
            tabLayout.getTabAt(2).setText("قيد التحميل");
        }

        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearDialog();
            }
        });

        // Maps tab position to status by language. English: 0 in progress, 1 completed, 2
        // installed. Otherwise: 0 installed, 1 completed, 2 in progress. Each branch reloads the
        // list and records the status in currentStatus for the clear dialog.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tab.getPosition() == 0) {
                    if (dbHelper.getLan().equals("en")) {

                        updateList(dbHelper.getDownloadsByStatus("inprogress"));
                        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
                        currentStatus = "inprogress";

                    } else {
                        updateList(dbHelper.getDownloadsByStatus("installed"));
                        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
                        currentStatus = "installed";
                    }

                } else if (tab.getPosition() == 1) {
                    updateList(dbHelper.getDownloadsByStatus("completed"));
                    tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
                    currentStatus = "completed";

                } else {
                    if (dbHelper.getLan().equals("en")) {
                        updateList(dbHelper.getDownloadsByStatus("installed"));
                        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
                        currentStatus = "installed";
                    } else {
                        updateList(dbHelper.getDownloadsByStatus("inprogress"));
                        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
                        currentStatus = "inprogress";
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        // Closes the database opened in initViews and removes the receiver added in onResume.
        dbHelper.close();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Asks for confirmation before deleting every record of the status in currentStatus, both from
     * the database and from the shown list.
     */
    public void showClearDialog()
    {
        // custom dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps do nothing and only the two buttons
        // close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        // The window's own background is made transparent so only the layout's background color
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView header = dialog.findViewById(R.id.header);
        TextView text = dialog.findViewById(R.id.title);
        TextView yes = dialog.findViewById(R.id.ok);
        TextView no = dialog.findViewById(R.id.no);

        FrameLayout frmNo = dialog.findViewById(R.id.frmNo);
        FrameLayout frmOk = dialog.findViewById(R.id.frmOk);

        RelativeLayout background = dialog.findViewById(R.id.background);

        if (dbHelper.getLan().equals("en"))
        {
            text.setText("Do you want to delete all data?");
            header.setText("Clear All !");
            yes.setText("YES");
            no.setText("NO");
        }
        else
        {
            text.setText("هل تريد حذف جميع العناصر؟");
            header.setText("حذف الكل !");
            yes.setText("نعم");
            no.setText("لا");
        }

        if (dbHelper.getMode().equals("dark")) {
            header.setTextColor(Color.parseColor("#ffffff"));
            text.setTextColor(Color.parseColor("#ffffff"));
            // Eight-digit colors are read as alpha first, so the dialog background is partly
            // see-through in both modes.
            background.setBackgroundColor(Color.parseColor("#B3252547"));

        }
        else {
            header.setTextColor(Color.parseColor("#707070"));
            text.setTextColor(Color.parseColor("#707070"));
            background.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
        }

        frmNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        frmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only rows of the current tab's status are deleted; the other tabs keep their
                // records.
                dbHelper.deleteDownloadsByStatus(currentStatus);

                // The list is cleared directly instead of reloaded, since all rows of this status
                // are now gone.
                downloads.clear();
                adapter.notifyDataSetChanged();

                dialog.cancel();

                emptyText.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.INVISIBLE);

            }
        });
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        // Only intents sent through LocalBroadcastManager with this action reach downloadReceiver.
        IntentFilter filter = new IntentFilter("Move_To_Downloaded");
        // Removed first, so resuming again does not add a second registration. It stays registered
        // while paused, as an install reports back while the installer is in front.
        manager.unregisterReceiver(downloadReceiver);
        manager.registerReceiver(downloadReceiver, filter);
    }


}
