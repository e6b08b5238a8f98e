/*
 * Stand-in for the TV poster ad item (PosterAdItem), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.ad.tv;

import com.letv.adlib.model.ad.common.AdExtraInfo;

public class PosterAdItem {
    public String posterJsonStr;
    public String adzone_id;
    public String id;
    public AdExtraInfo extraInfo;
}
