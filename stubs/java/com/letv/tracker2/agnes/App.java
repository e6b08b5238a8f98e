/* Stand-in for the Agnes analytics SDK's app record (com.letv.tracker2.agnes.App), which no registry serves. */
package com.letv.tracker2.agnes;

import com.letv.tracker2.enums.AppType;

public class App {
    private final AppType mType;

    App(AppType type) {
        mType = type;
    }

    public VideoPlay createVideoPlay() {
        return new VideoPlay();
    }
}
