/*
 * A setup problem in the "UnitTests" category that hands the superclass a fixed message and the
 * number 1, and whose errors are one formatted line per directory in which source files were not
 * found; the single-directory constructor wraps its argument in a one-element list.
 */
package com.ellelia.jtest.execution.unittests.results;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CannotFoundSourceFilesSetupProblem extends AbstractSetupProblem {
  
  private static final String _UNIT_TESTS_CATEGORY = "UnitTests";
  private final List<String> _errors;

  public CannotFoundSourceFilesSetupProblem(List<String> directories) {
    super(_UNIT_TESTS_CATEGORY, Messages.CANNOT_FOUND_SOURCE_FILES, 1);
    List<String> errors = new ArrayList<>(directories.size());
    for(String directory : directories) {
      // Each directory is put into the CANNOT_FOUND_IN_EXPECTED_DIRECTORY pattern by
      // MessageFormat, so an empty list gives an empty error array.
      errors.add(MessageFormat.format(Messages.CANNOT_FOUND_IN_EXPECTED_DIRECTORY, directory));
    }
    _errors = errors;
  }

  public CannotFoundSourceFilesSetupProblem(String directory) {
    this(Collections.singletonList(directory));
  }
  
  @Override
  public String[] getErrors() {
    return _errors.toArray(new String[_errors.size()]);
  }
}
