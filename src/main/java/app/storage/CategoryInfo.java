/*
 * Holds a category's two names, its id and its image. parseCategory builds it both for the
 * category list and for each app's own category, and only the two names have getters.
 */
package app.storage;

public class CategoryInfo {
    private String arabicName;
    private String englishName;
    private String id;
    private String image;

    public CategoryInfo(String arabicName, String englishName, String id, String image) {
        this.arabicName = arabicName;
        this.englishName = englishName;
        this.id = id;
        this.image = image;
    }

    public String getArabicName() {
        return arabicName;
    }

    public String getEnglishName() {
        return englishName;
    }
}
