/*
 * Stand-in for libadblockplus's AppInfo: what the engine is told about the app that hosts it.
 */
package org.adblockplus.libadblockplus;

public class AppInfo {

    public final String name;
    public final String version;
    public final String locale;

    public AppInfo(String name, String version, String locale) {
        this.name = name;
        this.version = version;
        this.locale = locale;
    }
}
