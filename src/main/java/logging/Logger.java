/*
 * forTag builds a new instance on every call, and the tag fixed at construction goes to Log.d with
 * each message.
 */
package logging;

import android.util.Log;

/** Debug logging under one tag, through android.util.Log. */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger forTag(String tag) {
        return new Logger(tag);
    }

    public void debug(String message) {
        Log.d(tag, message);
    }
}
