/*
 * Holds a programme list under data.caboxProgramList. Each entry keeps its title, start time and
 * end time as strings.
 */
package com.android.letv.browser.liveTV.model;

import java.util.List;

/**
 * A CA-box programme list whose data holds the programme entries.
 */
public class ProgramListCCTV {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<ProgramListEntry> caboxProgramList;

        public List<ProgramListEntry> getCaboxProgramList() {
            return caboxProgramList;
        }
    }

    /**
     * The entry's fields are public and are read directly.
     */
    public static class ProgramListEntry {
        public String title;
        public String playTime;
        public String endTime;
    }
}
