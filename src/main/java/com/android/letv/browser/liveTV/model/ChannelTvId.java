/*
 * Nested holders: data is a list of groups, each group has a list of ChannelInfo entries, and each
 * entry pairs an alias name with a tv id.
 */
package com.android.letv.browser.liveTV.model;

import java.util.List;

/**
 * Alias names with their tv ids, grouped.
 */
public class ChannelTvId {
    private List<ChannelInfoList> data;

    /**
     * The getter returns a raw List whose elements are ChannelInfoList, so callers must cast them.
     */
    public List getData() {
        return data;
    }

    public static class ChannelInfoList {
        private List<ChannelInfo> list;

        public List getList() {
            return list;
        }
    }

    /**
     * This nested ChannelInfo is a different type from the sdk model ChannelInfo.
     */
    public static class ChannelInfo {
        private String aliasName;
        private Integer tvId;

        public String getAliasName() {
            return aliasName;
        }

        public Integer getTvId() {
            return tvId;
        }
    }
}
