/*
 * Models a program guide reply: one channel with city, country and code strings and a list of
 * EpglistInfo entries. Each entry holds a date and that day's ProgramList.ProgramInfo items.
 */
package com.android.letv.browser.liveTV.model;

import java.util.List;

public class ProgramCCTV {
    public ChannelCCTV channel;

    public class ChannelCCTV {
        public String city_code = "";
        public String code = "";
        public List<EpglistInfo> epglist;
        public String countryCode = "";

        public class EpglistInfo{
            public String date = "";
            public List<ProgramList.ProgramInfo> programList;

            @Override
            public String toString() {
                    return "date:"+ date +"<>"+"programList" +programList;
            }
        }

    }

}
