/*
 * Turns the login answer's JSON text into one ApiResponse: fromJson reads status and message, then
 * the optional user, categories, apps and notifications. Each category goes to parseCategory and
 * each app to parseApp, which reuses parseCategory for the app's own category. A section absent
 * from the answer keeps its default. A missing field inside a present section throws
 * JSONException, so no partial object is returned. The getters hand out the stored arrays
 * themselves.
 */
package app.storage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to /login. An error answer has only status and message, so the arrays
 * stay empty and the user stays null.
 */
public class ApiResponse {
    private String status;
    private String message;
    private AppInfo[] apps = new AppInfo[0];
    private CategoryInfo[] categories = new CategoryInfo[0];
    private UserProfile userProfile;
    private NotificationItem[] notifications = new NotificationItem[0];

    public static ApiResponse fromJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        ApiResponse response = new ApiResponse();
        // getString throws when a key is absent, so status and message are required even in an
        // error answer.
        response.status = root.getString("status");
        response.message = root.getString("message");

        // optJSONObject gives null both when "user" is missing and when it is not an object.
        JSONObject user = root.optJSONObject("user");
        if (user != null) {
            response.userProfile = new UserProfile(user.getString("user_name"), user.getString("email"),
                    user.getString("phone"), new UserProfile.Location(user.getJSONObject("location").getString("country")),
                    user.getString("register_date"), user.getString("expire_date"));
        }

        JSONArray categories = root.optJSONArray("categories");
        if (categories != null) {
            // Sized to the JSON array, so an empty array gives a zero-length result, the same as a
            // missing key.
            response.categories = new CategoryInfo[categories.length()];
            for (int i = 0; i < categories.length(); i++) {
                response.categories[i] = parseCategory(categories.getJSONObject(i));
            }
        }

        JSONArray apps = root.optJSONArray("apps");
        if (apps != null) {
            response.apps = new AppInfo[apps.length()];
            for (int i = 0; i < apps.length(); i++) {
                response.apps[i] = parseApp(apps.getJSONObject(i));
            }
        }

        JSONArray notifications = root.optJSONArray("notifications");
        if (notifications != null) {
            response.notifications = new NotificationItem[notifications.length()];
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject item = notifications.getJSONObject(i);
                // Each notification field is read with getString, so one missing field fails the
                // whole parse.
                response.notifications[i] = new NotificationItem(item.getString("id"), item.getString("title"),
                        item.getString("date"), item.getString("body"), item.getString("image"));
            }
        }
        return response;
    }

    private static CategoryInfo parseCategory(JSONObject category) throws JSONException {
        return new CategoryInfo(category.getString("arabic_name"), category.getString("english_name"),
                category.getString("id"), category.getString("image"));
    }

    private static AppInfo parseApp(JSONObject app) throws JSONException {
        List<String> obb = new ArrayList<>();
        // obb is required, so an app with no obb files must send an empty array, which gives an
        // empty list.
        JSONArray obbArray = app.getJSONArray("obb");
        for (int i = 0; i < obbArray.length(); i++) {
            obb.add(obbArray.getString(i));
        }
        JSONObject description = app.getJSONObject("description");
        // optJSONObject gives null for a null category; the callers check for that
        JSONObject category = app.optJSONObject("category");
        // isNull is true for a missing key or a JSON null, and either case gives AppInfo a Java
        // null for update_date.
        return new AppInfo(app.getString("id"), app.getString("name"), app.getString("version"),
                app.getString("size"), app.getString("image"), app.getString("apk"), obb,
                new AppDescription(description.getString("english"), description.getString("arabic")),
                category == null ? null : parseCategory(category), app.getInt("counter"),
                app.getString("add_date"), app.isNull("update_date") ? null : app.getString("update_date"));
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The internal array itself is returned, so a caller that changes it changes it for every
     * holder of this response, including storeService.appData.
     */
    public AppInfo[] getApps() {
        return apps;
    }

    public CategoryInfo[] getCategories() {
        return categories;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public NotificationItem[] getNotifications() {
        return notifications;
    }
}
