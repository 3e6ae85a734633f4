// Stand-in for the PRDownloader library's listener interface (com.downloader.OnDownloadListener).
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();
    void onError(Error error);
}
