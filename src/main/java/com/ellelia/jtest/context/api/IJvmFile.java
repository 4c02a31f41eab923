package com.ellelia.jtest.context.api;

import com.ellelia.xtest.common.api.SourceRange;

import java.util.Optional;

/**
 * JVM file whose helper reads its source code to find method ranges;
 * IClassHelper.getMethodSourceRange follows the same lookup.
 */
public interface IJvmFile extends IBaseJvmFile {


  /**
   * Provides interface for helper which gathering additional informations about source methods from class file.
   */
  public static interface IJvmFileHelper {
    /**
     * This method is reading source code data from the file given as this objects resource
     * and getting the method's source range with method signature.
     * 
     * @param methodFullyQualifiedName - the fully qualified name of method at the format type.method.name.m
     *  E.g. com.ellelia.xtest.bookstore.AbstractTestDaoImpl.call_My_Method.m
     * @param methodSignature - the signature of java method this source code file
     * @return - the source range of method, {@code Optional.empty()} if method was not found inside this source code
     */
    Optional<SourceRange> getMethodSourceRangeUsingSourceCode( String methodFullyQualifiedName, String methodSignature );
  }

  /**
   * Provides the helper for this JVM file.
   *
   * @return the JVM file helper
   */
  public IJvmFileHelper getHelper();

}
