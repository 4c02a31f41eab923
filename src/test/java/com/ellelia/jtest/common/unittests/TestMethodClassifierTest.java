/*
 * Tests how reported test names are classified: plain names, names with a parameter list, names
 * with a bracketed index, and names with both. The candidate method name is checked against a
 * checker that knows only "testAdd" and "repeated", so display names that start with no known
 * method stay COMMON. It also checks how fixName rewrites names for each type, and how the name
 * extractor reduces every case of a parameterized method to one method name.
 */
package com.ellelia.jtest.common.unittests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.ellelia.jtest.common.api.IMethodChecker;
import com.ellelia.jtest.controller.api.analyzers.IIDCreatorService;

class TestMethodClassifierTest
{
  /**
   * Method lookup answers by method name alone, ignoring the class, and no annotations are ever
   * reported, so the outcome rests on the shape of the name and on whether the method exists.
   */
  private static final IMethodChecker _CHECKER = new IMethodChecker() {

    private final Set<String> _methods = new HashSet<>(Arrays.asList("testAdd", "repeated"));

    @Override
    public boolean isMethodExistsInTestCaseClass(String className, String methodName)
    {
      return _methods.contains(methodName);
    }

    @Override
    public boolean isAnnotationPresentForMethod(String className, String methodName, String... methodAnnotations)
    {
      return false;
    }

    @Override
    public Set<String> getAnnotationsForMethod(String className, String methodName)
    {
      return Collections.emptySet();
    }

    @Override
    public String getProjectName()
    {
      return "p";
    }
  };

  private static ETestType classify(String sName)
  {
    // Uses the build-system postfixes; the extractor test below uses the runtime-coverage ones.
    return TestMethodClassifier.getTestMethodType(sName, "a.FooTest", _CHECKER, ETestType::getTestMethodPostfixesForBuildSystems);
  }

  @Test
  void classifiesReportedNames()
  {
    assertEquals(ETestType.COMMON, classify("testAdd"));
    assertEquals(ETestType.JUNIT5, classify("testAdd()"));
    assertEquals(ETestType.PARAMETERIZED, classify("testAdd[0]"));
    assertEquals(ETestType.PARAMETERIZED, classify("testAdd[a=(1)]"));
    assertEquals(ETestType.JUNIT5_PARAMETERIZED, classify("testAdd(int, String)[3]"));
    assertEquals(ETestType.JUNIT5_PARAMETERIZED, classify("testAdd(1, 2) [0]"));
    // Display names such as "[1] 5" or "1 + 1 = 2" do not begin with a known method name, so they
    // stay COMMON.
    assertEquals(ETestType.COMMON, classify("[1] 5"));
    assertEquals(ETestType.COMMON, classify("1 + 1 = 2"));
  }

  @Test
  void fixNameDropsParameterListAndKeepsIndex()
  {
    assertEquals("testAdd", ETestType.JUNIT5.fixName("testAdd()"));
    // The parameter list "()" is dropped but the index "[2]" is kept, giving "repeated[2]".
    assertEquals("repeated[2]", ETestType.JUNIT5_PARAMETERIZED.fixName("repeated()[2]"));
    assertEquals("testAdd[0]", ETestType.PARAMETERIZED.fixName("testAdd[0]"));
  }

  @Test
  void parameterizedCasesShareTheirMethodName()
  {
    TestNameExtractor extractor = new TestNameExtractor();
    // "testAdd(int)[1]" loses both its parameter list and its index, so all cases of one
    // parameterized method share the name "testAdd".
    IIDCreatorService.TestType parameterized = extractor.extractMethodNameForParameterizedTest(_CHECKER, "a.FooTest", "testAdd(int)[1]",
        ETestType::getTestMethodPostfixesForRuntimeCoverage);
    assertEquals(IIDCreatorService.ETestType.PARAMETERIZED, parameterized.getTestType());
    assertEquals("testAdd", parameterized.getTestMethodName());
    IIDCreatorService.TestType common = extractor.extractMethodNameForParameterizedTest(_CHECKER, "a.FooTest", "testAdd()",
        ETestType::getTestMethodPostfixesForRuntimeCoverage);
    assertEquals(IIDCreatorService.ETestType.COMMON, common.getTestType());
    assertEquals("testAdd", common.getTestMethodName());
    assertEquals("dyn", TestNameExtractor.extractMethodName("dyn()"));
    // A name without a parameter list comes back unchanged.
    assertEquals("[1] 5", TestNameExtractor.extractMethodName("[1] 5"));
  }
}
