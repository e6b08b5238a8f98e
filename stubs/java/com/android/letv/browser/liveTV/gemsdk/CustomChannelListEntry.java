/* Stand-in for the vendor custom-channel SDK's list entry (liveTV.gemsdk), which no registry serves. */
package com.android.letv.browser.liveTV.gemsdk;

import java.util.List;

public class CustomChannelListEntry {
    public String title;
    public List<String> streamList;
    public boolean isAdded;
}
