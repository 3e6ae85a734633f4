// Stand-in for the PRDownloader library's entry point (com.downloader.PRDownloader): keeps the
// started downloads by id and passes pause, resume and cancel on to them.
package com.downloader;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PRDownloader {
    private static final Map<Integer, DownloadRequest> requests = new HashMap<>();
    private static int lastId = 0;

    // Nothing to set up: each download runs on its own thread.
    public static void initialize(Context context) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = find(downloadId);
        if (request == null)
            return Status.UNKNOWN;
        return request.getStatus();
    }

    public static void pause(int downloadId) {
        DownloadRequest request = find(downloadId);
        if (request != null)
            request.pause();
    }

    public static void resume(int downloadId) {
        DownloadRequest request = find(downloadId);
        if (request != null)
            request.resume();
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = find(downloadId);
        if (request != null)
            request.cancel();
    }

    // Gives the request the next id, starting at 1.
    static synchronized int register(DownloadRequest request) {
        lastId++;
        requests.put(lastId, request);
        return lastId;
    }

    private static synchronized DownloadRequest find(int downloadId) {
        return requests.get(downloadId);
    }
}
