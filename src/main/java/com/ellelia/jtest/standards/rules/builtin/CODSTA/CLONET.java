/*
 * Reports a class whose public clone method does not declare java.lang.CloneNotSupportedException,
 * but only for classes that are not interfaces or anonymous, are not final, resolve to a binding
 * and have Cloneable among their super-interfaces. getHeadNodeTypes registers type declarations,
 * build attaches the checker and a single-error display, and check works through a chain of early
 * FALSE returns. Only when every filter passes and no thrown type matches does it store one
 * JtestError on the head node and return TRUE.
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

/**
 * Checks that the public clone() method of a non-final class implementing Cloneable
 * declares java.lang.CloneNotSupportedException.
 */
public class CLONET extends JavaRule {

  /** Head node type: type declaration. */
  private static final int[] NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };

  private class NodeChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> head_node, IXASTNode astNode) {
      // Virtual nodes are rejected before the cast to IXTypeDeclaration below.
      if (astNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      // we look for classes only

      IXTypeDeclaration typeDecl = (IXTypeDeclaration) astNode;
      if (typeDecl.isInterface()) {
        return ICheckerType.FALSE;
      }
      IXTypeBinding xTypeBinding = typeDecl.resolveBinding();
      // Without a binding the modifiers and super-interfaces cannot be read, so the class is
      // skipped rather than reported.
      if (xTypeBinding == null) {
        return ICheckerType.FALSE;
      }
      if (XModifierUtil.isFinal(xTypeBinding.getModifiers())) {
        return ICheckerType.FALSE;
      }
      if (!xTypeBinding.isSuperInterfaceContain(JAVA_LANG_CLONEABLE, true)) {
        return ICheckerType.FALSE;
      }
      if (xTypeBinding.isAnonymous())
      {
        return ICheckerType.FALSE;
      }
      // find the no-argument clone() method
      IXMethodDeclaration cloneMethod = typeDecl.findMethod(CLONE_METHOD_NAME, EMPTY_ARGUMENTS_LIST);
      // A class that does not declare this clone method itself gives no report.
      if (cloneMethod == null) {
        return ICheckerType.FALSE;
      }
      IXMethodBinding binding = cloneMethod.resolveBinding();
      // Public-ness is read from the declaration's modifiers, but the thrown types come from this
      // binding, so an unresolved binding ends the check.
      if (XASTNodeUtil.isNullBinding(binding)) {// if no binding: less error
        return ICheckerType.FALSE;
      }
      int modifiers = cloneMethod.getModifiers();
      if (!XModifierUtil.isPublic(modifiers)) {
        return ICheckerType.FALSE;
      }
      // is public but also check for all exception. If java.lang.CloneNotSupportedException is thrown then no error.
      boolean throwsCloneNotSupported = false;
      // Matching is by exact qualified name, so a clone that only declares a broader type still
      // fails: "throws Exception" yields "java.lang.Exception", which is not equal, and the error
      // is raised.
      IXTypeBinding[] excptions = binding.getExceptionTypes();
      for (IXTypeBinding exception : excptions) {
        if (CLONE_NOT_SUPPORTED_EXCEPTION.equals(exception.getQualifiedName())) {
          throwsCloneNotSupported = true;
          break;
        }
      }
      if (!throwsCloneNotSupported) {
        // The error is placed on the clone method's name and uses message number 1.
        head_node.setAttribute("ERROR", new JtestError(getPosition(cloneMethod.getName()), getErrorMessage(1)));
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  private static final String CLONE_METHOD_NAME = "clone";
  private static final String JAVA_LANG_CLONEABLE = "java.lang.Cloneable";
  private static final String CLONE_NOT_SUPPORTED_EXCEPTION = "java.lang.CloneNotSupportedException";
  private static final String[] EMPTY_ARGUMENTS_LIST = null;

  /**
   * Constructor.
   * @param ruleTemplate Implemented rule template extension.
   */
  public CLONET(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /** (non-Javadoc) @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes() */
  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  /** (non-Javadoc) @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node) */
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    // build installs a new checker and display on every head node it receives.
    head_node.setNodeChecker(new NodeChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

}
