package com.ellelia.jtest.context.drivers;

import com.ellelia.jtest.controller.api.configuration.IDataElementsProvider;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

import java.util.regex.Pattern;

/**
 * Base for context drivers that keeps the application context and data provider given at
 * construction, so subclasses use them through the protected fields.
 */
public abstract class AbstractContextDriver implements IContextDriver {

  /**
   * Protected field with pattern which matches all files. Visible in subclasses.
   */
  protected static final Pattern _ALL_FILES_PATTERN = Pattern.compile(".*");

  /** Protected field holding configuration. Visible in subclasses. */
  protected IJtestApplicationContext _configuration;

  /**
   * Source of the data elements that a subclass reads by data type.
   */
  protected IDataElementsProvider _dataProvider;

  protected AbstractContextDriver(IJtestApplicationContext configuration,
                                  IDataElementsProvider dataProvider) {
    _configuration = configuration;
    _dataProvider = dataProvider;
  }

}
