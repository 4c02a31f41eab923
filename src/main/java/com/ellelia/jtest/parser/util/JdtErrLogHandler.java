package com.ellelia.jtest.parser.util;

import com.ellelia.jtest.common.logging.StaticLogger;

/**
 * Reports error messages as warnings.
 */
public class JdtErrLogHandler {

  /**
   * Logs at warning level, whatever the severity of the message.
   */
  public static void errLog(String msg){
    StaticLogger.warn(msg);
  }
  
}
