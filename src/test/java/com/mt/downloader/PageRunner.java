/*
 * Runs PageParser against a live page from the command line. main stores its two arguments as
 * system properties, and JUnitCore then runs this class under Robolectric so that the Android
 * application exists. The test method picks the parser and prints its result as JSON. The process
 * exits with 0 when the run succeeds and with 1 otherwise, printing failure traces first.
 */
package com.mt.downloader;

import com.mt.downloader.utils.PageParser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.JsonUtils;
import model.PostData;

/**
 * Starts the app under Robolectric and prints the post data that PageParser reads from a page.
 * Arguments: the page URL, then cocofun, hongshu or lofter. Not a test: the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRunner {

    /**
     * Both arguments are required; fewer than two throw ArrayIndexOutOfBoundsException before the
     * run starts.
     */
    public static void main(String[] args) {
        // Robolectric loads this class again in its sandbox, so the arguments go by system property.
        System.setProperty("page.url", args[0]);
        System.setProperty("page.parser", args[1]);
        Result result = JUnitCore.runClasses(PageRunner.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void parse() throws Exception {
        String url = System.getProperty("page.url");
        PostData data;
        switch (System.getProperty("page.parser")) {
            case "cocofun":
                data = PageParser.parseCocoFun(url);
                break;
            case "hongshu":
                data = PageParser.parseHongshu(url);
                break;
            case "lofter":
                data = PageParser.parseLofter(url);
                break;
            default:
                throw new IllegalArgumentException("the parser is cocofun, hongshu or lofter");
        }
        // Gson writes every field, including pageUrl and appUrl, which have no getters.
        System.out.println(JsonUtils.getGson().toJson(data));
    }
}
