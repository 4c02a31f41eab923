/*
 * Static helpers that sort and filter testable inputs into new lists and recognise results whose
 * framework name is 'junit.listener'.
 */
package com.ellelia.jtest.execution.unittests.utils;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TestableInputFilterUtil {
  public static List<ITestableInput> orderInputsByName(final List<ITestableInput> inputs) {
    StaticLogger.debug("Ordering the following inputs by input name: " + inputs); //$NON-NLS-1$
    // Sorts a copy, so the caller's list is untouched. ArrayList.sort is stable, so inputs with
    // equal names keep their order; a null name throws.
    ArrayList<ITestableInput> orderedList = new ArrayList<>(inputs);
    orderedList.sort(Comparator.comparing(ITestableInput::getName));
    return orderedList;
  }
  
  public static List<ITestableInput> filterTestableInputs(final Collection<? extends ITestableInput> testableInputs,
      final Predicate<ITestableInput> filter)
  {
    return testableInputs.stream().filter(filter).collect(Collectors.toList());
  }
  
  public static boolean isTestInfoTestableInput(ITestableInput testableInput) {
    if (!(testableInput instanceof ITestResult)) {
      return false;
    }
    
    // Putting the constant first makes a null framework name return false.
    return "junit.listener".equals (((ITestResult) testableInput).getFrameworkName()); //$NON-NLS-1$
  }
}
