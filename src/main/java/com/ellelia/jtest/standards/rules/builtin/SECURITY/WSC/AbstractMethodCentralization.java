/*
 * Flags calls to configured "dangerous" methods unless the call is made from inside one of the
 * configured allowed enclosing methods. build reads both lists from the rule store as
 * ';'-separated descriptions and turns each into a MethodInfo. It then hands them to a
 * MethodCentralizationChecker that runs on every method invocation. MethodsUtil turns invocations
 * and declarations into name-plus-declaring-class MethodInfo values for matching. When check
 * reports a call, it may first store the enclosing method's name as a node attribute, which
 * MethodCentralizationError reads to pick its message.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.google.common.collect.ImmutableList;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.MethodInfo;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractMethodCentralization extends LicensedJavaParameterizedRule
{
  AbstractMethodCentralization(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setErrorDisplay(new MethodCentralizationError());

	  // Each store value is split on SEPARATOR and every entry becomes one MethodInfo, so both
	  // lists keep the order the entries had in the store.
	  List<String> rawEnclosingMethods = new ListModel(SEPARATOR).load(getStringStoreValue(ENCLOSING_METHOD_LIST)).getList();
	  List<MethodInfo> enclosingMethods = readParameter(rawEnclosingMethods);
	  List<String> rawDangerousMethods = new ListModel(SEPARATOR).load(getStringStoreValue(DANGEROUS_METHOD_LIST)).getList();
	  List<MethodInfo> dangerousMethods = readParameter(rawDangerousMethods);
    // The checker receives copies made with ImmutableList.copyOf, so later changes to these local
    // lists cannot reach it.
    head_node.setNodeChecker(MethodCentralizationChecker.newInstance(enclosingMethods, dangerousMethods));
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }
  
	/**
	 * Only method invocations are visited, which is why check and the error display cast their
	 * node to IXMethodInvocation without testing it.
	 */
	private static final int[] NODE_TYPES = new int[] { IXASTNode.METHOD_INVOCATION };
	
	/**
	 * Node attribute key under which check stores the enclosing method's simple name for the error
	 * display.
	 */
	public static final String ENCLOSING_METHOD = "ENCLOSING_METHOD";
	public static final String ENCLOSING_METHOD_LIST = "ENCLOSING_METHOD_LIST";
  public static final String SEPARATOR = ";"; // Separates methods on the list
  public static final String TYPE_NAME_SEPARATOR = "#";
  public static final String DANGEROUS_METHOD_LIST = "DANGEROUS_METHOD_LIST";
  
  static final class MethodCentralizationChecker implements IJavaNodeChecker {
    private final List<MethodInfo> _enclosingMethods;
    private final List<MethodInfo> _dangerousMethods;

    private MethodCentralizationChecker(List<MethodInfo> enclosingMethods, List<MethodInfo> dangerousMethods) {
      _enclosingMethods = enclosingMethods;
      _dangerousMethods = dangerousMethods;
    }

    // Reports a dangerous call unless it is made from one of the allowed enclosing methods
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      IXMethodInvocation invokedMethod = (IXMethodInvocation) javanode;
      MethodInfo invokedMethodInfo = MethodsUtil.createMethodInfo(invokedMethod);
      boolean isDangerousMethod = false;
      // Every dangerous entry is tried in order; a match only marks the call as dangerous, and the
      // loop moves on unless an allowed enclosing method clears the call first. Example: dangerous
      // [exec], allowed [runCommand]; exec called inside runCommand returns FALSE in the inner
      // loop, while the same call inside main finds no allowed match, falls through, and yields
      // TRUE.
      for(MethodInfo dangerousMethod : _dangerousMethods) {
        if(dangerousMethod.matches(invokedMethodInfo)) {
          isDangerousMethod = true;
          IXMethodDeclaration enclosingMethod = invokedMethod.getEnclosingMethod();
          // A dangerous call with no enclosing method declaration is reported at once without
          // setting ENCLOSING_METHOD, so this path gives the error display no enclosing name.
          if(enclosingMethod == null) {
            return ICheckerType.TRUE;
          }
          String sEnclosingMethodName = MethodsUtil.getMethodIdentifier(enclosingMethod);

          // Set before the allowed-method test, so the attribute is written even when the call is
          // then cleared.
          node.setAttribute(ENCLOSING_METHOD, sEnclosingMethodName);
          MethodInfo enclosingMethodInfo = MethodsUtil.createMethodInfo(enclosingMethod);
          for (MethodInfo enclosing : _enclosingMethods) {
            if (enclosing.matches(enclosingMethodInfo)) {
              return ICheckerType.FALSE;
            }
          }
        }
      }
      // Reached only when at least one dangerous entry matched and no allowed enclosing method
      // did.
      if(isDangerousMethod) {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
    
    static MethodCentralizationChecker newInstance(List<MethodInfo> enclosingMethods, List<MethodInfo> dangerousMethods) {
      return new MethodCentralizationChecker(ImmutableList.copyOf(enclosingMethods), ImmutableList.copyOf(dangerousMethods));
    }
    
  }
  
  static class MethodsUtil {
    
    /**
     * Describes the method that contains the call, so it can be compared with the allowed
     * enclosing list.
     */
    static MethodInfo createMethodInfo(IXMethodDeclaration declaration) {
      String sEnclosingMethodName = getMethodIdentifier(declaration);
      String sEnclosingMethodDeclaringClass = getDeclaringClass(declaration);
      MethodInfo enclosingMethodInfo = new MethodInfo(sEnclosingMethodName, sEnclosingMethodDeclaringClass);
      return enclosingMethodInfo;
    }
    
    static MethodInfo createMethodInfo(IXMethodInvocation invokedMethod) {
      String sInvokedMethodName = getMethodIdentifier(invokedMethod);
      String sInvokedMethodDeclaringClass = getDeclaringClass(invokedMethod);
      MethodInfo invokedMethodInfo = MethodInfo.newInstance(sInvokedMethodName, sInvokedMethodDeclaringClass);
      return invokedMethodInfo;
    }

    static String getDeclaringClass(IXMethodDeclaration declaration) {
      IXMethodBinding methodBinding = declaration.resolveBinding();
      // With no resolvable binding the declaring class is an empty string, and the MethodInfo then
      // carries only the method name.
      if (isNullBinding(methodBinding)) {
        return "";
      }
      return methodBinding.getDeclaringClass().getQualifiedName();
    }
    
    static String getDeclaringClass(IXMethodInvocation invocation) {
      IXMethodBinding methodBinding = invocation.resolveMethodBinding();
      if (isNullBinding(methodBinding)) {
        return "";
      }
      return methodBinding.getDeclaringClass().getQualifiedName();
    }

    static String getMethodIdentifier(IXMethodDeclaration declaration) {
      return getIdentifier(declaration.getName());
    }
    static String getMethodIdentifier(IXMethodInvocation invocation) {
      return getIdentifier(invocation.getName());
    }
    
    private static String getIdentifier(IXSimpleName name) {
      return name.getIdentifier();
    }
  }

  /**
   * Converts each raw description with MethodInfo.createFromDescription, in list order; an empty
   * dangerous list gives an empty result, and check then never reports a call.
   */
  private static List<MethodInfo> readParameter(List<String> parameters) {
    List<MethodInfo> allMethodsInfo = new ArrayList<MethodInfo>(parameters.size());
    for (String sParameter : parameters) {
      allMethodsInfo.add(MethodInfo.createFromDescription(sParameter));
    }
    return allMethodsInfo;
  }
  /**
   * Builds the single error for a reported call, positioned at the method invocation itself.
   */
  private final class MethodCentralizationError implements IJavaErrorDisplay
  {    
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
    {
      

      IXMethodInvocation methodInvocation = (IXMethodInvocation) node.getCurrentJavaNode();
      String enclosingMethodName = (String)node.getAttribute(ENCLOSING_METHOD);

      String errorMessage;
      // Message 1 names both the called method and its enclosing method; message 2 names only the
      // called method and is used when no enclosing name was recorded.
      if (enclosingMethodName != null) {
    	  errorMessage = getErrorMessage(1, methodInvocation.getName().getIdentifier(), enclosingMethodName);
      } else {
    	  errorMessage = getErrorMessage(2, methodInvocation.getName().getIdentifier());
      }
      return Collections.singletonList((IJtestError)new JtestError(getPosition(methodInvocation), errorMessage));
    }

  }

}
