package com.ellelia.jtest.controller.api.analyzers;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.controller.api.ClassData;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

import java.util.Set;

/**
 * This service generate identity for test
 */
public interface IIDCreatorService extends IParasoftService {

  /**
   * Custom type of test. There are common tests and parametrized tests.
   */
  public enum ETestType {
    /** Parametrized test which failures are organized to groups inside results. */
    PARAMETERIZED,
    /** Common tests, that can't be grouped in meaningful way. */
    COMMON
  };

  /**
   * Value object representing result identifier from parametrized test or without parameters, when parametrization cannot be resolved.
   */
  public class TestType {

    /**
     * Plain value holder without equals or hashCode, so instances compare by identity only.
     */
    private final ETestType _testType;
    private final String _sTestMethodName;

    public TestType( ETestType testType, String sTestMethodName ) {
      _testType = testType;
      _sTestMethodName = sTestMethodName;
    }

    /**
     * The unified base name that keeps results of distinct test cases of one method together in
     * the tests history.
     */
    public String getTestMethodName() {
      return _sTestMethodName;
    }

    public ETestType getTestType() {
      return _testType;
    }
  }

  /**
   * Factory type that binds this service to a plain IParasoftServiceContext.
   */
  public interface Factory extends IParasoftServiceFactory<IIDCreatorService, IParasoftServiceContext> {

  }

  public IParasoftServiceContext getContext();

  /**
   * Parse test method name in comparison to class file. Unify distinct test cases for one method for continuous results in tests history.
   *
   * @param file test method file,
   * @param sFullyQualifiedTestClassName test class full name,
   * @param sTestMethodName test method name,
   * @return test type containing unambiguous test method name.
   */
  public TestType toBaseTestName( IFile file, String sFullyQualifiedTestClassName, String sTestMethodName, boolean type );

  /**
   * Parse test method name in comparison to class file. Unify distinct test cases for one method for continuous results in tests history.
   *
   * @param file test method file,
   * @param sFullyQualifiedTestClassName test class full name,
   * @param sTestMethodName test method name,
   * @return test type containing unambiguous test method name.
   */
  @Deprecated
  public TestType toBaseTestName( IFile file, String sFullyQualifiedTestClassName, String sTestMethodName );

  /**
   * Parse test method name in comparison to class file. Unify distinct test cases for one method for continuous results in tests history.
   *
   * @param file test method file,
   * @param sFullyQualifiedTestClassName test class full name,
   * @param sTestMethodName test method name,
   * @param classDataCollection instrumented class, null if not available.
   * @return test type containing unambiguous test method name.
   */
  public TestType toBaseTestName( IFile file, String sFullyQualifiedTestClassName, String sTestMethodName, IClassData classDataCollection );

  public String fixProjectName( IFile file );

  /**
   * ClassData equality ignores the file, so entries with the same id and class name but different
   * files are already merged in this set.
   */
  public void parseTestFiles( Set<ClassData> files );
}
