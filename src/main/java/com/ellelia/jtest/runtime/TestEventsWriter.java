package com.ellelia.jtest.runtime;

import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

/**
 * Writes the test events of the listeners into numbered files ("1.json", "2.json", ...) of the test-info
 * folder, the way the test-event reader takes them: one JSON object per event, each followed by a comma.
 * A test plan and each test start a new file; numbers already taken (by another test JVM) are skipped.
 */
public final class TestEventsWriter
{
  public static final String START_TEST_PLAN = "START_TEST_PLAN"; //$NON-NLS-1$
  public static final String FINISH_TEST_PLAN = "FINISH_TEST_PLAN"; //$NON-NLS-1$
  public static final String START_TEST = "START_TEST"; //$NON-NLS-1$
  public static final String FINISH_TEST = "FINISH_TEST"; //$NON-NLS-1$
  public static final String FAILURE_TEST = "FAILURE_TEST"; //$NON-NLS-1$
  public static final String SKIPPED_TEST = "SKIPPED_TEST"; //$NON-NLS-1$
  public static final String ASSUMPTION_FAILURE_TEST = "ASSUMPTION_FAILURE_TEST"; //$NON-NLS-1$

  private final File _dir;
  private File _current = null;
  private int _lastNumber = 0;

  TestEventsWriter( File dir )
  {
    _dir = dir;
  }

  /**
   * The next events go to a new file.
   */
  public synchronized void newFile()
  {
    _current = null;
  }

  public synchronized void write( Event event )
  {
    try {
      if (_current == null) {
        _current = claimFile();
      }
      Files.write(_current.toPath(), (event.toString() + ",\n").getBytes(StandardCharsets.UTF_8), //$NON-NLS-1$
          StandardOpenOption.APPEND);
    } catch (IOException e) {
      RuntimeLogger.error("Cannot write test events to " + _dir.getAbsolutePath() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  private File claimFile() throws IOException
  {
    _dir.mkdirs();
    while (true) {
      File file = new File(_dir, ++_lastNumber + ".json"); //$NON-NLS-1$
      if (file.createNewFile()) {
        return file;
      }
    }
  }

  /**
   * One test event as a JSON object; keys are the field names of the reader's TestEvent, null values are
   * left out.
   */
  public static final class Event
  {
    private final StringBuilder _json = new StringBuilder("{"); //$NON-NLS-1$

    public Event( String sEventKind, String sListener )
    {
      add("eventKind", sEventKind); //$NON-NLS-1$
      add("listener", sListener); //$NON-NLS-1$
    }

    public Event add( String sKey, String sValue )
    {
      if (sValue != null) {
        key(sKey).append(quote(sValue));
      }
      return this;
    }

    public Event add( String sKey, boolean bValue )
    {
      key(sKey).append(bValue);
      return this;
    }

    public Event add( String sKey, long value )
    {
      key(sKey).append(value);
      return this;
    }

    public Event children( List<Event> children )
    {
      key("children").append('['); //$NON-NLS-1$
      for (int i = 0; i < children.size(); i++) {
        if (i > 0) {
          _json.append(", "); //$NON-NLS-1$
        }
        _json.append(children.get(i));
      }
      _json.append(']');
      return this;
    }

    /**
     * A failed assertion counts as ASSERTION_ERROR, any other throwable as ERROR.
     */
    public Event failure( Throwable throwable )
    {
      if (throwable == null) {
        return this;
      }
      StringWriter stackTrace = new StringWriter();
      throwable.printStackTrace(new PrintWriter(stackTrace));
      key("failureResult").append("{\"state\": ") //$NON-NLS-1$ //$NON-NLS-2$
          .append(quote(throwable instanceof AssertionError ? "ASSERTION_ERROR" : "ERROR")) //$NON-NLS-1$ //$NON-NLS-2$
          .append(", \"stackTrace\": ").append(quote(stackTrace.toString())).append('}'); //$NON-NLS-1$
      return this;
    }

    private StringBuilder key( String sKey )
    {
      if (_json.length() > 1) {
        _json.append(", "); //$NON-NLS-1$
      }
      return _json.append(quote(sKey)).append(": "); //$NON-NLS-1$
    }

    @Override
    public String toString()
    {
      return _json.toString() + "}"; //$NON-NLS-1$
    }

    private static String quote( String s )
    {
      StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        switch (c) {
          case '"':
            sb.append("\\\""); //$NON-NLS-1$
            break;
          case '\\':
            sb.append("\\\\"); //$NON-NLS-1$
            break;
          case '\n':
            sb.append("\\n"); //$NON-NLS-1$
            break;
          case '\r':
            sb.append("\\r"); //$NON-NLS-1$
            break;
          case '\t':
            sb.append("\\t"); //$NON-NLS-1$
            break;
          default:
            if (c < 0x20) {
              sb.append(String.format("\\u%04x", Integer.valueOf(c))); //$NON-NLS-1$
            } else {
              sb.append(c);
            }
        }
      }
      return sb.append('"').toString();
    }
  }
}
