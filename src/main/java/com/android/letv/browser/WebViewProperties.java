/*
 * Holds string key names for graphics-related WebView properties; the constants are only keys and
 * carry no values of their own.
 */
package com.android.letv.browser;

public interface WebViewProperties {
    // gfx
    public static final String gfxUseMinimalMemory      = "use_minimal_memory";
    public static final String gfxInvertedScreen        = "inverted";
    public static final String gfxInvertedScreenContrast = "inverted_contrast";
    public static final String gfxEnableCpuUploadPath   = "enable_cpu_upload_path";
}
