package com.telledex.dtv.vo;

/**
 * The Class CaLockService.
 */
public class CaLockService {

    /** The Constant MAX_COMP_NUM. */
    private static final int MAX_COMP_NUM = 5;
    /** 电缆FEC_INNER */
    public short m_fec_inner;
    /** 外码 */
    public short m_fec_outer;
    public CaComponent[] m_CompArr;
    /** 频率 */
    public int m_dwFrequency;
    /** 符号率 */
    public int m_symbol_rate;
    /** PCRPID */
    public short m_wPcrPid;
    /** DVBCSLOCKMODE_XXX QAM方式 */
    public short m_Modulation;
    /**
     * The component count starts at zero, while the array itself always has five entries.
     */
    public short m_ComponentNum;

    /**
     * Instantiates a new caLock service.
     */
    public CaLockService() {
        // Each of the five slots gets its own CaComponent, so the elements are never null.
        m_CompArr = new CaComponent[MAX_COMP_NUM];
        for (int i = 0; i < MAX_COMP_NUM; i++) {
            m_CompArr[i] = new CaComponent();
        }
        m_dwFrequency = 0;
        m_symbol_rate = 0;
        m_wPcrPid = 0;
        m_Modulation = 0;
        m_ComponentNum = 0;

    }
}
