/*
 * Builds identifiers for tests and suites. The createUniqueId overloads reduce to the
 * three-argument form, which encodes project name, class name, test name and source file path
 * through TestIdEncDecUtil's builder; a null location leaves project and path null. A location's
 * input must be an IJtestResource, and an IFile for the path, or the casts fail.
 */
package com.ellelia.jtest.execution.unittests.common;

import com.ellelia.jtest.context.api.IClassFile;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.jtest.instrumentation.util.TestIdEncDecUtil;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.util.Optional;

public class IDSupplier {
  
  public IDSupplier(){}

  public static String createUniqueId(TestDefinitionEvent definitionEvent , TestLocation location){
    return createUniqueIdImpl(definitionEvent, definitionEvent.getName(), location);
  }
  
  public static String createUniqueId(TestDefinitionEvent definitionEvent, String name){
    return createUniqueIdImpl(definitionEvent, name, definitionEvent.getTestLocation());
  }
  
  private static String createUniqueIdImpl(TestDefinitionEvent definitionEvent, String name, TestLocation location){
    return createUniqueId(definitionEvent.getClassName(), name, location);
  }
  
  public static String createUniqueId(String className, String testName, TestLocation location){
    String projectName = location == null ? null : ((IJtestResource)location.getInput()).getProject().getProjectName();
    String filePath = location == null ? null : getSourceFile((IFile) location.getInput());
    return TestIdEncDecUtil.TestIdBuilder.create().setProjectName(projectName)
                                 .setFullyQualifiedName(className)
                                 .setMethodName(testName)
                                 .setTestFileAbsolutePath(filePath)
                                 .encode();
  }
  
  /**
   * A class file is named by its source file when one is known, otherwise by its own name.
   */
  private static String getSourceFile(IFile file) {
    if (file instanceof IClassFile) {
      IClassFile classFile = (IClassFile)file;
      Optional<ITestableInput> sourceFile = classFile.getSourceFile();
      if (sourceFile.isPresent()) {
        return sourceFile.get().getName();
      }
    }
    return file.getName();
  }
  
  /**
   * Joins project, input name and test name with "#", e.g. "app#FooTest.java#testBar"; without a
   * location only "#testBar" remains, and a blank name adds nothing.
   */
  public static String createUniqueIdBasedOnName(String name, ITestLocation location){
    StringBuilder sId = new StringBuilder();
    if (location != null) {
      sId.append(((IJtestResource)location.getInput()).getProject().getProjectName());
      sId.append("#");
      sId.append(location.getInput().getName());
    }
    if (name != null && name.trim().length() > 0) {
      sId.append("#");
      sId.append(name); 
    }
    return sId.toString();
  }
  
  /**
   * The suite id is the given name as it stands.
   */
  public static String createTestSuiteUniqueId(final ITestLocation location, final String sName){
    StringBuilder id = new StringBuilder();
    id.append(sName);
    return id.toString();
  }
}
