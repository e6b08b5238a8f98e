/*
 * Marks a resource as an image; it adds nothing to ByteResource.
 */
package com.android.letv.browser.common.modules.downer.image;

import com.android.letv.browser.common.modules.downer.ByteResource;

public class ImageResource extends ByteResource {

    public ImageResource() {
        super();
    }

}
