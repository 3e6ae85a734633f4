/*
 * Holds one catalogue app as built by ApiResponse.parseApp. Every field is set once in the
 * constructor and read through getters, and there is no getter for id.
 */
package app.storage;

import java.util.List;

public class AppInfo {
    private String id;
    private String name;
    private String version;
    // readable size as the server sends it, e.g. "15 MB"
    private String size;
    private String image;
    private String apk;
    /**
     * The obb file urls in the server's order. The list passed to the constructor is kept as is,
     * so it stays shared with whoever built it.
     */
    private List<String> obb;
    private AppDescription description;
    /**
     * null when the app's entry had no category object.
     */
    private CategoryInfo category;
    /**
     * Read with getInt from the answer's "counter" value, so it is a number here even though every
     * other field is text.
     */
    private int counter;
    private String addDate;
    // null when the app was never updated
    private String updateDate;

    public AppInfo(String id, String name, String version, String size, String image, String apk,
                   List<String> obb, AppDescription description, CategoryInfo category, int counter,
                   String addDate, String updateDate) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.size = size;
        this.image = image;
        this.apk = apk;
        this.obb = obb;
        this.description = description;
        this.category = category;
        this.counter = counter;
        this.addDate = addDate;
        this.updateDate = updateDate;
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

    public String getImage() {
        return image;
    }

    public String getApk() {
        return apk;
    }

    public List<String> getObb() {
        return obb;
    }

    public AppDescription getDescription() {
        return description;
    }

    public CategoryInfo getCategory() {
        return category;
    }

    public int getCounter() {
        return counter;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }
}
