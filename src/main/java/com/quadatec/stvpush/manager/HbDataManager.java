/*
 * Keeps the heartbeat entities loaded from AsyncDbOpertor, keyed by network type, and returns one
 * by that type. It returns null before initHbData has run, or for a null or empty type.
 */
package com.quadatec.stvpush.manager;

import android.content.Context;

import com.quadatec.stvpush.db.AsyncDbOpertor;
import com.quadatec.stvpush.model.HbDataEntity;

import java.util.Map;

public class HbDataManager {
    /**
     * Replaced as a whole by initHbData. getHbData hands out this same map, not a copy.
     */
    private static Map<String, HbDataEntity> hbData;

    public static void initHbData(Context context) {
        AsyncDbOpertor operator = AsyncDbOpertor.getInstance(context);
        hbData = operator.getHbDataEntities();
    }

    public static Map<String, HbDataEntity> getHbData() {
        return hbData;
    }

    /**
     * Direct map lookup, so a type with no stored row also yields null.
     */
    public static HbDataEntity getEntityByNetworkType(String networkType) {
        if (networkType == null || networkType.length() == 0 || hbData == null) {
            return null;
        }
        return hbData.get(networkType);
    }
}
