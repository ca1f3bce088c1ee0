/*
 * One Gson instance is shared across the app; Gson is thread-safe once built.
 */
package common;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
