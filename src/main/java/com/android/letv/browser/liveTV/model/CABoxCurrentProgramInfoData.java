/*
 * Holds one channel's identifier and alias together with its current program record, a
 * CABoxCurrentProgramInfo. The method channelId(String) sets channelId, and getCurrent and
 * setCurrent read and replace the program record.
 */
package com.android.letv.browser.liveTV.model;

public class CABoxCurrentProgramInfoData {
    private String channelId;
    private String aliasName;
    private CABoxCurrentProgramInfo current;

    public String getchannelId()
    {
        return channelId;
    }

    public String getaliasName()
    {
        return aliasName;
    }
    public void channelId(String Id)
    {
        channelId = Id;
    }

    public CABoxCurrentProgramInfo getCurrent() {
        return current;
    }

    public void setCurrent(CABoxCurrentProgramInfo current) {
        this.current = current;
    }
}
