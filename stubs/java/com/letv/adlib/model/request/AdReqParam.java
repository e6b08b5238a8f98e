/*
 * Stand-in for the ad request (AdReqParam), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.request;

import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.PolicyType;
import com.letv.adlib.model.ad.types.ResourceType;

public class AdReqParam {
    public String ark;
    public CuePointType ct;
    public PolicyType n;
    public ResourceType res;
    public String cuid;
    public String vid;
    public String apiEndpoint;
}
