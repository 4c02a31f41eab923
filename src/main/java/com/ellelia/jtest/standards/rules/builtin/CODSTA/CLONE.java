/*
 * Flags Cloneable concrete classes whose cloning contract is incomplete. The checker runs on each
 * non-virtual, resolved, non-interface, non-anonymous type declaration whose supertypes include
 * java.lang.Cloneable. It reports the type's name in two cases: when no clone method is found, and
 * when the clone method declares CloneNotSupportedException but is not public. Both cases store
 * the same message under the ERROR attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class CLONE extends JavaRule {
  
  private static final int[] NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };
  
  private static final String CLONE_METHOD_NAME = "clone";
  private static final String JAVA_LANG_CLONEABLE = "java.lang.Cloneable"; //$NON-NLS-1$
  private static final String CLONE_NOT_SUPPORTED_EXCEPTION = "java.lang.CloneNotSupportedException"; //$NON-NLS-1$ 
  private static final String[] EMPTY_ARGUMENTS_LIST = null;
  
  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  public CLONE(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  private class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      
      final IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
      final IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
      if(XASTNodeUtil.isNullBinding(typeBinding)) {
        return ICheckerType.FALSE;
      }
      
      // Interfaces, anonymous classes and types without Cloneable among their superinterfaces are
      // outside the rule, so each returns FALSE before any method lookup.
      if(typeDeclaration.isInterface()) {
        return ICheckerType.FALSE;
      }

      if(typeBinding.isAnonymous()) {
        return ICheckerType.FALSE;
      }

      if(!typeBinding.isSuperInterfaceContain(JAVA_LANG_CLONEABLE, true)) {
        return ICheckerType.FALSE;
      }
      
      // The method is looked up by the name clone together with EMPTY_ARGUMENTS_LIST; if nothing
      // is found, the class itself is reported.
      final IXMethodDeclaration cloneMethod = typeDeclaration.findMethod(CLONE_METHOD_NAME, EMPTY_ARGUMENTS_LIST);
      if (cloneMethod == null) {
        node.setAttribute("ERROR", new JtestError(getPosition(typeDeclaration.getName()), getErrorMessage(1)));
        return ICheckerType.TRUE;
      }

      final IXMethodBinding cloneMethodBinding = cloneMethod.resolveBinding();
      // An unresolved clone method gives no reliable throws clause to inspect, so no report is
      // made.
      if (XASTNodeUtil.isNullBinding(cloneMethodBinding)) {
        return ICheckerType.FALSE;
      }

      boolean hasException = false;
      // The search stops at the first declared exception whose qualified name is exactly
      // java.lang.CloneNotSupportedException.
      for (final IXTypeBinding exceptionType : cloneMethodBinding.getExceptionTypes()) {
        if (CLONE_NOT_SUPPORTED_EXCEPTION.equals(exceptionType.getQualifiedName())) {
          hasException = true;
          break;
        }
      }

      // For example, protected Object clone() throws CloneNotSupportedException is flagged. A
      // public clone with the same throws clause is not flagged, and neither is a protected clone
      // without it.
      if (hasException) {
        final int modifiers = cloneMethod.getModifiers(); 
        if(!XModifierUtil.isPublic(modifiers)) {
          node.setAttribute("ERROR", new JtestError(getPosition(typeDeclaration.getName()), getErrorMessage(1)));
          return ICheckerType.TRUE;
        }
      }

      return ICheckerType.FALSE;
    }
    
  }
}
