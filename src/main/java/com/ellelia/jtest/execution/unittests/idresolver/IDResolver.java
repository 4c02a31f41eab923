package com.ellelia.jtest.execution.unittests.idresolver;

import com.ellelia.jtest.common.unittests.ETestType;
import com.ellelia.jtest.common.unittests.TestNameExtractor;
import com.ellelia.jtest.components.uicli.binary.BinaryMethodChecker;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.controller.api.ClassData;
import com.ellelia.jtest.controller.api.analyzers.IIDCreatorService;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.execution.unittests.xmls.definitions.MethodChecker;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestLocationUtil;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Set;

/**
 * Jtest Integrations code provider for extracting different tests and related fields
 */
public class IDResolver implements IIDCreatorService {
  public IParasoftServiceContext getContext () {
    return _context;
  }

  private final UnitTestParserUtil _parserUtil;
  private final TestLocationUtil _testLocationUtil;
  private final IParasoftServiceContext _context;

  /**
   * Call this from factory to create IResolver implementation
   * @param context - service context
   */
  public IDResolver (IParasoftServiceContext context) {
    // Each resolver owns its own parser util, built from the context it was created for.
    _parserUtil = new UnitTestParserUtil(context);
    _testLocationUtil = new TestLocationUtil();
    _context = context;
  }

  /**
   * Extracts base method test name from method test name from test ID.
   * @param file - original file with test
   * @param className - test class name
   * @param testName - test name extracted from test Id
   * @param isForCoverage - not used
   * @return extracted test name (could be base name in case of parametrized test that is run)
   */
  public IIDCreatorService.TestType toBaseTestName (IFile file, String className, String testName, boolean isForCoverage) {
    // isForCoverage is ignored, so both overloads give the same result for the same file, class
    // and test.
    return toBaseTestName(file, className, testName);
  }

  @Override
  public IIDCreatorService.TestType toBaseTestName (IFile file, String className, String testName) {
    // Resolves test methods from the parsed source of file.
    MethodChecker methodChecker = new MethodChecker(_parserUtil, _testLocationUtil, file);
    // The postfixes are those of the extractor's test type (common.unittests.ETestType).
    return new TestNameExtractor().extractMethodNameForParameterizedTest(methodChecker, className, testName, type -> type.getTestMethodPostfixesForRuntimeCoverage());
  }

  public IIDCreatorService.TestType toBaseTestName (IFile file, String className, String testName, IClassData classData) {
    // Resolves test methods from classData rather than from parsed source, for when only the
    // compiled class is at hand.
    BinaryMethodChecker methodChecker = new BinaryMethodChecker(file, classData);
    return new TestNameExtractor().extractMethodNameForParameterizedTest(methodChecker, className, testName, type -> type.getTestMethodPostfixesForRuntimeCoverage());
  }

  /**
   * Retrieves project name
   * @param fileData - file that holds project and project name
   * @return project name of the file
   */
  public String fixProjectName (IFile fileData) {
    // The name is returned as the file reports it, with no change.
    return fileData.getProjectName();
  }

  /**
   * Runs on the resolver's shared parser util, so later lookups through this resolver see these
   * classes.
   */
  public void parseTestFiles (Set<ClassData> testClasses) {
    _parserUtil.parseTestFiles(testClasses);
  }

}
