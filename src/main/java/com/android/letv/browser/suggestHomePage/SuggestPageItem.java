/*
 * Carries a tile as plain fields behind getters and setters that check nothing. compareTo looks at
 * orderNum alone, so two tiles with equal orderNum compare as 0 whatever their other fields hold.
 */
package com.android.letv.browser.suggestHomePage;

import java.util.Map;

/**
 * A home-page tile: a site (url, icon address or drawable, name, place) or, for the video page, a
 * category with its items. Tiles sort by their place (orderNum).
 */
public class SuggestPageItem implements Comparable<SuggestPageItem> {
    private int id;
    private String url;
    private String imageUrl;
    private String title;
    private int orderNum;
    private int drawableId;
    private String category;
    /**
     * Keyed by Integer; the setters store the maps given to them, and each map stays null until
     * set.
     */
    private Map<Integer, OtherSuggestItem> otherList;
    private Map<Integer, VideoSuggestItem> videoList;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getOrderNum() { return orderNum; }
    public void setOrderNum(int orderNum) { this.orderNum = orderNum; }
    public int getDrawableId() { return drawableId; }
    public void setDrawableId(int drawableId) { this.drawableId = drawableId; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public Map<Integer, OtherSuggestItem> getOtherList() { return otherList; }
    public void setOtherList(Map<Integer, OtherSuggestItem> otherList) { this.otherList = otherList; }
    public Map<Integer, VideoSuggestItem> getVideoList() { return videoList; }
    public void setVideoList(Map<Integer, VideoSuggestItem> videoList) { this.videoList = videoList; }

    @Override
    public int compareTo(SuggestPageItem another) {
        // Integer.compare avoids the overflow a subtraction could hit: orderNum 3 against 7 gives
        // a negative result, so 3 comes first. Ties return 0, and a stable sort such as
        // Collections.sort keeps tied tiles in their input order.
        return Integer.compare(orderNum, another.orderNum);
    }
}
