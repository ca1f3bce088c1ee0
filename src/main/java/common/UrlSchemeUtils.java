package common;

import android.net.Uri;
import android.webkit.URLUtil;

public class UrlSchemeUtils {
    /** http and https URLs. */
    public static boolean isNetworkUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /** False for scheme-relative ("//host/a.jpg") and plain paths. */
    public static boolean hasScheme(String url) {
        return Uri.parse(url).getScheme() != null;
    }
}
