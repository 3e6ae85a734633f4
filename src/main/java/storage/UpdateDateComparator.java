package storage;

import java.util.Comparator;

import app.storage.AppInfo;

/**
 * Orders apps by update date, newest first. Dates are "yyyy-MM-dd", so string order is date order.
 */
public class UpdateDateComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return b.getUpdateDate().compareTo(a.getUpdateDate());
    }
}
