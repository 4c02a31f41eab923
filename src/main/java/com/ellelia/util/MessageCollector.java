package com.ellelia.util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps each message once, so that a message repeated for many inputs is shown once.
 */
public class MessageCollector {

  private final Set<String> _messages = new LinkedHashSet<String>();

  /**
   * @return true if the message was not collected before
   */
  public synchronized boolean add(String sMessage) {
    return _messages.add(sMessage);
  }
}
