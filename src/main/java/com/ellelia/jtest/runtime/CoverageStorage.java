package com.ellelia.jtest.runtime;

import com.ellelia.jtest.instrumentation.core.internal.api.IInstrumentationConstants;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the line-hit arrays of the instrumented classes, one per class id. Instrumented code asks for its
 * array through getCoverageArrayImpl (directly, or through the coverage handler object that the agent puts
 * into a JDK class) and caches it while its own sequence equals __sequenceNumber. Element i of an array
 * stands for source line i + 1.
 */
public final class CoverageStorage
{
  /**
   * Compared with the sequence each instrumented class caches; it starts above the classes' initial 0
   * so that the first call of every class fetches its array.
   */
  public static int __sequenceNumber = 1;

  private static final Map<Integer, boolean[]> _arrays = new LinkedHashMap<Integer, boolean[]>();

  private CoverageStorage()
  {
  }

  /**
   * The array of the class, made on the first call. A later call with more lines (the class was
   * loaded again in a bigger version) gets a bigger array that keeps the hits so far.
   */
  public static boolean[] getCoverageArrayImpl( Integer classId, Integer maxLines )
  {
    synchronized (_arrays) {
      boolean[] array = _arrays.get(classId);
      if (array == null || array.length < maxLines.intValue()) {
        boolean[] bigger = new boolean[maxLines.intValue()];
        if (array != null) {
          System.arraycopy(array, 0, bigger, 0, array.length);
          __sequenceNumber++;
          raiseHandlerSequence();
        }
        array = bigger;
        _arrays.put(classId, array);
      }
      return array;
    }
  }

  /**
   * Classes that reach the runtime through the coverage handler compare their sequence with the copy that
   * the agent put into a JDK class; it is raised with __sequenceNumber. Without the handler there is none.
   */
  private static void raiseHandlerSequence()
  {
    try {
      Field field = Class.forName(IInstrumentationConstants.SEQUENCE_NUMBER_CLASS)
          .getField(IInstrumentationConstants.SEQUENCE_NUMBER_FIELD_NAME);
      field.setInt(null, field.getInt(null) + 1);
    } catch (ReflectiveOperationException e) {
      // the JDK class has no such field
    }
  }

  /**
   * Hands every line hit since the last call to the consumer and clears it, so that the next call
   * reports only what ran in between.
   */
  static void drainHits( ILineConsumer consumer )
  {
    synchronized (_arrays) {
      for (Map.Entry<Integer, boolean[]> entry : _arrays.entrySet()) {
        boolean[] array = entry.getValue();
        for (int i = 0; i < array.length; i++) {
          if (array[i]) {
            array[i] = false;
            consumer.lineHit(entry.getKey().intValue(), i + 1);
          }
        }
      }
    }
  }

  interface ILineConsumer
  {
    void lineHit( int classId, int line );
  }
}
