/* Stand-in for the Agnes analytics SDK's play record (com.letv.tracker2.agnes.VideoPlay), which no registry serves: a record with its own id that is never sent. */
package com.letv.tracker2.agnes;

import com.letv.tracker2.enums.PlayType;

import java.util.UUID;

public class VideoPlay {
    private final String mId = UUID.randomUUID().toString().replace("-", "");
    private String mLiveId;
    private PlayType mType;

    public String getId() {
        return mId;
    }

    public void setLiveId(String liveId) {
        mLiveId = liveId;
    }

    public void setType(PlayType type) {
        mType = type;
    }
}
