/*
 * Flags each call to instantiate whose resolved method is declared by a class named Beans in
 * package java.beans. NodeChecker sees every method invocation and tests the call name first. It
 * then resolves the method binding, its declaring class and that class's package, and returns
 * FALSE as soon as any of these is a null binding. A match stores one error under "ERROR", placed
 * on the invoked method name, for the single-error display set up in build.
 */
package com.ellelia.jtest.standards.rules.builtin.SERVLET;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * <pre>
 * Avoid calling java.beans.Beans.instantiate.
 * Name: BINS
 * </pre>
 */
public class BINS extends JavaRule{
  
  private static final int[] NODE_TYPES = new int[] {IXASTNode.METHOD_INVOCATION};
  private static final String INSTANTIATE_METHOD = "instantiate"; //$NON-NLS-1$
  private static final String JAVA_BEANS = "java.beans"; //$NON-NLS-1$
  private static final String BEANS = "Beans"; //$NON-NLS-1$

  public BINS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  private final class NodeChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      if(javaNode.isVirtualNode()){
        return ICheckerType.FALSE; 
      }
      
      // The cast holds because getHeadNodeTypes registers only METHOD_INVOCATION nodes.
      IXMethodInvocation methodInvocation = (IXMethodInvocation)javaNode;
      String methodName = methodInvocation.getName().getFullyQualifiedName();
      // The string test runs first, so bindings are resolved only for calls named instantiate.
      if(INSTANTIATE_METHOD.equals(methodName)){
        IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
        if(XASTNodeUtil.isNullBinding(methodBinding)){
          return ICheckerType.FALSE;
        }
        IXTypeBinding declaringClass = methodBinding.getDeclaringClass();
        if(XASTNodeUtil.isNullBinding(declaringClass)){
          return ICheckerType.FALSE;
        }
        // Both the simple class name and the exact package name must match; a user class named
        // Beans in another package, or an instantiate method on another java.beans class, is not
        // flagged.
        if(BEANS.equals(declaringClass.getName())){
          IXPackageBinding packageBinding = declaringClass.getPackage();
          if(XASTNodeUtil.isNullBinding(packageBinding)){
            return ICheckerType.FALSE;
          }
          if(JAVA_BEANS.equals(packageBinding.getName())){
            // Placing the error on the name node marks "instantiate" itself rather than the whole
            // call expression.
            node.setAttribute("ERROR", new JtestError(getPosition(methodInvocation.getName()), 
                                                    getErrorMessage(1)));
            return ICheckerType.TRUE;
          }
        }
      }
      return ICheckerType.FALSE;
    }
  }
}
