/*
 * Carries one row of the downloads table as StoreDatabase.queryDownloads reads it, with the
 * constructor's parameters in the table's column order.
 */
package app.storage;

/**
 * One row of the downloads table.
 */
public class DownloadRecord {
    /**
     * The AUTOINCREMENT key. queryDownloads sorts by it, so a lower id means an older row.
     */
    private int id;
    private String name;
    private String size;
    private String imageUrl;
    private String url;
    private String version;
    private String directory;
    /**
     * A text state such as "installing" or "installed", which StoreDatabase filters and updates
     * rows by.
     */
    private String status;
    /**
     * Kept as text, as stored in download_id. getDownloadId returns "0" when no row matches its
     * url.
     */
    private String downloadId;
    // "" until the app is installed
    private String packageName;
    // obb urls joined with ";"
    private String obbUrls;

    public DownloadRecord(int id, String name, String size, String imageUrl, String url, String version,
                          String directory, String status, String downloadId, String packageName,
                          String obbUrls) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.imageUrl = imageUrl;
        this.url = url;
        this.version = version;
        this.directory = directory;
        this.status = status;
        this.downloadId = downloadId;
        this.packageName = packageName;
        this.obbUrls = obbUrls;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getDirectory() {
        return directory;
    }

    public String getStatus() {
        return status;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getObbUrls() {
        return obbUrls;
    }
}
