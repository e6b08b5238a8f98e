/*
 * Builds a VASTInfo object tree from a JSON ad response. parseAd reads the whole stream into one
 * string and reads the top-level vast fields. parseAdList then builds one AdData per entry of the
 * Ad array, each linked back to the shared VASTInfo. parseInLine reads impressions and creatives
 * and hands each creative's Linear and NonLinearAds blocks to parseLinearAd and parseNonLinearAds.
 * Both of those parse the AdParameters string again as JSON and, when it holds a url, record that
 * url with a media type from MediaTypeUtil.
 */
package com.letv.adlib.model.parsers;

import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.AdParameters;
import com.letv.adlib.model.ad.vast.ClickThrough;
import com.letv.adlib.model.ad.vast.Creative;
import com.letv.adlib.model.ad.vast.Impression;
import com.letv.adlib.model.ad.vast.InLine;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.ad.vast.MediaFile;
import com.letv.adlib.model.ad.vast.NonLinearAd;
import com.letv.adlib.model.ad.vast.NonLinearAdsDef;
import com.letv.adlib.model.ad.vast.StaticResource;
import com.letv.adlib.model.ad.vast.Tracking;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.ad.vast.VideoClick;
import com.letv.adlib.model.utils.MediaTypeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className: VASTDataJSONParser
 * @description：解析Json数据
 */
public class VASTDataJSONParser {

    /**
     * 根据输入流解析一个VASTInfo对象
     */
    public static VASTInfo parseAd(InputStream json) throws Exception {
        // No charset is given, so InputStreamReader decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(json));
        StringBuilder sb = new StringBuilder();

        try {
            // readLine strips line terminators, so lines are joined with no separator. JSON allows
            // raw newlines only as whitespace between tokens, so the parsed result is unchanged.
            for (String line = reader.readLine(); line != null; line = reader
                    .readLine()) {
                sb.append(line);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            // Closes the reader, and with it the caller's stream, whether or not reading
            // succeeded.
            reader.close();
        }

        String jsonStr = sb.toString();
        JSONObject jsonObj = new JSONObject(jsonStr);
        VASTInfo vastData = new VASTInfo();

        // These top-level keys are required: a missing one throws JSONException out of parseAd,
        // because nothing here catches it.
        JSONObject vastObj = jsonObj.getJSONObject("vast");
        vastData.ip = vastObj.getString("ip");
        vastData.area_id = vastObj.getString("area_id");
        vastData.code = vastObj.getString("code");
        vastData.version = vastObj.getString("version");
        vastData.stime = vastObj.getString("stime");

        // Passes vastData so that each AdData can refer back to the response it came from.
        vastData.adDatas = parseAdList(vastObj.getJSONArray("Ad"), vastData);
        return vastData;
    }

    /**
     * 根据 JSONArray 解析 ad
     */
    private static ArrayList<AdData> parseAdList(JSONArray adJsonArr,
                                                 VASTInfo vastData) {
        int adItemCount = adJsonArr.length();
        ArrayList<AdData> adList = new ArrayList<AdData>(adItemCount);

        for (int i = 0; i < adItemCount; i++) {
            AdData adData = new AdData();

            // A JSONException in one ad is caught and printed, and the partly filled AdData is
            // still added. Fields read before the failing key stay set; later ones such as InLine
            // stay null, which is why CommonDataConverter checks InLine.
            try {
                JSONObject adObj = adJsonArr.getJSONObject(i);

                adData.id = adObj.getString("id");
                adData.order_id = adObj.getString("order_id");
                adData.order_item_id = adObj.getString("order_item_id");
                adData.cuepoint_type = adObj.getString("cuepoint_type");
                adData.impression_id = adObj.getString("impression_id");
                adData.vastInfo = vastData;

                // Any JSONException thrown while parsing InLine or its creatives reaches the catch
                // below and fails only this ad.
                JSONObject inLineObj = adObj.getJSONObject("InLine");
                adData.InLine = parseInLine(inLineObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (adData != null) {
                adList.add(adData);
            }
        }
        return adList;
    }

    /**
     * 根据对象解析InLine
     */
    private static InLine parseInLine(JSONObject inLineObj)
            throws JSONException {
        InLine inLine = new InLine();
        // AdSystem text sits under a "cdata" key of a nested object; impressions and
        // click-tracking entries use the same shape.
        inLine.AdSystem = inLineObj.getJSONObject("AdSystem").getString("cdata");

        JSONArray imprJsonArr = inLineObj.getJSONArray("Impression");
        int imprArrLength = imprJsonArr.length();
        ArrayList<Impression> impressionList = new ArrayList<Impression>(
                imprArrLength);

        // Each Impression entry is an object whose URL text is under "cdata".
        for (int i = 0; i < imprArrLength; i++) {
            JSONObject imprObj = imprJsonArr.getJSONObject(i);
            impressionList
                    .add(new Impression(imprObj.getString("cdata")));
        }
        inLine.impressions = impressionList;

        JSONArray creativeArr = inLineObj.getJSONObject("Creatives")
                .getJSONArray("Creative");

        int creativesCount = creativeArr.length();
        ArrayList<Creative> creatives = new ArrayList<Creative>(
                creativesCount);

        for (int i = 0; i < creativesCount; i++) {
            JSONObject cObj = creativeArr.getJSONObject(i);
            Creative creative = new Creative();
            creative.id = cObj.getString("id");
            // A creative may carry both Linear and NonLinearAds, and both are parsed. The
            // converters choose between them; CommonDataConverter prefers non-linear.
            if (cObj.has("Linear")) {
                creative.Linear = parseLinearAd(cObj);
            }
            if (cObj.has("NonLinearAds")) {
                creative.NonLinearAds = parseNonLinearAds(cObj);
            }
            creatives.add(creative);
        }
        inLine.Creatives = creatives;
        return inLine;
    }

    /**
     * 解析线性广告
     */
    private static LinearAd parseLinearAd(JSONObject cObj) throws JSONException {
        LinearAd linear = new LinearAd();
        JSONObject linearObj = cObj.getJSONObject("Linear");
        // Duration is kept as a string; CommonDataConverter later turns it into an int with
        // Integer.parseInt.
        linear.Duration = linearObj.getString("Duration");
        linear.adzone_id = linearObj.getString("adzone_id");

        AdParameters adParams = new AdParameters(
                linearObj.getString("AdParameters"));
        linear.adParameters = adParams;

        // The AdParameters string must itself be a JSON object, or this throws JSONException and
        // the ad fails.
        JSONObject adParamsJsonObject = new JSONObject(adParams.content);
        // MediaFiles is always created, so with no url it is empty rather than null;
        // CommonDataConverter tests its size.
        linear.MediaFiles = new ArrayList<>();
        if (adParamsJsonObject.has("url")) {
            String mediaUrl = adParamsJsonObject.getString("url");
            // The MIME type comes from MediaTypeUtil, based on the url alone.
            String mediaMimeType = MediaTypeUtil.getResourceType(mediaUrl);
            MediaFile mFile = new MediaFile();
            mFile.type = mediaMimeType;
            mFile.fileURL = mediaUrl;
            linear.MediaFiles.add(mFile);
        }
        VideoClick videoClick = new VideoClick();
        JSONObject videoClickJSON = linearObj.getJSONObject("VideoClicks");
        JSONArray clickTrackingJson = videoClickJSON
                .getJSONArray("ClickTracking");

        int trackingLength = clickTrackingJson.length();
        ArrayList<String> trackingArr = new ArrayList<String>(trackingLength);

        for (int i = 0; i < trackingLength; i++) {
            JSONObject ctItem = clickTrackingJson.getJSONObject(i);
            if (ctItem != null) {
                trackingArr.add(ctItem.getString("cdata"));
            }
        }
        videoClick.clickTrackings = trackingArr;
        // Unlike the tracking entries, ClickThrough is read as a plain string, not as a cdata
        // object.
        videoClick.clickThrough = new ClickThrough(
                videoClickJSON.getString("ClickThrough"));
        linear.VideoClicks = videoClick;

        // TrackingEvents and its Tracking array are required; a missing key throws JSONException,
        // which fails the whole ad in parseAdList.
        JSONObject trackEventJsonObject = linearObj
                .getJSONObject("TrackingEvents");
        if (trackEventJsonObject != null) {
            JSONArray trackEventJsonArray = trackEventJsonObject
                    .getJSONArray("Tracking");

            int trackEventLength = trackEventJsonArray.length();
            ArrayList<Tracking> trackEventArrayList = new ArrayList<Tracking>(
                    trackEventLength);

            for (int i = 0; i < trackEventLength; i++) {
                Tracking track = new Tracking();
                JSONObject trackObj = trackEventJsonArray.getJSONObject(i);
                track.event = trackObj.getString("event");
                // offset is optional and stays unset when absent; event and cdata are required.
                if (trackObj.has("offset")) {
                    track.offset = trackObj.getString("offset");
                }
                track.url = trackObj.getString("cdata");
                trackEventArrayList.add(track);
            }
            // 设置TrackingEvents
            linear.TrackingEvents = trackEventArrayList;
            return linear;
        }
        return linear;
    }

    /**
     * 解析非线性广告
     */
    private static NonLinearAdsDef parseNonLinearAds(JSONObject cObj)
            throws JSONException {
        NonLinearAdsDef nonLinearDef = new NonLinearAdsDef();

        // NonLinear must be a JSON array, even when it holds a single item.
        JSONArray nonLinearArr = cObj.getJSONObject("NonLinearAds")
                .getJSONArray("NonLinear");
        int nonLinearItemsCount = nonLinearArr.length();
        ArrayList<NonLinearAd> nonLinears = new ArrayList<NonLinearAd>(
                nonLinearItemsCount);

        for (int i = 0; i < nonLinearItemsCount; i++) {
            JSONObject nonLinearItem = nonLinearArr.getJSONObject(i);
            NonLinearAd nonLinearAd = new NonLinearAd();
            // 广告对应的广告位 ID
            nonLinearAd.adzone_id = nonLinearItem.getString("adzone_id");
            // 最小的显示时长
            nonLinearAd.minSuggestedDuration = nonLinearItem
                    .getString("minSuggestedDuration");

            // 广告内容
            String adParamStr = nonLinearItem.getString("AdParameters");
            // AdParameters keeps the raw string; TVPosterConverter hands it on unchanged as
            // posterJsonStr.
            AdParameters adParams = new AdParameters(adParamStr);
            nonLinearAd.adParameters = adParams;

            // The click-through link is optional and stays null when the key is absent.
            if (nonLinearItem.has("NonLinearClickThrough")) {
                // 点击的链接
                nonLinearAd.NonLinearClickThrough = new ClickThrough(nonLinearItem.getString("NonLinearClickThrough"));
            }
            // 根据 url 储存相应的静态资源
            JSONObject apJsonObj = new JSONObject(adParamStr);
            // staticResource stays null when there is no url; CommonDataConverter checks for that
            // before copying url and type.
            if (apJsonObj.has("url")) {
                String resURL = apJsonObj.getString("url");
                String resType = MediaTypeUtil.getResourceType(resURL);
                nonLinearAd.staticResource = new StaticResource(resURL, resType);
            }
            nonLinears.add(nonLinearAd);
        }
        nonLinearDef.items = nonLinears;
        return nonLinearDef;
    }
}
