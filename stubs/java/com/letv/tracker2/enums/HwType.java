/* Stand-in for the Agnes analytics SDK's hardware type (com.letv.tracker2), which no registry serves. */
package com.letv.tracker2.enums;

public enum HwType {
    TV_LETV, TV_COMMON
}
