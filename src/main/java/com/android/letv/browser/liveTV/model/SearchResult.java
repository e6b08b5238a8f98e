/*
 * Holds one search response. Gson fills fields from JSON keys of the same name, except where
 * @SerializedName gives another key. Each Data entry has getters that fall back across alternative
 * fields and return null when all of them are empty.
 */
package com.android.letv.browser.liveTV.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Search results
 */
public class SearchResult {

    public static final int DATATYPE_ALBUM = 1; // album data
    public static final int DATATYPE_VIDEO = 2; // video data
    public static final int DATATYPE_STAR = 3; // star's photo and information

    public List<Category> category_count_list;
    public List<Integer> category_list;
    public List<Data> data_list;

    public String dt;
    public Singer geshou;
    public String or;
    public int pn;
    public int ps;
    public int status;
    public int total;
    public String vt;
    public String wd;

    public static final String VIDEO_TYPE_TRAILER = "2";// tralier video
    public static final String VIDEO_TYPE_FOOTAGE = "3";// footage
    public static final String VIDEO_TYPE_INFORMATION = "4";// information

    public class Category {
        /**
         * These fields have package access only, so code outside this package cannot read them.
         */
        int category;
        String category_name;
        long count;
    }

    public class Data {

        public String aid;// album id
        public String category;// category type
        public String categoryName;
        public int dataType;
        public long lid;
        public String name; // video name
        public String orgin = "letv";// origin
        public String path;
        public PlatForm payPlatform;
        public String posterSize;
        public String postS1 = "";
        public String poster20 = "";
        public String viewPic = "";
        public String pushFlag;
        public String sid;// album id
        public String src;
        public String subName;
        public String thumbPath;
        public String url; // url
        public String vid; // video id
        public String videoPic = "";
        public String videoType;
        public boolean is_local = false;

        /**
         * An empty url also gives null, not "".
         */
        public String getPostUrl() {
            return !TextUtils.isEmpty(url) ? url : null;
        }

        public String getName() {
            // Tries name, then subName, and returns null when both are empty.
            return !TextUtils.isEmpty(name) ? name : !TextUtils.isEmpty(subName) ? subName
                    : null;
        }

        public String getPoster() {
            // Tries poster20, then postS1, then viewPic; the first non-empty one wins, otherwise
            // null.
            return !TextUtils.isEmpty(poster20) ? poster20 : !TextUtils.isEmpty(postS1) ? postS1
                    : !TextUtils.isEmpty(viewPic) ? viewPic : null;
        }
    }

    public class PlatForm {
        /**
         * Filled from the JSON key given in the annotation rather than from "tv".
         */
        @SerializedName("141007")
        public String tv = "";

        public String toString() {
            return " tv=" + tv;
        }

    }

    public class Singer {
        public String pic1 = "";// photo
        public String title = "";// name
        public String tvUrl = "";
        public String url = "";
        public String shorDesc = "";
    }
}
