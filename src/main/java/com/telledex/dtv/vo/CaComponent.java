package com.telledex.dtv.vo;

/**
 * The Class CaComponent.
 */
public class CaComponent {

    /** The wcompid. */
    public short m_wCompPID;

    /** The wecmpid. */
    public short m_wECMPID;

    /** The comp type. */
    public short m_CompType;

    /**
     * Instantiates a new ca component.
     */
    public CaComponent() {
        // All three values start at zero until a component is filled in.
        m_wCompPID = 0;
        m_wECMPID = 0;
        m_CompType = 0;
    }
}
