/*
 * Holds one notification, both as parsed from the login answer and as read back from the
 * notifications table. The table's status column is not part of it. StoreDatabase uses the id to
 * skip duplicates, and storeService derives the system notification id from it.
 */
package app.storage;

public class NotificationItem {
    private String id;
    private String title;
    private String date;
    private String body;
    // "" when the notification has no image
    private String image;

    public NotificationItem(String id, String title, String date, String body, String image) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.body = body;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getBody() {
        return body;
    }

    public String getImage() {
        return image;
    }
}
