/*
 * Marks a resource as a video; it adds nothing to ByteResource.
 */
package com.android.letv.browser.common.modules.downer.video;

import com.android.letv.browser.common.modules.downer.ByteResource;

public class VideoResource extends ByteResource {

    public VideoResource() {
        super();
    }

}
