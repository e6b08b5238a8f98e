/*
 * Stand-in for the tracking request (TrackingReqParam), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.request;

public class TrackingReqParam {
    public String trackingURL;
    public TrackingReqArkInfo arkInfo;
}
