/*
 * Holds one item in four plain fields behind getters and setters with no checks: an int id, an
 * address, a title and an int orderNum. Fields left unset stay 0 or null.
 */
package com.android.letv.browser.suggestHomePage;

/** An item of a site-page category: an address and its name. */
public class OtherSuggestItem {
    private int id;
    private String url;
    private String title;
    /**
     * Only stored here; unlike SuggestPageItem, this class defines no ordering on it.
     */
    private int orderNum;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getOrderNum() { return orderNum; }
    public void setOrderNum(int orderNum) { this.orderNum = orderNum; }
}
