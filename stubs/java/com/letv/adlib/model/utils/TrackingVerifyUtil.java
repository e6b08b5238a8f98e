/*
 * Stand-in for the ad SDK's tracking signature (TrackingVerifyUtil), whose scheme belongs to the ad
 * service and is not known here. An ad service is not rebuilt: the signature is a CRC32 of the
 * fields it covers, in hex, which only the stand-in side would read.
 */
package com.letv.adlib.model.utils;

import com.letv.adlib.model.request.TrackingReqArkInfo;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class TrackingVerifyUtil {
    public static String genCRCStr(TrackingReqArkInfo arkInfo) {
        String signed = arkInfo.rt + arkInfo.oid + arkInfo.im + arkInfo.cuid + arkInfo.t + arkInfo.data;
        CRC32 crc = new CRC32();
        crc.update(signed.getBytes(StandardCharsets.UTF_8));
        return Long.toHexString(crc.getValue());
    }
}
