/*
 * Immutable holder for the value, message and type strings of a result detail; toString writes all
 * three with their field names for logging and debugging.
 */
package com.ellelia.jtest.execution.unittests.definitions;

public class Details {

  private final String _sValue;

  private final String _sMessage;

  private final String _sType;

  public Details(String value, String message, String type) {
    super();
    this._sValue = value;
    this._sMessage = message;
    this._sType = type;
  }

  public String getValue() {
    return _sValue;
  }

  public String getMessage() {
    return _sMessage;
  }

  public String getType() {
    return _sType;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Details [_sValue="); //$NON-NLS-1$
    builder.append(_sValue);
    builder.append(", _sMessage="); //$NON-NLS-1$
    builder.append(_sMessage);
    builder.append(", _sType="); //$NON-NLS-1$
    builder.append(_sType);
    builder.append("]"); //$NON-NLS-1$
    return builder.toString();
  }
}
