package com.android.letv.browser.liveTV.view;

import com.android.letv.browser.liveTV.model.ProgramList$ProgramInfo;

import java.util.List;

/**
 * Receives the program list each time it changes.
 */
public abstract interface ChannelManager$OnProgramListChangedListener 
{
    public abstract void onProgramChanged(List<ProgramList$ProgramInfo> list);
}
