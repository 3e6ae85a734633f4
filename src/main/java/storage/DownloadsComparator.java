package storage;

import java.util.Comparator;

import app.storage.AppInfo;

/**
 * Orders apps by counter, most first.
 */
public class DownloadsComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Integer.compare(b.getCounter(), a.getCounter());
    }
}
