package com.android.letv.browser.common.core.debug;

/**
 * 开发者信息
 */
public class Developer {
    /**
     * 请将此处改成自己的名字
     */
    public String name = "developer";
}
