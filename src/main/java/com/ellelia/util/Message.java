package com.ellelia.util;

/**
 * A message posted to the application, with its level.
 */
public class Message {

  private final String _sText;
  private final int _iType;

  public Message(String sText, int iType) {
    _sText = sText;
    _iType = iType;
  }

  public String getText() {
    return _sText;
  }

  public int getType() {
    return _iType;
  }

  @Override
  public String toString() {
    return _sText;
  }
}
