/*
 * Finds the source range of a test method. newResolver returns the shared null resolver when there
 * is no compilation unit, so callers can ask for a range without checking for a missing unit and
 * simply get null back.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.SourceRange;

abstract class MethodResolver {

  abstract ISourceRange findRange(ITestableInput input, String className, String methodName);

  static MethodResolver newResolver(UnitTestParserUtil parserUtil, IXCompilationUnit unit) {
    if (unit == null) {
      return NullResolver._INSTANCE;
    }
    return new DefaultResolver(parserUtil, unit);
  }

  static class NullResolver extends MethodResolver {

    /**
     * A single shared instance is enough, because this resolver holds no state.
     */
    private static final NullResolver _INSTANCE = new NullResolver();

    @Override
    ISourceRange findRange(ITestableInput input, String className, String methodName) {
      return null;
    }

  }

  static class DefaultResolver extends MethodResolver {

    private final IXCompilationUnit _unit;
    private final UnitTestParserUtil _parserUtil;

    DefaultResolver(UnitTestParserUtil parserUtil, IXCompilationUnit unit) {
      super();
      this._parserUtil = parserUtil;
      this._unit = unit;
    }

    @Override
    ISourceRange findRange(ITestableInput input, String className, String methodName) {
      // The range runs from the first line and column after the method's Javadoc to the method's
      // end line and column; null if the method is not declared in the unit.
      IXMethodDeclaration testMethod = _parserUtil.getMethodDeclaration(_unit, className, methodName);
      if (testMethod != null) {
        return new SourceRange(testMethod.getStartLineWithoutJavadoc(),
            testMethod.getStartColumnWithoutJavadoc(),
            testMethod.getEndLine(),
            testMethod.getEndColumn());
      }
      return null;
    }
  }
}
