package com.ellelia.jtest.execution.instrumentator;

import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;

/**
 * Extended version of CoveredLine, which extends it with className information.
 */
public class JacocoCoveredLine implements IJacocoCoveredLine {

  /**
   * Instrumentation ID for class to which the instance belongs.
   */
  private final long _classId;

  /**
   * Number of line for cover line record.
   */
  private final int _lineNumber;

  /**
   * Class name
   */
  private final String _className;

  /**
   * Constructor.
   * @param classId value of class id field
   * @param lineNumber value of line field
   * @param className value of class name field
   */
  public JacocoCoveredLine(final long classId, final int lineNumber, final String className) {
    // The id, line and name are stored as passed. The class name is the one Jacoco reports for the
    // analysed class, not the name the runtime data carried.
    _classId = classId;
    _lineNumber = lineNumber;
    _className = className;
  }

  @Override
  public long getClassId() {
    return _classId;
  }

  @Override
  public int getLine() {
    return _lineNumber;
  }

  @Override
  public EventType getEventType() {
    // Always a covered line: JacocoReader only builds instances for lines that Jacoco reports as
    // fully or partly covered.
    return EventType.COVERED_LINE;
  }

  @Override
  public String getClassName() {
    return _className;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("JacocoCoveredLine{");
    sb.append("_classId=").append(_classId);
    sb.append(", _lineNumber=").append(_lineNumber);
    sb.append(", _className='").append(_className).append('\'');
    sb.append('}');
    return sb.toString();
  }

}
