/*
 * Reports calls to java.lang.System.loadLibrary made inside a class that lists
 * javax.ejb.SessionBean or javax.ejb.EntityBean among the interfaces on its declaration. The rule
 * visits every method invocation node. Its NodeChecker first filters by the enclosing type
 * declaration, then resolves the call's binding and compares the declaring class and the method
 * name. A match stores a JtestError under the node's "ERROR" attribute and returns TRUE, and the
 * single-error display set up in build reports it.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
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

import java.util.List;

/**
 * Enterprise Java beans are not allowed to use java.lang.System
 * to make calls to loadLibrary.
 */
public class LNL extends JavaRule {

  private static final int[] NODE_TYPES = { IXASTNode.METHOD_INVOCATION };
  private static final String JAVA_LANG_SYSTEM = "java.lang.System";
  private static final String METHOD_NAME = "loadLibrary";
  private static final String SESSION_BEAN_INTERFACE = "javax.ejb.SessionBean";
  private static final String ENTITY_BEAN_INTERFACE = "javax.ejb.EntityBean";

  public LNL(JtestRuleTemplate template) {
    super(template);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new NodeChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      // Virtual node check
      if (javaNode.isVirtualNode()) return ICheckerType.FALSE;
      // The nearest enclosing type declaration decides whether the call counts, and an invocation
      // with no enclosing type is ignored.
      IXTypeDeclaration enclosingClass = javaNode.getEnclosingNode(IXASTNode.TYPE_DECLARATION);
      if (enclosingClass == null) return ICheckerType.FALSE;
      // The bean filter runs before any binding of the call is resolved, so calls in ordinary
      // classes are dropped early.
      if(isNotImplementingInterfaces(enclosingClass)) return ICheckerType.FALSE;
      IXMethodInvocation methodInvocation = (IXMethodInvocation) javaNode;
      IXMethodBinding methodBinding = methodInvocation.resolveMethodBinding();
      if (XASTNodeUtil.isNullBinding(methodBinding)) return ICheckerType.FALSE;
      IXTypeBinding classBinding = methodBinding.getDeclaringClass();
      if (isNullBinding(classBinding)) return ICheckerType.FALSE;
      String className = classBinding.getQualifiedName2();
      // Both the fully qualified declaring class and the method name must match, so a loadLibrary
      // method on any other class is not reported.
      if (JAVA_LANG_SYSTEM.equals(className) && METHOD_NAME.equals(methodBinding.getName())) {
        IXTypeBinding enclosingClassBinding = enclosingClass.resolveBinding();
        if (XASTNodeUtil.isNullBinding(enclosingClassBinding)) return ICheckerType.FALSE;
        // The message argument is the enclosing class's simple name from its binding, not the
        // called method, while the position is that of the whole invocation.
        node.setAttribute("ERROR", new JtestError(getPosition(javaNode), getErrorMessage(1, enclosingClassBinding.getName())));
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Returns true, meaning skip, when every interface listed on this declaration resolves and
     * none of them is SessionBean or EntityBean. A class with no implements clause therefore also
     * returns true.
     */
    private boolean isNotImplementingInterfaces(IXTypeDeclaration enclosingClass) {
      List<IXType> superInterfaceTypes= enclosingClass.superInterfaceTypes();
      for(IXType superInterfaceType : superInterfaceTypes) {
        IXTypeBinding interfaceBinding = superInterfaceType.resolveBinding();
        // An interface that cannot be resolved ends the scan with false, so the class is treated
        // as a bean and its calls are checked.
        if(XASTNodeUtil.isNullBinding(interfaceBinding)) return false;
        if(SESSION_BEAN_INTERFACE.equals(interfaceBinding.getQualifiedName()) || ENTITY_BEAN_INTERFACE.equals(interfaceBinding.getQualifiedName())) return false;
      }
      return true;
    }
    
  }

}
