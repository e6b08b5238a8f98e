/*
 * Stand-in for the ad item extra info (AdExtraInfo), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.ad.common;

public class AdExtraInfo {
    public String order_item_id;
    public String adzone_id;
    public String area_id;
    public String order_id;
}
