/*
 * Stand-in for the simplified ad request (SimpleAdReqParams), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.request;

import com.letv.adlib.model.video.ClientInfo;

public class SimpleAdReqParams {
    public ClientInfo clientInfo;
    public String azType;
    public String apiEndpoint;
}
