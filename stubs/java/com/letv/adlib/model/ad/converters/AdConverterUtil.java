/*
 * Stand-in for the converters' extra-info helper (AdConverterUtil), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.ad.converters;

import com.letv.adlib.model.ad.common.AdExtraInfo;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.ad.vast.NonLinearAd;
import com.letv.adlib.model.ad.vast.VASTInfo;

public class AdConverterUtil {
    /** Order ids from the ad, zone from the non-linear item, area from the VAST document. */
    public static AdExtraInfo parseExtraInfo(AdData adData, NonLinearAd nonLinearAd, VASTInfo vast) {
        return extraInfo(adData, nonLinearAd.adzone_id, vast);
    }

    /** Order ids from the ad, zone from the linear item, area from the VAST document. */
    public static AdExtraInfo parseExtraInfo(AdData adData, LinearAd linearAd, VASTInfo vast) {
        return extraInfo(adData, linearAd.adzone_id, vast);
    }

    private static AdExtraInfo extraInfo(AdData adData, String adzoneId, VASTInfo vast) {
        AdExtraInfo info = new AdExtraInfo();
        info.order_item_id = adData.order_item_id;
        info.order_id = adData.order_id;
        info.adzone_id = adzoneId;
        info.area_id = vast.area_id;
        return info;
    }
}
