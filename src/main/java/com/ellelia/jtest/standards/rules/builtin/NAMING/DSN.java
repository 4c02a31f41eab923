/*
 * Flags declarations of types, methods and variables whose identifier contains a dollar sign, with
 * ten boolean options choosing which kinds are examined. build installs a DollarChecker and a
 * DefaultJavaSingleErrorDisplay on the head node, then reads the flags from the store. check skips
 * virtual nodes and asks getCheckedName for the name to test, which is null when the kind is
 * disabled or excluded. On a match it leaves a JtestError on the node under ERROR and returns
 * TRUE. The flags work in two levels: _checkType gates the annotation, enum, class and interface
 * flags, and _checkVariable gates the field, local variable and parameter flags.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Do not use dollar signs in type, method or variable names.
 * 
 */

public class DSN extends AbstractParameterizedRule {
  
  /**
   * All flags are false until build reads them from the store, so nothing is reported before build
   * has run.
   */
  private boolean _checkClass = false;
  private boolean _checkInterface = false;
  private boolean _checkMethod = false;
  private boolean _checkAnnotation = false;
  private boolean _checkEnum = false;
  private boolean _checkField = false;
  private boolean _checkParameter = false;
  private boolean _checkVariable = false;
  private boolean _checkLocalVariable = false;
  private boolean _checkType = false;
  
  private final class DollarChecker implements IJavaNodeChecker {
    
    /**
     * Returns null for any type kind whose flag is off, and for node types other than
     * ANNOTATION_TYPE_DECLARATION, ENUM_DECLARATION and TYPE_DECLARATION.
     */
    private IXSimpleName getTypeName(IXAbstractTypeDeclaration node) {
      int nodeType = node.getNodeType();
      // Annotation and enum names need only their own flag here. Classes and interfaces share
      // TYPE_DECLARATION and are split by isInterface, so an interface with CHECK_INTERFACE off
      // returns null even when CHECK_CLASS is on.
      if(_checkAnnotation && (nodeType == IXASTNode.ANNOTATION_TYPE_DECLARATION)
         || _checkEnum && (nodeType == IXASTNode.ENUM_DECLARATION)) {
        return node.getName();
      } else if(nodeType == IXASTNode.TYPE_DECLARATION) { // type declaration
        IXTypeDeclaration typeDecl = (IXTypeDeclaration)node;
        boolean isInterface = typeDecl.isInterface();
        if(_checkInterface && isInterface || _checkClass && !isInterface) {
          return typeDecl.getName();
        }
      }
      return null;
    }
    
    private IXSimpleName getCheckedName(IXASTNode node) {
      // The first matching branch wins. A type declaration with _checkType off returns null
      // without consulting the finer type flags, and methods and variables are gated the same way.
      if(_checkType && (node instanceof IXAbstractTypeDeclaration)) {
        return getTypeName((IXAbstractTypeDeclaration)node);
      } else if(_checkMethod && (node instanceof IXMethodDeclaration)) {
        return getCheckedMethodName((IXMethodDeclaration)node);
      } else if(_checkVariable && (node instanceof IXVariableDeclaration)) {
        return getCheckedVariableName((IXVariableDeclaration)node);
      }
      return null;
    }
    
    private IXSimpleName getCheckedMethodName(IXMethodDeclaration node) {
      if(node.isConstructor()) {
        // We do not check constructors because their names are constrained to be the same as the
        // class name
        return null;
      }
      return node.getName();
    }
    
    /**
     * Catch parameters are single variable declarations too; this separates them so they are never
     * checked as parameters.
     */
    private boolean isCatchStatement(IXSingleVariableDeclaration singVarDecl) {
      IXCatchClause catchClause = singVarDecl.getEnclosingNode(new int[] {IXASTNode.CATCH_CLAUSE});
      if(catchClause != null) {
        IXSingleVariableDeclaration exception = catchClause.getException();
        // Finding an enclosing catch clause is not enough. The declaration counts as the catch
        // parameter only when it equals that clause's exception, so any other single variable
        // declaration gives false.
        return singVarDecl.equals(exception);
      }
      return false;
    }
    
    private IXSimpleName getCheckedVariableName(IXVariableDeclaration node) {
      int nodeType = node.getNodeType();
      // Single variable declarations depend on the parameter flag alone, less catch parameters.
      if(nodeType == IXASTNode.SINGLE_VARIABLE_DECLARATION) { // single variable declaration
        if(_checkParameter && !isCatchStatement((IXSingleVariableDeclaration)node)) {
          return node.getName();
        }
      } else if(nodeType == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) { // variable declaration fragment
        // Fragments split on isFieldDeclaration: int a$, b; declared as a field is checked under
        // CHECK_FIELD, and the same line in a method body under CHECK_LOCAL_VARIABLE.
        boolean isFieldDeclaration = node.isFieldDeclaration();
        if(_checkField && isFieldDeclaration || _checkLocalVariable && !isFieldDeclaration) {
          return node.getName();
        }
      }
      return null;
    }
    
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
      throws Exception {
      if(javanode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      IXSimpleName name = getCheckedName(javanode);
      // Null covers disabled kinds, constructors, catch parameters and any node type no branch
      // handles.
      if(name == null) {
        return ICheckerType.FALSE;
      }
      String sName = name.getIdentifier();
      // The position does not matter: get$Value gives index 3 and is reported, a leading $ gives 0
      // and is reported too, while getValue gives -1.
      if(sName.indexOf('$') != -1) {
        JtestError error = new JtestError(getPosition(name), getErrorMessage(1, sName));
        // The error is built here, at the name's position, and left on the node under the ERROR
        // attribute, which allows at most one error per declaration.
        node.setAttribute("ERROR", error);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }
  
  // annotation type, enum, type, method, single variable declarations and variable fragments
  private static final int[] HEAD_NODES = {IXASTNode.ANNOTATION_TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION,
          IXASTNode.TYPE_DECLARATION, IXASTNode.METHOD_DECLARATION, IXASTNode.SINGLE_VARIABLE_DECLARATION,
          IXASTNode.VARIABLE_DECLARATION_FRAGMENT};
  
  /** name of store value used in rule to get data from specified parameter **/
  public static final String WHAT_TO_CHECK = "WHAT_TO_CHECK";
  public static final String CHECK_TYPE = "CHECK_TYPE";
  public static final String CHECK_ANNOTATION = "CHECK_ANNOTATION";
  public static final String CHECK_ENUM = "CHECK_ENUM";
  public static final String CHECK_CLASS = "CHECK_CLASS";
  public static final String CHECK_INTERFACE = "CHECK_INTERFACE";
  public static final String CHECK_METHOD = "CHECK_METHOD";
  public static final String CHECK_VARIABLE = "CHECK_VARIABLE";
  public static final String CHECK_FIELD = "CHECK_FIELD";
  public static final String CHECK_LOCAL_VARIABLE = "CHECK_LOCAL_VARIABLE";
  public static final String CHECK_PARAMETER = "CHECK_PARAMETER";
  
  /** default values for store options **/
  public static final boolean CHECK_TYPE_DEFAULT = true;
  public static final boolean CHECK_ANNOTATION_DEFAULT = true;
  public static final boolean CHECK_ENUM_DEFAULT = true;
  public static final boolean CHECK_CLASS_DEFAULT = true;
  public static final boolean CHECK_INTERFACE_DEFAULT = true;
  public static final boolean CHECK_METHOD_DEFAULT = true;
  public static final boolean CHECK_VARIABLE_DEFAULT = true;
  public static final boolean CHECK_FIELD_DEFAULT = true;
  public static final boolean CHECK_LOCAL_VARIABLE_DEFAULT = true;
  public static final boolean CHECK_PARAMETER_DEFAULT = true;
  
  public DSN(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    // The checker is attached before the flags are read. This works because DollarChecker reads
    // the outer fields each time check runs.
    head_node.setNodeChecker(new DollarChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    
    // Each flag is read on its own. A fine flag such as CHECK_FIELD has no effect while its gate
    // CHECK_VARIABLE is false.
    _checkType = getBooleanStoreValue(CHECK_TYPE);
    _checkAnnotation = getBooleanStoreValue(CHECK_ANNOTATION);
    _checkEnum = getBooleanStoreValue(CHECK_ENUM);
    _checkClass = getBooleanStoreValue(CHECK_CLASS);
    _checkInterface = getBooleanStoreValue(CHECK_INTERFACE);
    _checkMethod = getBooleanStoreValue(CHECK_METHOD);
    _checkVariable = getBooleanStoreValue(CHECK_VARIABLE);
    _checkField = getBooleanStoreValue(CHECK_FIELD);
    _checkLocalVariable = getBooleanStoreValue(CHECK_LOCAL_VARIABLE);
    _checkParameter = getBooleanStoreValue(CHECK_PARAMETER);
  }
  
  /**
   * Lists the node kinds that getCheckedName and its helpers distinguish.
   */
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
  
}
