/*
 * Mutable data holder for one navigator entry, with public fields and no behavior, validation or
 * defaults beyond Java's own.
 */
package com.android.letv.browser.versionManage;

public class NavigatorItem {

    public int id;

    public int categoryId;

    public String category;

    public String name;

    public String url;

    public int drawableId;

    public String imgUrl;

    public int orderNum;

    public String source;

    public int browserType;

}
