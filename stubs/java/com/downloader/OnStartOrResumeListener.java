// Stand-in for the PRDownloader library's listener interface (com.downloader.OnStartOrResumeListener).
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
