/*
 * Builds the store's home screen: a header with greeting, profile and notification icons, a
 * day/night switch, a switchable latest/favorite row and three fixed rows of apps. Creating the
 * view reads language and mode from a StoreDatabase session, picks a layout and broadcasts a
 * request for apps. The reply arrives on selectionReceiver, which copies storeService.appData into
 * the static cachedAppList and rebuilds every row from it through allAppsList and
 * applableAppsList, giving each row a new adapter. Tapping category or update only recolors the
 * tab labels and broadcasts a selection. Switching day/night stores the mode and announces it in a
 * Mode_Status broadcast.
 */
package com.app.store.UI;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.store.Adapter.AppLabelAdapter;
import com.app.store.Adapter.HomeAppAdapter;
import com.app.store.Behaviour.storeService;
import com.app.store.R;
import com.app.store.Utilities.ActionNames;
import com.mahfa.dnswitch.DayNightSwitch;
import com.mahfa.dnswitch.DayNightSwitchListener;

import app.storage.ApiResponse;
import app.storage.AppInfo;
import storage.DownloadsComparator;
import storage.LatestComparator;
import app.storage.NotificationItem;
import app.storage.StoreDatabase;
import storage.UpdateDateComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class HomeFragment extends Fragment {
    /**
     * Static, so it outlives a single view and is shared by every instance. The latest and
     * favorite taps and reloadFromCache all read apps from it, and selectionReceiver replaces it
     * on a success message.
     */
    static ApiResponse cachedAppList = new ApiResponse();
    TextView categoryText;
    TextView greetingText;
    TextView recommendedText;
    TextView downloadedText;
    TextView updatedLabel;
    private RelativeLayout headerLayout;
    private RelativeLayout recommendedLayout;
    private RelativeLayout updatedLayout;
    private RelativeLayout downloadedLayout;

    private LinearLayout linearLayout;

    private ImageView profilePic;
    private ImageView updateIcon;
    private ImageView favoriteIcon;
    private ImageView latestIcon;
    private ImageView categoryIcon;
    private ImageView dividerLine;
    private ImageView notificationIcon;
    private ImageView notificationMark;
    private StoreDatabase session;
    private DayNightSwitch dayNightSwitch;
    /**
     * One RecyclerView per row: updated, downloaded and recommended are the fixed rows, and
     * recyclerview_applable is the row that switches between latest and favorite.
     */
    private RecyclerView recylerviewUpdated;
    private RecyclerView recyclerviewDownloaded;
    private RecyclerView recyclerviewRecomended;
    private RecyclerView recyclerview_applable;

    private HomeAppAdapter downloadedAppAdapter;
    private HomeAppAdapter updatedAppAdapter;
    private HomeAppAdapter recommendedAppAdapter;
    private AppLabelAdapter applableAppsAdapter;
    private GifImageView loadingGif;
    private RelativeLayout rela_images;
    private RelativeLayout rootView;
    TextView errorText;
    TextView updatedText;
    TextView favoriteText;
    TextView latestText;
    /**
     * Tracks which of latest/favorite is showing, so a repeat tap doesn't rebuild the row. Those
     * two listeners change it, and loadLatestApps sets it back to latest.
     */
    private String tapped="latest";

    /**
     * Backing list for the three fixed rows. selectSortedTop sorts it in place, so after a rebuild
     * it holds the downloads order, not the order of the cached array.
     */
    private List<AppInfo> allAppsList = new ArrayList<>();
    /**
     * Backing list for the latest/favorite row. It is cleared and refilled in place, and each
     * refill hands this same list object to a new AppLabelAdapter.
     */
    private List<AppInfo> applableAppsList = new ArrayList<>();
    private List<NotificationItem> notifications = new ArrayList<>();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Sends a local "Selecetd_Box" broadcast with fragment_selected set to apps; this fragment
     * does nothing more with the selection itself.
     */
    private void broadcastAppsSelected() {
        Intent selection_intent = new Intent("Selecetd_Box");
        selection_intent.putExtra("fragment_selected", "apps");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(selection_intent);
    }

    /**
     * Same action as broadcastAppsSelected, with fragment_selected set to updates.
     */
    private void broadcastUpdatesSelected() {
        Intent selection_intent = new Intent("Selecetd_Box");
        selection_intent.putExtra("fragment_selected", "updates");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(selection_intent);
    }

    /**
     * Rebuilds the three fixed rows. allAppsList is refilled only when it is empty,
     * so a caller that wants new data must clear it first, as reloadFromCache does.
     */
    private void loadAllAppLists(List<AppInfo> list) {
        try {
            if (allAppsList == null || allAppsList.isEmpty()) {

                for (AppInfo appItem : list) {
                    allAppsList.add(appItem);
                }
            }
            // Passing true hides the loading GIF and error text and shows the header and sections
            // before any adapter is set.
            setLoadingState(true);
            // Order matters: selectFilteredTop works on its own copy and reverseTopItems reads
            // allAppsList unsorted, so both must run before selectSortedTop sorts allAppsList in
            // place.
            showUpdatedList(selectFilteredTop(allAppsList));
            // The recommended row is therefore the tail of the list as it arrived from the cache,
            // reversed, not a sorted pick.
            showRecomendedList(reverseTopItems(allAppsList));
            // With more than 20 apps, this row gets a subList view over allAppsList rather than a
            // copy.
            showDownloadedList(selectSortedTop(allAppsList));

        }
        catch (Exception e){
            // Any exception in the rebuild, including one from a view call, is shown as a long
            // toast with its toString text instead of being thrown on.
            Toast.makeText(getContext(),e.toString(),Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Shows only the apps the session marks as favorite, matched by name and version. The row is
     * emptied and its old adapter notified before refilling; a new adapter is then created over
     * the same list.
     */
    private void filterFavoriteApps(List<AppInfo> apps) {
        try {
            // The old adapter is told the list has emptied before the list is refilled, so it does
            // not keep showing rows that are gone.
            if (applableAppsList != null && !applableAppsList.isEmpty()) {
                applableAppsList.clear();
                applableAppsAdapter.notifyDataSetChanged();
            }
            for (AppInfo appItem : apps) {


                // The lookup passes name and version together, so whether an app is shown depends
                // on both values stored in the session.
                if (session.isFavorite(appItem.getName(),appItem.getVersion())){
                    applableAppsList.add(appItem);
                }
            }
            // Called even when nothing matched, so the row is reset to an adapter over an empty
            // list.
            showApplableAppsList(applableAppsList);
        }catch (Exception e){
            Toast.makeText(getContext(),e.toString(),Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Fills the switchable row with the first 20 apps by LatestComparator order, and marks latest
     * as the tab shown.
     */
    private void loadLatestApps(List<AppInfo> apps) {
        // Set before the try, so latest counts as the shown tab even if filling the row throws.
        tapped="latest";
        try {
            if (applableAppsList != null && !applableAppsList.isEmpty()) {
                applableAppsList.clear();
                applableAppsAdapter.notifyDataSetChanged();
            }

          // selectRankedTop sorts in place, so it is given a copy and the cached array keeps its
          // order.
          List<AppInfo> latestApps = selectRankedTop(new ArrayList<>(apps));
            // Elements are copied one by one, so applableAppsList keeps its own storage even when
            // latestApps is a 20-item subList view of the copy.
            for (AppInfo appItem : latestApps) {
                applableAppsList.add(appItem);
            }


            showApplableAppsList(applableAppsList);
        }
        catch (Exception e){
            Toast.makeText(getContext(),e.toString(),Toast.LENGTH_LONG).show();
        }



    }

    /**
     * Clears both backing lists and rebuilds every row from cachedAppList. Clearing allAppsList
     * first is what makes loadAllAppLists take the new data instead of reusing the old contents.
     */
    private void reloadFromCache() {
        if (allAppsList != null && !allAppsList.isEmpty()) {
            allAppsList.clear();
        }
        if (applableAppsList != null && !applableAppsList.isEmpty()) {
            applableAppsList.clear();
        }
        // If cachedAppList is null, both lists stay cleared and no row is rebuilt.
        if (cachedAppList != null) {
            // Each call wraps the array in its own Arrays.asList view. loadAllAppLists copies the
            // elements before sorting and loadLatestApps sorts a copy, so the cached array keeps
            // its order.
            loadAllAppLists(Arrays.asList(cachedAppList.getApps()));
            loadLatestApps(Arrays.asList(cachedAppList.getApps()));
        }
    }

    /**
     * Sorts the argument in place with DownloadsComparator and returns its first 20 items, or the
     * whole list when it has 20 or fewer. The 20-item result is a subList view over the argument.
     */
    private List<AppInfo> selectSortedTop(List<AppInfo> items) {
        Collections.sort(items, new DownloadsComparator());
        return (items.size() > 20) ? items.subList(0, 20) : items;
    }

    /**
     * Same as selectSortedTop but ordered by LatestComparator. The argument is sorted in place,
     * which is why loadLatestApps passes a copy.
     */
    private List<AppInfo> selectRankedTop(List<AppInfo> items) {
        Collections.sort(items, new LatestComparator());
        return (items.size() > 20) ? items.subList(0, 20) : items;
    }

    /**
     * Drops apps with no update date, sorts the rest in a new list by UpdateDateComparator and
     * keeps at most 20, leaving the argument's order untouched. An empty result makes
     * showUpdatedList hide the updated section.
     */
    private List<AppInfo> selectFilteredTop(List<AppInfo> items) {
        List<AppInfo> applications = new ArrayList<>();
        for (AppInfo appItem : items)
            if (appItem.getUpdateDate() != null)
                applications.add(appItem);

        Collections.sort(applications, new UpdateDateComparator());
        return (applications.size() > 20) ? applications.subList(0, 20) : applications;
    }

    /**
     * Returns up to the last 20 items of the argument in reverse order, without sorting or
     * changing it. For example, 25 items give indices 24 down to 5 (20 items), and 3 items give 2,
     * 1, 0.
     */
    private List<AppInfo> reverseTopItems(List<AppInfo> items) {
        List<AppInfo> result = new ArrayList<>();
        if (items.size() > 20) {
            for (int i = items.size() - 1; i >= (items.size() - 20); i--)
                result.add(items.get(i));
        } else {
            for (int i = items.size() - 1; i >= 0; i--)
                result.add(items.get(i));

        }
        return result;

    }

    /**
     * True means loading is over: the GIF is hidden and the header, linearLayout and the three
     * sections are shown. False shows only the GIF. errorText is hidden on true but left as it is
     * on false.
     */
    private void setLoadingState(boolean state) {
        if (state) {
            loadingGif.setVisibility(View.INVISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);
            recommendedLayout.setVisibility(View.VISIBLE);
            updatedLayout.setVisibility(View.VISIBLE);
            downloadedLayout.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.INVISIBLE);

        } else {
            loadingGif.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.INVISIBLE);
            linearLayout.setVisibility(View.INVISIBLE);
            recommendedLayout.setVisibility(View.INVISIBLE);
            updatedLayout.setVisibility(View.INVISIBLE);
            downloadedLayout.setVisibility(View.INVISIBLE);


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The session must exist before findViews, which reads notifications, language and mode
        // from it. It is closed in onDestroy.
        session = new StoreDatabase(getActivity());
        // Only the exact code en selects R.layout.home; any other stored language gets
        // R.layout.home_ar. Both layouts must contain every id that findViews looks up.
        View view = inflater.inflate(session.getLan().equals("en") ? R.layout.home : R.layout.home_ar, container, false);

        findViews(view);
        // Lists start empty on each new view, and getHomeAppsAction is broadcast. Data comes back
        // through selectionReceiver, which is registered in onResume, not here.
        clearAppLists();
        // Opens UserActivity and finishes the host activity, so Back does not return to this
        // screen.
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        // Same pattern as the profile tap, for NotificationActivity.
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });


        // A tap on the tab already shown does nothing. Otherwise the row is refilled from
        // cachedAppList, latest gets the highlight color for the current mode, and the other three
        // labels get the plain color.
        latestIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tapped.equals("latest")) {
                    tapped="latest";
                    loadLatestApps(Arrays.asList(cachedAppList.getApps()));
                    if (session.getMode().equals("dark")) {
                        latestText.setTextColor(Color.parseColor("#7AA4F6"));
                        updatedText.setTextColor(Color.parseColor("#ffffff"));
                        favoriteText.setTextColor(Color.parseColor("#ffffff"));
                        categoryText.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        latestText.setTextColor(Color.parseColor("#FF6200EE"));
                        updatedText.setTextColor(Color.parseColor("#707070"));
                        favoriteText.setTextColor(Color.parseColor("#707070"));
                        categoryText.setTextColor(Color.parseColor("#707070"));
                    }
                }
            }
        });

        // Mirrors the latest tap, but fills the row with favorites only. The labels are recolored
        // after the row is filled.
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tapped.equals("favorite")) {
                    tapped="favorite";
                    filterFavoriteApps(Arrays.asList(cachedAppList.getApps()));

                    if(session.getMode().equals("dark")) {
                        latestText.setTextColor(Color.parseColor("#ffffff"));
                        updatedText.setTextColor(Color.parseColor("#ffffff"));
                        favoriteText.setTextColor(Color.parseColor("#7AA4F6"));
                        categoryText.setTextColor(Color.parseColor("#ffffff"));
                    } else{
                        latestText.setTextColor(Color.parseColor("#707070"));
                        updatedText.setTextColor(Color.parseColor("#707070"));
                        favoriteText.setTextColor(Color.parseColor("#FF6200EE"));
                        categoryText.setTextColor(Color.parseColor("#707070"));
                    }

                }
            }
        });

        // Unlike the latest and favorite taps, this one neither checks nor changes tapped and
        // leaves the row alone. It only recolors the labels and broadcasts the updates selection.
        updateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.getMode().equals("dark")) {
                    latestText.setTextColor(Color.parseColor("#ffffff"));
                    favoriteText.setTextColor(Color.parseColor("#ffffff"));
                    updatedText.setTextColor(Color.parseColor("#7AA4F6"));
                    categoryText.setTextColor(Color.parseColor("#ffffff"));

                } else {
                    latestText.setTextColor(Color.parseColor("#707070"));
                    favoriteText.setTextColor(Color.parseColor("#707070"));
                    updatedText.setTextColor(Color.parseColor("#FF6200EE"));
                    categoryText.setTextColor(Color.parseColor("#707070"));
                }

                broadcastUpdatesSelected();
            }
        });

        // Like the update tap, this only highlights category and broadcasts the apps selection.
        // The row and tapped stay as they were.
        categoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.getMode().equals("dark")) {
                    latestText.setTextColor(Color.parseColor("#ffffff"));
                    updatedText.setTextColor(Color.parseColor("#ffffff"));
                    favoriteText.setTextColor(Color.parseColor("#ffffff"));
                    categoryText.setTextColor(Color.parseColor("#7AA4F6"));
                } else{
                    latestText.setTextColor(Color.parseColor("#707070"));
                    updatedText.setTextColor(Color.parseColor("#707070"));
                    favoriteText.setTextColor(Color.parseColor("#707070"));
                    categoryText.setTextColor(Color.parseColor("#FF6200EE"));
                }

                broadcastAppsSelected();
            }

        });


        // The rows are rebuilt from the cache only when the mode really changes, judged by the
        // stored mode before it is rewritten. After that, the setting is stored, the theme is
        // applied and the mode is broadcast.
        dayNightSwitch.setListener(new DayNightSwitchListener() {
            @Override
            public void onSwitch(boolean isNight) {
                if (isNight) {
                    if (!session.getMode().equals("dark"))
                        reloadFromCache();

                    // When no settings exist yet, the new entry takes language en instead of
                    // getLan, along with the current notify value.
                    if (session.hasSettings())
                        session.updateSetting("1", "dark", session.getLan(), session.getNotify());
                    else
                        session.insertSetting("1", "dark", "en", session.getNotify());
                    applyDarkTheme();
                    broadcastModeStatus("dark");
                } else {
                    if (!session.getMode().equals("day"))
                        reloadFromCache();

                    if (session.hasSettings())
                        session.updateSetting("1", "day", session.getLan(), session.getNotify());
                    else
                        session.insertSetting("1", "day", "en", session.getNotify());
                    applyLightTheme();
                    broadcastModeStatus("day");
                }
            }
        });


        // The listener is already set here. If setIsNight reaches onSwitch, the stored mode is
        // already dark, so the reload branch is skipped.
        if (session.getMode().equals("dark")) {
            applyDarkTheme();
            dayNightSwitch.setIsNight(true, true);
        } else
            applyLightTheme();

        return view;
    }



    @Override
    public void onDestroy() {
        // Closes the session opened in onCreateView. Both receivers were already unregistered in
        // onPause.
        session.close();
        super.onDestroy();

    }

    @Override
    public void onPause() {
        // Must stay matched with the two registrations in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(selectionReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(statusReceiver);
        super.onPause();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void findViews(View view) {
        // Needs session set first. Besides looking up views, it reads notifications, sets fonts by
        // language, enters the loading state and applies the stored theme, so it must run before
        // any row is shown.
        notifications = session.getNotifications();
        recyclerviewDownloaded = view.findViewById(R.id.recyclerView_downloadedApps);
        recylerviewUpdated = view.findViewById(R.id.recyclerView_updatedApps);
        recyclerviewRecomended = view.findViewById(R.id.recyclerView_recomendedApps);
        recyclerview_applable = view.findViewById(R.id.recyclerView_applable);
        errorText = view.findViewById(R.id.error_text);
        latestText = view.findViewById(R.id.latest_text);
        favoriteText = view.findViewById(R.id.favorite_text);
        updatedText = view.findViewById(R.id.updated_text);
        categoryText = view.findViewById(R.id.category_text);
        greetingText = view.findViewById(R.id.hi);
        recommendedText = view.findViewById(R.id.recomended);
        rela_images = view.findViewById(R.id.rela_images);
        rootView = view.findViewById(R.id.rootView);
        downloadedText = view.findViewById(R.id.downloaded);
        updatedLabel = view.findViewById(R.id.updated);
        profilePic = view.findViewById(R.id.pic);
        latestIcon = view.findViewById(R.id.latest_icon);
        notificationIcon = view.findViewById(R.id.notification);
        notificationMark = view.findViewById(R.id.notification_mark);
        favoriteIcon = view.findViewById(R.id.favorite_icon);
        updateIcon = view.findViewById(R.id.update_icon);
        dividerLine = view.findViewById(R.id.line);
        categoryIcon = view.findViewById(R.id.category_icon);
        headerLayout = view.findViewById(R.id.header);
        recommendedLayout = view.findViewById(R.id.rela_recomended);
        linearLayout = view.findViewById(R.id.linear);
        loadingGif = view.findViewById(R.id.gif);
        updatedLayout = view.findViewById(R.id.rela_updated);
        downloadedLayout = view.findViewById(R.id.rela_downloaded);
        dayNightSwitch = view.findViewById(R.id.day_night_switch);
        dayNightSwitch.setDuration(450);

        // With en, only the four section titles get OpenSans. Any other language also gives the
        // four tab labels the AbdoLine font.
        if (session.getLan().equals("en")) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"OpenSans-Regular.ttf" );
            greetingText.setTypeface(typeface);
            recommendedText.setTypeface(typeface);
            downloadedText.setTypeface(typeface);
            updatedLabel.setTypeface(typeface);

        } else {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"AbdoLine.ttf" );
            greetingText.setTypeface(typeface);
            recommendedText.setTypeface(typeface);
            downloadedText.setTypeface(typeface);
            updatedLabel.setTypeface(typeface);
            latestText.setTypeface(typeface);
            updatedText.setTypeface(typeface);
            favoriteText.setTypeface(typeface);
            categoryText.setTypeface(typeface);
        }

        // The screen starts in the loading state, with only the GIF visible, until a success reply
        // runs loadAllAppLists.
        setLoadingState(false);

        if (session.getMode().equals("dark"))
            applyDarkTheme();
        else
            applyLightTheme();

        // The mark shows when the session counts at least one notification with status new.
        // statusReceiver can show it later, but nothing in this class hides it again.
        if (session.countNotificationsByStatus("new") > 0)

            notificationMark.setVisibility(View.VISIBLE);
        else
            notificationMark.setVisibility(View.INVISIBLE);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are registered only while the fragment is resumed, so LocalBroadcastManager
        // does not deliver a reply sent while it is paused. The rows then stay as they are until
        // the next success message.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(selectionReceiver, new IntentFilter(ActionNames.showHomeFragmentAction));

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(statusReceiver, new IntentFilter(ActionNames.showNotificationAction));


    }

    /**
     * Every call builds a new HomeAppAdapter and a horizontal LinearLayoutManager, and any
     * language other than en gets a reversed layout. Unlike showUpdatedList, an empty list still
     * gets an adapter and the section stays visible.
     */
    private void showDownloadedList(List<AppInfo> list) {
            downloadedAppAdapter = new HomeAppAdapter(list, getContext());
            LinearLayoutManager listLayoutManager = new LinearLayoutManager(getContext());
            if (session.getLan().equals("en"))
                listLayoutManager.setReverseLayout(false);
            else
                listLayoutManager.setReverseLayout(true);
            listLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerviewDownloaded.setLayoutManager(listLayoutManager);
            recyclerviewDownloaded.setItemAnimator(new DefaultItemAnimator());
            recyclerviewDownloaded.setAdapter(downloadedAppAdapter);
            downloadedAppAdapter.notifyDataSetChanged();


    }

    /**
     * An empty list hides the whole updated section and its RecyclerView. A later non-empty list
     * makes only the RecyclerView visible again; updatedLayout is shown by setLoadingState(true),
     * which loadAllAppLists calls first.
     */
    private void showUpdatedList(List<AppInfo> list) {
        if (list.size() != 0) {
            updatedAppAdapter = new HomeAppAdapter(list, getContext());
            LinearLayoutManager listLayoutManager = new LinearLayoutManager(getContext());

            if (session.getLan().equals("en"))
                listLayoutManager.setReverseLayout(false);
            else
                listLayoutManager.setReverseLayout(true);

            listLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recylerviewUpdated.setLayoutManager(listLayoutManager);
            recylerviewUpdated.setItemAnimator(new DefaultItemAnimator());
            recylerviewUpdated.setAdapter(updatedAppAdapter);
            updatedAppAdapter.notifyDataSetChanged();
            recylerviewUpdated.setVisibility(View.VISIBLE);
        } else {
            updatedLayout.setVisibility(View.INVISIBLE);
            recylerviewUpdated.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same setup as showDownloadedList, for the recommended row.
     */
    private void showRecomendedList(List<AppInfo> list) {
        recommendedAppAdapter = new HomeAppAdapter(list, getContext());

        LinearLayoutManager listLayoutManager = new LinearLayoutManager(getContext());

        if (session.getLan().equals("en"))
            listLayoutManager.setReverseLayout(false);
        else
            listLayoutManager.setReverseLayout(true);

        listLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerviewRecomended.setLayoutManager(listLayoutManager);
        recyclerviewRecomended.setItemAnimator(new DefaultItemAnimator());
        recyclerviewRecomended.setAdapter(recommendedAppAdapter);
        recommendedAppAdapter.notifyDataSetChanged();

    }

    /**
     * Same setup with AppLabelAdapter. The adapter wraps applableAppsList itself, which is why
     * callers clear that list and notify the old adapter before refilling.
     */
    private void showApplableAppsList(List<AppInfo> list) {
        applableAppsAdapter = new AppLabelAdapter(list, getContext());

        LinearLayoutManager listLayoutManager = new LinearLayoutManager(getContext());

        if (session.getLan().equals("en"))
            listLayoutManager.setReverseLayout(false);
        else
            listLayoutManager.setReverseLayout(true);

        listLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerview_applable.setLayoutManager(listLayoutManager);
        recyclerview_applable.setItemAnimator(new DefaultItemAnimator());
        recyclerview_applable.setAdapter(applableAppsAdapter);
        applableAppsAdapter.notifyDataSetChanged();

    }

    /**
     * Sets every label to white, gives rela_images its dark background, swaps in the dark
     * notification icon and tints the divider white. The tab labels are reset too, so any
     * highlight must be set again after this call.
     */
    @SuppressLint("ResourceType")
    private void applyDarkTheme() {
        errorText.setTextColor(Color.parseColor("#ffffff"));
        latestText.setTextColor(Color.parseColor("#ffffff"));
        favoriteText.setTextColor(Color.parseColor("#ffffff"));
        updatedText.setTextColor(Color.parseColor("#ffffff"));
        categoryText.setTextColor(Color.parseColor("#ffffff"));
        greetingText.setTextColor(Color.parseColor("#ffffff"));
        recommendedText.setTextColor(Color.parseColor("#ffffff"));
        downloadedText.setTextColor(Color.parseColor("#ffffff"));
        updatedLabel.setTextColor(Color.parseColor("#ffffff"));
        rela_images.setBackgroundColor(Color.parseColor("#B3252547"));
        notificationIcon.setBackgroundResource(R.raw.notification_dark);
        dividerLine.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);


    }

    /**
     * Light counterpart of applyDarkTheme: grey labels, a light background on rela_images, the
     * light notification icon and a divider tinted with text_lite.
     */
    @SuppressLint("ResourceType")
    private void applyLightTheme() {
        errorText.setTextColor(Color.parseColor("#707070"));
        latestText.setTextColor(Color.parseColor("#707070"));
        favoriteText.setTextColor(Color.parseColor("#707070"));
        updatedText.setTextColor(Color.parseColor("#707070"));
        categoryText.setTextColor(Color.parseColor("#707070"));
        greetingText.setTextColor(Color.parseColor("#707070"));
        recommendedText.setTextColor(Color.parseColor("#707070"));
        downloadedText.setTextColor(Color.parseColor("#707070"));
        updatedLabel.setTextColor(Color.parseColor("#707070"));
        rela_images.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
        notificationIcon.setBackgroundResource(R.raw.notification_white);

        dividerLine.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_lite), PorterDuff.Mode.SRC_IN);

    }

    private void clearAppLists() {
        if (allAppsList != null && !allAppsList.isEmpty()) {
            allAppsList.clear();
        }
        if (applableAppsList != null && !applableAppsList.isEmpty()) {
            applableAppsList.clear();
        }
        // allAppsList is a field that is never reassigned and was just emptied, so this check
        // always holds and the request is always sent.
        if (allAppsList != null && allAppsList.isEmpty()) {
            Intent intent = new Intent(ActionNames.getHomeAppsAction);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }

    }

    /**
     * Tells other local listeners the chosen mode in Mode_Status_Msg; onSwitch passes either dark
     * or day.
     */
    private void broadcastModeStatus(String status) {
        Intent modeIntent = new Intent("Mode_Status");
        modeIntent.putExtra("Mode_Status_Msg", status);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(modeIntent);
    }

    private BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty message is ignored. A message containing "success" makes
            // storeService.appData the new cache and rebuilds all rows from it with latest
            // highlighted.
            // Any other text except "Email OR Password Not Correct" is shown in errorText.
            String msg = intent.getStringExtra(ActionNames.showHomeMsgAction);
            if (!msg.equals("")) {
                if (msg.contains("success")) {
                    // The app data is read from storeService.appData when the message arrives, not
                    // from the intent, and the cache keeps that same object reference.
                    cachedAppList = storeService.appData;
                    reloadFromCache();
                    // loadLatestApps has just set tapped back to latest, so only the latest label
                    // is given the highlight color here.
                    if (session.getMode().equals("dark"))
                        latestText.setTextColor(Color.parseColor("#7AA4F6"));
                    else
                        latestText.setTextColor(Color.parseColor("#FF6200EE"));

                } else if (!msg.equals("Email OR Password Not Correct")) {
                    // The error stays visible until a later setLoadingState(true) hides it.
                    errorText.setText(msg);
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Registered for showNotificationAction. A status extra of new shows the notification mark;
     * any other value leaves it as it is.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");

            if (status.equals("new"))
                notificationMark.setVisibility(View.VISIBLE);


        }
    };


}
