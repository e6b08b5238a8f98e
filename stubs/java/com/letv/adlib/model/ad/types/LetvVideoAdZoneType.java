/*
 * Stand-in for the video app ad-zone enum (LetvVideoAdZoneType), part of the ad SDK's own model that no registry serves. An ad service is not
 * rebuilt: only the members the SDK's tasks, services, converters and parser use are here.
 */
package com.letv.adlib.model.ad.types;

public enum LetvVideoAdZoneType {
    SPLASH_SCREEN("splash_screen"), FOCUS("focus"), BANNER("banner"), PAUSE("pause"), PREROLL("preroll");

    private final String value;

    LetvVideoAdZoneType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
