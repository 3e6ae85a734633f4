/*
 * Lists apps that have updates and lets the user download and install each one from its row. A tap
 * on a row's button runs a small state machine keyed on the button's label: "Update" (or its
 * Arabic form) starts, pauses or resumes a PRDownloader download, and "Cancel" (or its Arabic
 * form) cancels it. Download callbacks drive the row's progress bar and label. On completion the
 * download is recorded in StoreDatabase and the system package installer is launched on the saved
 * file. A static flag shared by every instance allows one download at a time, and the instance
 * field downloadId holds the id used by cancel and saved with the record.
 */
package com.app.store.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.app.store.R;
import com.app.store.Utilities.ServiceUtils;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import app.storage.AppInfo;
import app.storage.DownloadRecord;
import app.storage.StorageUtils;
import app.storage.StoreDatabase;

public class UpdateAdapter extends RecyclerView.Adapter<UpdateAdapter.UpdateViewHolder> {
    private Context appContext;
    private List<AppInfo> updates;
    StoreDatabase preferences;
    /**
     * Id of the download most recently started by this adapter; it is reset to 0 on cancel or
     * error.
     */
    private int downloadId;
    /**
     * Static, so the one-download limit holds across every UpdateAdapter instance. It is cleared
     * only by the cancel, error and complete callbacks.
     */
    private static boolean updateInProgress = false;

    public UpdateAdapter(List<AppInfo> updates, Context appContext) {
        this.updates = updates;
        this.appContext = appContext;
        // PRDownloader must be initialized before any of the download, status, pause, resume or
        // cancel calls made by the row listeners.
        PRDownloader.initialize(appContext);
        preferences = new StoreDatabase(this.appContext);
    }

    class UpdateViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout backgroundView, updateButtonLayout;
        ImageView logoView;
        TextView appNameView, versionView, sizeDateView, downloadingPercentView, updateButton;
        ProgressBar progressBar;

        UpdateViewHolder(final View itemView) {
            super(itemView);
            itemView.setClickable(true);
            logoView = itemView.findViewById(R.id.logo);
            appNameView = itemView.findViewById(R.id.appName);
            appNameView.setSelected(true);
            versionView = itemView.findViewById(R.id.version);
            versionView.setSelected(true);
            sizeDateView = itemView.findViewById(R.id.size_date);
            updateButtonLayout = itemView.findViewById(R.id.rela_update);

            backgroundView = itemView.findViewById(R.id.apps_background);
            progressBar = itemView.findViewById(R.id.progress_horizontal);
            downloadingPercentView = itemView.findViewById(R.id.downloading_percentage);

            updateButton = itemView.findViewById(R.id.update);

            Typeface custom_font = Typeface.createFromAsset(appContext.getAssets(),  "OpenSans-Regular.ttf");
            appNameView.setTypeface(custom_font);
            versionView.setTypeface(custom_font);
            sizeDateView.setTypeface(custom_font);
            downloadingPercentView.setTypeface(custom_font);
            updateButton.setTypeface(custom_font);

            // For Arabic the progress bar is turned 180 degrees so it fills from right to left.
            if (preferences.getLan().equals("ar")) {
                progressBar.setRotation(180);
            }

            // if Dark Mode enabled
            if (preferences.getMode().equals("dark")) {
                backgroundView.setBackgroundColor(Color.parseColor("#B3252547"));
                appNameView.setTextColor(Color.parseColor("#ffffff"));
                versionView.setTextColor(Color.parseColor("#D84DCA"));
                sizeDateView.setTextColor(Color.parseColor("#ffffff"));
                downloadingPercentView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                backgroundView.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
                appNameView.setTextColor(Color.parseColor("#707070"));
                downloadingPercentView.setTextColor(Color.parseColor("#707070"));
                versionView.setTextColor(Color.parseColor("#4050A7"));
                sizeDateView.setTextColor(Color.parseColor("#4050A7"));
            }
        }
    }

    /**
     * Marks the stored record for this APK URL as "installing" before handing the file to the
     * package installer. The file path is rebuilt from the directory and apkFileName(name), the
     * same name the download was saved under. Any exception, for example FileProvider rejecting a
     * file outside its configured paths, is shown as a long toast with the exception text.
     */
    private void installApk(String apk, String directory, String name) {
        preferences.updateDownloadStatus(apk, "installing");
        try {
            File apkFile = new File(directory, apkFileName(name));
            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                List<ResolveInfo> resInfoList = appContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // Every activity able to handle the install intent is granted read and write
                // access to the content URI.
                for (ResolveInfo resolveInfo : resInfoList) {
                    appContext.grantUriPermission(resolveInfo.activityInfo.packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // FLAG_ACTIVITY_NEW_TASK is required because the context passed in may not be an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                appContext.startActivity(intent);
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(appContext, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * File.getName keeps only the last path segment, so a name such as "tools/app" yields
     * "app.apk". Download and install both use this method, so they agree on the file name.
     */
    private static String apkFileName(String name) {
        return new File(name + ".apk").getName();
    }

    @Override
    public void onBindViewHolder(final UpdateViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final AppInfo update = updates.get(position);
        holder.appNameView.setText(update.getName());
        // The version is shown with a trailing " V", so "2.1" becomes "2.1 V".
        holder.versionView.setText(update.getVersion() + " V");
        holder.sizeDateView.setText(update.getSize());

        Picasso.get()
                .load(update.getImage())
                .into(holder.logoView);

        holder.updateButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These visibility changes run on every tap, before the label is checked.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadingPercentView.setVisibility(View.VISIBLE);
                holder.appNameView.setVisibility(View.INVISIBLE);
                holder.versionView.setVisibility(View.INVISIBLE);
                holder.sizeDateView.setVisibility(View.INVISIBLE);
                // The label text doubles as the row's state. Comparing it in both languages lets a
                // tap work whichever language was active when the label was set.
                if (holder.updateButton.getText().equals("Update") || holder.updateButton.getText().equals("تحديث")) {
                    if (!updateInProgress) {
                        updateInProgress = true;
                        // A download for this app already exists: act on its current state
                        if (Status.RUNNING == PRDownloader.getStatus(Integer.parseInt(preferences.getDownloadId(updates.get(position).getApk())))) {
                            PRDownloader.pause(Integer.parseInt(preferences.getDownloadId(updates.get(position).getApk())));
                            return;
                        }

                        if (Status.PAUSED == PRDownloader.getStatus(Integer.parseInt(preferences.getDownloadId(updates.get(position).getApk())))) {
                            PRDownloader.resume(Integer.parseInt(preferences.getDownloadId(updates.get(position).getApk())));
                            return;
                        }
                        // Otherwise a new download is started into the storage directory under
                        // apkFileName(name). Its id is kept in downloadId for cancel and for the
                        // saved record.
                        downloadId = PRDownloader.download(updates.get(position).getApk(), StorageUtils.getStorageDirectory(appContext), apkFileName(updates.get(position).getName()))
                                .build()
                                .setOnStartOrResumeListener(new com.downloader.OnStartOrResumeListener() {
                                    @Override
                                    @SuppressLint("SetTextI18n")
                                    public void onStartOrResume() {
                                        holder.progressBar.setIndeterminate(false);
                                        // Once the download starts or resumes, the label becomes
                                        // Cancel, so the next tap takes the cancel branch.
                                        holder.updateButtonLayout.setEnabled(true);
                                        if (preferences.getLan().equals("en")) {
                                            holder.updateButton.setText("Cancel");
                                        } else {
                                            holder.updateButton.setText("إلغاء");
                                        }
                                    }
                                })
                                .setOnPauseListener(new com.downloader.OnPauseListener() {
                                    @Override
                                    public void onPause() {
                                    }
                                })
                                .setOnCancelListener(new com.downloader.OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        // Cancel frees the global download slot and resets the
                                        // row's progress text to "0.0 / size".
                                        updateInProgress = false;
                                        downloadId = 0;
                                        if (preferences.getLan().equals("en")) {
                                            holder.updateButton.setText("Update");
                                        } else {
                                            holder.updateButton.setText("تحديث");
                                        }
                                        holder.progressBar.setProgress(0);
                                        holder.downloadingPercentView.setText("0.0 / " + updates.get(position).getSize());
                                        holder.progressBar.setIndeterminate(false);
                                    }
                                })
                                .setOnProgressListener(new com.downloader.OnProgressListener() {
                                    @Override
                                    public void onProgress(Progress progress) {
                                        // The percentage uses integer division: 150 of 400 bytes
                                        // gives 15000 / 400 = 37.
                                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                        holder.progressBar.setProgress((int) progressPercent);
                                        holder.downloadingPercentView.setText(StorageUtils.formatUsage(progress.currentBytes, progress.totalBytes));
                                        holder.progressBar.setIndeterminate(false);
                                    }
                                })
                                .start(new com.downloader.OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        holder.updateButtonLayout.setEnabled(true);
                                        updateInProgress = false;

                                        // The record is stored with status "completed", the
                                        // download id as text, an empty string and the OBB list
                                        // joined by ServiceUtils.joinWithSemicolon.
                                        preferences.insertDownload(updates.get(position).getName(),
                                                updates.get(position).getSize(), updates.get(position).getImage(), updates.get(position).getApk(), updates.get(position).getVersion(),
                                                StorageUtils.getStorageDirectory(appContext), "completed", String.valueOf(downloadId), "",
                                                ServiceUtils.joinWithSemicolon(updates.get(position).getObb()));

                                        // Earlier records still marked "installing" with an empty
                                        // package name are moved to "completed" first. This must
                                        // happen before installApk marks the current APK
                                        // "installing", so the current APK keeps that status.
                                        markInstallsCompleted(preferences.getDownloadsByStatus("installing"));
                                        installApk(updates.get(position).getApk(), StorageUtils.getStorageDirectory(appContext), updates.get(position).getName());
                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        // An error undoes the tap's visual changes, frees the
                                        // global slot and resets downloadId before showing the
                                        // error in a short toast.
                                        holder.downloadingPercentView.setText("0.0 / " + updates.get(position).getSize());
                                        holder.progressBar.setProgress(0);
                                        downloadId = 0;
                                        holder.updateButtonLayout.setEnabled(true);
                                        holder.progressBar.setIndeterminate(false);
                                        updateInProgress = false;
                                        holder.progressBar.setVisibility(View.INVISIBLE);
                                        holder.downloadingPercentView.setVisibility(View.INVISIBLE);
                                        if (preferences.getLan().equals("en")) {
                                            holder.updateButton.setText("Update");
                                        } else {
                                            holder.updateButton.setText("تحديث");
                                        }
                                        holder.appNameView.setVisibility(View.VISIBLE);
                                        holder.versionView.setVisibility(View.VISIBLE);
                                        holder.sizeDateView.setVisibility(View.VISIBLE);
                                        Toast.makeText(appContext, "Error Occurred : " + error.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else {
                        // Only one download can run at a time across all rows, as tracked by the
                        // static flag.
                        Toast.makeText(appContext, "It cannot be downloaded until the current process has finished", Toast.LENGTH_SHORT).show();
                    }
                } else if (holder.updateButton.getText().equals("Cancel") || holder.updateButton.getText().equals("إلغاء")) {
                    // Cancels the download held in downloadId and restores the row's text views;
                    // the label reset here matches the one in onCancel.
                    PRDownloader.cancel(downloadId);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.downloadingPercentView.setVisibility(View.INVISIBLE);
                    if (preferences.getLan().equals("en")) {
                        holder.updateButton.setText("Update");
                    } else {
                        holder.updateButton.setText("تحديث");
                    }
                    holder.appNameView.setVisibility(View.VISIBLE);
                    holder.versionView.setVisibility(View.VISIBLE);
                    holder.sizeDateView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Moves each record still marked "installing" whose package name is empty to "completed",
     * keyed by its URL. The status test repeats the filter the caller already applied.
     */
    private void markInstallsCompleted(List<DownloadRecord> downloads) {
        for (DownloadRecord download : downloads) {
            if (download.getStatus().equals("installing") && download.getPackageName().equals("")) {
                preferences.updateDownloadStatus(download.getUrl(), "completed");
            }
        }
    }

    @Override
    @NonNull
    public UpdateViewHolder onCreateViewHolder(final ViewGroup parent, final int i) {
        View view;
        // Any language other than "en" inflates the Arabic row layout, which must hold every id
        // the holder looks up.
        if (preferences.getLan().equals("en")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.update_list, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.update_list_ar, parent, false);
        }
        return new UpdateViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return updates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position;
    }
}
