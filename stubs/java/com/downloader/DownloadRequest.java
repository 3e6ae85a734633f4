// Stand-in for the PRDownloader library's download request (com.downloader.DownloadRequest):
// fetches url into dirPath/fileName over HTTP on a background thread and reports to the
// listeners on the main thread. A resumed download asks for the rest with a Range header.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private volatile Status status = Status.QUEUED;
    // Set by pause() or cancel(); the transfer stops before its next read and ends in this state.
    private volatile Status stopRequest;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    // Starts the download and returns its id.
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        int downloadId = PRDownloader.register(this);
        runTransfer(false);
        return downloadId;
    }

    Status getStatus() {
        return status;
    }

    synchronized void pause() {
        if (status == Status.RUNNING)
            stopRequest = Status.PAUSED;
    }

    synchronized void resume() {
        if (status == Status.PAUSED) {
            status = Status.QUEUED;
            runTransfer(true);
        }
    }

    synchronized void cancel() {
        if (status == Status.RUNNING || status == Status.QUEUED) {
            stopRequest = Status.CANCELLED;
        } else if (status == Status.PAUSED) {
            new File(dirPath, fileName).delete();
            status = Status.CANCELLED;
            postCancel();
        }
    }

    private void runTransfer(final boolean resuming) {
        stopRequest = null;
        // Each run gets a thread of its own, whereas PRDownloader queues requests on a shared
        // executor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(resuming);
            }
        }).start();
    }

    private void transfer(boolean resuming) {
        status = Status.RUNNING;
        post(new Runnable() {
            @Override
            public void run() {
                if (onStartOrResumeListener != null)
                    onStartOrResumeListener.onStartOrResume();
            }
        });
        File file = new File(dirPath, fileName);
        boolean finished = false;
        HttpURLConnection connection = null;
        try {
            new File(dirPath).mkdirs();
            long written = resuming ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (written > 0)
                connection.setRequestProperty("Range", "bytes=" + written + "-");
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK)
                written = 0; // whole file sent: start over
            else if (code != HttpURLConnection.HTTP_PARTIAL)
                throw new IOException("HTTP " + code + " for " + url);
            long total = written + connection.getContentLengthLong();

            InputStream in = connection.getInputStream();
            // Bytes go straight into the final file, whereas PRDownloader writes to a temporary
            // file and renames it when the download completes.
            OutputStream out = new FileOutputStream(file, written > 0);
            try {
                byte[] buffer = new byte[8192];
                while (stopRequest == null) {
                    int count = in.read(buffer);
                    if (count == -1) {
                        finished = true;
                        break;
                    }
                    out.write(buffer, 0, count);
                    written += count;
                    final Progress progress = new Progress(written, total);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onProgressListener != null)
                                onProgressListener.onProgress(progress);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (final IOException e) {
            status = Status.FAILED;
            post(new Runnable() {
                @Override
                public void run() {
                    onDownloadListener.onError(new Error(e.toString()));
                }
            });
            return;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        end(file, finished);
    }

    // Settles the state once the transfer has stopped, under the same lock as pause and cancel.
    private synchronized void end(File file, boolean finished) {
        if (stopRequest == Status.CANCELLED) {
            file.delete();
            status = Status.CANCELLED;
            postCancel();
        } else if (finished) {
            status = Status.COMPLETED;
            post(new Runnable() {
                @Override
                public void run() {
                    onDownloadListener.onDownloadComplete();
                }
            });
        } else {
            status = Status.PAUSED;
            post(new Runnable() {
                @Override
                public void run() {
                    if (onPauseListener != null)
                        onPauseListener.onPause();
                }
            });
        }
    }

    private void postCancel() {
        post(new Runnable() {
            @Override
            public void run() {
                if (onCancelListener != null)
                    onCancelListener.onCancel();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
