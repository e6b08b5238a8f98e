package com.android.letv.browser.common.core.debug.logger;

/**
 * Determines the log level
 */
public enum LogLevel {

  /**
   * Only two levels exist, with no per-severity threshold between them.
   */
  FULL, NONE
}
