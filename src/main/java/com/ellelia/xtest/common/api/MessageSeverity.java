package com.ellelia.xtest.common.api;

/**
 * Importance of a console message, from the least to the most important.
 */
public enum MessageSeverity
{
  LOW,
  NORMAL,
  HIGH
}
