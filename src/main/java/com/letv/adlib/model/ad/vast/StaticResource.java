/*
 * Holds a non-linear ad's resource URL together with the media type the parser derives from that
 * URL.
 */
package com.letv.adlib.model.ad.vast;

/**
 * <p>
 * Description: xml中对应的类型<br>
 */
public class StaticResource {
    public String url;
    public String creativeType;

    public StaticResource(String _url, String _type) {
        url = _url;
        creativeType = _type;
    }
}
