/*
 * Exposes one shared ParasoftLogger through a static field; the class cannot be instantiated.
 */
package com.ellelia.jtest.flowanalyzer.rules.framework;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/** 类：日志 */
public final class Logger {

  /** 方法：私有构造函数 */
  private Logger() {}

  public static final ParasoftLogger INSTANCE = ParasoftLogger.getLogger(Logger.class);


}
