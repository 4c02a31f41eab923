package com.ellelia.jtest.instrumentation.data.runtime.api;

/**
 * Kinds of events in a runtime data file. The numeric id is what the readers dispatch on.
 */
public enum EventType
{
  COVERED_LINE(1),
  TEST_BEGIN(3),
  BEFORE_BEGIN(4),
  AFTER_BEGIN(5),
  AFTER_CLASS_BEGIN(6),
  TEST_END(7),
  MANUAL_TEST_BEGIN(8),
  MANUAL_TEST_CASE_BEGIN(9),
  MANUAL_TEST_CASE_END(10),
  RUNTIME_TEST_INFO(11),
  TEST_SKIPPED(12),
  SUITE_BEGIN(13),
  SUITE_END(14),
  JACOCO_COVERAGE(15);

  private final int _iEventId;

  private EventType( int iEventId )
  {
    _iEventId = iEventId;
  }

  public int getEventId()
  {
    return _iEventId;
  }
}
