/*
 * Lists stored notifications, each row showing a title, a date, a body and an image. The row
 * layout is picked by language when a holder is created, and fonts and colors are set once per
 * holder from the stored language and display mode. Binding only fills in the text and the image.
 * A non-empty image URL is loaded by Picasso, while an empty one falls back to a placeholder
 * chosen by display mode.
 */
package com.app.store.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.app.store.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.storage.NotificationItem;
import app.storage.StoreDatabase;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private StoreDatabase preferences;
    private Context appContext;
    private List<NotificationItem> notifications;

    public NotificationAdapter(List<NotificationItem> notifications, Context appContext) {
        this.notifications = notifications;
        this.appContext = appContext;
        preferences = new StoreDatabase(appContext);
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout backgroundView;
        private ImageView logoView;
        private TextView titleView, dateView, bodyView;

        NotificationViewHolder(final View itemView) {
            super(itemView);
            itemView.setClickable(true);

            logoView = itemView.findViewById(R.id.logo);
            titleView = itemView.findViewById(R.id.title);
            titleView.setSelected(true);
            dateView = itemView.findViewById(R.id.date);
            dateView.setSelected(true);
            bodyView = itemView.findViewById(R.id.body);
            bodyView.setSelected(true);

            backgroundView = itemView.findViewById(R.id.apps_background);

            Typeface custom_font = Typeface.createFromAsset(appContext.getAssets(),  "OpenSans-Regular.ttf");
            Typeface custom_font_ar = Typeface.createFromAsset(appContext.getAssets(),  "AbdoLine.ttf");

            // Only the exact value "en" selects the Latin font; every other stored language uses
            // the Arabic asset font for the title and body.
            if (preferences.getLan().equals("en")) {
                titleView.setTypeface(custom_font);
                bodyView.setTypeface(custom_font);
            } else {
                titleView.setTypeface(custom_font_ar);
                bodyView.setTypeface(custom_font_ar);
            }
            // The date always uses the Latin font, even when the title and body use the Arabic
            // one.
            dateView.setTypeface(custom_font);

            // if Dark Mode enabled
            if (preferences.getMode().equals("dark")) {
                backgroundView.setBackgroundColor(Color.parseColor("#B3252547"));
                titleView.setTextColor(Color.parseColor("#ffffff"));
                bodyView.setTextColor(Color.parseColor("#ffffff"));
                dateView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                backgroundView.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
                titleView.setTextColor(Color.parseColor("#707070"));
                bodyView.setTextColor(Color.parseColor("#707070"));
                dateView.setTextColor(Color.parseColor("#707070"));
            }
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void onBindViewHolder(final NotificationViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final NotificationItem notificationItem = notifications.get(position);
        holder.titleView.setText(notificationItem.getTitle());
        holder.dateView.setText(notificationItem.getDate());
        holder.bodyView.setText(notificationItem.getBody());

        // An empty string marks a notification without an image.
        if (!notificationItem.getImage().equals("")) {
            // Picasso fetches the URL in the background and sets the image on the logo view when
            // it arrives.
            Picasso.get()
                    .load(notificationItem.getImage())
                    .into(holder.logoView);
        } else {
            // if Dark Mode enabled
            if (preferences.getMode().equals("dark")) {
                // The placeholder raw resource is applied as the view's background, with the dark
                // or light variant chosen to match the display mode.
                holder.logoView.setBackgroundResource(R.raw.no_image_dark);
            } else {
                holder.logoView.setBackgroundResource(R.raw.no_image_white);
            }
        }
    }

    @Override
    @NonNull
    public NotificationViewHolder onCreateViewHolder(final ViewGroup parent, final int i) {
        View view;
        // Any language other than "en" inflates the Arabic row layout. Both layouts must contain
        // the ids the holder looks up, or findViewById returns null and the holder constructor
        // fails.
        if (preferences.getLan().equals("en")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_ar, parent, false);
        }
        return new NotificationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }
}
