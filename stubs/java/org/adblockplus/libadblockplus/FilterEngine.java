/*
 * Stand-in for libadblockplus's FilterEngine, of which the callers use the request content types.
 */
package org.adblockplus.libadblockplus;

public class FilterEngine {

    public enum ContentType {
        OTHER, SCRIPT, IMAGE, STYLESHEET, SUBDOCUMENT, FONT
    }
}
