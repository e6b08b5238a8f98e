/*
 * Stand-in for the TV ad-zone enum (TVAdZoneType), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.ad.types;

public enum TVAdZoneType {
    POSTER("poster");

    private final String value;

    TVAdZoneType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
