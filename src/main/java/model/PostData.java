/*
 * A mutable bean that the page parsers fill with one post's media, text, author and time. Every
 * field starts at 0 or null until it is set. pageUrl and appUrl have setters but no getters, yet
 * Gson still writes them on serialization because it reads fields directly. sourceType holds a
 * SourceApp value, and its default of 0 matches no constant.
 */
package model;

/**
 * A parsed post. contentType is 1 for images, 2 for video and 4 for text; resourceUrl holds the
 * media URLs joined by "BreakChar".
 */
public class PostData {
    private int sourceType;
    private int contentType;
    private String pageUrl;
    private String appUrl;
    /**
     * The parser tests expect empty segments here, including a leading separator, so readers that
     * split on "BreakChar" can meet empty entries.
     */
    private String resourceUrl;
    private String coverUrl;
    private String content;
    private String label;
    private String name;
    private String userId;
    private String avatarUrl;
    private String userProfile;
    /**
     * Epoch milliseconds, which the parser tests compare with a local-time SimpleDateFormat
     * result; 0 is DateUtils' unset value.
     */
    private long createTime;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(String userProfile) {
        this.userProfile = userProfile;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
