// Stand-in for the PRDownloader library's listener interface (com.downloader.OnPauseListener).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
