/*
 * Wraps a parser service to turn Java test files into XAST compilation units and to find a
 * method's declaration by class and method name. The parser is either passed in ready-made or
 * built from a context's preferences, copied with XAST simple mode off and binding resolution on.
 * getMethodDeclaration parses a file with getSuiteClass, then walks each top-level type and its
 * nested types, naming nested classes with '$', until the requested class is found holding the
 * method. parseTestFiles parses a batch of test classes ahead of time. The static helpers trim
 * qualified names and list a result's files.
 */
package com.ellelia.jtest.execution.unittests.utils;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.controller.api.ClassData;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Helps to retrieve the source code elements from Source code parser.
 */

public class UnitTestParserUtil implements IJtestLogger {

  private final IParserService _parser;
  private IParasoftServiceContext _context;

  /**
   * Creates the util with a parser configured from the given context.
   *
   * @param context
   *          of parser
   */
  public UnitTestParserUtil(IParasoftServiceContext context) {
    _parser = createParser(context);
    _context = context;
  }

  /**
   * Leaves _context null, so getContext returns null for utils built this way.
   */
  public UnitTestParserUtil(IParserService parserService) {
    _parser = parserService;
  }

  /**
   * Parses the given file and returns the XAST declaration of the given method in the given class, or
   * <code>null</code> if it cannot be found.
   */
  public IXMethodDeclaration getMethodDeclaration(IJavaFile testableInput, String sClassName,
    String sMethodName) {
    IXCompilationUnit xCompilationUnit = getSuiteClass(testableInput);
    if (xCompilationUnit == null) {
      return null;
    }
    return getMethodDeclaration(xCompilationUnit, sClassName, sMethodName);
  }

  /**
   * Parses the given input and returns its XAST compilation unit, or <code>null</code> if the input is not a
   * java file.
   */
  public IXCompilationUnit getSuiteClass(ITestableInput testableInput) {
    if (!(testableInput instanceof IJavaFile)) {
      return null;
    }
    IJavaFile javaFile = (IJavaFile) testableInput;
    IParsedUnitWrapper<IXCompilationUnit> nodeWrapper = _parser.getNodeWrapper(javaFile);
    IXCompilationUnit xCompilationUnit = nodeWrapper.getParsedUnit();
    // A failed parse is only logged; the wrapper's unit is returned either way.
    if (!nodeWrapper.isParsedSuccesfully()) {
      debug("Parse exception at: " + testableInput.getName());
    }
    return xCompilationUnit;
  }

  /**
   * Searches the XAST model for the declaration of the given method in the given class. Returns
   * <code>null</code> if none or more than one matching declaration is found.
   */
  public IXMethodDeclaration getMethodDeclaration(IXCompilationUnit xCompilationUnit,
    String sClassName, String sMethodName) {
    // Matches in the requested class go to the front and all others to the back, so the first
    // element is the exact match when there is one.
    Deque<IXMethodDeclaration> cResultMethodList = new LinkedList<>();
    // Holds each top-level type's name, used only in the warnings below.
    Deque<String> cSimplyQualifiedName = new LinkedList<>();

    for (Object type : xCompilationUnit.types()) {
      IXAbstractTypeDeclaration xType = (IXAbstractTypeDeclaration) type;

      String sSimplyQualifiedName = xType.getSimplyQualifiedName();
      cSimplyQualifiedName.add(sSimplyQualifiedName);
      // Stops at the first top-level type whose tree holds the method in the requested class and
      // returns that match. For class 'p.A$B' and method 'm', where both A and B declare m: A's m
      // is appended first, then B (named 'p.A$B') matches and is returned.
      if (collectMethodsRecursive(xType, sSimplyQualifiedName, sClassName, sMethodName,
              cResultMethodList)) {
        if (!cResultMethodList.isEmpty()) {
          return cResultMethodList.getFirst();
        }
      }
    }

    // Reached only when no type holds the method in the requested class, so any entries are
    // same-named methods in other classes. Exactly one is returned as a fallback; several give
    // null after warnings.
    switch (cResultMethodList.size()) {
    case 0:
      warn("Method declaration not found for class: " + sClassName + ", method: " + sMethodName + //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        ", SQNames: " + cSimplyQualifiedName.toString()); //$NON-NLS-1$
      break;

    case 1:
      return cResultMethodList.getFirst();

    default:
      warn("More than one method declaration found for class: " + sClassName + ", method: " + //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        sMethodName + ", SQNames: " + cSimplyQualifiedName.toString()); //$NON-NLS-1$
      for (IXMethodDeclaration methodDeclaration : cResultMethodList) {
        warn("Method declaration FQName: " + methodDeclaration.getName().getFullyQualifiedName()); //$NON-NLS-1$
      }
      break;
    }
    return null;
  }

  /**
   * Depth-first walk over a type and its nested types, naming each nested type currentClassName +
   * '$' + its simple name. Returns true as soon as a method named methodName appears in the type
   * whose built name equals sClassName, and appends same-named methods from other types along the
   * way. A null type, class name or method name returns false and adds nothing.
   */
  private boolean collectMethodsRecursive(IXAbstractTypeDeclaration abstractTypeDeclaration,
      String currentClassName, String sClassName, String methodName,
      Deque<IXMethodDeclaration> methodDeclarations) {
    if (abstractTypeDeclaration == null || methodName == null || sClassName == null) {
      return false;
    }

    if (abstractTypeDeclaration.getMethods() != null) {
      for (IXMethodDeclaration method : abstractTypeDeclaration.getMethods()) {

        // Only names are compared, so among overloads in the requested class the first one listed
        // wins.
        if (methodName.equals(method.getName().getFullyQualifiedName())) {

          if (sClassName.equals(currentClassName)) {
            methodDeclarations.addFirst(method);
            return true;
          }
          else {
            methodDeclarations.add(method);
          }
        }
      }
    }

    if (abstractTypeDeclaration.bodyDeclarations() == null) {
      return false;
    }

    for (IXBodyDeclaration decl : abstractTypeDeclaration.bodyDeclarations()) {
      // Only nested type declarations are followed; all other body declarations are skipped.
      if (!(decl instanceof IXAbstractTypeDeclaration)) {
        continue;
      }

      IXAbstractTypeDeclaration innerClass = (IXAbstractTypeDeclaration) decl;

      if (collectMethodsRecursive(innerClass,
              currentClassName + "$" + innerClass.getName().getIdentifier(), //$NON-NLS-1$
              sClassName, methodName, methodDeclarations)) {
        return true;
      }
    }

    return false;
  }

  private IParserService createParser(@Nonnull IParasoftServiceContext context) {
    // Clones the preferences so that setting the two parser options leaves the context's own
    // Properties unchanged.
    Properties parserProperties = (Properties) context.getPreferences().clone();
    parserProperties.setProperty("jtest.parser.java.xast.simpleMode", "false"); //$NON-NLS-1$ //$NON-NLS-2$
    parserProperties.setProperty("jtest.parser.java.ast.resolveBindings", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    JtestParserServiceContext parserServiceContext = new JtestParserServiceContext(parserProperties);

    return getParserService(parserServiceContext);
  }

  /**
   * Being protected, this can be overridden to supply another service; by default it is looked up
   * through ServiceUtil.
   */
  protected IParserService getParserService(JtestParserServiceContext parserServiceContext) {
    return ServiceUtil.getService(IParserService.class, parserServiceContext);
  }

  /**
   * get Parser
   *
   * @return parser instance
   */
  public IParserService getParser() {
    return this._parser;
  }

  /**
   * Keeps the text after the first '//' and before the first '$'; for example, 'x//p.Outer$Inner'
   * gives 'p.Outer'. A '//' or '$' at index 0 is ignored, because only positive indexes count.
   */
  public static String getQualifedNameMainClass(String sOriginalsQualifiedName) {
    String sPrefixJoiner = "//"; //$NON-NLS-1$

    int prefixIndex = sOriginalsQualifiedName.indexOf(sPrefixJoiner);
    int startIndex = (prefixIndex > 0) ? prefixIndex + sPrefixJoiner.length() : 0;

    int index = sOriginalsQualifiedName.indexOf("$"); //$NON-NLS-1$
    int endIndex = (index > 0) ? index : sOriginalsQualifiedName.length();

    return sOriginalsQualifiedName.substring(startIndex, endIndex);
  }

  public IParasoftServiceContext getContext() {
    return _context;
  }

  /**
   * A minimal context whose preferences are exactly the Properties passed in; its constants repeat
   * the keys set in createParser.
   */
  static class JtestParserServiceContext implements IParasoftServiceContext {

    /** Java XAST tree simple mode */
    public static final String _JAVA_XAST_SIMPLE_MODE = "jtest.parser.java.xast.simpleMode"; //$NON-NLS-1$

    /** Resolve bindings for AST Java nodes */
    public static final String _JAVA_AST_RESOLVE_BINDINGS =
      "jtest.parser.java.ast.resolveBindings"; //$NON-NLS-1$

    private final Properties _properties;

    JtestParserServiceContext(Properties properties) {
      _properties = properties;
    }

    @Override
    public Properties getPreferences() {
      return this._properties;
    }

  }

  public void parseTestFiles(Set<ClassData> testClassData) {
    List<ITestableInput> result = new LinkedList<>();
    for (ClassData classData : testClassData) {
      IFile file = classData.getFile();
      // The instanceof test also excludes null, so only Java files reach the parser, all in one
      // batch.
      if (file != null && file instanceof IJavaFile) {
        result.add(file);
      }
    }
    Iterator<IParsedUnitWrapper<IParsedUnit>> nodeWrappers = _parser.getNodeWrappers(result.iterator(), true, 100);
    // consume the iterator so that every file gets parsed
    while (nodeWrappers.hasNext()) {
      nodeWrappers.next();
    }
  }
  public static File[] getFiles(ITestResult utDataDirectory) {
    File location = utDataDirectory.getFileLocation();
    // File.listFiles returns null when the location is not a directory or cannot be read.
    return location.listFiles();
  }

}
