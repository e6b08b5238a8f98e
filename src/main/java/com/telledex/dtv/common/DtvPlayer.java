package com.telledex.dtv.common;

import com.telledex.common.TvPlayer;
import com.telledex.common.exception.TvCommonException;
import com.telledex.dtv.vo.DtvAudioInfo;
import com.telledex.dtv.vo.DtvEventScan;
import com.telledex.dtv.vo.DtvType;
import com.telledex.dtv.vo.RfInfo;

/**
 * Digital TV extension of TvPlayer; every operation declares TvCommonException, and most report
 * success or failure as a boolean.
 */
public interface DtvPlayer extends TvPlayer {

    /**
     * Every callback returns a boolean; nothing here fixes what true or false tells the caller.
     */
    public interface OnDtvPlayerEventListener{
        /**
         * Notify that it is TS change
         * @param status the TS change type
         * @return boolean
         */
        public boolean onTsChange(int status);

        /**
         * Reporting of cam load credential fail
         * @param iSlotIndex the index of slot
         * @return boolean
         */
        public boolean onCiLoadCredentialFail(int iSlotIndex);

        /**
         * The mode mapi_dtv_event.h:(EN_AUDIOMODE_EVENT) referencing mode , the status is on or off this mode.
         * @param mode The mode type
         * @param status The mode status
         * @return boolean
         */
        public boolean onAudioModeChange(int mode, boolean status);

        /**
         * Reporting of pop up scan dialog new multiplex
         * @param freq
         * @return boolean
         */
        public boolean onPopupScanDialogNewMultiplex(int freq);

        /**
         * Reporting of pop up scan dialog loss signal
         * @param pscanType
         * @return boolean
         */
        public boolean onPopupScanDialogLossSignal(int pscanType);

        /**
         * Reporting of pop up scan dialog frequency change
         * @param freq
         * @return boolean
         */
        public boolean onPopupScanDialogFrequencyChange(int freq);

        /**
         * DTV auto tuning scan info status notify
         * @param s32Freq the frequency of current channel
         * @param event struct DtvEventScan
         * @return boolean
         */
        public boolean onDtvAutoTuningScanInfo(int s32Freq, DtvEventScan event);

        /** Refer EN_MSAPI_GINGA_MSG_TYPE
         * @param mode
         * @param status
         * @return boolean
         */
        public boolean onGingaStatusMode(int mode, boolean status);

        /**
         * Same int mode, boolean status shape as onAudioModeChange and onGingaStatusMode.
         */
        public boolean onChangeTtxStatus(int mode, boolean status);

        /**
         * The mode EN_MS_MHEG5_STATUS_MODE referencing mode , the status is on , off or restarting this mode
         * @param mode
         * @param arg
         * @return boolean
         */
        public boolean onMheg5StatusMode(int mode, int arg);

        /**
         * Reporting of MHEG 5 engine returned keycode
         * @param keycode refer mapi_demux_datatype MHEG5ENG_KEYCODE_USERINPUT
         * @param extarg refer mapi_demux_datatype (EN_MHEG5ENG_KEYEXTARG)
         * @return boolean
         */
        public boolean onMheg5ReturnKey(int keycode, int extarg);

        /**
         * Reporting of mheg5 event handler
         * @param hDoc the handle of mheg5event event.
         * @param eEvent the mheg5event event.
         * @return boolean
         */
        public boolean onMheg5EventHandler(int hDoc, int eEvent);

        /**
         * Reporting of OAD download status
         * @param eStatus
         * @param u32Version
         * @return boolean
         */
        public boolean onOadDownload(int eStatus, int u32Version);

        /**
         * Reporting of OAD start time out
         * @return boolean
         */
        public boolean onOadTimeout(int aa, int bb);

        /**
         * Callback function to notify the signal lock event
         * notification
         * @param dwCurrentFreq is in KHz, not MHz.
         * @return boolean
         */
        public boolean onSignalLock(int dwCurrentFreq);

        /**
         * Callback function to notify the signal unlock event
         * notification
         * @param dwCurrentFreq is in KHz, not MHz.
         * @return boolean
         */
        public boolean onSignalUnLock(int dwCurrentFreq);
        /**
         * Both arguments are plain ints; no unit is stated for first or duration.
         */
        public boolean onEpgTimerSimulcast(int first,int duration);

        /**
         * The aa, bb and cc arguments here and below are unnamed ints or booleans whose meaning
         * this interface does not fix.
         */
        public boolean onDtvAutoUpdateScan(int aa);
        /**
         * These four each identify one channel by its int channel number.
         */
        public boolean onDtvProgramInfoReady(int channelNumber);
        public boolean onDtvChannelNameReady(int channelNumber);
        public boolean onDtvPriComponentMissing(int channelNumber);
        public boolean onRctPresence(int channelNumber);
        public boolean onOadHandler(int aa,int bb,int cc);
        public boolean onHbbtvStatusMode(int aa,boolean bb);

    }

    /**
     * Player events are delivered through the listener passed here.
     */
    void setOnDtvPlayerEventListener(OnDtvPlayerEventListener l);
    /*
     * Get Audio Infomation
     * @param none
     */
    DtvAudioInfo getAudioInfo() throws TvCommonException;
    /*
     * Manual Tune by RF
     * @param RF_CH
     * @return Function Result success (true) or fail (false).
     */
    boolean setManualTuneByRf(short nRfNum)throws TvCommonException;
    /*
     * Manual Tune by frequency
     * @param Freq
     * @return Function Result success (true) or fail (false).
     */
    boolean setManualTuneByFreq(int dwFreq)throws TvCommonException;

    /*
     * Get Rf Infomation by type
     * @param infoType
     * @param RfNumber
     */
    RfInfo getRfInfo(RfInfo.EnumInfoType infoType, int RfNumber)throws TvCommonException;

    /**
     * Stop application
     * @param None
     * @return Function Result success (true) or fail (false).
     */
    boolean stopApplication()throws TvCommonException;

    /**
     * Both identifiers are long, so 32-bit unsigned values stay positive: 0xFFFFFFFF is 4294967295
     * as a long but would be -1 as an int.
     */
    boolean startApplication(long u32CurServiceId, long u32OrgNetworkId)throws TvCommonException;

    /**
     * Takes no service or network identifiers, unlike startApplication.
     */
    boolean autostartApplication()throws TvCommonException;

    /**
     * process key event for Mheg5
     * @param u32KeyValue the user input key value
     * @param bPressed user press this key or not
     * @return Function Result success (true) or fail (false).
     */
    boolean processKey(int u32KeyValue, boolean bPressed)throws TvCommonException;

    /**
     *switch the play to desired audio track
     * @param  track  the audio track user want to listen
     * @return none
     */
    void switchAudioTrack(int track)throws TvCommonException;

    /**
     * Counterpart of enableGinga; isGingaEnabled and isGingaRunning are separate queries.
     */
    boolean disableGigna()throws TvCommonException;
    boolean enableGinga()throws TvCommonException;

    /**
     * @param  enAudioMode  the audio type user want to listen
     *
     */
    boolean setAudioMode(DtvType.EnumDtvSetAudioMode enAudioMode)throws TvCommonException;

    boolean playCurrentProgram()throws TvCommonException;

    boolean isGingaRunning()throws TvCommonException;

    boolean isGingaEnabled()throws TvCommonException;
}
