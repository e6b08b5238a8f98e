/* Stand-in for the vendor custom-channel SDK's list answer (liveTV.gemsdk), which no registry serves. */
package com.android.letv.browser.liveTV.gemsdk;

import java.util.ArrayList;
import java.util.List;

public class CustomChannelListJson {
    public int retCode;
    public List<CustomChannelListEntry> channels = new ArrayList<CustomChannelListEntry>();
}
