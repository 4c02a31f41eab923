/*
 * Answers questions about test methods by looking at parsed source. The compilation unit is found
 * through the test location of the class when the file is a test result; otherwise the file itself
 * is parsed. The method is looked up in the named class first, then depth-first through the
 * superclasses and interfaces whose source can be loaded. The first match wins. Lookups that fail
 * return null, empty or false, and do not throw.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.ellelia.jtest.common.api.IMethodChecker;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.execution.unittests.exceptions.CannotFoundSourceFilesException;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.parser.api.exception.SourceUnavailableException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class MethodChecker implements IMethodChecker {

  private final UnitTestParserUtil _parserUtil;
  private final TestLocationUtil _testLocationUtil;
  private final IFile _file;

  public MethodChecker(UnitTestParserUtil parser, TestLocationUtil testLocationUtil, IFile file) {
    super();
    this._parserUtil = parser;
    this._testLocationUtil = testLocationUtil;
    this._file = file;
  }

  @Override
  public boolean isMethodExistsInTestCaseClass(String className, String methodName) {
    if (findMethodInHierarchy(className, methodName) != null) {
      return true;
    }
    return false;
  }

  /**
   * Picks the compilation unit for the given class; if source files cannot be found, the error is
   * logged and null is returned, the same as a missing unit.
   */
  private IXMethodDeclaration findMethodInHierarchy(String className, String methodName) {
    try {
      IXCompilationUnit compilationUnit;
      if (_file instanceof ITestResult) {
        ITestLocation testLocation = _testLocationUtil.getTestLocation((ITestResult) _file, className);
        compilationUnit = _parserUtil.getSuiteClass(testLocation.getInput());
      } else {
        compilationUnit = _parserUtil.getSuiteClass(_file);
      }
      if (compilationUnit == null) {
        return null;
      }

      return findMethodInHierarchy(className, methodName, compilationUnit);
    } catch (CannotFoundSourceFilesException e) {
      Logger.getLogger().error(e);
    }
    return null;
  }

  @Override
  public boolean isAnnotationPresentForMethod(String className, String method, String... annotations) {
    // Only the given annotation names are checked; the result is false when the method cannot be
    // found.
    IXMethodDeclaration methodDeclaration = findMethodInHierarchy(className, method);

    if (methodDeclaration == null) {
      return false;
    }
    return !methodDeclaration.getAnnotations(annotations).isEmpty();
  }

  @Override
  public Set<String> getAnnotationsForMethod(String className, String method) {
    IXMethodDeclaration methodDeclaration = findMethodInHierarchy(className, method);

    if (methodDeclaration == null) {
      return Collections.emptySet();
    }
    // Annotations whose type cannot be resolved are dropped, and repeated annotation types
    // collapse into one qualified name in the set.
    return methodDeclaration.getAnnotations()
        .stream()
        .map(IXExpression::resolveTypeBinding)
        .filter(binding -> binding != null)
        .map(IXTypeBinding::getQualifiedName2)
        .collect(Collectors.toSet());
  }

  @Override
  public String getProjectName() {
    return _file.getProjectName();
  }

  /**
   * Tries the named class directly; if the method is not there, it searches the supertypes of
   * every top-level type in the unit, recursing into each supertype's own unit.
   */
  protected IXMethodDeclaration findMethodInHierarchy(String className, String methodName, IXCompilationUnit compilationUnit) {
    IXMethodDeclaration methodDeclaration = _parserUtil.getMethodDeclaration(compilationUnit, className, methodName);
    if (methodDeclaration != null) {
      return methodDeclaration;
    }

    @SuppressWarnings("unchecked")
    List<IXAbstractTypeDeclaration> types = compilationUnit.types();

    for (IXAbstractTypeDeclaration xTypeDeclaration : types) {
      IXTypeBinding binding = xTypeDeclaration.resolveBinding();
      // Without a binding the supertypes are unknown, so this type is skipped.
      if (binding == null) {
        // compile errors, no binding
        continue;
      }

      List<IXTypeBinding> allBindings = new ArrayList<>();
      IXTypeBinding superclass = binding.getSuperclass();
      // java.lang.Object is excluded as a superclass; interfaces are searched after the
      // superclass.
      if (superclass != null && !Object.class.getName().equals(superclass.getQualifiedName2())) {
        allBindings.add(superclass);
      }
      allBindings.addAll(Arrays.asList(binding.getInterfaces()));

      try {
        for (IXTypeBinding xTypeBinding : allBindings) {
          IXCompilationUnit unit = xTypeBinding.getXCompilationUnit();
          if (unit == null) {
            continue;
          }
          List<?> typesList = unit.types();
          // Only the first type of a supertype's unit is searched, and its name becomes the class
          // name for the recursive lookup.
          if (typesList.isEmpty() || typesList.get(0) == null) {
            continue;
          }
          IXAbstractTypeDeclaration xClassDeclaration = (IXAbstractTypeDeclaration) unit.types().get(0);

          IXMethodDeclaration subMethodDeclaration = findMethodInHierarchy(xClassDeclaration.getSimplyQualifiedName(), methodName, unit);
          if (subMethodDeclaration != null) {
            return subMethodDeclaration;
          }
        }
      } catch (SourceUnavailableException e) {
        Logger.getLogger().error(e);
      }
    }

    // Always null at this point, because a direct match returns earlier.
    return methodDeclaration;
  }

}
