// Stand-in for the PRDownloader library's listener interface (com.downloader.OnProgressListener).
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
