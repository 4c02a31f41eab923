/*
 * Builds the execution filter from the test configuration. When the unit-test flag property reads
 * true, only ITestResult instances pass; otherwise every file is rejected. Both filters count the
 * files they turn away.
 */
package com.ellelia.jtest.controller.internal.filters;

import com.ellelia.jtest.context.api.IExcludeFilter;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.configuration.ITestConfigurationConstants;

public class FilterFactory {
  
  /**
   * Keeps instances of the given class or any subtype and counts every other file as excluded.
   */
  private static class TypeFilter implements IExcludeFilter<IFile>{

    private final Class<?> _clazz;
    private int _excluded = 0;

    TypeFilter(final Class<?> clazz){
      _clazz = clazz;
    }

    @Override
    public int getNumberOfExcluded() {
      return _excluded;
    }

    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isScoped(final IFile testable) {
      final boolean isInstance = _clazz.isInstance(testable);
      if (isInstance){
        return true;
      } else {
        ++_excluded;
        return false;
      }
    }
    
  }
  
  /**
   * Rejects every file, so its count equals the number of isScoped calls.
   */
  private static final class AllRejectingFilter implements IExcludeFilter<IFile> {

    private int _excluded = 0;

    @Override
    public int getNumberOfExcluded() {
      return _excluded;
    }
    
    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isScoped(IFile testable) {
      ++_excluded;
      return false;
    }

  }

  public static IExcludeFilter getExecutionFilter(final IJtestApplicationContext preferences) {
    String unitTestEnabled = preferences.getTestConfiguration().getProperties()
        .getProperty(ITestConfigurationConstants.UNITTEST_ENABLED_FLAG);
    // Boolean.parseBoolean gives false for a missing property or any text other than "true"
    // ignoring case, so an unset flag yields the rejecting filter.
    if (Boolean.parseBoolean(unitTestEnabled)) {
      return FilterFactory.makeInstanceCheckingFilter(ITestResult.class);
    }
    return new AllRejectingFilter();
  }
  
  static IExcludeFilter makeInstanceCheckingFilter(final Class<?> includeClass){
    return new TypeFilter(includeClass);
  }
  
}
