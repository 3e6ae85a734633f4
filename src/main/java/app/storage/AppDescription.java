/*
 * Holds an app's description in two languages, filled by ApiResponse.parseApp from the "english"
 * and "arabic" keys.
 */
package app.storage;

public class AppDescription {
    private String english;
    private String arabic;

    public AppDescription(String english, String arabic) {
        this.english = english;
        this.arabic = arabic;
    }

    public String getEnglish() {
        return english;
    }

    public String getArabic() {
        return arabic;
    }
}
