/*
 * Checks that the static text fields of Messages hold their bundle values, and that
 * Messages.getFormatted and NLS.bind fill those texts' placeholders.
 */
package com.ellelia.jtest.controller.internal.simple.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellelia.xtest.common.nls.NLS;

import org.junit.jupiter.api.Test;

class MessagesTest
{
  @Test
  void fieldsAreFilledFromTheBundleOfTheirPackage()
  {
    assertEquals("Files in scope: ", Messages.SimpleReporter_FILES_IN_SCOPE);
    // The expected text starts with four spaces, so the loaded value must keep its leading
    // indentation.
    assertEquals("    Passed: ", Messages.SimpleReporter_INDENTATION_PASSED);
    // The arguments 3 and 12 fill the pattern in order, giving "3 of 12".
    assertEquals("Rules violated: 3 of 12", Messages.getFormatted(Messages.SimpleReporter_RULES_VIOLATED, 3, 12));
    assertEquals("Execution time: 7 s", NLS.bind(Messages.SimpleReporter_EXECUTION_TIME, 7L));
  }
}
