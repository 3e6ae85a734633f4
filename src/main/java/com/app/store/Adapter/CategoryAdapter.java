/*
 * Shows a list of store categories as selectable rows and announces the chosen one to other parts
 * of the app. Each row's font, text and colors follow two stored preferences: the language ("en"
 * or anything else) and the display mode ("dark" or anything else). A tap on a row other than the
 * selected one sends a local broadcast carrying the category's name in the current language. It
 * then moves the selection and redraws every row, so only one row is highlighted. The selection
 * lives only in this adapter and starts at the first row.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.store.R;

import java.util.List;

import app.storage.CategoryInfo;
import app.storage.StoreDatabase;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * Index of the highlighted row. It starts at 0, so the first category is highlighted before
     * any tap, and a first tap on that row sends no broadcast.
     */
    int selectedPosition = 0;
    int clickedPosition = 0;
    private StoreDatabase preferences;
    private Context appContext;
    private List<CategoryInfo> categories;

    public CategoryAdapter(List<CategoryInfo> categories, Context appContext) {
        this.categories = categories;
        this.appContext = appContext;
        preferences = new StoreDatabase(appContext);
    }
    /**
     * Sends the action "GET_APPS_CATEGORY" with the name under the "category" extra through
     * LocalBroadcastManager, so only receivers registered in this app's process get it.
     */
    private void sendCategoryBroadcast(String category) {
        // Tells listeners which category was picked
        Intent intent = new Intent("GET_APPS_CATEGORY");
        intent.putExtra("category", category);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
    /**
     * Fonts and the unselected colors are set once per holder here; onBindViewHolder then
     * overrides the background and text color to match the selection state.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout categoryBackground;
        private TextView categoryText;

        @SuppressLint("ResourceType")
        CategoryViewHolder(final View itemView) {
            super(itemView);
            itemView.setClickable(true);

            categoryText = itemView.findViewById(R.id.category_text);
            categoryBackground = itemView.findViewById(R.id.category_background);

            Typeface custom_font = Typeface.createFromAsset(appContext.getAssets(),  "OpenSans-Regular.ttf");
            Typeface custom_font_ar = Typeface.createFromAsset(appContext.getAssets(),  "AbdoLine.ttf");

            if (preferences.getLan().equals("en")) {
                categoryText.setTypeface(custom_font);
            } else {
                categoryText.setTypeface(custom_font_ar);
            }

            // if Dark Mode enabled
            if (preferences.getMode().equals("dark")) {
                categoryBackground.setBackgroundColor(Color.parseColor("#B3252547"));
                categoryText.setTextColor(Color.parseColor("#ffffff"));
            } else {
                categoryBackground.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
                categoryText.setTextColor(Color.parseColor("#707070"));
            }
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void onBindViewHolder(final CategoryViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Rows show the English name only when the language is exactly "en"; any other value shows
        // the Arabic name.
        CategoryInfo categoryInfo = categories.get(position);

        if (preferences.getLan().equals("en")) {
            holder.categoryText.setText(categoryInfo.getEnglishName());
        } else {
            holder.categoryText.setText(categoryInfo.getArabicName());
        }

        holder.categoryBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected row again skips the broadcast but still refreshes
                // the list.
                if(selectedPosition != position) {
                    clickedPosition = position;
                    if (preferences.getLan().equals("en")) {
                        sendCategoryBroadcast(categories.get(position).getEnglishName());
                    } else {
                        sendCategoryBroadcast(categories.get(position).getArabicName());
                    }
                }

                selectedPosition = position;
                // A full refresh is needed because the previously selected row must lose its
                // highlight, and that row's position is not kept anywhere else.
                notifyDataSetChanged();
            }
        });

        if (selectedPosition == position) {
            if (preferences.getMode().equals("dark")) {
                holder.categoryBackground.setBackgroundColor(Color.parseColor("#FF6200EE"));
            } else {
                holder.categoryBackground.setBackgroundColor(Color.parseColor("#FF6200EE"));
            }
        } else {
            if (preferences.getMode().equals("dark")) {
                holder.categoryBackground.setBackgroundColor(Color.parseColor("#B3252547"));
            } else {
                holder.categoryBackground.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
            }
        }
        // White on the selected category and in dark mode; grey on the light unselected rows.
        holder.categoryText.setTextColor(Color.parseColor(selectedPosition == position || preferences.getMode().equals("dark") ? "#ffffff" : "#707070"));
    }

    @Override
    @NonNull
    public CategoryViewHolder onCreateViewHolder(final ViewGroup parent, final int i) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list, parent, false);
        return new CategoryAdapter.CategoryViewHolder(view);
    }

    @Override
    public int getItemCount(){
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }
}
