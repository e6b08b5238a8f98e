/*
 * Stand-in for the client info (ClientInfo), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.video;

import com.letv.adlib.apps.types.LetvAppsType;

public class ClientInfo {
    public String userUniqueId;
    public String vid;
    public String deviceType;
    public String pid;
    public LetvAppsType appType;
}
