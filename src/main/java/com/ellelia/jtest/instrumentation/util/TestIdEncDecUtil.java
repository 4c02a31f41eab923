package com.ellelia.jtest.instrumentation.util;

import java.io.File;

/**
 * Encodes and decodes test ids of the form "module#file#fully.qualified.Class#method". The module
 * (project) name and the file may be empty. Without a file the method part is everything after the
 * third '#'; a file (an absolute path) may hold '#', so with one the class and the method are the
 * last two parts.
 */
public final class TestIdEncDecUtil {

  public static final String SEPARATOR = "#"; //$NON-NLS-1$

  private TestIdEncDecUtil() {
  }

  /**
   * Test id of a test method whose module is not known, as made when the test class is
   * instrumented.
   */
  public static String encode(File file, String sFullyQualifiedName, String sMethodName) {
    return encode(null, file == null ? null : file.getAbsolutePath(), sFullyQualifiedName, sMethodName);
  }

  public static String encode(String sModuleName, String sFile, String sFullyQualifiedName, String sMethodName) {
    return new StringBuilder(valueOf(sModuleName)).append(SEPARATOR).append(valueOf(sFile)).append(SEPARATOR)
        .append(valueOf(sFullyQualifiedName)).append(SEPARATOR).append(valueOf(sMethodName)).toString();
  }

  /**
   * An id with fewer than four parts is read as "class#method", or as a class name alone.
   */
  public static TestId decode(String sTestId) {
    String[] parts = sTestId.split(SEPARATOR, 4);
    if (parts.length == 4) {
      if (parts[1].isEmpty()) {
        return new TestId(parts[2], parts[3]);
      }
      int methodIndex = sTestId.lastIndexOf(SEPARATOR);
      int classIndex = sTestId.lastIndexOf(SEPARATOR, methodIndex - 1);
      return new TestId(sTestId.substring(classIndex + 1, methodIndex), sTestId.substring(methodIndex + 1));
    }
    int index = sTestId.lastIndexOf(SEPARATOR);
    return index < 0 ? new TestId(sTestId, "") : new TestId(sTestId.substring(0, index), sTestId.substring(index + 1)); //$NON-NLS-1$
  }

  private static String valueOf(String s) {
    return s == null ? "" : s; //$NON-NLS-1$
  }

  /**
   * A decoded test id.
   */
  public static final class TestId {
    public final String sFullyQualifiedName;
    public final String sMethodName;

    TestId(String sFullyQualifiedName, String sMethodName) {
      this.sFullyQualifiedName = sFullyQualifiedName;
      this.sMethodName = sMethodName;
    }
  }

  /**
   * Builds an encoded test id from its parts.
   */
  public static final class TestIdBuilder {
    private String _sProjectName;
    private String _sTestFileAbsolutePath;
    private String _sFullyQualifiedName;
    private String _sMethodName;

    private TestIdBuilder() {
    }

    public static TestIdBuilder create() {
      return new TestIdBuilder();
    }

    public TestIdBuilder setProjectName(String sProjectName) {
      _sProjectName = sProjectName;
      return this;
    }

    public TestIdBuilder setTestFileAbsolutePath(String sTestFileAbsolutePath) {
      _sTestFileAbsolutePath = sTestFileAbsolutePath;
      return this;
    }

    public TestIdBuilder setFullyQualifiedName(String sFullyQualifiedName) {
      _sFullyQualifiedName = sFullyQualifiedName;
      return this;
    }

    public TestIdBuilder setMethodName(String sMethodName) {
      _sMethodName = sMethodName;
      return this;
    }

    public String encode() {
      return TestIdEncDecUtil.encode(_sProjectName, _sTestFileAbsolutePath, _sFullyQualifiedName, _sMethodName);
    }
  }
}
