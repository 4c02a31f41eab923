/*
 * Flags deprecated IOC annotation properties that are set in the user's test configuration. It
 * collects one formatted message per such property and wraps them all in a single setup result
 * through the creator function.
 */
package com.ellelia.jtest.configuration.internal.validator;

import com.ellelia.jtest.configuration.common.ITestConfigurationConstants;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.results.api.ISetupResult;

import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;

class DeprecatedIOCAnnotationValidator extends AbstractValidator{

  public DeprecatedIOCAnnotationValidator( IJtestApplicationContext context, Function<List<String> , ISetupResult> setupProblemCreator ) {
    super(context, setupProblemCreator);
  }

  @Override
  public List<ISetupResult> getSetupProblems() {
    ITestConfiguration testConfiguration = _context.getTestConfiguration();
    Properties properties = testConfiguration.getProperties();

    // Checks each name from the deprecated list against the configuration, so messages come out in
    // the order of that list.
    List<String> setupProblemMessages =
        ITestConfigurationConstants.getDeprecatedIOCAnnotationsAsList()
            .stream()
            .filter(property -> existsInUserConfiguration(property, properties))
            .map(this::formatMessage)
            .collect(Collectors.toList());

    // No matches yields an empty list rather than a result with no messages.
    if (setupProblemMessages.isEmpty()) {
      return Collections.emptyList();
    }
    return Collections.singletonList(_setupProblemCreator.apply(setupProblemMessages));
  }

  /**
   * Any non-empty value counts as set, so a property explicitly set to false is still reported; a
   * missing or empty value is not.
   */
  boolean existsInUserConfiguration( String sProperty, Properties properties ) {
    String sValue = properties.getProperty(sProperty);
    if (sValue != null && !sValue.isEmpty()) {
      return true;
    }
    return false;
  }

  private String formatMessage(String sPropertyName) {
    return Messages.getFormatted(Messages.DEPRECATED_IOC_ANNOTATIONS_IN_TEST_CONFIGURATION, sPropertyName);
  }
}
