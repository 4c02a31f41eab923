package com.ellelia.util;

/**
 * Where the engine sends its errors and messages; the embedding program supplies it.
 */
public interface Logger {

  /**
   * An error that the engine caught at its outer boundary.
   */
  void firewall(String sRawMessage);

  void logException(Throwable t);

  void showMessage(String sText);

  /**
   * @param sLevel "low", "medium" or anything else for high
   */
  void showMessage(String sText, String sLevel);

  /**
   * @param iType 0 error, 2 warning, -1, 1 or 3 information
   */
  void showMessage(String sText, int iType);

  /**
   * Logs the failure once for each headline collected in the collector.
   */
  void logUniqueMessage(MessageCollector coll, String sHeadLine, Throwable t);
}
