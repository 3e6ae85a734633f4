/*
 * Binds AppInfo records into a detail page showing name, version, size, date, download counter,
 * logo, description, a like toggle and an install row. The holder constructor finds the row's
 * views, stores them in adapter fields, wires the back button, then styles them by the language
 * ("en" or other) and mode ("dark" or other) read from StoreDatabase. onBindViewHolder later fills
 * and wires those same fields. Tapping install records an in-progress download and hands off to
 * MainActivity, and tapping like adds or removes a favorite keyed by name and version. The context
 * must be an AppDetailsActivity, because both the back button and the download path cast it to
 * finish the page.
 */
package com.app.store.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppInfo;
import app.storage.StorageUtils;
import app.storage.StoreDatabase;

import com.app.store.R;
import com.app.store.UI.AppDetailsActivity;
import com.app.store.UI.MainActivity;
import com.app.store.Utilities.ServiceUtils;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AppDetailsAdapter extends RecyclerView.Adapter<AppDetailsAdapter.AppDetailsViewHolder>{

    // Create variable to set list of apps.
    private List<AppInfo> apps;
    // Create variable for prefs class.
    private StoreDatabase prefs;
    // Create variable to Activity context
    private Context context;
    // Define objects
    private ShapeableImageView logo;
    /**
     * Each view field is assigned in the holder constructor. The theme and font helpers and
     * onBindViewHolder all read these fields, so they can only run after a holder has been built.
     */
    private RelativeLayout installRow;
    private RelativeLayout background;
    private ImageView backButton;
    private ImageView downloadIcon;
    private TextView version;
    private TextView date;
    private TextView size;
    private TextView count;
    private ImageView likeButton;
    private TextView description;
    private TextView appName;
    private TextView emptyDescription;

    // Create constructor for apps models and activity context
    public AppDetailsAdapter(List<AppInfo> apps, Context context){
        this.apps = apps;
        this.context = context;
        // StoreDatabase supplies the language, mode, favorite and download lookups that every
        // later step depends on.
        prefs = new StoreDatabase(context);
    }
    // Create class to viewHolder for the app details model.
    class AppDetailsViewHolder extends RecyclerView.ViewHolder {
        AppDetailsViewHolder(View itemView){
            super(itemView);
            // Set this item to be Clickable
            itemView.setClickable(true);

            appName = itemView.findViewById(R.id.app_name);
            version = itemView.findViewById(R.id.version);
            date = itemView.findViewById(R.id.date);
            size = itemView.findViewById(R.id.size);
            count = itemView.findViewById(R.id.count);
            backButton = itemView.findViewById(R.id.back);
            // Closes the details screen. The cast needs context to be an AppDetailsActivity, or a
            // click throws ClassCastException.
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((AppDetailsActivity) context).finish();
                }
            });
            downloadIcon = itemView.findViewById(R.id.download_icon);

            // setSelected(true) is what lets a TextView set up for marquee scroll its long
            // single-line text.
            appName.setSelected(true);
            version.setSelected(true);
            date.setSelected(true);
            count.setSelected(true);

            description = itemView.findViewById(R.id.description);
            // ScrollingMovementMethod lets a long description scroll inside the TextView itself.
            description.setMovementMethod(new ScrollingMovementMethod());
            emptyDescription = itemView.findViewById(R.id.empty_description);
            installRow = itemView.findViewById(R.id.rela_install);
            background = itemView.findViewById(R.id.rela);
            logo = itemView.findViewById(R.id.logo);
            likeButton = itemView.findViewById(R.id.like);

            // Fonts and theme are applied only after every field above is found, because the
            // helpers write through those fields. Any language value other than "en" gets the
            // Arabic setup.
            if(prefs.getLan().equals("en")){
                applyEnglishFonts();
            }else {
                applyArabicFonts();
            }

            // Any mode other than "dark" falls through to the light colors.
            if(prefs.getMode().equals("dark")){
                applyDarkTheme();
            }else {
                applyLightTheme();
            }

        }
    }

    /**
     * A second entry for the same name and version is blocked only when one is already
     * "inprogress" or "completed"; other statuses do not block. On success the row is stored as
     * "inprogress" under the directory from StorageUtils, MainActivity is opened with
     * direction=download, and this page is finished so it leaves the back stack.
     */
    private void startDownload(String name, String version, String size, String image, String url, String obb){
        if(!prefs.isDownloadExistsWithVersion(name, version, "inprogress") &&
                !prefs.isDownloadExistsWithVersion(name, version, "completed")){
            prefs.insertDownload(appName.getText().toString(), size, image, url, version, StorageUtils.getStorageDirectory(context),
                    "inprogress", "0", "", obb);
            Intent in = new Intent(context, MainActivity.class);
            // Open new activity
            in.putExtra("direction", "download");
            context.startActivity(in);
            ((AppDetailsActivity) context).finish();
        }else {
            // Shown for a duplicate; nothing is written and the page stays open.
            Toast.makeText(context, "This app is exist in Download list!", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("ResourceType")
    private void applyDarkTheme(){
        appName.setTextColor(Color.parseColor("#ffffff"));
        version.setTextColor(Color.parseColor("#ffffff"));
        date.setTextColor(Color.parseColor("#ffffff"));
        size.setTextColor(Color.parseColor("#ffffff"));
        count.setTextColor(Color.parseColor("#ffffff"));
        description.setTextColor(Color.parseColor("#ffffff"));
        emptyDescription.setTextColor(Color.parseColor("#ffffff"));
        // Eight-digit hex is ARGB, so the B3 alpha (179 of 255) makes the card about 70% opaque.
        background.setBackgroundColor(Color.parseColor("#B3252547"));
        // SRC_IN recolors only the icon's drawn pixels to white, so its shape is kept.
        downloadIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
    }
    @SuppressLint("ResourceType")
    private void applyLightTheme(){
        appName.setTextColor(Color.parseColor("#707070"));
        version.setTextColor(Color.parseColor("#707070"));
        date.setTextColor(Color.parseColor("#707070"));
        size.setTextColor(Color.parseColor("#707070"));
        count.setTextColor(Color.parseColor("#707070"));
        description.setTextColor(Color.parseColor("#707070"));
        emptyDescription.setTextColor(Color.parseColor("#707070"));
        // Same B3 alpha as the dark theme, applied over white.
        background.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
        downloadIcon.setColorFilter(ContextCompat.getColor(context, R.color.text_lite), PorterDuff.Mode.SRC_IN);
    }
    @SuppressLint("NewApi")
    private void applyArabicFonts(){
        // The Arabic setup leaves appName in the layout's own font. Only description, size,
        // version, date and the empty notice get AbdoLine.
        Typeface abdo_line = Typeface.createFromAsset(context.getAssets(), "AbdoLine.ttf");
        description.setTypeface(abdo_line);
        size.setTypeface(abdo_line);
        version.setTypeface(abdo_line);
        date.setTypeface(abdo_line);
        // Arabic counterpart of the English empty-description notice.
        emptyDescription.setText("لا يوجد توصيف لهذا التطبيق!");
        emptyDescription.setTypeface(abdo_line);
    }
    private void applyEnglishFonts(){
        // The English setup styles appName but not description. Description keeps the layout font
        // unless onBindViewHolder switches it to AbdoLine.
        Typeface regular = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        appName.setTypeface(regular);
        size.setTypeface(regular);
        version.setTypeface(regular);
        date.setTypeface(regular);
        emptyDescription.setText("There is no description for this application!");
        emptyDescription.setTypeface(regular);
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, not copied, so changes to it need a notify call before
        // the count is trusted.
        return apps.size();
    }

    @Override
    @SuppressLint("ResourceType")
    public void onBindViewHolder(@NonNull AppDetailsViewHolder holder,
                                  @SuppressLint("RecyclerView") final int position) {
        // The click listeners below look the item up again at click time, using this position
        // captured at bind.
        final AppInfo model = apps.get(position);

        appName.setText(model.getName());
        // Labels follow the language: "en" gets English prefixes, and anything else gets the
        // Arabic ones.
        if(prefs.getLan().equals("en")){
            version.setText("Version: " + model.getVersion());
            size.setText("Size: " + model.getSize());
            // A null update date falls back to the add date with its own label. Any non-null
            // value, even an empty one, is shown as the update date.
            if(model.getUpdateDate() == null){
                date.setText("Add Date: " + model.getAddDate());
            }else {
                date.setText("Update Date: " + model.getUpdateDate());
            }
        }else {
            version.setText("النسخة: " + model.getVersion());
            size.setText("الحجم: " + model.getSize());
            if(model.getUpdateDate() == null){
                date.setText("تاريخ الإضافة: " + model.getAddDate());
            }else {
                date.setText("تاريخ التعديل: " + model.getUpdateDate());
            }
        }
        // The counter is shown as a bare number with no label.
        count.setText(String.valueOf(model.getCounter()));

        // Picasso loads the image URL asynchronously into logo.
        Picasso.get()
                .load(model.getImage())
                .into(logo);

        // The notice shows only when both texts are empty. getDescription, getEnglish and
        // getArabic must all be non-null here, or equals throws.
        if(model.getDescription().getEnglish().equals("") &&
                model.getDescription().getArabic().equals("")){
            emptyDescription.setVisibility(View.VISIBLE);
        }else {
            // English text is used when the language is "en" and the English text isn't empty, and
            // whenever the Arabic text is empty. Otherwise the Arabic text is shown in the Arabic
            // font, even in the English UI.
            if((prefs.getLan().equals("en") && !model.getDescription().getEnglish().equals("")) || model.getDescription().getArabic().equals("")){
                // For example, with language "ar", English "Hello" and Arabic empty, the
                // Arabic-empty test passes, so English is shown.
                description.setText(model.getDescription().getEnglish());
            }else {
                description.setText(model.getDescription().getArabic());

                // AbdoLine is set only on this branch, so Arabic text keeps its font even inside
                // the English layout.
                Typeface abdo_line = Typeface.createFromAsset(context.getAssets(), "AbdoLine.ttf");
                description.setTypeface(abdo_line);
            }
        }

        // The heart reflects the favorite stored for this exact name and version. The unliked
        // heart has a white variant for dark mode.
        if(prefs.isFavorite(model.getName(), model.getVersion())){
            likeButton.setBackgroundResource(R.raw.liked);
        }else {
            if(prefs.getMode().equals("dark")){
                likeButton.setBackgroundResource(R.raw.like_white);
            }else {
                likeButton.setBackgroundResource(R.raw.like);
            }
        }

        // The item's APK is passed as the download URL, and its OBB list is joined by
        // ServiceUtils.joinWithSemicolon.
        installRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDownload(apps.get(position).getName(), apps.get(position).getVersion(), apps.get(position).getSize(),
                        apps.get(position).getImage(), apps.get(position).getApk(), ServiceUtils.joinWithSemicolon(apps.get(position).getObb()));
            }
        });

        // The stored state is read on each click rather than cached, so a second tap undoes the
        // first.
        likeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(prefs.isFavorite(apps.get(position).getName(), apps.get(position).getVersion())){
                    prefs.deleteFavorite(apps.get(position).getName(), apps.get(position).getVersion());
                    if(prefs.getMode().equals("dark")){
                        likeButton.setBackgroundResource(R.raw.like_white);
                    }else {
                        likeButton.setBackgroundResource(R.raw.like);
                    }
                }else {
                    prefs.insertFavorite(apps.get(position).getName(), apps.get(position).getVersion());
                    likeButton.setBackgroundResource(R.raw.liked);
                }
            }
        });

    }
    @NonNull
    @Override
    public AppDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View v;
        if(prefs.getLan().equals("en")){
            v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_details,viewGroup,false);
        }else {
            v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_details_ar,viewGroup,false);
        }
        return new AppDetailsViewHolder(v);
    }
}
