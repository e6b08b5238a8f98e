/*
 * Stand-in for a VAST VideoClicks block, part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

public class VideoClick {
    public ArrayList<String> clickTrackings;
    public ClickThrough clickThrough;
}
