/*
 * Stand-in for a VAST ad entry (AdData), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.ad.vast;

public class AdData {
    public String id;
    public String order_id;
    public String order_item_id;
    public String cuepoint_type;
    public String impression_id;
    public VASTInfo vastInfo;
    public InLine InLine;
}
