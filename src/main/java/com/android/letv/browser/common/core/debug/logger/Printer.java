package com.android.letv.browser.common.core.debug.logger;

/**
 * Main class to print messages prettily
 */
public interface Printer {

  /**
   * It is used to get the settings object in order to change settings
   *
   * @return the settings instance used underlying
   */
  Settings getSettings();

  /**
   * Initialize the printer and creates the default settings
   *
   * @return the settings instance created by the init method
   */
  Settings init(String tag);

  /**
   * according to the selection of TAG
   */
  public Printer t(String tag, int methodCount);

  /**
   * Log a verbose message with optional format args.
   */
  void v(String message, Object... args);

  /**
   * Log a debug message with optional format args.
   */
  void d(String message, Object... args);

  /**
   * Log an info message with optional format args.
   */
  void i(String message, Object... args);

  /**
   * Log a warning message with optional format args.
   */
  void w(String message, Object... args);

  /**
   * Log an error message with optional format args.
   */
  void e(String message, Object... args);
  
  /**
   * Log an error message with optional format args.
   */
  void e(Throwable throwable, String message, Object... args);

  /**
   * Named after android.util.Log.wtf, for conditions that should never happen. It takes a format
   * string and args like the other methods, and has no Throwable overload.
   */
  void wtf(String message, Object... args);

  /**
   * Formats the json content and print it
   *
   * @param json the json content
   */
  void json(String json);

  /**
   * Formats the xml content and print it
   *
   * @param xml the xml content
   */

  void xml(String xml);

}
