/*
 * Stand-in for the Baidu cyberplayer SDK's VersionManager (com.baidu.cyberplayer.utils), which no
 * registry serves. The player engine's update service is not rebuilt: the CPU type is read from
 * the device's ABI, and no download address is ever offered (its callback is not called).
 */
package com.baidu.cyberplayer.utils;

import android.os.Build;

public class VersionManager {

    public enum CPU_TYPE { ARMV5_NORMAL, ARMV6_NORMAL, ARMV7_NEON, X86_NORMAL, MIPS_NORMAL, UNKNOWN }

    public interface RequestCpuTypeAndFeatureCallback {
        void onComplete(CPU_TYPE cpuType, int features);
    }

    public interface RequestDownloadUrlForCurrentVersionCallback {
        void onComplete(String uri, int availHost);
    }

    private static final VersionManager INSTANCE = new VersionManager();

    public static VersionManager getInstance() {
        return INSTANCE;
    }

    public void getCurrentSystemCpuTypeAndFeature(int timeout, String ak, String sk,
            RequestCpuTypeAndFeatureCallback callback) {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        CPU_TYPE type = abi.startsWith("arm") ? CPU_TYPE.ARMV7_NEON
                : abi.startsWith("x86") ? CPU_TYPE.X86_NORMAL
                : abi.startsWith("mips") ? CPU_TYPE.MIPS_NORMAL : CPU_TYPE.UNKNOWN;
        callback.onComplete(type, 0);
    }

    public void getDownloadUrlForCurrentVersion(int timeout, CPU_TYPE cpuType, String ak, String sk,
            RequestDownloadUrlForCurrentVersionCallback callback) {
    }
}
