/*
 * Extracts media URLs from a jsoup post element and records the content type, and for video the
 * cover URL, on PostData. Image results come back as one string joined by "BreakChar". Each
 * element adds its full-size bigimgsrc URL and then its thumbnail src, the same format
 * FileUtils.deleteFiles splits.
 */
package com.mt.downloader.utils;

import android.text.TextUtils;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import model.PostData;

public class ImageUrlParser {
    /**
     * Tries ".pic" and ".img", then ".imgclasstag", then ".media" in turn. The content type is set
     * to 2 for video, 1 for images and 4 when no URL was found.
     */
    public static String parseImageUrls(Element doc,PostData data) {
        StringBuilder imageUrlBuilder = new StringBuilder();
        String gifClass = ".pic";
        String imageClass = ".img";
        String embeddedClass = ".imgclasstag";
        Elements imageElements = doc.select(gifClass);
        if (imageElements.size() == 0) {
            imageElements = doc.select(imageClass);
        } else {
            // ".img" elements replace the ".pic" set only when there are more of them and the
            // first one fails hasClass("hdimg img"). For example, 2 ".pic" and 3 ".img" elements
            // end up using the ".img" set.
            Elements images = doc.select(imageClass);
            boolean isVideo = false;
            if (images.size() > 0 && images.first().hasClass("hdimg img")) {
                isVideo = true;
            }
            if (!isVideo) {
                if (images.size() > imageElements.size()) {
                    imageElements = images;
                }
            }
        }
        if (imageElements.size() == 0) {
            imageElements = doc.select(embeddedClass);
        }
        if (imageElements.size() == 0) {
            imageElements = doc.select(".media");
        }
        if (imageElements.size() > 0) {
            String imgTag=imageElements.outerHtml();
            // The test looks for "video" anywhere in the combined outer HTML. Only the first
            // element's video[src] is then used, and attr returns "" when no element has the
            // attribute.
            if(imgTag.contains("video")){
                Elements resources=imageElements.first().select("video[src]");
                data.setCoverUrl(resources.attr("poster"));
                data.setContentType(2);
                return resources.attr("src");
            }else {
                // Every element adds two entries even when an attribute is missing. Two elements
                // give "big1BreakCharthumb1BreakCharbig2BreakCharthumb2BreakChar", and the
                // trailing separator is cut at return.
                for (Element e : imageElements) {
                    Elements linkElements = e.select("a[bigimgsrc]");
                    String orgUrl = linkElements.attr("bigimgsrc");
                    imageUrlBuilder.append(orgUrl);
                    imageUrlBuilder.append("BreakChar");
                    linkElements = e.select("img");
                    String thumbUrl = linkElements.attr("src");
                    imageUrlBuilder.append(thumbUrl);
                    imageUrlBuilder.append("BreakChar");
                }
                String images = imageUrlBuilder.toString();
                // When every attribute is empty the type is 4, but separators are still returned.
                // One element without attributes yields "BreakChar".
                if(TextUtils.isEmpty(images.replace("BreakChar", ""))){
                    data.setContentType(4);
                }else{
                    data.setContentType(1);
                }
                return images.substring(0, images.length() - "BreakChar".length());
            }
        }
        // No element matched any of the four selectors, so the result is the empty string.
        data.setContentType(4);
        return "";
    }
}
