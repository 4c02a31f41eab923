package com.ellelia.jtest.common;

/**
 * Holds a value that starts as a default and is set later. Until the first {@link #set(Object)}
 * the holder reports itself as not set and {@link #value()} gives the default.
 */
public class StateHolder<T>
{
  private T _value;
  private boolean _bSet = false;

  public StateHolder(T defaultValue)
  {
    _value = defaultValue;
  }

  public synchronized boolean isNotSet()
  {
    return !_bSet;
  }

  /**
   * Stores the value and returns it, so a caller can test and store in one expression.
   */
  public synchronized T set(T value)
  {
    _value = value;
    _bSet = true;
    return value;
  }

  public synchronized T value()
  {
    return _value;
  }
}
