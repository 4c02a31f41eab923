/*
 * Flags a field of a List or Map type that is added to in doGet but never removed from or cleared
 * anywhere in its class. LMLChecker visits each field declaration whose container is a type
 * declaration and examines only its first declared variable. That variable's type must have List
 * or Map among its supertypes, and doGet(HttpServletRequest, HttpServletResponse) must call add on
 * a variable of that name. No call to remove or clear on it may appear in the class. MethodFilter
 * performs both call searches, and a hit stores a one-element list under "ERRORS" for the default
 * error display.
 */
package com.ellelia.jtest.standards.rules.builtin.SERVLET;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.common.filters.IFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <pre>
 * Don't add to a size-unbounded list or map at the instance
 * field level in Servlet code.
 * Name: LML
 * </pre>
 */
public class LML extends JavaRule {

  public LML(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node headNode) {
    headNode.setNodeChecker(new LMLChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] {IXASTNode.FIELD_DECLARATION};
  }

  private final class LMLChecker implements IJavaNodeChecker{

    public CheckType.CType check(Node node, IXASTNode javaNode) {
      IXFieldDeclaration fieldDeclaration = (IXFieldDeclaration) javaNode;
      IXASTNode containingType = fieldDeclaration.getContainingType();
      // Fields whose container is not an IXTypeDeclaration return FALSE, which also keeps the
      // later casts to IXTypeDeclaration valid.
      if (!(containingType instanceof IXTypeDeclaration)) {
        return ICheckerType.FALSE;
      }

      List<IXVariableDeclarationFragment> fragments = fieldDeclaration.fragments();
      if (fragments.size() < 1) {
        return ICheckerType.FALSE;
      }

      List<JtestError> errors = new ArrayList<JtestError>();
      // Only the first variable is examined; in "List a = x, b = y;" only a can be reported.
      IXVariableDeclarationFragment variable = fragments.get(0);
      IXVariableBinding variableBinding = variable.resolveBinding();
      String variableName = variableBinding.getName();
      IXTypeBinding variableType = variableBinding.getType();
      if (variableType != null && variableName != null) {
        String qualifiedTypeName = variableType.getQualifiedName2();
        // The conditions short-circuit, so hasRemoveMethod runs only after an add was found.
        // Example: a field "List items", a doGet that calls items.add(r), and no items.remove or
        // items.clear in the class give one error at the field declaration naming items.
        if (qualifiedTypeName != null && isLeaksCollection(variableType) &&
            hasAddMethod((IXTypeDeclaration)containingType, variableName) &&
            !hasRemoveMethod(fieldDeclaration, variableName)) {
          errors.add(new JtestError(getPosition(fieldDeclaration), getErrorMessage(1, variableName)));
        }
      }
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }

    private boolean hasAddMethod(IXTypeDeclaration typeDeclaration, String variableName){
      // The lookup uses this exact parameter list, so doPost or a doGet with other parameter types
      // is not searched, and the method returns false when no such doGet exists.
      IXMethodDeclaration doGetMethod = typeDeclaration.findMethod("doGet", new String[]{//$NON-NLS-1$
          "javax.servlet.http.HttpServletRequest", "javax.servlet.http.HttpServletResponse"}); //$NON-NLS-1$ //$NON-NLS-2$
      if (doGetMethod == null) {
        return false;
      }
      
      List<IXMethodInvocation> result = doGetMethod.findNodes(new MethodFilter(variableName, "add"), new int[]{IXASTNode.METHOD_INVOCATION});//$NON-NLS-1$
      if (result.size() > 0) {
        return true;
      }
      return false;
    }

    private boolean hasRemoveMethod(IXFieldDeclaration fieldDeclaration, String variableName){
      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) fieldDeclaration.getContainingType();
      // The whole containing type is searched, so a remove or clear call in any method, not only
      // doGet, suppresses the error.
      List<IXMethodInvocation> result = typeDeclaration.findNodes(new MethodFilter(variableName, "remove", "clear"), new int[]{IXASTNode.METHOD_INVOCATION});//$NON-NLS-1$//$NON-NLS-2$
      if (result.size() > 0) {
        return true;
      }
      return false;
    }

    private boolean isLeaksCollection(IXTypeBinding variableType) {
      // Matches when the field type's supertypes include java.util.List or java.util.Map, compared
      // as equal types through the TypeSet built here.
      IXTypeBinding.TypeSet typeComparator = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
      typeComparator.addClass("java.util", "List"); //$NON-NLS-1$ //$NON-NLS-2$
      typeComparator.addClass("java.util", "Map"); //$NON-NLS-1$ //$NON-NLS-2$
      return variableType.isSuperTypeContained(typeComparator, true);
    }
    
  }

  /**
   * Accepts a method invocation only when it is made on a variable whose name equals variableName
   * and its method name is one of methodNames. Matching is by name alone, so a local variable that
   * shares the field's name also matches.
   */
  private static class MethodFilter implements IFilter{

    private final List<String> methodNames;
    private String variableName = ""; //$NON-NLS-1$

    MethodFilter(String variableName, String... methodNames) {
      this.methodNames = Arrays.asList(methodNames);
      this.variableName = variableName;
    }

    public boolean accepts(Object obj) {
      if (obj instanceof IXMethodInvocation) {
        IXMethodInvocation methodInvocation = (IXMethodInvocation) obj;
        if (methodInvocation.isInvokedFromVariable() && methodInvocation.getVariableName().equals(variableName)) {
          if (methodNames.contains(methodInvocation.getName().getFullyQualifiedName())) {
            return true;
          }
        }
      }
      return false;
    }
  }
}
