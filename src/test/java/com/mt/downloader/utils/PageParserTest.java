/*
 * Runs the page parsers against HTML served by an in-process HTTP server on a free local port, and
 * each test fills a path-to-page map before parsing. The assertions trace which elements feed
 * which PostData fields, how scheme-relative links gain a scheme, how hashtags are split off, and
 * the order of the "BreakChar"-joined media URLs. One test routes a real host name to the server
 * by making it the HTTP proxy, and stopServer clears those properties so that later tests connect
 * directly.
 */
package com.mt.downloader.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import model.PostData;
import source.SourceApp;

@RunWith(RobolectricTestRunner.class)
public class PageParserTest {
    private final Map<String, String> pages = new HashMap<>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String page = pages.get(exchange.getRequestURI().getPath());
            // Unknown paths get a 404 with an empty body, and the UTF-8 content type lets jsoup
            // decode non-ASCII text correctly.
            byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void parseCocoFunReadsVideoPost() throws Exception {
        pages.put("/share/1", "<html><head><title>Funny cat</title>"
                + "<meta property=\"al:android:url\" content=\"cocofun://post/1\"></head><body>"
                + "<div class=\"MobileHeader__itemImg\"><img src=\"http://a.test/av.png\"></div>"
                + "<video poster=\"//c.test/p.jpg\"><source src=\"//v.test/omgvd/1.mp4\"></video>"
                + "<span class=\"SharePost__topic\">#cats</span></body></html>");

        PostData data = PageParser.parseCocoFun(base + "/share/1");

        assertEquals(SourceApp.COCOFUN, SourceApp.fromId(data.getSourceType()));
        assertEquals(2, data.getContentType());
        // Scheme-relative media links are expected to gain http: here. The expected name equals
        // the source constant's app name rather than any text on the page.
        assertEquals("http://v.test/omgvd/1.mp4", data.getResourceUrl());
        assertEquals("http://c.test/p.jpg", data.getCoverUrl());
        assertEquals("Funny cat", data.getContent());
        assertEquals("#cats", data.getLabel());
        assertEquals("CocoFun", data.getName());
        assertEquals("http://a.test/av.png", data.getAvatarUrl());
    }

    @Test
    public void parseHongshuReadsInitialState() throws Exception {
        // The state is script text rather than strict JSON, since it contains undefined, so the
        // parser has to read it leniently.
        pages.put("/explore/1", "<html><body><script>window.__INITIAL_STATE__={\"data\":{\"noteData\":{"
                + "\"type\":\"normal\",\"desc\":\"Trip #sea blue #sun\",\"extra\":undefined,"
                + "\"user\":{\"nickname\":\"Ann\",\"image\":\"http://a.test/ann.jpg\",\"url\":\"/user/profile/u42\"},"
                + "\"imageList\":[{\"traceId\":\"t1\",\"url\":\"//ci.test/1.jpg\"},{\"traceId\":null,\"url\":\"https://ci.test/2.jpg\"}]"
                + "}}}</script></body></html>");

        PostData data = PageParser.parseHongshu(base + "/explore/1");

        assertEquals(SourceApp.HONGSHU, SourceApp.fromId(data.getSourceType()));
        assertEquals(1, data.getContentType());
        // Each image gives two entries: a link built from its traceId, which is empty when the
        // traceId is null, and then its own URL, with https: added when it is scheme-relative.
        // This yields the empty segment between the two images.
        assertEquals("http://sns-img-qc.xhscdn.com/t1?imageView1/1/w/1080/format/jpgBreakChar"
                + "https://ci.test/1.jpgBreakCharBreakCharhttps://ci.test/2.jpg", data.getResourceUrl());
        // Hashtags are cut from the description and collected into the label, and the content
        // keeps the double space they leave behind.
        assertEquals("Trip  blue", data.getContent());
        assertEquals("#sea #sun", data.getLabel());
        assertEquals("Ann", data.getName());
        assertEquals("http://a.test/ann.jpg", data.getAvatarUrl());
        // The user id is the last path segment of the user's profile URL.
        assertEquals("u42", data.getUserId());
    }

    @Test
    public void parseLofterReadsPostAndDate() throws Exception {
        // The user id comes from the ".lofter" host, so the server answers as an HTTP proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy receives the full URL, and HttpServer's getPath still yields /post/1, so the
        // map lookup works.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        pages.put("/post/1", "<html><head><title>Post-Bob</title>"
                + "<meta name=\"themename\" content=\"dark\"><meta name=\"Description\" content=\"Hello lofter\">"
                + "<link rel=\"shortcut icon\" href=\"//img.test/av.png?x=1\"></head><body>"
                + "<div class=\"pic\"><a bigimgsrc=\"http://img.test/1b.jpg\"><img src=\"http://img.test/1.jpg\"></a></div>"
                + "<div class=\"pic\"><a bigimgsrc=\"http://img.test/2b.jpg\"><img src=\"http://img.test/2.jpg\"></a></div>"
                + "<span class=\"tag\">#art</span><span class=\"tag\">#ink</span>"
                + "<div class=\"infosj\"><a>发布时间&nbsp;2023-05-01 12:30</a></div>"
                + "<div class=\"m-about\">About Bob</div></body></html>");

        PostData data = PageParser.parseLofter("http://bob.lofter.com/post/1");

        assertEquals(SourceApp.LOFTER, SourceApp.fromId(data.getSourceType()));
        assertEquals(1, data.getContentType());
        // Each .pic block gives its large image first and then the shown one, in page order.
        assertEquals("http://img.test/1b.jpgBreakCharhttp://img.test/1.jpgBreakChar"
                + "http://img.test/2b.jpgBreakCharhttp://img.test/2.jpg", data.getResourceUrl());
        assertEquals("Hello lofter", data.getContent());
        // Tags are joined by a tab here, unlike the space of the other parser.
        assertEquals("#art\t#ink", data.getLabel());
        // "bob" comes from the first label of the host name and "Bob" from the title after its
        // "Post-" prefix. The avatar comes from the shortcut icon, with its query removed and
        // http: added.
        assertEquals("bob", data.getUserId());
        assertEquals("Bob", data.getName());
        assertEquals("http://img.test/av.png", data.getAvatarUrl());
        // The date follows a label inside .infosj, and the expected value uses a local-time
        // SimpleDateFormat, so the test passes in any time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2023-05-01 12:30").getTime(), data.getCreateTime());
        assertEquals("About Bob", data.getUserProfile());

        // A .date element gives the date; a page without a shortcut icon has no avatar.
        pages.put("/post/2", "<html><head><title>Post-Bob</title></head><body>"
                + "<div class=\"date\">2023-05-01 12:30</div></body></html>");
        data = PageParser.parseLofter("http://bob.lofter.com/post/2");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2023-05-01 12:30").getTime(), data.getCreateTime());
        // Without a shortcut icon the avatar is expected to be an empty string, not null.
        assertEquals("", data.getAvatarUrl());
    }

    @Test
    public void parseCocoFunKeepsSecureUrlsAndReadsTextPosts() throws Exception {
        pages.put("/share/2", "<html><body><video poster=\"https://c.test/p.jpg\">"
                + "<source src=\"https://v.test/2.mp4\"></video></body></html>");
        PostData data = PageParser.parseCocoFun(base + "/share/2");
        // Links that already carry https: are expected to stay unchanged.
        assertEquals("https://v.test/2.mp4", data.getResourceUrl());
        assertEquals("https://c.test/p.jpg", data.getCoverUrl());

        pages.put("/share/3", "<html><head><title>Removed</title></head><body><p>gone</p></body></html>");
        data = PageParser.parseCocoFun(base + "/share/3");
        // A page with no video is expected to become a text post, type 4, with an empty resource
        // and the title as content.
        assertEquals(4, data.getContentType());
        assertEquals("", data.getResourceUrl());
        assertEquals("Removed", data.getContent());
    }

    @Test
    public void parseHongshuHtmlFallbacks() throws Exception {
        pages.put("/meta", "<html><body><meta itemprop=\"image\" content=\"//ci.test/m.jpg\"></body></html>");
        // The fallback keeps the two-entry layout, leaving the first entry empty and the string
        // with a leading separator.
        assertEquals("BreakCharhttps://ci.test/m.jpg", PageParser.parseHongshu(base + "/meta").getResourceUrl());

        pages.put("/span", "<html><body><span class=\"inner\"></span>"
                + "<span class=\"inner\" style=\"background-image:url(//ci.test/s.jpg)\"></span></body></html>");
        // The first span.inner has no background image and is skipped, and the URL is read from
        // the second span's url(...) style.
        assertEquals("BreakCharhttps://ci.test/s.jpg", PageParser.parseHongshu(base + "/span").getResourceUrl());

        pages.put("/video", "<html><body><script>window.__INITIAL_STATE__={\"data\":{\"noteData\":{"
                + "\"type\":\"video\",\"desc\":\"clip\",\"user\":{\"image\":\"\"},\"imageList\":[]}}}</script></body></html>");
        PostData data = PageParser.parseHongshu(base + "/video");
        // A note of type "video" is expected to be content type 2, even with no images.
        assertEquals(2, data.getContentType());
        assertEquals("clip", data.getContent());
    }

    @Test
    public void applyContentSplitsHashtagsAndKeepsExistingLabel() {
        PostData data = new PostData();
        // Cut hashtags leave their surrounding spaces, so "hi #cat cute #dog" becomes "hi  cute".
        PageParser.applyContent(data, "hi #cat cute #dog");
        assertEquals("hi  cute", data.getContent());
        assertEquals("#cat #dog", data.getLabel());

        // A second call replaces the content but keeps the label already set, and the trailing
        // space stays.
        PageParser.applyContent(data, "again #new");
        assertEquals("again ", data.getContent());
        assertEquals("#cat #dog", data.getLabel());
    }

    @Test
    public void parseImageUrlsFallsBackThroughClasses() {
        PostData data = new PostData();
        // ".img" replaces ".pic" only with more matches.
        String urls = ImageUrlParser.parseImageUrls(Jsoup.parse("<div class=pic><img src=p.jpg></div>"
                + "<div class=img><img src=i1.jpg></div><div class=img><img src=i2.jpg></div>").body(), data);
        // Two .img matches beat one .pic match, and each image again gives an empty entry before
        // its src.
        assertEquals("BreakChari1.jpgBreakCharBreakChari2.jpg", urls);
        assertEquals(1, data.getContentType());

        // With neither class present, a p.imgclasstag element is still expected to supply the
        // image.
        urls = ImageUrlParser.parseImageUrls(Jsoup.parse("<p class=imgclasstag><img src=e.jpg></p>").body(), data);
        assertEquals("BreakChare.jpg", urls);
    }

    @Test
    public void parseImageUrlsReadsVideoOrNothing() {
        PostData data = new PostData();
        String url = ImageUrlParser.parseImageUrls(Jsoup.parse(
                "<div class=media><video src=http://v.test/1.mp4 poster=http://v.test/1.jpg></video></div>").body(), data);
        // A video element gives its src as the single URL, its poster as the cover, and content
        // type 2.
        assertEquals("http://v.test/1.mp4", url);
        assertEquals("http://v.test/1.jpg", data.getCoverUrl());
        assertEquals(2, data.getContentType());

        // A body with no media yields an empty string and turns the same PostData into a text
        // post.
        assertEquals("", ImageUrlParser.parseImageUrls(Jsoup.parse("<p>text only</p>").body(), data));
        assertEquals(4, data.getContentType());
    }
}
