/*
 * Converts a parsed VAST response into a flat list of CommonAdItem objects, one per ad that has
 * InLine data. convert walks the ad list, skips ads whose InLine is null, and hands each remaining
 * ad to GetCommonAd. GetCommonAd reads only the first creative and fills the item from its first
 * non-linear ad when present, otherwise from its linear ad. Extra info comes from
 * AdConverterUtil.parseExtraInfo, given the ad, the chosen ad part and the whole VAST object.
 */
package com.letv.adlib.model.ad.converters;

import android.util.Log;

import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.Creative;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.ad.vast.MediaFile;
import com.letv.adlib.model.ad.vast.NonLinearAd;
import com.letv.adlib.model.ad.vast.VASTInfo;

import java.util.ArrayList;

/**
 * <p>Description: 将广告数据转换成通用的广告数据</p>
 */
public class CommonDataConverter {
    /**
     * 将广告数据转换成通用的广告数据
     */
    public static ArrayList<CommonAdItem> convert(VASTInfo vast) {
        int adItemsCount = vast.adDatas.size();
        // The list is presized to the total ad count, but skipped ads add nothing, so it can end
        // up shorter than vast.adDatas.
        ArrayList<CommonAdItem> adList = new ArrayList<>(adItemsCount);
        for (int i = 0; i < adItemsCount; i++) {
            AdData adData = vast.adDatas.get(i);
            // The parser leaves InLine null when an ad's JSON fails midway, so such ads are logged
            // and dropped instead of becoming empty items.
            if (adData.InLine == null) {
                Log.e("错误", "没有广告数据 line 30");
                continue;
            }
            CommonAdItem tempItem = GetCommonAd(adData, vast);
            adList.add(tempItem);
        }
        return adList;
    }

    private static CommonAdItem GetCommonAd(AdData adData, VASTInfo vast) {
        // Requires at least one creative; get(0) on an empty list throws
        // IndexOutOfBoundsException.
        Creative adCreative = adData.InLine.Creatives.get(0);
        CommonAdItem tempItem = new CommonAdItem();
        // Non-linear takes precedence, so a creative carrying both parts is read as non-linear.
        // With neither part, the item is returned with default fields.
        if (adCreative.NonLinearAds != null) {
            NonLinearAd nonLinearItem = adCreative.NonLinearAds.items.get(0);
            tempItem.AdParameters = nonLinearItem.adParameters.content;
            tempItem.ImpressionUrls = adData.InLine.GetImpressions();
            if (nonLinearItem.staticResource != null) {
                tempItem.mediaFileUrl = nonLinearItem.staticResource.url;
                tempItem.mediaFileType = nonLinearItem.staticResource.creativeType;
            }
            // minSuggestedDuration must be a decimal integer string; for example "15" gives 15,
            // while anything else makes parseInt throw NumberFormatException.
            tempItem.duration = Integer.parseInt(nonLinearItem.minSuggestedDuration);
            tempItem.extraInfo = AdConverterUtil.parseExtraInfo(adData, nonLinearItem, vast);
        } else if (adCreative.Linear != null) {
            LinearAd linearAd = adCreative.Linear;
            tempItem.AdParameters = linearAd.adParameters.content;
            tempItem.ImpressionUrls = adData.InLine.GetImpressions();
            // The parser adds a media file only when the AdParameters JSON has a url, so without
            // one the duration and extra info also stay unset.
            if (linearAd.MediaFiles.size() > 0) {
                MediaFile mFile = linearAd.MediaFiles.get(0);
                tempItem.mediaFileType = mFile.type;
                tempItem.mediaFileUrl = mFile.fileURL;
                tempItem.duration = Integer.parseInt(linearAd.Duration);
                tempItem.extraInfo = AdConverterUtil.parseExtraInfo(adData, linearAd, vast);
            }
        }

        return tempItem;
    }
}
