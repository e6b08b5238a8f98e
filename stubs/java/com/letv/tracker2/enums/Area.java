/* Stand-in for the Agnes analytics SDK's area (com.letv.tracker2), which no registry serves. */
package com.letv.tracker2.enums;

public enum Area {
    CN
}
