package com.briledor.holiphotoeffect.data;

/**
 * One related app: its name, logo URL and store URL.
 */
public class MoreAppItem {

    private final String title;
    private final String thumbnailUrl;
    private final String url;

    public MoreAppItem(String title, String thumbnailUrl, String url) {
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }
}
