package com.ellelia.gui;

/**
 * Where the engine writes the lines of its progress.
 */
public interface Console {

  void println(String sLine);
}
