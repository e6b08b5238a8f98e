/*
 * Turns JSON from strings, Readers and InputStreams into the live TV model objects, mostly through
 * one shared Gson instance. parse() wraps a stream in a Reader and picks a Reader-based parser by
 * request code, so a new response type needs both a parser and a case there. Most parsers catch
 * every exception and return null, so callers must treat null as missing or malformed data.
 * getJSONString returns an empty string instead, and parseGetTvIdList returns an empty list. Gson
 * instances are thread-safe, so sharing the static one needs no locking.
 */
package com.android.letv.browser.liveTV.util;

import android.text.TextUtils;

import com.android.letv.browser.liveTV.model.CABoxChannelListJson;
import com.android.letv.browser.liveTV.model.CABoxCurrentProgramListJson;
import com.android.letv.browser.liveTV.model.CABoxProgramListJson;
import com.android.letv.browser.liveTV.model.CDNPlayRespond;
import com.android.letv.browser.liveTV.model.ChannelTvId;
import com.android.letv.browser.liveTV.model.LetvProgramInfoList;
import com.android.letv.browser.liveTV.model.ProgramList;
import com.android.letv.browser.liveTV.model.ProgramListCCTV;
import com.android.letv.browser.liveTV.model.SearchResult;
import com.android.letv.browser.liveTV.model.StreamBean;
import com.android.letv.browser.liveTV.model.TVmaoProgramInfoData;
import com.android.letv.browser.liveTV.model.VideoDetailInfo;
import com.android.letv.browser.sdk.api.model.ChannelWrapList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供对json字符串的解析
 *
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    /**
     * True only when the text parses as a JSON object. Null or empty text and top-level arrays
     * such as "[1,2]" all give false, because JSONObject rejects anything but an object.
     */
    private static boolean isJson(final String szJson) {
        boolean bIsJson = false;
        if (!TextUtils.isEmpty(szJson)) {
            try {
                @SuppressWarnings("unused") final JSONObject jsonObj = new JSONObject(szJson);
                bIsJson = true;
            } catch (final Exception e) {
            }
        }
        return bIsJson;
    }

    /**
     * 获取json对象中key对应的value字符串
     *
     * @param obj json对象
     * @param key 键
     * @return value字符串，出错时为空字符串
     */
    public static String getJSONString(final JSONObject obj, final String key) {
        // obj must not be null, since only JSONException is caught; a missing key logs a stack
        // trace and yields the empty string.
        String result = "";
        try {
            result = obj.getString(key);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<ChannelWrapList.ChannelWrap> parseChannelInfo(final Reader reader) {
        try {
            final ChannelWrapList channelWrapList = new ChannelWrapList();
            // Gson first reads the whole document as a generic JsonElement, which is written back
            // to a string for ChannelWrapList.parseJson. Any error, or a missing inner model,
            // yields null.
            channelWrapList.parseJson(gson.fromJson(reader, com.google.gson.JsonElement.class).toString());
            if (channelWrapList.getChannelWrapApiModelList() != null) {
                return channelWrapList.getChannelWrapApiModelList().getList();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static List<StreamBean> parseStreamInfo(final String json) {
        try {
            // The anonymous TypeToken subclass keeps the generic List<StreamBean> type at run
            // time, so Gson builds StreamBean elements instead of plain maps.
            final Type type = new TypeToken<List<StreamBean>>() {
            }.getType();
            // Gson returns null for null or empty input, which falls through to the null result.
            final List<StreamBean> stream_info = gson.fromJson(json, type);
            if (stream_info != null) {
                return stream_info;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SearchResult parseSearchResult(final String json) {
        try {
            // The isJson guard rejects a top-level array before Gson sees it, even when the array
            // is valid JSON.
            if (isJson(json)) {
                final SearchResult searchResult = gson.fromJson(json, SearchResult.class);
                if (searchResult != null) {
                    return searchResult;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the String overload, this makes no isJson check; a null reader returns null without
     * parsing.
     */
    public static SearchResult parseSearchResult(final Reader reader) {
        if (reader != null) {
            try {
                final SearchResult searchResult = gson.fromJson(reader, SearchResult.class);
                if (searchResult != null) {
                    return searchResult;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<ProgramList.ProgramInfo> parseProgramList(final String json) {
        try {
            if (isJson(json)) {
                final ProgramList programList = gson.fromJson(json, ProgramList.class);
                if (programList != null) {
                    return programList.getProgramList();
                }
            }
        } catch (final Exception e) {
        }
        return null;
    }

    public static List<ProgramList.ProgramInfo> parseProgramList(final Reader reader) {
        ProgramList programList = null;
        if (reader != null) {
            try {
                programList = gson.fromJson(reader, ProgramList.class);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // A separate try logs a failure in getProgramList apart from a parse failure; either
            // way the result is null.
            try {
                if (programList != null) {
                    return programList.getProgramList();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<ProgramListCCTV.ProgramListEntry> parseProgramCCTVList(final Reader reader) {
        List<ProgramListCCTV.ProgramListEntry> ProgramList = null;
        if (reader != null) {
            try {

                final ProgramListCCTV programListCCTV = gson.fromJson(reader, ProgramListCCTV.class);
                // A null anywhere along getData(), or a parse error, lands in the empty catch, so
                // the method returns the still-null list.
                return programListCCTV.getData().getCaboxProgramList();
            } catch (final Exception e) {
            }
        }
        return ProgramList;
    }

    public static CDNPlayRespond parseCDNRespond(final Reader reader) {
        if (reader != null) {
            try {
                final CDNPlayRespond cdnPlayRespond = gson.fromJson(reader, CDNPlayRespond.class);
                if (cdnPlayRespond != null) {
                    return cdnPlayRespond;
                }
            } catch (final Exception e) {
                // do nothing
            }
        }
        return null;
    }

    public static ArrayList<VideoDetailInfo> parseEpisodeList(final Reader reader) {
        try {
            // The TypeToken for ArrayList<VideoDetailInfo> makes Gson build typed elements; any
            // failure returns null.
            final ArrayList<VideoDetailInfo> episodeList = gson.fromJson(reader,
                    new TypeToken<ArrayList<VideoDetailInfo>>() {
                    }.getType());
            if (episodeList != null) {
                return episodeList;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object parse(final int requestCode, final InputStream inputStream) {
        Object array = null;
        if (inputStream != null) {
            // The reader uses the platform default charset and is not closed here, so the caller
            // keeps ownership of the stream and must close it.
            final Reader reader = new InputStreamReader(inputStream);
            // Request codes 4 and 5 parse channel and program lists. An unlisted code, or a null
            // stream, returns null.
            switch (requestCode) {
                // 频道列表
                case 4:
                    array = JsonUtil.parseChannelInfo(reader);
                    break;
                // 节目单
                case 5:
                    array = JsonUtil.parseProgramList(reader);
                    break;
                // CDN播放
                case 10:
                    array = JsonUtil.parseCDNRespond(reader);
                    break;
                // 影片详情
                case 22:
                    array = JsonUtil.parseMovieDetail(reader);
                    break;
                // 剧集列表
                case 23:
                    array = JsonUtil.parseEpisodeList(reader);
                    break;
                case 25:
                    array = JsonUtil.parseProgramListCABox(reader);
                    break;
                case 26:
                    array = JsonUtil.parseChannelListCABox(reader);
                    break;
                case 27:
                    array = JsonUtil.parseCurrentProgramList(reader);
                    break;
                case 100:
                    array = JsonUtil.parseLetvCurrentProgramList(reader);
                    break;
                default:
                    break;
            }
        }
        return array;
    }

    public static String streamToString(final InputStream in){
        String str = "";
        final StringBuffer out = new StringBuffer();
        final InputStreamReader reader = new InputStreamReader(in);
        final char[] b = new char[4096];
        int n;
        try {
            // Each read returns at most 4096 chars, and each chunk is appended in turn; for
            // example, 9,000 chars may arrive as 4096 + 4096 + 808.
            while((n = reader.read(b)) != -1){
                out.append(b, 0, n);
            }
            // str is set only after the loop ends, so an IOException during the read discards the
            // partial text and returns "". The stream is not closed.
            str = out.toString();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return str;

    }

    private static VideoDetailInfo parseMovieDetail(final Reader reader) {
        if (reader != null) {
            try {
                // Returns null for a null reader or when Gson fails.
                return gson.fromJson(reader, VideoDetailInfo.class);
            } catch (final Exception e) {

            }
        }
        return null;
    }

    private static List<Map<String, Integer>> parseGetTvIdList(final Reader reader) {
        // Each channel in the first data entry becomes its own single-entry map from alias name to
        // TV id, so three channels yield three maps. An error stops the loop but keeps the maps
        // already added, and the result is never null.
        final List<Map<String, Integer>> tvIdList = new ArrayList<Map<String, Integer>>();
        if (reader != null) {
            try {
                final ChannelTvId channelTvId = gson.fromJson(reader, ChannelTvId.class);
                for (int i = 0; i < ((ChannelTvId.ChannelInfoList) channelTvId.getData().get(0)).getList().size(); i++) {
                    final Map<String, Integer> TvIdMap = new HashMap<String, Integer>();
                    final ChannelTvId.ChannelInfo channelInfo = (ChannelTvId.ChannelInfo) ((ChannelTvId.ChannelInfoList) channelTvId
                            .getData().get(0)).getList().get(i);
                    TvIdMap.put(channelInfo.getAliasName(), channelInfo.getTvId());
                    tvIdList.add(TvIdMap);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return tvIdList;
    }
    private static Object parseProgramListCABox(final Reader reader) {
        // This local Gson shadows the shared field and is created on each call.
        final Gson gson = new Gson();
        CABoxProgramListJson CABoxProgramList = null;
        try {
            CABoxProgramList = gson.fromJson(reader, CABoxProgramListJson.class);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Only errno 10000 with a non-empty data list counts as success, and only the first data
        // element is returned; any other response gives null.
        if (CABoxProgramList != null && CABoxProgramList.getErrno() == 10000) {
            if (CABoxProgramList.getData() != null && !CABoxProgramList.getData().isEmpty()) {
                return (TVmaoProgramInfoData) CABoxProgramList.getData().get(0);
            }
        }
        return null;
    }

    private static Object parseChannelListCABox(final Reader reader) {
        final Gson gson = new Gson();
        // Gson exceptions are not caught here, so they propagate out of parse(). Success requires
        // error code 0, while the other two parsers that check a status test errno 10000.
        final CABoxChannelListJson CABoxChannelList = gson.fromJson(reader, CABoxChannelListJson.class);
        if (CABoxChannelList != null && CABoxChannelList.getErrorCode() == 0) {
            return CABoxChannelList.getData();
        }
        return null;
    }
    private static Object parseCurrentProgramList(final Reader reader) {
        final Gson gson = new Gson();
        try {
            final CABoxCurrentProgramListJson CABoxCurrentProgramList = gson.fromJson(reader,
                    CABoxCurrentProgramListJson.class);
            // Success requires errno 10000, after which the data list is returned as it is.
            if (CABoxCurrentProgramList != null && CABoxCurrentProgramList.getErrorno() == 10000) {
                return CABoxCurrentProgramList.getData();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Object parseLetvCurrentProgramList(final Reader reader) {
        final Gson gson = new Gson();
        LetvProgramInfoList letvProgramList = null;
        try {
            // No status check is made: whatever Gson builds is returned, and the result is null
            // only when parsing fails or the input is empty.
            letvProgramList = gson.fromJson(reader, LetvProgramInfoList.class);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return letvProgramList;
    }
}
