/*
 * Shows each AppInfo as a compact row with icon, name and "version  |  size", and opens
 * AppDetailsActivity for the tapped app by name and version. The holder constructor finds the row
 * views, sets OpenSans fonts and the dark or light text color. onBindViewHolder re-finds the views
 * on the bound row, fills them and wires the tap. Because getItemViewType returns the position,
 * each index has its own view type, so a holder is reused only for that same index.
 */
package com.app.store.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppInfo;
import app.storage.StoreDatabase;

import com.app.store.R;
import com.app.store.UI.AppDetailsActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AppLabelAdapter extends RecyclerView.Adapter<AppLabelAdapter.AppLabelViewHolder>{

    // Create variable to set list of apps.
    private List<AppInfo> apps;
    // Create variable for prefs class.
    StoreDatabase prefs;
    /**
     * Shared row views: the holder constructor assigns them for its theme, and onBindViewHolder
     * points them at the bound holder's row before writing through them.
     */
    ImageView icon;
    TextView appName;
    TextView version;
    RelativeLayout background;
    // Create variable to Activity context
    private Context context;

    // Create constructor for apps models and activity context
    public AppLabelAdapter(List<AppInfo> apps, Context context){
        this.apps = apps;
        this.context = context;
        prefs = new StoreDatabase(context);
    }
    // Create class to viewHolder for the app model.
    class AppLabelViewHolder extends RecyclerView.ViewHolder {
        AppLabelViewHolder(View itemView){
            super(itemView);
            // Set this item to be Clickable
            itemView.setClickable(true);

            background = itemView.findViewById(R.id.app_background);
            icon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
            appName.setSelected(true);
            version = itemView.findViewById(R.id.app_version);
            version.setSelected(true);

            // Both typefaces are loaded from assets once per holder built.
            Typeface light = Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf");
            Typeface regular = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

            appName.setTypeface(regular);
            version.setTypeface(light);

            // Any mode other than "dark" gets the grey light-theme text.
            if(prefs.getMode().equals("dark")){
                applyDarkTheme();
            }else {
                applyLightTheme();
            }

        }
    }

    @SuppressLint("ResourceType")
    private void applyDarkTheme(){
        appName.setTextColor(Color.parseColor("#ffffff"));
        version.setTextColor(Color.parseColor("#ffffff"));

    }

    @SuppressLint("ResourceType")
    private void applyLightTheme(){
        appName.setTextColor(Color.parseColor("#707070"));
        version.setTextColor(Color.parseColor("#707070"));
    }

    /**
     * Starts from the adapter's context, passing only name and version as extras.
     */
    public void openDetails(String name, String version){
        Intent i = new Intent(context, AppDetailsActivity.class);
        i.putExtra("name", name);
        i.putExtra("version", version);
        context.startActivity(i);
    }

    @Override
    public void onBindViewHolder(AppLabelViewHolder viewHolder,@SuppressLint("RecyclerView") int i) {

        final AppInfo model = apps.get(i);

        // Re-finding the views on this holder's row makes the writes below land on the bound row,
        // not on the last holder constructed.
        background = viewHolder.itemView.findViewById(R.id.app_background);
        icon = viewHolder.itemView.findViewById(R.id.app_icon);
        appName = viewHolder.itemView.findViewById(R.id.app_name);
        version = viewHolder.itemView.findViewById(R.id.app_version);

        appName.setText(model.getName());
        // For example, version "1.2" and size "20 MB" give "1.2  |  20 MB".
        version.setText(model.getVersion()+ "  |  " + model.getSize());

        Picasso.get()
                .load(model.getImage())
                .into(icon);

        // The click looks the app up by the index captured at bind time.
        background.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openDetails(apps.get(i).getName(), apps.get(i).getVersion());
            }
        });
    }

    @NonNull
    @Override
    public AppLabelViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v;
        if(prefs.getLan().equals("en")){
            // Get activity layout interface.
            v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_lable,viewGroup,false);
        }else {
            // Get activity layout interface.
            v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_lable_ar,viewGroup,false);
        }
        return new AppLabelViewHolder(v);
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
