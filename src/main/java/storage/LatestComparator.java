package storage;

import java.util.Comparator;

import app.storage.AppInfo;

/**
 * Orders apps by add date, newest first. Dates are "yyyy-MM-dd", so string order is date order.
 */
public class LatestComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return b.getAddDate().compareTo(a.getAddDate());
    }
}
