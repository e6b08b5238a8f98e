/*
 * Stand-in for the common ad item (CommonAdItem), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.ad.common;

import java.util.ArrayList;

public class CommonAdItem {
    public String AdParameters;
    public ArrayList<String> ImpressionUrls;
    public String mediaFileUrl;
    public String mediaFileType;
    public int duration;
    public AdExtraInfo extraInfo;
}
