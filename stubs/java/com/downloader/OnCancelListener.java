// Stand-in for the PRDownloader library's listener interface (com.downloader.OnCancelListener).
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
