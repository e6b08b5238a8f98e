/*
 * Turns each ad of a parsed VAST response into a PosterAdItem. Each item carries the raw
 * AdParameters JSON of the first non-linear ad of the first creative, plus its adzone_id, the ad
 * id and extra info from AdConverterUtil.parseExtraInfo.
 */
package com.letv.adlib.model.ad.converters;

import com.letv.adlib.model.ad.common.AdExtraInfo;
import com.letv.adlib.model.ad.tv.PosterAdItem;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.Creative;
import com.letv.adlib.model.ad.vast.NonLinearAd;
import com.letv.adlib.model.ad.vast.VASTInfo;

import java.util.ArrayList;

public class TVPosterConverter {

    /**
     * 转换非线性广告
     */
    public static ArrayList<PosterAdItem> convert(VASTInfo vast) {
        int adItemsCount = vast.adDatas.size();
        ArrayList<PosterAdItem> adList = new ArrayList<PosterAdItem>(adItemsCount);
        for (int i = 0; i < adItemsCount; i++) {
            AdData adData = vast.adDatas.get(i);
            PosterAdItem posterItem = new PosterAdItem();
            // There are no null checks here: every ad must have InLine, a first creative and
            // NonLinearAds, or the call throws and no list is returned.
            Creative adCreative = adData.InLine.Creatives.get(0);
            NonLinearAd nonLinearItem = adCreative.NonLinearAds.items.get(0);
            posterItem.posterJsonStr = nonLinearItem.adParameters.content;
            posterItem.adzone_id = nonLinearItem.adzone_id;
            posterItem.id = adData.id;
            AdExtraInfo extraInfo = AdConverterUtil.parseExtraInfo(adData, nonLinearItem, vast);
            posterItem.extraInfo = extraInfo;
            adList.add(posterItem);
        }
        return adList;
    }
}
