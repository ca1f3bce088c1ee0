/*
 * Parses date text by trying three patterns from most to least precise, and returns epoch
 * milliseconds in the device's time zone.
 */
package common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Reads a date from the start of the text in local time. Returns its millis, or 0 (unset) when
     * no pattern reads it.
     */
    public static long parseDate(String text) {
        // The order matters: "2023-05-01 12:30" fails the seconds pattern and is read by the
        // minutes pattern, whereas the date-only pattern, tried first, would accept it and drop
        // the time. A null text throws NullPointerException from trim.
        for (String pattern : PATTERNS) {
            try {
                // SimpleDateFormat is not thread-safe, so a fresh instance per attempt keeps
                // concurrent calls apart.
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim()).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return 0;
    }
}
