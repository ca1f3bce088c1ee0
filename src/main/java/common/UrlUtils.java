/*
 * Validates URLs with URLUtil and formats string resources, filling their placeholders from the
 * arguments.
 */
package common;

import android.content.Context;
import android.webkit.URLUtil;

public class UrlUtils {
    public static boolean isUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    public static String formatString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }
}
