/*
 * Stand-in for the VAST document (VASTInfo), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

public class VASTInfo {
    public String ip;
    public String area_id;
    public String code;
    public String version;
    public String stime;
    public ArrayList<AdData> adDatas;
}
