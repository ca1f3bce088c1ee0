/*
 * Turns a shared post page into a PostData record for three sources: CocoFun, Hongshu and Lofter.
 * Each parse method loads the page through HtmlFetcher, reads jsoup elements or embedded JSON, and
 * fills in the source type, content type, resource URL, label, text and user fields, logging each
 * value under the "MtDownload" tag. Hongshu collects several image URLs into one string, with
 * "BreakChar" as the separator. fillDescription and applyContent are shared helpers.
 * fillDescription picks a text value from JSON and hands it to applyContent, which moves "#" tags
 * out of the text and into the label.
 */
package com.mt.downloader.utils;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import common.DateUtils;
import common.JsonUtils;
import common.UrlSchemeUtils;
import common.UrlUtils;
import logging.Logger;
import model.PostData;
import network.HtmlFetcher;
import source.SourceApp;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class PageParser {

    /**
     * Does nothing when the post already has content. Otherwise it tries "description", then
     * "desc", and falls back to "title" only when the chosen text is still empty. An empty result
     * reaches applyContent, which ignores it, so the content stays empty.
     */
    public static void fillDescription(PostData postData, JsonObject jsonObject) {
        if (TextUtils.isEmpty(postData.getContent())) {
            String content = "";
            if (jsonObject.has("description")) {
                content = jsonObject.get("description").getAsString();
            } else if (jsonObject.has("desc")) {
                content = jsonObject.get("desc").getAsString();
            }
            if (TextUtils.isEmpty(content) && jsonObject.has("title")) {
                content = jsonObject.get("title").getAsString();
            }
            applyContent(postData, content);
            Logger.forTag("MtDownload").debug("content:" + postData.getContent());
        }
    }

    /**
     * Values that UrlUtils accepts as URLs go through HtmlFetcher.fetch, and anything else goes to
     * connect().get(). Fetch failures surface as IOException. The returned PostData always has the
     * fixed name "CocoFun", and its content is the page title.
     */
    public static PostData parseCocoFun(String url) throws IOException {
        PostData postData = new PostData();
        postData.setSourceType(SourceApp.COCOFUN.getValue());
        postData.setPageUrl(url);
        Document doc;
        if (UrlUtils.isUrl(url)) {
            doc = HtmlFetcher.fetch(url);
        } else {
            doc = HtmlFetcher.connect(url).get();
            postData.setPageUrl(url);
        }
        Element elements = doc.body();

        //图片展示div
        Element divs = elements.selectFirst("div[class^=SingleImage]");
        Node img;
        // A SingleImage div means an image post (type 1); otherwise the page is read as video
        // (type 2), with the resource taken from the video's source tag. A page with neither is
        // text only (type 4) with an empty resource.
        if (divs != null) {
            postData.setContentType(1);
            img = divs.selectFirst("img");
        } else {
            Element video = elements.selectFirst("video");
            postData.setContentType(video == null ? 4 : 2);
            String cover = video == null ? "" : video.attr("poster");
            if (!TextUtils.isEmpty(cover)) {
                if (!cover.startsWith("http")) {
                    cover = "http:" + cover;
                }
                postData.setCoverUrl(cover);
                Logger.forTag("MtDownload").debug("cover:" + postData.getCoverUrl());
            }
            img = video == null ? null : video.selectFirst("source");
        }

        // The src comes from the image in an image post or from the video's source tag. It is
        // empty when neither exists, and the scheme prefix is added only to non-empty values.
        String src = img == null ? "" : img.attr("src");
        if (!TextUtils.isEmpty(src) && !src.startsWith("http")) {
            src = "http:" + src;
        }
        postData.setResourceUrl(src);
        Logger.forTag("MtDownload").debug("resource:" + postData.getResourceUrl());

        // The title overwrites any earlier content. Label text has the literal "<!-- -->" markers
        // removed.
        postData.setContent(doc.title());
        //设置话题标签 (SharePost__topic)
        Element labels = elements.selectFirst("span[class=SharePost__topic]");
        if (labels != null) {
            postData.setLabel(labels.text().replace("<!-- -->", ""));
        }

        //设置app scheme跳转路径
        Node links = doc.head().selectFirst("meta[property=al:android:url]");
        // The app deep link comes from the Android app-link meta tag in the head. The app URL
        // stays unset when that tag is missing.
        if (links != null) {
            postData.setAppUrl(links.attr("content"));
        }

        //用户名
        postData.setName("CocoFun");

        //设置头像图片 MobileHeader__itemImg
        Element itemImgs = elements.selectFirst("div[class=MobileHeader__itemImg]");
        if (itemImgs != null) {
            Node avatarImg = itemImgs.selectFirst("img");
            if (avatarImg != null) {
                postData.setAvatarUrl(avatarImg.attr("src"));
            }
        }

        return postData;
    }

    /**
     * Unlike the other parsers, this one does not set the page URL. The first script that contains
     * window.__INITIAL_STATE__ is parsed as JSON, and the loop breaks after it. type, user and
     * urlBuilder carry what the script held into the HTML fallbacks further down. When no such
     * script exists, type stays "normal" and only the HTML fallbacks apply.
     */
    public static PostData parseHongshu(String url) throws IOException {
        PostData postData = new PostData();
        postData.setSourceType(SourceApp.HONGSHU.getValue());

        Document doc;
        if (UrlUtils.isUrl(url)) {
            doc = HtmlFetcher.fetch(url);
        } else {
            doc = HtmlFetcher.connect(url).get();
        }
        Element elements = doc.body();

        String type = "normal";
        JsonObject user = null;
        StringBuilder urlBuilder = new StringBuilder();

        List<Element> scripts = elements.getElementsByTag("script");
        for (Element script : scripts) {
            String data = script.html();
            if (data.contains("__INITIAL_STATE__")) {
                // Removing newlines and the assignment prefix leaves the object literal. Every
                // "undefined" becomes an empty JSON string so Gson can parse it, and that
                // replacement also reaches any occurrence inside string values.
                data = data.replace("\n", "");
                data = data.replace("window.__INITIAL_STATE__=", "");
                data = data.replace("undefined", "\"\"");

                JsonObject jsonObject = JsonUtils.getGson().fromJson(data, JsonObject.class);
                JsonObject mobileData = jsonObject.getAsJsonObject("data");
                JsonObject noteData = mobileData.getAsJsonObject("noteData");
                // Without a nested user object, the user fields such as name, nickname and image
                // are read from the note object itself.
                if (noteData.has("user")) {
                    user = noteData.getAsJsonObject("user");
                } else {
                    user = noteData;
                }
                // The later checks test for "ideo" as a substring, so both "video" and "Video"
                // count as video.
                type = noteData.get("type").getAsString();

                //如果没有正文，则从description、desc或title中获取
                fillDescription(postData, noteData);

                JsonArray images = noteData.getAsJsonArray("imageList");
                for (int i = 0; i < images.size(); i++) {
                    JsonObject image = images.get(i).getAsJsonObject();
                    JsonElement traceId = image.get("traceId");
                    if (traceId != null && !traceId.isJsonNull()) {
                        urlBuilder.append("http://sns-img-qc.xhscdn.com/" + traceId.getAsString() + "?imageView1/1/w/1080/format/jpg");
                    }
                    urlBuilder.append("BreakChar");
                    String imageUrl = image.get("url").getAsString();
                    if (!UrlSchemeUtils.hasScheme(imageUrl))
                        imageUrl = "https:" + imageUrl;
                    urlBuilder.append(imageUrl);
                    urlBuilder.append("BreakChar");
                }
                //如果是视频，设置视频URL
                if (!TextUtils.isEmpty(type) && type.contains("ideo") && noteData.has("video")) {
                    postData.setContentType(2);

                    JsonObject video = noteData.getAsJsonObject("video");
                    postData.setResourceUrl(video.get("url").getAsString());
                    Logger.forTag("MtDownload").debug("resource:" + postData.getResourceUrl());
                }

                //设置话题
                if (TextUtils.isEmpty(postData.getLabel()) && (noteData.has("keywords"))) {
                    JsonArray tags = noteData.getAsJsonArray("keywords");
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < tags.size(); i++) {
                        String tag = tags.get(i).getAsJsonObject().get("name").getAsString();
                        if (!TextUtils.isEmpty(tag)) {
                            stringBuilder.append("#");
                            stringBuilder.append(tag);
                        }
                    }
                    postData.setLabel(stringBuilder.toString());
                }
                break;
            }
        }

        //如果没有获取到话题标签，尝试在html代码中获取
        if (TextUtils.isEmpty(postData.getLabel())) {
            Element tags = elements.selectFirst("div[class=tag]");
            if (tags != null) {
                String tag = tags.text();
                if (!TextUtils.isEmpty(tag)) {
                    postData.setLabel(tag);
                    Logger.forTag("MtDownload").debug("label:" + postData.getLabel());
                }
            }
        }

        //基本用户信息
        if (user != null) {
            // The name comes from "name", then "nickname", and is empty when neither is present.
            String name = "";
            if (user.has("name")) {
                name = user.get("name").getAsString();
            } else if (user.has("nickname")) {
                name = user.get("nickname").getAsString();
            }
            postData.setName(name);
            Logger.forTag("MtDownload").debug("name:" + postData.getName());

            postData.setAvatarUrl(user.get("image").getAsString());
            Logger.forTag("MtDownload").debug("avatar:" + postData.getAvatarUrl());

            // The userId prefers "id". Otherwise it is the last path segment of "url", so
            // "/user/profile/abc" gives "abc". String.split drops trailing empty strings, so
            // "/user/abc/" also gives "abc".
            String userId = "";
            if (user.has("id")) {
                userId = user.get("id").getAsString();
            } else if (user.has("url")) {
                String userUrl = user.get("url").getAsString();
                String[] userInfo = userUrl.split("/");
                userId = userInfo[userInfo.length - 1];
            }

            postData.setUserId(userId);
            Logger.forTag("MtDownload").debug("userId:" + postData.getUserId());
        }

        // For video notes without a JSON resource, the src of the page's video tag is used.
        // Content type 2 is set even when no video tag exists, and the resource then stays empty.
        if (!TextUtils.isEmpty(type) && type.contains("ideo")) {
            if (TextUtils.isEmpty(postData.getResourceUrl())) {
                postData.setContentType(2);

                Element video = elements.selectFirst("video");
                if (video != null)
                    postData.setResourceUrl(video.attr("src"));
                Logger.forTag("MtDownload").debug("resource:" + postData.getResourceUrl());
            }
        } else {
            //如果是文本，并没有图片，则只输出文本
            String imageUrls = urlBuilder.toString();
            if (TextUtils.isEmpty(imageUrls)) {
                ArrayList<Element> metaImages = elements.select("meta[itemprop=image]");
                if (metaImages.size() > 0) {
                    for (int i = 0; i < metaImages.size(); i++) {
                        Element imageNode = metaImages.get(i);
                        String originUrl = imageNode.attr("content");
                        if (!TextUtils.isEmpty(originUrl) && !originUrl.startsWith("http")) {
                            urlBuilder.append("BreakChar");
                            String displayUrl = "https:" + originUrl.split("\\?")[0];
                            urlBuilder.append(displayUrl);
                            urlBuilder.append("BreakChar");
                            Logger.forTag("MtDownload").debug("displayUrl:" + displayUrl);
                        }
                    }
                    imageUrls = urlBuilder.toString();
                } else {
                    ArrayList<Element> spans = elements.select("span[class=inner]");
                    if (spans.size() > 0) {
                        for (int i = 0; i < spans.size(); i++) {
                            Element spanNode = spans.get(i);
                            String originStyle = spanNode.attr("style");
                            // Takes the text between the first parentheses of the inline style.
                            // For example, "background-image:url(//h/a.jpg?x)" gives
                            // "//h/a.jpg?x". A style without one gives no image.
                            if (!originStyle.contains("("))
                                continue;
                            // A style without a closing parenthesis keeps everything after the
                            // first "(".
                            originStyle = (originStyle.split("\\(")[1]);
                            originStyle = (originStyle.split("\\)")[0]);
                            if (!TextUtils.isEmpty(originStyle) && !originStyle.startsWith("http")) {
                                urlBuilder.append("BreakChar");
                                String displayUrl = "https:" + originStyle.split("\\?")[0];
                                urlBuilder.append(displayUrl);
                                urlBuilder.append("BreakChar");
                                Logger.forTag("MtDownload").debug("displayUrl:" + displayUrl);
                            }
                        }
                        imageUrls = urlBuilder.toString();
                    }
                }
            }

            // imageUrls stays empty when no source produced a URL. That includes the case where
            // meta tags exist but every one of them starts with "http".
            if (TextUtils.isEmpty(imageUrls)) {
                // Content type 4 marks a text-only note; 1 is images and 2 is video.
                postData.setContentType(4);
            } else {
                postData.setContentType(1);
                //去掉末尾的 BreakChar
                imageUrls = imageUrls.substring(0, imageUrls.length() - 9);
                postData.setResourceUrl(imageUrls);
                Logger.forTag("MtDownload").debug("resource:" + postData.getResourceUrl());
            }

        }

        return postData;
    }

    /**
     * Builds post data from a Lofter page using meta tags and CSS-class fallbacks.
     */
    public static PostData parseLofter(String url) throws IOException {
        PostData postData = new PostData();
        postData.setSourceType(SourceApp.LOFTER.getValue());
        postData.setPageUrl(url);

        // Lofter always uses connect().get(), whatever form the url takes.
        Document doc = HtmlFetcher.connect(url).get();
        Element head = doc.head();
        Element body = doc.body();

        //话题
        String themeName = "";
        // Meta tags are scanned in order. The first "Description" sets the content and stops the
        // scan, so a themename tag that comes after it is never read. themeName is only logged.
        ArrayList<Element> metas = head.select("meta");
        Iterator<Element> it = metas.iterator();
        while (it.hasNext()) {
            Element metaData = it.next();
            if (metaData.attr("name").equals("themename")) {
                themeName = metaData.attr("content");
            } else if (metaData.attr("name").equals("Description")) {
                postData.setContent(metaData.attr("content"));
                break;
            }
        }

        Logger.forTag("MtDownload").debug("themeName:" + themeName);

        //设置话题标签
        ArrayList<Element> labelElements = body.select(".tag");
        // Label selectors are tried in order: .tag, then .tagarea, then an element whose class is
        // exactly "tags clear". The matching texts are joined with tabs, and the trailing tab is
        // trimmed away.
        if (labelElements == null || labelElements.size() == 0) {
            labelElements = body.select(".tagarea");
        }

        if (labelElements == null || labelElements.size() == 0) {
            labelElements = body.select("[class=tags clear]");
        }

        if (labelElements != null && labelElements.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Element label : labelElements) {
                stringBuilder.append(label.text());
                stringBuilder.append("\t");
            }

            postData.setLabel(stringBuilder.toString().trim());
            Logger.forTag("MtDownload").debug("label:" + postData.getLabel());
        }

        //获取用户ID
        String temp = url.replace("http://", "").replace("https://", "");
        temp = temp.substring(0, temp.indexOf(".lofter"));
        postData.setUserId(temp);
        Logger.forTag("MtDownload").debug("userId:" + postData.getUserId());

        //设置用户昵称
        Element title = head.select("title").first();
        if (title != null) {
            // The name is the text after the last "-" in the title, without trimming, so "Post -
            // Alice" gives " Alice". A title with no "-" yields its whole text.
            String[] usersplit = title.text().split("-");
            postData.setName(usersplit[usersplit.length - 1]);
            Logger.forTag("MtDownload").debug("name:" + postData.getName());
        }

        //设置头像URL
        String originUrl = head.select("link[rel=shortcut icon]").attr("href");
        // The query is cut from the favicon href, and protocol-relative values gain "http:". A
        // missing icon leaves the avatar as an empty string.
        originUrl = originUrl.split("\\?")[0];
        if (!TextUtils.isEmpty(originUrl) && !originUrl.startsWith("http"))
            originUrl = "http:" + originUrl;
        postData.setAvatarUrl(originUrl);
        Logger.forTag("MtDownload").debug("avatar:" + postData.getAvatarUrl());

        //设置正文
        Element des = head.select(".Description").first();
        // The head's .Description element is used only when no Description meta tag set the
        // content.
        if (des != null && TextUtils.isEmpty(postData.getContent())) {
            postData.setContent(des.text());
        }

        //设置文本、图片、视频多媒体资源
        postData.setResourceUrl(ImageUrlParser.parseImageUrls(body, postData));
        Logger.forTag("MtDownload").debug("source:" + postData.getResourceUrl());

        //博客内容
        if (TextUtils.isEmpty(postData.getContent()) || postData.getContentType() == FileUriUtils.FileType.OTHER_TEXT.getCategory()) {
            Element mainContent = body.selectFirst("div[class=main]");

            if (mainContent != null) {
                mainContent = mainContent.selectFirst("div[class=text]");
                if (mainContent != null) {
                    List<Node> contentNodes = mainContent.childNodes();
                    StringBuilder sb = new StringBuilder();
                    for (Node node : contentNodes) {
                        sb.append(node.outerHtml());
                    }
                    String content = sb.toString();
                    if (!TextUtils.isEmpty(content)) {
                        postData.setContent(content);
                    }
                }
            }
        }
        Logger.forTag("MtDownload").debug("content:" + postData.getContent());

        //博客时间
        String createTime = "";
        // The date source is chosen in order: .date, then .time, then .infosj. The first two use
        // their plain text.
        Element time = body.select(".date").first();
        if (time == null)
            time = body.select(".time").first();
        if (time != null)
            createTime = time.text();
        if (time == null) {
            time = body.select(".infosj").first();
            if (time != null) {
                // This element's markup is parsed with the &nbsp; entities removed. The date is
                // whatever follows the last "时间" in its links.
                Document docTime = Jsoup.parse(time.html().replace("&nbsp;", ""));
                Element mdoc = docTime.body();
                createTime = mdoc.select("a").text();
                if (!TextUtils.isEmpty(createTime)) {
                    // Splitting on "时间" and taking the last piece keeps what follows the final
                    // occurrence, so "ab时间cd" gives "cd". Text without the marker is kept whole.
                    String[] splitime = createTime.split("时间");
                    createTime = splitime[splitime.length - 1];
                }
            }
        }

        if (!TextUtils.isEmpty(createTime)) {
            // DateUtils.parseDate runs only when a date string was found and the create time is
            // still 0.
            if (postData.getCreateTime() == 0) {
                postData.setCreateTime(DateUtils.parseDate(createTime));
                Logger.forTag("MtDownload").debug("createTime:" + postData.getCreateTime());
            }
        }

        //关于作者
        Element profile = body.select(".m-about").first();
        if (profile == null) {
            profile = body.select(".selfinfo").first();
            if (profile != null)
                profile = profile.select("text").last();

            if (profile == null) {
                profile = body.select(".descarea f-thide").first();
            }
        }

        if (profile != null) {
            postData.setUserProfile(profile.text());
            Logger.forTag("MtDownload").debug("userProfile:" + postData.getUserProfile());
        }

        return postData;
    }

    /**
     * Text before the first "#" stays as content. The rest is split on "#". Each trimmed piece
     * that contains a space adds "#" plus its first word and a space to the label, and the
     * remainder is appended to the content. A piece without a space is added untrimmed. "Hi #cat
     * nap #dog" gives the content "Hi  nap" and the label "#cat #dog".
     */
    public static void applyContent(PostData data, String content) {
        if (!TextUtils.isEmpty(content)) {
            if (content.contains("#")) {
                int index = content.indexOf("#");
                StringBuilder newContent = new StringBuilder(content.substring(0, index));

                content = content.substring(index);
                String[] labels = content.split("#");

                StringBuilder newLabel = new StringBuilder();
                for (String label : labels) {
                    String trimmed = label.trim();
                    if (!TextUtils.isEmpty(trimmed)) {
                        if (trimmed.contains(" ")) {
                            String[] subs = trimmed.split(" ");
                            newLabel.append("#");
                            newLabel.append(subs[0]);
                            newLabel.append(" ");
                            newContent.append(trimmed.substring(subs[0].length()));
                        } else {
                            newLabel.append("#");
                            newLabel.append(label);
                        }
                    }
                }

                data.setContent(newContent.toString());
                // An existing label is kept, and only the content is rewritten.
                if (TextUtils.isEmpty(data.getLabel()))
                    data.setLabel(newLabel.toString());

                Logger.forTag("MtDownload").debug("label:" + data.getLabel());
            } else {
                data.setContent(content);
            }

            Logger.forTag("MtDownload").debug("content:" + data.getContent());
        }
    }

}
