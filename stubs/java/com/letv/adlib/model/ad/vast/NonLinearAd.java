/*
 * Stand-in for a VAST non-linear ad, part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.ad.vast;

public class NonLinearAd {
    public String adzone_id;
    public String minSuggestedDuration;
    public AdParameters adParameters;
    public ClickThrough NonLinearClickThrough;
    public StaticResource staticResource;
}
