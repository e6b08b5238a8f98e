/*
 * Stand-in for a VAST linear ad, part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

public class LinearAd {
    public String Duration;
    public String adzone_id;
    public AdParameters adParameters;
    public ArrayList<MediaFile> MediaFiles;
    public VideoClick VideoClicks;
    public ArrayList<Tracking> TrackingEvents;
}
