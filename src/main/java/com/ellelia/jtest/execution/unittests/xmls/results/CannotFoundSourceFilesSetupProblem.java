/*
 * Reports source files that could not be found in their expected directories as a setup problem in
 * the UnitTests category.
 */
package com.ellelia.jtest.execution.unittests.xmls.results;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CannotFoundSourceFilesSetupProblem extends AbstractSetupProblem {
  private static final String _UNIT_TESTS_CATEGORY = "UnitTests";

  private final List<String> _errors;

  public CannotFoundSourceFilesSetupProblem(List<String> errors) {
    super(_UNIT_TESTS_CATEGORY, Messages.CANNOT_FOUND_SOURCE_FILES, 1);
    // Each raw error is put into the localized expected-directory message here, once, so getErrors
    // returns finished text; an empty list gives a problem with no error lines.
    List<String> errorsLocalized = new ArrayList<>(errors.size());
    for (String error : errors) {
      errorsLocalized.add(MessageFormat.format(Messages.CANNOT_FOUND_IN_EXPECTED_DIRECTORY, error));
    }
    _errors = errorsLocalized;
  }

  public CannotFoundSourceFilesSetupProblem(String sError) {
    this(Collections.singletonList(sError));
  }

  @Override public String[] getErrors() {
    return _errors.toArray(new String[_errors.size()]);
  }
}
