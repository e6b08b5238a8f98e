/*
 * Holds an album or video detail record and derives display values from its raw text fields.
 * getEpisodes builds and caches an episode list from vidEpisode or vids. getListFromVideoPlayUrls
 * turns videoPlayUrls into VideoBean items that hold only a URL. getPoster and getPoster2 choose a
 * poster from the plain fields or from the images JSON, and getPoster2 relies on isNull to skip
 * missing keys.
 */
package com.android.letv.browser.liveTV.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailInfo {
    /**
     * All fields start as "", so toString shows empty text rather than null unless a field is set
     * to null.
     */
    public static class VideoBean {
        public String aorder = "";
        public String category = "";// category type
        public String dataType = "";
        public String name = ""; // video name
        public String pushFlag = "";
        public String src = ""; // src
        public String url = ""; // url
        public String vid = ""; // id
        public String videoType = "";
        public String duration = ""; // duration

        @Override
        public String toString() {
            return "VideoBean [url=" + url + "\n" + ", vid="
                    + vid
                    + ", duration=" + duration + ", pushFlag=" + pushFlag + "\n";
        }
    }

    /**
     * getEpisodes sets id to the vid and name to the episode text, or, when only vids is present,
     * id to "" and name to the vid.
     */
    public static class EpisodeBean {
        public String id;
        public String name;

        public EpisodeBean(String tid, String tname) {
            id = tid;
            name = tname;
        }
    }

    public String aid; // album ID
    public ArrayList<EpisodeBean> episodeList;
    public String episodes;
    public HashMap<String, String> episodeMap;

    public String images;
    public String nowEpisodes;
    public String vidEpisode; // "vid-episode" pairs separated by commas
    public String vids; // comma separated vids
    public String videoPlayUrls; // ";" separated entries of "x|url"
    public String name; // video name

    public String sid; // album ID
    public String postS1 = "";
    public String poster20 = "";
    public String viewPic = "";
    public int dataType;
    public String src = "1";
    public String subSrc;
    public String url; // source
    public String site;
    public float rating = -1;
    public String category;
    public String categoryName;
    public String areaName; // region
    public String subCategoryName;
    public String releaseDate;
    public String directoryName;
    public String duration; // duration
    public ArrayList<String> vidsList;
    public String ar43;
    public int length = -1;
    public String ar34;
    public String starringName;
    public String starring;
    public String description;
    public List<VideoBean> videoList;
    public String vid;
    public String playStreams;
    /**
     * getPoster2 looks up these poster size keys in this order, from largest to smallest, so the
     * first one present wins.
     */
    String[] array34 = new String[] {
            "600*800", "300*400", "150*200",
            "120*160", "96*128"
    };

    public String getPoster2() {
        // images is JSON text; a missing "ar34" object throws JSONException inside the try, and
        // the method returns null.
        if (images == null || images.equals("")) {
            return null;
        }
        try {
            JSONObject json_images = new JSONObject(images);
            JSONObject json_ar34 = json_images.getJSONObject("ar34");
            for (int i = 0; i < array34.length; i++) {
                // Example: if ar34 holds only "300*400" and "96*128", the loop skips "600*800" and
                // returns the "300*400" value.
                if (!isNull(json_ar34, array34[i])) {
                    Log.d("VideoDetailInfo", array34[i] + ":"
                            + json_ar34.getString(array34[i]));
                    return json_ar34.getString(array34[i]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPoster() {
        return !TextUtils.isEmpty(poster20) ? poster20 : !TextUtils.isEmpty(postS1) ? postS1
                : !TextUtils.isEmpty(viewPic) ? viewPic : null;
    }

    /**
     * The list is built once, and later calls return the same cached list even if vidEpisode or
     * vids change. If neither field has content, the cached list stays empty.
     */
    public ArrayList<EpisodeBean> getEpisodes() {
        if (episodeList == null) {
            episodeList = new ArrayList<EpisodeBean>();
        } else {
            return episodeList;
        }
        // vidEpisode wins over vids when both are set.
        if (vidEpisode != null && !vidEpisode.equals("")) {
            episodeMap = new HashMap<String, String>();
            String[] split = vidEpisode.split(",");
            if (split != null && split.length > 0) {
                for (int i = 0; i < split.length; i++) {
                    // Each pair must split on "-" into exactly two parts: "101-1" maps vid "101"
                    // to "1", while "101" or "101-1-a" is logged and skipped. A repeated vid keeps
                    // its last episode text.
                    String[] split2 = split[i].split("-");
                    if (split2 != null && split2.length == 2) {
                        episodeMap.put(split2[0], split2[1]);
                    } else {
                        Log.d("VideoDetailInfo", "data error");
                    }
                }
                // Entries come out in HashMap order, so the episodes need not follow their order
                // in vidEpisode.
                List<Map.Entry<String, String>> entrysList = new ArrayList<Map.Entry<String, String>>(
                        episodeMap.entrySet());
                Iterator<Map.Entry<String, String>> iter = entrysList.iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    episodeList.add(new EpisodeBean(entry.getKey(), entry.getValue()));
                }
            }
        } else if (vids != null && !vids.equals("")) {
            // Empty pieces are skipped; each remaining vid becomes an episode with id "" and that
            // vid as its name.
            String[] split = vids.split(",");
            if (split != null && split.length > 0) {
                for (int i = 0; i < split.length; i++) {
                    if (split[i] != null && !split[i].equals(""))
                        episodeList.add(new EpisodeBean("", split[i]));
                }
            }
        }
        return episodeList;
    }

    /**
     * Example: "1|u1;u2" gives two beans with urls "u1" and "u2". Only the part after the first
     * "|" is kept, so "a|b|c" yields "b". Returns null, not an empty list, when videoPlayUrls is
     * null or empty.
     */
    public List<VideoBean> getListFromVideoPlayUrls() {
        List<VideoBean> tempList = new ArrayList<VideoBean>();
        if (videoPlayUrls != null && videoPlayUrls.length() > 0) {
            String[] episode = videoPlayUrls.split(";");
            if (episode != null && episode.length > 0) {
                for (int i = 0; i < episode.length; i++) {
                    VideoBean vb = new VideoBean();
                    String[] parts = episode[i].split("\\|");
                    vb.url = parts.length > 1 ? parts[1] : episode[i];
                    tempList.add(vb);
                }
                return tempList;
            }
        }
        return null;
    }

    public String getYear() {
        // Returns the text before the first "-", or the whole value when there is none; null or
        // empty gives "".
        return (releaseDate != null && !releaseDate.equals("")) ? releaseDate.split("-")[0] : "";
    }

    /**
     * Throws JSONException only if getString fails on a key that exists.
     */
    public boolean isNull(JSONObject json, String name) throws JSONException {
        return (!json.has(name) || json.getString(name) == null);
    }
}
