/*
 * A plain bean with getters and setters and no checks or logic of its own; a new item holds null
 * strings and zero numbers until its setters are called.
 */
package com.android.letv.browser.suggestHomePage;

/** An item of a video-page category: a video's address, name, picture and source. */
public class VideoSuggestItem {
    private int id;
    private String url;
    private String title;
    private String imageUrl;
    private String source;
    /**
     * Nothing here sorts by orderNum; any ordering by it is up to the code that reads the items.
     */
    private int orderNum;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public int getOrderNum() { return orderNum; }
    public void setOrderNum(int orderNum) { this.orderNum = orderNum; }
}
