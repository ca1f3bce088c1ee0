/*
 * Decides whether a Context can still be used: an Activity must be neither finishing nor
 * destroyed, and any other context need only be non-null.
 */
package common;

import android.app.Activity;
import android.content.Context;

public class ContextUtils {
    /** False for null, and for an Activity that is finishing or destroyed. */
    public static boolean isContextValid(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
