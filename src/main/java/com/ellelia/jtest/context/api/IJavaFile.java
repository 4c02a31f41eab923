package com.ellelia.jtest.context.api;

import com.ellelia.xtest.common.api.ICompilableTestableInput;
import com.ellelia.xtest.common.api.inputs.IJavaTestableInput;

import javax.annotation.Nonnull;

/**
 * A compilable source file, so it always has non-null compilation data.
 */
public interface IJavaFile extends IJavaTestableInput, IBaseJvmFile, ICompilableTestableInput {
  /**
   * Includes the leading dot, like IClassFile.FILE_EXTENSION.
   */
  static final String FILE_EXTENSION = ".java";

  /**
   * Returns the compilation data associated with the file. This includes
   * information on the imports of the file, its classpath, etc.
   * @return an instance of <code>CompilationData</code> associated with this
   * compilable unit
   */
  @Override
  @Nonnull
  public IJtestCompilation getCompilationData();

  public void addSymbolHashes( String qn, long ast, long bc );

}
