/*
 * Guesses a MIME type from substrings found anywhere in a URL, query string included.
 */
package com.letv.adlib.model.utils;

/**
 * Determine the format through the URL.
 *
 */
public class MediaTypeUtil {

	/**
	 * Determine the format through the URL.
	 * @param url
	 * @return format string
	 */
    public static String getResourceType(String url) {
        // This is the default when no pattern matches.
        String result = "video/x-flv";
        
        String lowercaseURL = url.toLowerCase();
        // Checks run in order and the first match wins. For example, "a.flv?x=.png" gives
        // "video/x-flv". A null url throws NullPointerException at toLowerCase.
        if (lowercaseURL.contains(".flv") || lowercaseURL.contains("letvextid=1")) {
            result = "video/x-flv";
        } else if (lowercaseURL.contains(".mp4") || lowercaseURL.contains(".f4v")) {
            result = "video/mp4";
        } else if (lowercaseURL.contains(".swf")) {
            result = "application/x-shockwave-flash";
        } else if (lowercaseURL.contains(".jpg") || lowercaseURL.contains(".jpeg")) {
            result = "image/jpeg";
        } else if (lowercaseURL.contains(".png")) {
            result = "image/png";
        } else if (lowercaseURL.contains(".gif")) {
            result = "image/gif";
        }
        
        return result;
    }


}
