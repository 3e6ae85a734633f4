/*
 * Drives a RecyclerView list of stored download records. Each row's two buttons start, pause,
 * resume or cancel an APK download through PRDownloader, install the finished APK, open the
 * installed app, delete the record, or fetch the app's OBB files. The row's state lives in the
 * button labels themselves. onBindViewHolder sets the labels from the record status, the click
 * handlers branch on the current label text in English or Arabic, and the download callbacks
 * rewrite the labels as the transfer moves on. StoreDatabase supplies the language and theme and
 * holds the per-URL download ids and statuses that the handlers read and write. A static flag
 * refuses a new Start while another download is flagged as running, and finished APK downloads and
 * OBB transfers are announced through a local broadcast.
 */
package com.app.store.Adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.store.R;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import app.storage.DownloadRecord;
import app.storage.StorageUtils;
import app.storage.StoreDatabase;

/**
 * Rows are rebuilt from the record list on every notifyDataSetChanged. A row's buttons then carry
 * its live state until the next rebuild.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.AppViewHolder> {
    /**
     * The caller's list reference is kept as is, so the delete handlers below remove entries from
     * the caller's own list.
     */
    private List<DownloadRecord> items;
    /**
     * Static, so it is shared by every adapter instance and every row. It is set when a download
     * starts or resumes and cleared on pause, completion, error or Cancel.
     */
    private static boolean isDownloading = false;
    /**
     * A single field for all rows and for the OBB dialog. It holds the id from the most recent
     * PRDownloader.download call, and the row callbacks store it per URL in StoreDatabase.
     */
    private int downloadId;
    /**
     * Assigned by each new view holder, so it ends up pointing at the most recently created row's
     * background.
     */
    private RelativeLayout appsBackground;
    private Context appContext;
    private StoreDatabase settings;
    /**
     * Counts finished OBB files across the downloads started by one showObbDialog call.
     */
    private int completedFiles = 0;
    /**
     * PRDownloader must be initialized before any download, pause, resume or cancel call made by
     * the handlers below.
     */
    public DownloadAdapter(List<DownloadRecord> items, Context context) {
        this.items = items;
        this.appContext = context;
        PRDownloader.initialize(context);
        settings = new StoreDatabase(context);
    }

    /**
     * The viewType is ignored. The language setting alone picks the layout: "en" gets the English
     * layout, and any other value gets the Arabic one.
     */
    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (settings.getLan().equals("en"))
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_list, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_list_ar, parent, false);
        return new AppViewHolder(view);
    }



    // Get the appropriate button label based on OBB file existence
    private String getObbButtonLabel(String obbUrls, String packageName) {
        // Leading semicolons are stripped and runs of semicolons split as one, so ";a;;b;" yields
        // ["a", "b"]. Trailing empties are dropped by split.
        String[] obbUrlsArray = obbUrls.replaceFirst("^;+", "").split(";+");
        // The label is "Delete" only when every listed OBB file already sits under the app's obb
        // folder. Example: two URLs with one file present gives count 1 of 2, so "Add obb" is
        // returned.
        if (!obbUrls.equals("")) {
            int count = 0;
            for (int i = 0; i < obbUrlsArray.length; i++) {
                if (!obbUrlsArray[i].equals("")) {
                    String fileName = obbUrlsArray[i].substring(obbUrlsArray[i].lastIndexOf('/') + 1);
                    String path = Environment.getExternalStorageDirectory() + "/Android/obb/" + packageName + "/" + fileName;
                    File file = new File(path);
                    if (file.exists()) {
                        count++;
                    }
                }
            }
            // The count compares files found on disk against the number of split entries. An entry
            // is matched by the part of its URL after the last '/'.
            if (count==obbUrlsArray.length){
                if (settings.getLan().equals("en"))
                    return "Delete";
                else
                    return "حذف";

            }else {
                if (settings.getLan().equals("en"))
                    return "Add obb";
                else
                    return "إضافة obb";

            }
        } else {
            // A record with no OBB URLs has nothing to add, so its second button offers only
            // deletion.
            if (settings.getLan().equals("en"))
                return "Delete";
            else
                return "حذف";

        }
    }

    /**
     * Starts every OBB download of the list at once, one per non-empty entry, and reports on them
     * in a non-cancelable dialog. The dialog's OK control is hidden until all files finish or any
     * of them fails.
     */
    @SuppressLint("NewApi")
    private void showObbDialog(String packageName, String obbUrls) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel disabled, the OK frame is the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.obb_dialog);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Initialize UI components
        FrameLayout frmOk = dialog.findViewById(R.id.frmOk);
        // INVISIBLE rather than GONE keeps the dialog layout the same size while the transfer
        // runs.
        frmOk.setVisibility(View.INVISIBLE);
        final ProgressBar progressBar = dialog.findViewById(R.id.progress_horizontal);
        TextView title = dialog.findViewById(R.id.title);
        TextView file = dialog.findViewById(R.id.file);
        TextView okText = dialog.findViewById(R.id.ok);
        RelativeLayout background = dialog.findViewById(R.id.background);

        // Set language-specific texts

        if (settings.getLan().equals("en")) {
            title.setText("Wait for the transfer to complete.");
            file.setText("Number of files: 1/1");
            progressBar.setForegroundGravity(Gravity.CENTER);
            okText.setText("OK");
        } else {
            title.setText("انتظر حتى يكتمل النقل.");
            file.setText("عدد الملفات: 1/1");
            // The Arabic branch rotates the bar so that it fills from the right.
            progressBar.setForegroundGravity(66);
            progressBar.setRotation(180);
            okText.setText("تم");
        }
        // Theme colors follow the stored mode. Only the value "dark" gets white text on the dark
        // translucent background, and any other value gets the light palette.
        if (settings.getMode().equals("dark")) {
            file.setTextColor(Color.parseColor("#ffffff"));
            title.setTextColor(Color.parseColor("#ffffff"));
            background.setBackgroundColor(Color.parseColor("#B3252547"));
        } else {
            file.setTextColor(Color.parseColor("#707070"));
            title.setTextColor(Color.parseColor("#707070"));
            background.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
        }
        // Prepare OBB files; empty entries between separators are dropped, and the count starts
        // again after an earlier dialog whose download failed
        String[] obbUrlsArray = obbUrls.replaceFirst("^;+", "").split(";+");
        completedFiles = 0;

        // The loop only queues downloads and does not wait between them. All files transfer
        // concurrently and share one progress bar, so the bar shows whichever file last reported.
        for (int i = 0; i < obbUrlsArray.length; i++) {
            if (obbUrlsArray[i].equals("")) continue; // Skip empty URLs

            progressBar.setProgress(0);
            progressBar.setIndeterminate(false);

            if (settings.getLan().equals("en")) {
                // The label is rewritten on each pass, so once the loop ends it shows the last
                // index, for example "3/3" for three URLs.
                file.setText("Number of files: " + String.valueOf(i + 1)+"/"+String.valueOf(obbUrlsArray.length));
            } else {
                file.setText("عدد الملفات: " + String.valueOf(i + 1)+"/"+String.valueOf(obbUrlsArray.length));
            }
            // The saved file name is the URL's last path segment, and it matches the name that
            // getObbButtonLabel later looks for.
            String fileName = obbUrlsArray[i].substring(obbUrlsArray[i].lastIndexOf('/') + 1);
            // Each call overwrites the shared downloadId, so after the loop the field holds the id
            // of the last OBB file queued.
            downloadId=PRDownloader.download(obbUrlsArray[i], Environment.getExternalStorageDirectory() + "/Android/obb/" + packageName , fileName)
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onStartOrResume() {
                            progressBar.setIndeterminate(false);
                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            progressBar.setProgress(0);
                            progressBar.setIndeterminate(false);
                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {

                            // Integer percentage. For example, 512 of 2048 bytes gives 51200 /
                            // 2048 = 25.
                            long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                            progressBar.setProgress((int) progressPercent);
                            progressBar.setIndeterminate(false);
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // Completion callbacks arrive once per file. Only the one that brings
                            // the count up to the number of entries switches the dialog into its
                            // finished state.
                            completedFiles++;
                            if (completedFiles==obbUrlsArray.length){
                                // Reset here so that a later OBB dialog starts from zero.
                                completedFiles = 0;
                                frmOk.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                                file.setVisibility(View.INVISIBLE);
                                if (settings.getLan().equals("en")) {
                                    title.setText("Operation accomplished successfully");
                                    title.setTextSize(20F);
                                } else {
                                    title.setText("تمت العملية بنجاح");
                                    title.setTextSize(22F);
                                }
                                // Listeners for "Move_To_Downloaded" get status "installed" once
                                // the whole OBB set is in place.
                                sendStatusBroadcast("installed");
                            }

                        }


                        @Override
                        public void onError(Error error) {
                            // On any file's error the OK frame is shown, so the dialog can be
                            // closed while the other files may still be running.
                            frmOk.setVisibility(View.VISIBLE);
                            Toast.makeText(appContext, "Error Occurred : " + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        // Only closes the dialog; it does not stop downloads still in flight.
        frmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    // Installation and Broadcasting Methods
    private void installApk(String appUrl, String appPath, String appName) {
        // The record is marked "installing" before the installer is launched.
        // markInstallingAsCompleted relies on this status to roll a previous attempt back.
        settings.updateDownloadStatus(appUrl, "installing");
        try {
            File file = new File(appPath, appName+".apk");
            Intent install = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", file);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");

                // The grant call runs once for each activity that can handle the install intent.
                List<ResolveInfo> resInfoList = appContext.getPackageManager().queryIntentActivities(install, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    appContext.grantUriPermission(appContext.getApplicationContext().getPackageName() + ".provider", apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
                // the read/write grant flags pass the content Uri permission to the installer.
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                install.setAction(Intent.ACTION_VIEW);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Any failure, such as a path the FileProvider is not set up for or no activity to
            // handle the intent, ends in the catch and is shown as a long toast.
            appContext.startActivity(install);
        } catch (Exception e) {
            Toast.makeText(appContext, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this process. The status
     * extra is "download" after an APK completes and "installed" after an OBB set completes.
     */
    private void sendStatusBroadcast(String status) {
        Intent msgIntent = new Intent("Move_To_Downloaded");
        msgIntent.putExtra("status", status);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(msgIntent);
    }

    /**
     * The launch intent is null when the package is not installed or has no launcher entry. In
     * that case the user is offered to delete the stale record.
     */
    private void openApp(String packageUrl,String name,String version) {
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(packageUrl);
        if (intent!=null) {
            appContext.startActivity(intent);
        } else {
            showDeleteDialog(name,version);
        }
    }

    /**
     * Moves every record still marked "installing" whose stored package name is empty back to
     * "completed". It runs before installApk, so earlier unfinished installs return to completed
     * while the one being started is then set to installing.
     */
    private void markInstallingAsCompleted(List<DownloadRecord> downloadItems) {
        for (DownloadRecord item : downloadItems) {
            if (item.getStatus().equals("installing")&&item.getPackageName().equals("")) {
                settings.updateDownloadStatus(item.getUrl(), "completed");
            }
        }
    }

    /**
     * The result of delete is discarded and exceptions are swallowed, so callers get no signal
     * when a file stays on disk.
     */
    public void deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The status fixes the initial labels for each row. A status other than the three handled here
     * leaves the labels from the layout untouched.
     */
    @Override
    public void onBindViewHolder(AppViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        DownloadRecord item = items.get(position);
        // Handle Different Statuses
        Picasso.get().load(item.getImageUrl()).into(holder.logo);
        holder.appName.setText(item.getName());
         // "completed" means the APK is on disk, and the version replaces the progress text.
         if (item.getStatus().equals("completed")) {
            if (settings.getLan().equals("en")) {
                holder.startButton.setText("Install");
                holder.stopButton.setText("Delete");
            } else {
                holder.startButton.setText("تثبيت");
                holder.stopButton.setText("حذف");
            }
            holder.downloadingPercentage.setText(item.getVersion()+"  V");
            holder.downloadingPercentage.setTextSize(14F);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else if (item.getStatus().equals("installed")) {
            if (settings.getLan().equals("en"))
                holder.startButton.setText("Open");
            else
                holder.startButton.setText("فتح");
            holder.stopButton.setText(getObbButtonLabel(item.getObbUrls(), item.getPackageName()));
            holder.downloadingPercentage.setText(item.getVersion()+"  V");
            holder.downloadingPercentage.setTextSize(14F);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else if (item.getStatus().equals("inprogress")) {
            if (settings.getLan().equals("en")){
                holder.startButton.setText("Start");
                holder.stopButton.setText("Cancel");
                holder.downloadingPercentage.setText("0.0 / " + item.getSize());
            }
            else{
                holder.startButton.setText("بدء");
                holder.stopButton.setText("إلغاء");
                // In Arabic the bar is mirrored and the size text reads "total / 0.0", matching
                // the right-to-left layout.
                holder.progressBar.setRotation(180);
                holder.downloadingPercentage.setText(item.getSize() + " / 0.0");
            }

            holder.downloadingPercentage.setTextSize(14F);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        // The current label decides the action. Start, Pause and Resume in either language drive
        // the download, Install runs the installer, and Open launches the app.
        holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.startButton.getText().equals("Start") || holder.startButton.getText().equals("Pause") || holder.startButton.getText().equals("Resume") || holder.startButton.getText().equals("بدء") || holder.startButton.getText().equals("متابعة") || holder.startButton.getText().equals("إيقاف")) {
                    // A fresh Start is refused while the static flag says another download runs.
                    // Pause and Resume clicks pass through.
                    if (isDownloading && (holder.startButton.getText().equals("Start") || holder.startButton.getText().equals("بدء"))) {
                        Toast.makeText(appContext, "It cannot be downloaded until the current process has finished", Toast.LENGTH_SHORT).show();
                    } else {
                        // A running transfer for this URL is paused and the handler returns. The
                        // saved id is parsed as an int, so getDownloadId must return a numeric
                        // string.
                        if (Status.RUNNING == PRDownloader.getStatus(Integer.parseInt(settings.getDownloadId(items.get(position).getUrl())))) {
                            PRDownloader.pause(Integer.parseInt(settings.getDownloadId(items.get(position).getUrl())));
                            return;
                        }
                        // The button stays disabled until onStartOrResume re-enables it, so
                        // repeated clicks during startup are ignored.
                        holder.startButton.setEnabled(false);
                        // A paused transfer is resumed under its existing id instead of a new
                        // download being queued. Any other status falls through and starts a new
                        // download.
                        if (Status.PAUSED == PRDownloader.getStatus(Integer.parseInt(settings.getDownloadId(items.get(position).getUrl())))) {
                            PRDownloader.resume(Integer.parseInt(settings.getDownloadId(items.get(position).getUrl())));
                            return;
                        }
                        // The APK is saved as "<name>.apk" in the record's directory, the same
                        // path that installApk and the Delete handler use.
                        downloadId = PRDownloader.download(items.get(position).getUrl(),
                                items.get(position).getDirectory(), items.get(position).getName() + ".apk")
                                .build()
                                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                    @SuppressLint("SetTextI18n")
                                    @Override
                                    public void onStartOrResume() {
                                        holder.progressBar.setIndeterminate(false);
                                        holder.startButton.setEnabled(true);
                                        // The flag is raised only once the download actually
                                        // starts or resumes, not at the click.
                                        isDownloading = true;
                                        if (settings.getLan().equals("en"))
                                            holder.startButton.setText("Pause");
                                        else
                                            holder.startButton.setText("إيقاف");
                                        holder.stopButton.setEnabled(true);
                                        // The current downloadId is stored against this URL so
                                        // that later Pause, Resume or Cancel clicks can find the
                                        // transfer.
                                        settings.updateDownloadId(item.getUrl(), String.valueOf(downloadId));
                                    }
                                })
                                .setOnPauseListener(new OnPauseListener() {
                                    @Override
                                    public void onPause() {
                                        // Pausing frees the flag, so another row may Start while
                                        // this one waits on Resume.
                                        isDownloading = false;
                                        if (settings.getLan().equals("en"))
                                            holder.startButton.setText("Resume");
                                        else
                                            holder.startButton.setText("متابعة");
                                        settings.updateDownloadId(item.getUrl(), String.valueOf(downloadId));

                                    }
                                })
                                .setOnCancelListener(new OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        // After Cancel the row goes back to its fresh state, and
                                        // id 0 is stored for the URL.
                                        downloadId = 0;
                                        if (settings.getLan().equals("en"))
                                            holder.startButton.setText("Start");
                                        else
                                            holder.startButton.setText("بدء");
                                        holder.stopButton.setEnabled(false);

                                        holder.progressBar.setProgress(0);
                                        if (settings.getLan().equals("en"))
                                            holder.downloadingPercentage.setText("0.0 / " + item.getSize());
                                        else
                                            holder.downloadingPercentage.setText(item.getSize() + " / 0.0");

                                        holder.progressBar.setIndeterminate(false);
                                        settings.updateDownloadId(item.getUrl(), String.valueOf(downloadId));
                                    }
                                })
                                .setOnProgressListener(new OnProgressListener() {
                                    @Override
                                    public void onProgress(Progress progress) {

                                        // Same integer percentage as the OBB dialog. formatUsage
                                        // then renders the byte counts for the text beside the
                                        // bar.
                                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                        holder.progressBar.setProgress((int) progressPercent);
                                        holder.downloadingPercentage.setText(StorageUtils.formatUsage(progress.currentBytes,progress.totalBytes));

                                        holder.progressBar.setIndeterminate(false);
                                    }
                                })
                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        holder.startButton.setEnabled(true);
                                        holder.stopButton.setEnabled(true);
                                        if (settings.getLan().equals("en")) {
                                            holder.startButton.setText("Install");
                                            holder.stopButton.setText("Delete");
                                        } else {
                                            holder.startButton.setText("تثبيت");
                                            holder.stopButton.setText("حذف");
                                        }
                                        // Persisting "completed" makes the row bind with Install
                                        // and Delete on the next rebuild. The live labels are
                                        // already switched above.
                                        settings.updateDownloadStatus(item.getUrl(), "completed");
                                        settings.updateDownloadId(item.getUrl(), String.valueOf(downloadId));
                                        sendStatusBroadcast("download");
                                        // The flag is cleared last, after the broadcast, so
                                        // listeners see the download as just finished.
                                        isDownloading = false;
                                    }


                                    @Override
                                    public void onError(Error error) {
                                        // An error resets the row to Start with zero progress and
                                        // stores id 0, so the next click queues a fresh download.
                                        if (settings.getLan().equals("en"))
                                            holder.startButton.setText("Start");
                                        else
                                            holder.startButton.setText("بدء");

                                        if (settings.getLan().equals("en"))
                                            holder.downloadingPercentage.setText("0.0 / " + item.getSize());
                                        else
                                            holder.downloadingPercentage.setText(item.getSize() + " / 0.0");

                                        holder.progressBar.setProgress(0);
                                        downloadId = 0;
                                        holder.startButton.setEnabled(true);
                                        holder.stopButton.setEnabled(false);
                                        isDownloading = false;
                                        holder.progressBar.setIndeterminate(false);
                                        settings.updateDownloadId(item.getUrl(), String.valueOf(downloadId));
                                        Toast.makeText(appContext, "Error Occurred : " + error.toString(), Toast.LENGTH_SHORT).show();

                                    }
                                });
                    }
                } else if (holder.startButton.getText().equals("Install") || holder.startButton.getText().equals("تثبيت")) {
                    // Rolling back stale "installing" records must happen before installApk marks
                    // this record as installing.
                    markInstallingAsCompleted(items);
                    installApk(items.get(position).getUrl(), items.get(position).getDirectory(), items.get(position).getName());
                } else if (holder.startButton.getText().equals("Open") || holder.startButton.getText().equals("فتح")) {
                    // The package name comes from StoreDatabase by URL, not from the record
                    // object.
                    openApp(settings.getPackageName(items.get(position).getUrl()), items.get(position).getName(), items.get(position).getVersion());
                }
            }
        });

        // The second button's label decides among cancelling the download, deleting the record,
        // and fetching OBB files.
        holder.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.stopButton.getText().equals("Cancel") || holder.stopButton.getText().equals("إلغاء")) {
                    // Cancel goes through the saved id. The onCancel callback then resets the row,
                    // and the flag is cleared here as well.
                    PRDownloader.cancel(Integer.parseInt(settings.getDownloadId(items.get(position).getUrl())));
                    isDownloading = false;
                } else if (holder.stopButton.getText().equals("Delete") || holder.stopButton.getText().equals("حذف")) {
                    // The database record is removed by name and version, and the list entry is
                    // found by URL.
                    settings.deleteDownload(items.get(position).getName(),items.get(position).getVersion());
                    // The loop breaks right after removing the entry, which avoids continuing a
                    // for-each over a list that has just changed.
                    for (DownloadRecord item : items) {
                        if (item.getUrl().equals(items.get(position).getUrl())) {
                            deleteFile(item.getDirectory() + "/" + item.getName()+".apk");
                            items.remove(item);
                            break;
                        }
                    }
                    notifyDataSetChanged();
                } else if (holder.stopButton.getText().equals("Add obb") || holder.stopButton.getText().equals("إضافة obb")) {
                    // The obb folder for the package is created first, because the OBB files are
                    // saved into it.
                    if (!new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + items.get(position).getPackageName()).exists()) {
                        new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + items.get(position).getPackageName()).mkdirs();
                    }
                    showObbDialog(items.get(position).getPackageName(), items.get(position).getObbUrls());
                }
            }
        });
    }
    /**
     * Fonts and theme colors are applied once, when the holder is created, not on each bind.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView logo;
        Button startButton;
        Button stopButton;
        ProgressBar progressBar;
        TextView appName;
        TextView downloadingPercentage;

        AppViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            logo = itemView.findViewById(R.id.logo);
            startButton = itemView.findViewById(R.id.btn_start);
            stopButton = itemView.findViewById(R.id.btn_stop);
            progressBar = itemView.findViewById(R.id.progress_horizontal);
            // The background view is stored in the adapter field, not in the holder.
            appsBackground = itemView.findViewById(R.id.apps_background);
            appName = itemView.findViewById(R.id.appName);
            downloadingPercentage = itemView.findViewById(R.id.downloading_percentage);
            // A new Typeface is loaded from the assets for each holder created.
            Typeface fonts = Typeface.createFromAsset(appContext.getAssets(), "OpenSans-Regular.ttf");
            startButton.setTypeface(fonts);
            stopButton.setTypeface(fonts);
            appName.setTypeface(fonts);
            downloadingPercentage.setTypeface(fonts);

            // Uses the same theme palette as the dialogs: white on dark translucent for "dark",
            // and grey on light for anything else.
            if (settings.getMode().equals("dark")) {
                appName.setTextColor(Color.parseColor("#ffffff"));
                downloadingPercentage.setTextColor(Color.parseColor("#ffffff"));
                appsBackground.setBackgroundColor(Color.parseColor("#B3252547"));
            } else {
                appName.setTextColor(Color.parseColor("#707070"));
                downloadingPercentage.setTextColor(Color.parseColor("#707070"));
                appsBackground.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returning the position gives every row its own view type, so a holder created for one
     * position is not rebound to another. This keeps each row's label state with its own record.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Offered when an installed record's app cannot be launched. Confirming removes the record,
     * its APK file and its list entry, and then refreshes the list.
     */
    public void showDeleteDialog(final String appName,final String version) {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView header = dialog.findViewById(R.id.header);
        final TextView title = dialog.findViewById(R.id.title);
        RelativeLayout relativeLayout = dialog.findViewById(R.id.background);
        // The texts are set in English regardless of the language setting.
        header.setText("Application not exist!");
        title.setText("Do you want to delete it?");
        if (settings.getMode().equals("dark")) {
            header.setTextColor(Color.parseColor("#ffffff"));
            title.setTextColor(Color.parseColor("#ffffff"));
            relativeLayout.setBackgroundColor(Color.parseColor("#B3252547"));
        } else {
            header.setTextColor(Color.parseColor("#707070"));
            title.setTextColor(Color.parseColor("#707070"));
            relativeLayout.setBackgroundColor(Color.parseColor("#B3FFFFFF"));
        }

        // "No" only dismisses the dialog and leaves the record and the file untouched.
        FrameLayout frmNo = dialog.findViewById(R.id.frmNo);
        frmNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        FrameLayout frmOk = dialog.findViewById(R.id.frmOk);
        frmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.deleteDownload(appName,version);
                // The first entry matching both name and version is removed. The break stops
                // iteration right after the list is modified.
                for (DownloadRecord item : items) {
                    if (item.getName().equals(appName)&&item.getVersion().equals(version)) {
                        deleteFile(item.getDirectory() + "/" + appName+".apk");
                        items.remove(item);
                        break;
                    }
                }
                notifyDataSetChanged();
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * A simple non-cancelable notice whose OK frame just closes it. Nothing in this adapter calls
     * it.
     */
    public void showOpenDialog() {
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.open_dialog);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout frmOk = dialog.findViewById(R.id.frmOk);
        frmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
