/*
 * Maps each data type a driver declares to that driver, so getDriver("classpath_project") returns
 * the ClasspathProjectDriver built with the given context and provider, the only driver the
 * constructor registers.
 */
package com.ellelia.jtest.context.drivers;

import com.ellelia.jtest.controller.api.configuration.IDataElementsProvider;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

import java.util.HashMap;
import java.util.Map;

public class RegisteredDrivers {

  private final Map<String, IContextDriver> _drivers = new HashMap<String, IContextDriver>();

  public RegisteredDrivers(final IJtestApplicationContext configuration,
                           final IDataElementsProvider dataProvider) {
    registerDriver(new ClasspathProjectDriver(configuration, dataProvider));
  }

  /**
   * Registers context driver to extend context feature
   *
   * @param contextDriver
   */
  private void registerDriver(final IContextDriver contextDriver) {
    String[] dataTypes = contextDriver.getDataTypes();
    // A driver that declares no types is logged and cannot be reached through getDriver; when two
    // drivers declare one type, the later registration replaces the earlier.
    if (dataTypes != null) {
      for (String dataType : dataTypes) {
        _drivers.put(dataType, contextDriver);
      }
    } else {
      Logger.getLogger()
            .warn(new StringBuilder().append("Driver ")
                                     .append(contextDriver)
                                     .append(" do not support any data type.")
                                     .toString());
    }
  }

  /**
   * Returns {@link IContextDriver} which can use data represented by passed parameter.
   *
   * @param dataType
   * @return
   */
  public IContextDriver getDriver(String dataType) {
    // A type with no registered driver gives null.
    return _drivers.get(dataType);
  }
}
