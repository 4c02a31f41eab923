/*
 * Maps a class and method name to the source range of the method. DefaultResolver reads it from a
 * parsed compilation unit; NullResolver, used when no unit is available, always gives null.
 */
package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.SourceRange;

public abstract class MethodResolver
{
  /**
   * Method resolver that always returns null.
   */
  static class NullResolver extends MethodResolver
  {
    /**
     * A single shared instance, since it holds no state.
     */
    private final static NullResolver _INSTANCE = new NullResolver();

    @Override
    ISourceRange findRange(ITestableInput file, String sClassName, String sMethodName)
    {
      return null;
    }
  }
  
  /**
   * Method resolver that finds method code range.
   */
  public static class DefaultResolver extends MethodResolver
  {
    private final IXCompilationUnit _unit;
    private final UnitTestParserUtil  _parserUtil;

    public DefaultResolver(final UnitTestParserUtil parserUtil, final IXCompilationUnit unit)
    {
      _parserUtil = parserUtil;
      _unit = unit;
    }

    @Override
    public ISourceRange findRange(ITestableInput file, String sClassName, String sMethodName)
    {
      IXMethodDeclaration xMethodDeclaration = _parserUtil.getMethodDeclaration(_unit, sClassName, sMethodName);
      if (xMethodDeclaration != null) {
        // The range starts after any Javadoc and ends at the method's last line and column.
        return new SourceRange(
              xMethodDeclaration.getStartLineWithoutJavadoc(), 
              xMethodDeclaration.getStartColumnWithoutJavadoc(), 
              xMethodDeclaration.getEndLine(), 
              xMethodDeclaration.getEndColumn());
      }
      else {
        return null;
      }
    }    
  }

  /**
   * Callers always get a resolver; with no compilation unit, every lookup yields a null range
   * instead of a null resolver.
   */
  static MethodResolver newResolver(UnitTestParserUtil util, IXCompilationUnit compilationUnit)
  {
    if (compilationUnit == null) {
      return NullResolver._INSTANCE;
    }
    else {
      return new DefaultResolver(util, compilationUnit);
    }
  }

  abstract ISourceRange findRange(ITestableInput file, String sClassName, String sMethodName);
}
