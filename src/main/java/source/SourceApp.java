/*
 * Enumerates the supported source apps, each with a stored id, a display name, a package, a launch
 * activity and a prefix for user links. fromId turns a stored id back into a constant, and
 * buildUri makes a per-user deep link from the prefix. homeUrl is the one mutable field: once set
 * on a constant, it is shared by every caller for the life of the process.
 */
package source;

import android.net.Uri;

/**
 * The apps that posts come from. The value is what PostData.setSourceType stores and fromId reads
 * back.
 */
public enum SourceApp {
    INSTAGRAM(1, "Instagram", "com.instagram.android", "com.instagram.android.activity.UrlHandlerActivity",
            "instagram://user?username="),
    COCOFUN(2, "CocoFun", "com.icocofun.us", null, null),
    HONGSHU(3, "Xiaohongshu", "com.xingin.xhs", null, "xhsdiscover://user/"),
    LOFTER(4, "LOFTER", "com.lofter.android", "com.lofter.android.activity.MainActivity", null);

    private final int value;
    private final String appName;
    private final String packageName;
    private final String activityName;
    private final String userUriPrefix;
    private String homeUrl;

    SourceApp(int value, String appName, String packageName, String activityName, String userUriPrefix) {
        this.value = value;
        this.appName = appName;
        this.packageName = packageName;
        this.activityName = activityName;
        this.userUriPrefix = userUriPrefix;
    }

    /** Null for an unknown id. */
    public static SourceApp fromId(int id) {
        // Searches the four constants in order: fromId(3) returns the third, while 0, the default
        // sourceType of a fresh PostData, returns null.
        for (SourceApp app : values()) {
            if (app.value == id) {
                return app;
            }
        }
        return null;
    }

    /** The app's link to the user with this id, or null where the app has none. */
    public static Uri buildUri(SourceApp source, String id) {
        if (source.userUriPrefix == null) {
            return null;
        }
        // The id is percent-encoded after the prefix, so "a b" becomes "a%20b"; a null source
        // throws NullPointerException.
        return Uri.parse(source.userUriPrefix + Uri.encode(id));
    }

    public int getValue() {
        return value;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }
}
