package com.ellelia.jtest.instrumentation.data.runtime.api;

import com.ellelia.jtest.common.basic.exceptions.DataFileException;

import java.io.File;

/**
 * Reads the events of one runtime data file. Call init first and read only if it returned true;
 * readData gives null at the end.
 */
public interface IReader
{
  boolean init() throws DataFileException;

  IRuntimeEvent readData();

  void finish();

  File getInputFile();

  /**
   * True when the classes of the run were dumped for JaCoCo, that is the events carry JaCoCo
   * execution data to be resolved against the dumped classes.
   */
  boolean isJacocoStream();
}
