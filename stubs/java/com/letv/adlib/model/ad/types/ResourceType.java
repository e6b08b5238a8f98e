/*
 * Stand-in for the response-format enum (ResourceType), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.ad.types;

public enum ResourceType {
    JSON
}
