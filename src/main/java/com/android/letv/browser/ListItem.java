/*
 * Holds one list item's selected side, LEFT by default but replaced by the constructor argument,
 * and a separately set up/down value; the constants 1 to 4 name the four directions.
 */
package com.android.letv.browser;

public class ListItem {
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int UP = 3;
    public static final int DOWN = 4;
    private int upDown;
    private int selectDerection = LEFT;
    public int getUpDown() {
        return upDown;
    }
    public void setUpDown(int upDown) {
        this.upDown = upDown;
    }
    public ListItem(int selectDerection) {
        this.selectDerection = selectDerection;
    }
    public int getSelectDerection() {
        return selectDerection;
    }
    public void setSelectDerection(int selectDerection) {
        this.selectDerection = selectDerection;
    }
    
}
