package com.ellelia.jtest.context.api;

import com.ellelia.xtest.common.api.IBinaryTestableInput;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.SourceRange;

import java.util.List;
import java.util.Optional;

/**
 * A compiled class file that is both a binary testable input and a context file.
 */
public interface IClassFile extends IBinaryTestableInput, IFile {
  /**
   * Includes the leading dot.
   */
  static final String FILE_EXTENSION = ".class"; //$NON-NLS-1$

  /**
   * @return the corresponding source file input
   */
  public Optional<ITestableInput> getSourceFile();

  /**
   * Entry point for the extra class analysis described by IClassHelper.
   */
  public IClassHelper getClassHelper();

  /**
   * Provides some additional class analysis.
   */
  public static interface IClassHelper {

    /**
     * Fields are final, but the details list is kept as passed, so later changes to it by the
     * caller show through.
     */
    public static class Annotation {
      public final String description;
      public final List<AnnotationDetails> details;

      public Annotation(String desctiption, List<AnnotationDetails> details) {
        this.description = desctiption;
        this.details = details;
      }

    }

    /**
     * One name and value pair of an annotation; value is an untyped Object, so callers must check
     * its runtime type.
     */
    public static class AnnotationDetails {
      public final String name;
      public final Object value;

      public AnnotationDetails(String name, Object value) {
        this.name = name;
        this.value = value;
      }
    }

    /**
     * Checks if method is present in class.
     *
     * @param methodName - name of method inside class
     * @return true if method is present inside class, false otherwise
     */
    public boolean isMethodPresent(String methodName);

    /**
     * Provides SourceRange for given method.
     * Works like {@link IJvmFile.IJvmFileHelper#getMethodSourceRangeUsingSourceCode(String, String)}.
     * 
     * @param methodName - name of method inside class
     * @param methodSignature - the signature of the method
     * @return the source range for method, {@code Optional.empty()} if method is not present inside this class
     */
    public Optional<SourceRange> getMethodSourceRange(final String methodName, final String methodSignature);

    /**
     * Provides list of all annotations in class definition; annotations in methods are not included.
     *
     * @return list of class annotations
     */
    public List<Annotation> getClassAnnotations();

    /**
     * Provides list of all annotations in specified part of class.
     *
     * @param methodName - name of method inside class
     * @return list of methods annotations
     */
    public List<Annotation> getMethodAnnotations(String methodName);

  }

}
