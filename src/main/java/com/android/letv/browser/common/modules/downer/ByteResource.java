/*
 * Empty base class, holding no state, that image and video resources extend.
 */
package com.android.letv.browser.common.modules.downer;

public class ByteResource {

    public ByteResource() {
    }

}
