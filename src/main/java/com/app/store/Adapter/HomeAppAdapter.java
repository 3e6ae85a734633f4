/*
 * Shows each app as a small tile with logo and name, and opens AppDetailsActivity for the tapped
 * tile by name and version. The holder constructor finds the views, applies OpenSans to the name,
 * and applies the dark or light colors to the name and tile. onBindViewHolder re-finds the views
 * on the bound row before filling them and wiring the tap. Unlike the other lists, one layout
 * serves every language, and the name never switches to an Arabic font.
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

public class HomeAppAdapter extends RecyclerView.Adapter<HomeAppAdapter.HomeAppViewHolder>{

    // Create variable to set list of apps.
    private List<AppInfo> apps;
    // Create variable for prefs class.
    StoreDatabase prefs;
    /**
     * These row views belong to the adapter, not the holder. The holder constructor assigns them
     * for its theme, and onBindViewHolder points them at the bound holder's row before writing.
     */
    ImageView logo;
    TextView appName;
    RelativeLayout background;
    // Create variable to Activity context
    private Context context;

    // Create constructor for apps models and activity context
    public HomeAppAdapter(List<AppInfo> apps, Context context){
        this.apps = apps;
        this.context = context;
        prefs = new StoreDatabase(context);
    }
    // Create class to viewHolder for the app model.
    class HomeAppViewHolder extends RecyclerView.ViewHolder {
        HomeAppViewHolder(View itemView){
            super(itemView);
            // Set this item to be Clickable
            itemView.setClickable(true);

            background = itemView.findViewById(R.id.app_background);
            logo = itemView.findViewById(R.id.logo);
            appName = itemView.findViewById(R.id.app_name);
            appName.setSelected(true);
            // The typeface is loaded from assets once per holder built.
            Typeface regular = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

            appName.setTypeface(regular);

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
        // The B3 alpha keeps the tile translucent in both themes.
        background.setBackgroundColor(Color.parseColor("#B3252547"));
    }

    @SuppressLint("ResourceType")
    private void applyLightTheme(){
        appName.setTextColor(Color.parseColor("#707070"));
        background.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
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
    public void onBindViewHolder(HomeAppViewHolder viewHolder,@SuppressLint("RecyclerView") int i) {

        final AppInfo model = apps.get(i);

        // Re-finding on the bound row makes the text, image and listener apply to this tile.
        background = viewHolder.itemView.findViewById(R.id.app_background);
        logo = viewHolder.itemView.findViewById(R.id.logo);
        appName = viewHolder.itemView.findViewById(R.id.app_name);

        appName.setText(model.getName());

        Picasso.get()
                .load(model.getImage())
                .into(logo);

        // The click looks the app up by the index captured at bind time.
        background.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openDetails(apps.get(i).getName(), apps.get(i).getVersion());
            }
        });
    }

    @NonNull
    @Override
    public HomeAppViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // There is no language check here: home_app is inflated for every language.
        View v;
        // Get activity layout interface.
        v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_app,viewGroup,false);
        return new HomeAppViewHolder(v);
    }

    // Return apps size
    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the index gives each row its own view type, so a tile holder is reused only
        // for the same index.
        return position;
    }
}
