/*
 * Holds six public short values, a gain and an offset each for red, green and blue, which callers
 * set directly or through the full constructor.
 */
package com.telledex.common.vo;

/**
 * color temperature gain and offset
 *
 */
public class ColorTemperature{
    public short redGain;
    public short greenGain;
    public short buleGain;
    public short redOffset;
    public short greenOffset;
    public short blueOffset;
    /**
     * Starts every gain and offset at zero.
     */
    public ColorTemperature(){
        redGain = 0;
        greenGain = 0;
        buleGain= 0;
        redOffset= 0;
        greenOffset= 0;
        blueOffset= 0;
    }
    /**
     * Arguments map in order onto the fields: gains first, then offsets.
     */
    public ColorTemperature(short redGain,short greenGain,short buleGain,short redOffset,short greenOffset,short blueOffset){
        this.redGain = redGain;
        this.greenGain = greenGain;
        this.buleGain= buleGain;
        this.redOffset= redOffset;
        this.greenOffset= greenOffset;
        this.blueOffset= blueOffset;
    }
}
