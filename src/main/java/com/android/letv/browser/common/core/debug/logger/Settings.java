package com.android.letv.browser.common.core.debug.logger;

/** A Printer's settings; Printer hands them out and nothing reads one yet. */
public final class Settings {
}
