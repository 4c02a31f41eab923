package com.example.util;

/**
 * Text helpers. No known violations.
 */
public final class Strings {

  private Strings() {
  }

  public static boolean isBlank(String sText) {
    return sText == null || sText.trim().isEmpty();
  }
}
