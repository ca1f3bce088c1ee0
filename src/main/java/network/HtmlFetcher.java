/*
 * Builds jsoup connections with a 15-second timeout. connect returns the Connection so callers can
 * adjust the request before running it, while fetch runs a GET and parses the HTML.
 */
package network;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;

/** Fetches pages over HTTP with jsoup. */
public class HtmlFetcher {
    private static final int TIMEOUT_MS = 15000;

    public static Connection connect(String url) {
        return Jsoup.connect(url).timeout(TIMEOUT_MS);
    }

    public static Document fetch(String url) throws IOException {
        return connect(url).get();
    }
}
