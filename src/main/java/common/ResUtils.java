/*
 * Resolves a string resource through the given Context's current configuration.
 */
package common;

import android.content.Context;

public class ResUtils {
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
