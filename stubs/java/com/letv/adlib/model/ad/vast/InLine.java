/*
 * Stand-in for a VAST InLine block, part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

public class InLine {
    public String AdSystem;
    public ArrayList<Impression> impressions;
    public ArrayList<Creative> Creatives;

    /** The impression URLs, in document order. */
    public ArrayList<String> GetImpressions() {
        ArrayList<String> urls = new ArrayList<String>();
        if (impressions != null) {
            for (Impression impression : impressions) {
                urls.add(impression.url);
            }
        }
        return urls;
    }
}
