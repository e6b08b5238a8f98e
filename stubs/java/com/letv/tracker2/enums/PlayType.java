/* Stand-in for the Agnes analytics SDK's play types (com.letv.tracker2), which no registry serves. */
package com.letv.tracker2.enums;

public enum PlayType {
    Live
}
