/*
 * Stand-in for the tracking request's signed fields (TrackingReqArkInfo), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.request;

public class TrackingReqArkInfo {
    public String rt;
    public String oid;
    public String im;
    public String cuid;
    public String t;
    public String data;
    public String s;
}
