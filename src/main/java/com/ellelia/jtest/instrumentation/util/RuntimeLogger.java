package com.ellelia.jtest.instrumentation.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.function.Supplier;

/**
 * The RuntimeLogger performs light weight logging of the agent.
 */
public class RuntimeLogger {

  public static final String CMD_PROMPT = "Jtest: > ";

  /**
   * Read once at class load from the LOG.LEVEL property: unset gives ERROR, and a non-numeric
   * value gives DEBUG.
   */
  private static int _iLogLevel = Level.getLevel(System.getProperty("LOG.LEVEL")).getLevel();
  private static ILogEventConsumer _consumer = SystemOutputConsumer.getInstance();

  public static void enableDebugLevel() {
    _iLogLevel = Level.DEBUG.getLevel();
  }

  /**
   * Buffers entries until configure or setBackend installs a real consumer and replays them.
   */
  public static void onHold() {
    if(isOnHold()) {
      return;
    }

    _consumer = new OnHoldConsumer();
  }

  public static boolean isOnHold() {
    return _consumer instanceof OnHoldConsumer;
  }

  /**
   * The file is opened for appending. If opening fails, the stack trace is printed and output goes
   * to the console only, even in silent mode.
   */
  public static void configure(File file, final boolean bSilentMode, boolean enableConsoleLogger) { // enableConsoleLogger is overriden by bSilentMode
    ILogEventConsumer foConsumer = null;

    try {
      if(null != file) {
        foConsumer = new FileOutputConsumer(file.getPath());
      }
    }
    catch(FileNotFoundException e) {
      e.printStackTrace();
    }

    ILogEventConsumer previous = _consumer;
    final boolean consolePrinterEnabled = enableConsoleLogger && !bSilentMode;
    if(null != foConsumer && consolePrinterEnabled) {
      _consumer = new CombinedConsumer(SystemOutputConsumer.getInstance(), foConsumer);
    } else if(null != foConsumer) {
      _consumer = foConsumer;
    } else {
      _consumer = SystemOutputConsumer.getInstance();
    }

    // Replayed after _consumer is reassigned, so held entries reach the new destination.
    if(previous instanceof OnHoldConsumer) {
      ((OnHoldConsumer)previous).flush(_consumer);
    }
  }

  public static void debug(final Supplier<String> supplier) {
    if(!shouldLog(Level.DEBUG)) {
      return;
    }
    _consumer.log(supplier.get(), Level.DEBUG);
  }

  public static void debug(String sMessage) {
    if(!shouldLog(Level.DEBUG)) {
      return;
    }
    _consumer.log(sMessage, Level.DEBUG);
  }

  public static void info(final Supplier<String> supplier) {
    if(!shouldLog(Level.INFO)) {
      return;
    }
    _consumer.log(supplier.get(), Level.INFO);
  }

  public static void info(String sMessage) {
    if(!shouldLog(Level.INFO)) {
      return;
    }
    _consumer.log(sMessage, Level.INFO);
  }
  
  public static void warn(final Supplier<String> supplier) {
    if(!shouldLog(Level.WARN)) {
      return;
    }
    _consumer.log(supplier.get(), Level.WARN);
  }

  public static void warn(String sMessage) {
    if(!shouldLog(Level.WARN)) {
      return;
    }
    _consumer.log(sMessage, Level.WARN);
  }

  public static void warn(Throwable t) {
    warn(getStacktrace(t));
  }

  /**
   * error and println skip the level check, so they are logged at every level.
   */
  public static void error(String sMessage) {
    _consumer.log(sMessage, Level.ERROR);
  }

  public static void error(Throwable t) {
    error(getStacktrace(t));
  }
  
  public static void debug(Throwable t) {
    debug(getStacktrace(t));
  }

  private static String getStacktrace(Throwable t) {
    ByteArrayOutputStream baos = null;
    PrintStream ps = null;
    try {
      baos = new ByteArrayOutputStream();
      ps = new PrintStream(baos);
      t.printStackTrace(ps);
      return new String(baos.toByteArray());
    }
    finally {
      Helper.close(ps);
      Helper.close(baos);
    }
  }

  public static void println(String sMessage) {
    _consumer.log(sMessage, Level.MESSAGE);
  }

  /**
   * Compares for equality, so only a level of exactly 4 counts as debug.
   */
  public static boolean isDebugOn() {
    if(_iLogLevel == Level.DEBUG.getLevel()) {
      return true;
    }

    return false;
  }

  public static void setBackend(ILogEventConsumer consumer) {
    ILogEventConsumer previous = _consumer;
    _consumer = consumer;
    if(previous instanceof OnHoldConsumer) {
      ((OnHoldConsumer)previous).flush(_consumer);
    }
  }

  /**
   * Lower numbers are more severe. With a current level of 2 (WARN), WARN, ERROR and MESSAGE are
   * logged but INFO is not.
   */
  private static boolean shouldLog(Level level) {
    if(level.getLevel() <= _iLogLevel) {
      return true;
    }

    return false;
  }

  public static final class Level {

    public static final Level DEBUG = new Level(4, "DEBUG");
    public static final Level INFO = new Level(3, "INFO");
    public static final Level WARN = new Level(2, "WARN");
    public static final Level ERROR = new Level(1, "ERROR");
    public static final Level MESSAGE = new Level(0, "MSG");

    private final int _level;
    private final String _sLabel;

    private Level(int level, String sLabel) {
      _level = level;
      _sLabel = sLabel;
    }

    /**
     * MESSAGE is not listed, so "0" maps to DEBUG in getLevel.
     */
    private static final Level[] _aAll = new Level[] {DEBUG, INFO, WARN, ERROR};

    public String getLabel() {
      return _sLabel;
    }

    public int getLevel() {
      return _level;
    }

    /**
     * Values of 4 or more, unmatched numbers such as 0 or negatives, and non-numbers all give
     * DEBUG; null gives ERROR.
     */
    public static Level getLevel(String sLevel) {
      if(null == sLevel) {
        return ERROR;
      }

      try {
        int iLevel = Integer.parseInt(sLevel);
        if(Level.DEBUG.getLevel() <= iLevel) {
          return DEBUG;
        }
        for(int idx = 0; idx < _aAll.length; idx++) {
          Level toCheck = _aAll[idx];
          if(toCheck.getLevel() == iLevel) {
            return toCheck;
          }
        }

        return DEBUG;
      }
      catch(NumberFormatException exc) {
        return DEBUG;
      }
    }
  }

  private static class LogEntry {
    public final Level _level;
    public final String _sMessage;

    private LogEntry(String sMessage, Level level) {
      _level = level;
      _sMessage = sMessage;
    }

    @Override
    public String toString() {
      return new StringBuilder("LogEntry: ").append(_level._sLabel).append(", ").append(_sMessage).toString();
    }
  }

  /**
   * Keeps at most 100 entries and only counts later ones. flush replays them in order, then
   * reports the count as one WARN.
   */
  private static class OnHoldConsumer implements ILogEventConsumer {

    private ArrayList _history = new ArrayList();
    private int _iSkipped = 0;
    private static final int _HISTORY_SIZE_LIMIT = 100;

    @Override
    public void log(String sMessage, Level level) {
      if(_history.size() >= _HISTORY_SIZE_LIMIT) {
        _iSkipped++;
        return;
      }

      _history.add(new LogEntry(sMessage, level));
    }

    public void flush(ILogEventConsumer consumer) {
      while(_history.size() > 0) {
        LogEntry entry = (LogEntry)_history.remove(0);
        consumer.log(entry._sMessage, entry._level);
      }
      if(_iSkipped > 0) {
        consumer.log("Skipped entries: " + _iSkipped, Level.WARN);
      }
    }
  }

  private static class SystemOutputConsumer implements ILogEventConsumer {

    private static final ILogEventConsumer _INSTANCE = new SystemOutputConsumer();
    private static final String _TEMPLATE = "[JTEST][{0}]: {1} ";
    private static final MessageFormat _FORMATTER = new MessageFormat(_TEMPLATE);
    private static final PrintStream _OUT = System.out; // NOPMD AvoidUsingSystemOut

    static ILogEventConsumer getInstance() {
      return _INSTANCE;
    }

    @Override
    public void log(String sMessage, Level level) {
      if(level == Level.MESSAGE) {
        _OUT.println(sMessage);
        return;
      }
      _OUT.println(_FORMATTER.format(new Object[] {level.getLabel(), sMessage}));
    }
  }

  private static class FileOutputConsumer implements ILogEventConsumer {
    private static ILogEventConsumer _INSTANCE;
    private static final String _TEMPLATE = "[JTEST][{0}][{1}]: {2} ";
    private static final MessageFormat _FORMATTER = new MessageFormat(_TEMPLATE);
    /**
     * "HH" is a 24-hour clock, so no AM/PM marker is needed.
     */
    private static final SimpleDateFormat _DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss");
    private final PrintStream _OUT;

    private FileOutputConsumer(String sPath) throws FileNotFoundException {
      // Opened in append mode, so earlier log content is kept.
      _OUT = new PrintStream(new FileOutputStream(sPath, true));
    }

    @Override
    public void log(String sMessage, Level level) {
      _OUT.println(_FORMATTER.format(new Object[] {level.getLabel(), formatDate(new Date()), sMessage}));
      // Flushed after every entry so the file stays current if the process ends abruptly.
      _OUT.flush();
    }

    private synchronized String formatDate(Date date) {
      return _DATE_FORMAT.format(date);
    }

  }

  private static ILogEventConsumer _EMPTY_OUTPUT_CONSUMER = new ILogEventConsumer() {
    @Override
    public void log(String sMessage, Level level) {
      // no operation
    }
  };

  /**
   * Logs to both consumers in order; an exception from the first skips the second.
   */
  private static class CombinedConsumer implements ILogEventConsumer {
    private final ILogEventConsumer _one;
    private final ILogEventConsumer _two;

    private CombinedConsumer(ILogEventConsumer one, ILogEventConsumer two) {
      _one = one;
      _two = two;
    }

    @Override
    public void log(String sMessage, Level level) {
      _one.log(sMessage, level);
      _two.log(sMessage, level);
    }
  }

  /**
   * Takes a raw number that is not checked against the defined levels.
   */
  public static void resetLogLevel(int level) {
    _iLogLevel = level;
  }


  public static interface ILogEventConsumer {

    void log(String sMessage, Level level);
  }
}
