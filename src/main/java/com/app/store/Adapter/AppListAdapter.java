/*
 * Lists apps as cards showing logo, name, "version  |  size", download counter and a description
 * in the user's language, with an install row and a tappable card. The holder constructor finds
 * the views, sets fonts by language and colors by mode. onBindViewHolder re-finds the views on the
 * bound row, fills them and wires two clicks. The install row starts no download itself: it
 * broadcasts the app's APK URL, name, size, version, image and joined OBB list under the local
 * action "GET_APK_URL". The card opens AppDetailsActivity by name and version. getItemViewType
 * returns the position, so holders are reused only for the same index.
 */
package com.app.store.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppInfo;
import app.storage.StoreDatabase;

import com.app.store.R;
import com.app.store.UI.AppDetailsActivity;
import com.app.store.Utilities.ServiceUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppListViewHolder>{

    // Create variable to set list of apps.
    private List<AppInfo> apps;
    // Create variable for prefs class.
    StoreDatabase prefs;
    /**
     * Shared row views: the holder constructor assigns them for its theme, and onBindViewHolder
     * points them at the bound holder's row before writing through them.
     */
    ImageView logo;
    TextView appName;
    TextView versionDate;
    TextView count;
    TextView description;
    TextView installButton;
    ImageView calendarIcon;
    ImageView downloadIcon;
    RelativeLayout installRow;
    RelativeLayout background;

    // Create variable to Activity context
    private Context context;

    // Create constructor for apps models and activity context
    public AppListAdapter(List<AppInfo> apps, Context context){
        this.apps = apps;
        this.context = context;
        prefs = new StoreDatabase(context);
    }
    // Create class to viewHolder for the app model.
    class AppListViewHolder extends RecyclerView.ViewHolder {
        AppListViewHolder(View itemView){
            super(itemView);
            // Set this item to be Clickable
            itemView.setClickable(true);


            logo = itemView.findViewById(R.id.logo);
            appName = itemView.findViewById(R.id.appName);
            appName.setSelected(true);
            versionDate = itemView.findViewById(R.id.version_date);
            count = itemView.findViewById(R.id.count);
            versionDate.setSelected(true);
            description = itemView.findViewById(R.id.description);
            installRow = itemView.findViewById(R.id.rela_install);
            installButton = itemView.findViewById(R.id.install);
            background = itemView.findViewById(R.id.apps_background);

            calendarIcon = itemView.findViewById(R.id.calendar);
            downloadIcon = itemView.findViewById(R.id.download);

            // Both fonts are loaded per holder. Name and counter use OpenSans in either language,
            // while the description font follows the language.
            Typeface regular = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
            Typeface abdo_line = Typeface.createFromAsset(context.getAssets(), "AbdoLine.ttf");

            appName.setTypeface(regular);
            count.setTypeface(regular);
            // Any language other than "en" gets AbdoLine for the description.
            if(prefs.getLan().equals("en")){
                description.setTypeface(regular);
            }else {
                description.setTypeface(abdo_line);
            }

            if(prefs.getMode().equals("dark")){
                applyDarkTheme();
            }else {
                applyLightTheme();
            }

        }
    }

    /**
     * LocalBroadcastManager delivers only inside this app's process, and only to receivers
     * registered for "GET_APK_URL". With none registered, the tap has no effect.
     */
    private void sendDownloadBroadcast(String url, String name, String size, String version, String image, String obb){
        Intent intent = new Intent("GET_APK_URL");
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("size", size);
        intent.putExtra("image", image);
        intent.putExtra("version", version);
        intent.putExtra("obb", obb);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @SuppressLint("ResourceType")
    private void applyDarkTheme(){
        appName.setTextColor(Color.parseColor("#ffffff"));
        // In each theme, the version line is the one text tinted differently from the body text.
        versionDate.setTextColor(Color.parseColor("#7AA4F6"));
        count.setTextColor(Color.parseColor("#ffffff"));
        description.setTextColor(Color.parseColor("#ffffff"));
        background.setBackgroundColor(Color.parseColor("#B3252547"));
        downloadIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
    }

    @SuppressLint("ResourceType")
    private void applyLightTheme(){
        appName.setTextColor(Color.parseColor("#707070"));
        // The FF alpha makes this fully opaque, unlike the translucent B3 card background.
        versionDate.setTextColor(Color.parseColor("#FF6200EE"));
        count.setTextColor(Color.parseColor("#707070"));
        description.setTextColor(Color.parseColor("#707070"));
        background.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
        downloadIcon.setColorFilter(ContextCompat.getColor(context, R.color.text_lite), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Only name and version are passed as extras to the details screen.
     */
    public void openDetails(String name, String version){
        Intent i = new Intent(context, AppDetailsActivity.class);
        i.putExtra("name", name);
        i.putExtra("version", version);
        context.startActivity(i);
    }

    @Override
    public void onBindViewHolder(AppListViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {

        final AppInfo model = apps.get(i);

        // Views are re-found on each bind so the text and listeners go to this row.
        logo = viewHolder.itemView.findViewById(R.id.logo);
        appName = viewHolder.itemView.findViewById(R.id.appName);
        versionDate = viewHolder.itemView.findViewById(R.id.version_date);
        count = viewHolder.itemView.findViewById(R.id.count);
        description = viewHolder.itemView.findViewById(R.id.description);
        installRow = viewHolder.itemView.findViewById(R.id.rela_install);
        background = viewHolder.itemView.findViewById(R.id.apps_background);

        // For example, version "1.2" and size "20 MB" show below the name as "1.2  |  20 MB".
        appName.setText(model.getName());
        // Set the version_date info
        versionDate.setText(model.getVersion()+ "  |  " + model.getSize());

        // The counter is shown as a bare number with no label.
        count.setText(String.valueOf(model.getCounter()));

        // English is shown for "en" with non-empty English text, and whenever the Arabic text is
        // empty. Otherwise the Arabic text is used.
        if((prefs.getLan().equals("en") && !model.getDescription().getEnglish().equals("")) || model.getDescription().getArabic().equals("")){
            // For example, with language "en", English empty and Arabic "x", both tests fail, so
            // the Arabic text shows. No font switch follows, since the holder chose the
            // description font by language.
            description.setText(model.getDescription().getEnglish());
        }else {
            description.setText(model.getDescription().getArabic());
        }

        Picasso.get()
                .load(model.getImage())
                .into(logo);

        // Argument order matches sendDownloadBroadcast: APK URL first, then name, size, version,
        // image and OBB.
        installRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendDownloadBroadcast(apps.get(i).getApk(), apps.get(i).getName(),
                        apps.get(i).getSize(), apps.get(i).getVersion(), apps.get(i).getImage(), ServiceUtils.joinWithSemicolon(apps.get(i).getObb()));
            }
        });

        // Tapping anywhere on the card opens details for the index captured at bind time.
        background.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openDetails(apps.get(i).getName(), apps.get(i).getVersion());
            }
        });

    }

    @NonNull
    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v;
        if(prefs.getLan().equals("en")){
            // Get activity layout interface.
            v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.apps_list,viewGroup,false);
        }else {
            // Get activity layout interface.
            v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_list_ar,viewGroup,false);
        }
        return new AppListViewHolder(v);
    }

    // Return apps size
    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
