/*
 * Models a playback status reply read through Gson. The top-level "state" object holds a "type"
 * string and a "resource" object with download counters, connection details, progress, task id and
 * URL. Each field is filled from the JSON key named in its annotation.
 */
package com.android.letv.browser.liveTV.model;

import com.google.gson.annotations.SerializedName;

public class CDNPlayRespond {

    @SerializedName("state")
    public PlayState state;

    public class PlayState {

        @SerializedName("resource")
        public Resource resource;
        @SerializedName("type")
        public String type;
    }

    public class Resource {

        @SerializedName("buffer_progress")
        public long buffer_progress;
        @SerializedName("buffered_bytes")
        public long buffered_bytes;
        /**
         * Only the key spelled exactly as annotated fills this field, so changing that spelling
         * leaves it at 0.
         */
        @SerializedName("connecion_count")
        public int connecion_count;
        @SerializedName("connection_state")
        public String connection_state;
        @SerializedName("download_rate")
        public long download_rate;
        @SerializedName("predownload_progress")
        public long predownload_progress;
        @SerializedName("progress")
        public float progress;
        @SerializedName("taskid")
        public String taskid;
        @SerializedName("total_size")
        public long total_size;
        @SerializedName("url")
        public String url;
    }
}
