/*
 * Runs on method invocations: AssertChecker accepts a call that sits in JUnit 3 test code (the
 * top-level class has junit.framework.TestCase in its hierarchy) or in a JUnit 4 or 5 test method,
 * resolves to a JUnit assertion, and has no String parameter. AssertError then reports the call at
 * its name, putting the name of the nearest enclosing method declaration in the message. The
 * IGNORE_ASSERT_EQUALS option is read when each checker is created in build.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Collections;
import java.util.List;

/**
 * Flags JUnit assertion calls in test code that do not take a message string.
 */
public final class ASSERT extends AbstractParameterizedRule {
  // method invocations
  private static final int[] HEAD_NODES = new int[] {IXASTNode.METHOD_INVOCATION};

  /**
   * Option key; when its stored value is true, assertEquals calls are skipped by name alone,
   * whichever overload they use.
   */
  public static final String IGNORE_ASSERT_EQUALS = "IGNORE_ASSERT_EQUALS";
  public static final boolean IGNORE_ASSERT_EQUALS_DEFAULT = true;

  public ASSERT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new AssertChecker());
    head_node.setErrorDisplay(new AssertError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class AssertChecker implements IJavaNodeChecker {
    private final boolean _bIgnoreAssertEqualsObject;

    private AssertChecker() {
      _bIgnoreAssertEqualsObject = getBooleanStoreValue(IGNORE_ASSERT_EQUALS);
    }

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXASTNode astnode = javanode;
      // Only method invocations are examined, even though the head node types already limit the
      // nodes to these.
      if (astnode.getNodeType() != IXASTNode.METHOD_INVOCATION) {
        return ICheckerType.FALSE;
      }
      // JUnit 3 detection uses the top-level class, so a call inside a nested class still counts
      // when the outer class extends TestCase; a node with no top-level class is skipped.
      IXTypeDeclaration type = RulesUtil.getTopLevelClass(astnode);
      if (type == null) {
        return ICheckerType.FALSE;
      }
      IXMethodInvocation mv = (IXMethodInvocation) astnode;
      // Check if is constructor
      IXMethodBinding mb = mv.resolveMethodBinding();
      // Unresolved calls and constructor calls fall through to FALSE.
      if (!isNullBinding(mb) && !mb.isConstructor()) {
        IXTypeBinding tbind = type.resolveBinding();
        boolean isJUnit3 = false;
        if (!isNullBinding(tbind)) {
          List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
          if (tbind.isHierarchyContain(hier, "junit.framework.TestCase")) {
            isJUnit3 = true;
          }
        }
        // Outside JUnit 3 classes the decision is made per method: the enclosing method itself
        // must qualify as a JUnit 4 or 5 test method.
        if (!isJUnit3) {
          IXMethodDeclaration mdecl = mv.getEnclosingMethod();
          if (!isJunit4OrJunit5(mdecl)) {
            return ICheckerType.FALSE;
          }
        }

        if (_bIgnoreAssertEqualsObject && "assertEquals".equals(mb.getName())) {
          return ICheckerType.FALSE;
        }

        IXTypeBinding tb = mb.getDeclaringClass();
        if (isNullBinding(tb)) return ICheckerType.FALSE;
        String qualName = tb.getQualifiedName();
        // The call must be an assertion either by its declaring class name or as an assertion
        // method from TestCase; other calls are ignored.
        if (!JUnitUtil.isAssertionClassName(qualName) &&
            !JUnitUtil.isAssertionMethodFromTestCase(mb)) {
          return ICheckerType.FALSE;
        }
        IXTypeBinding[] params = mb.getParameterTypes();
        // Any String parameter is taken as the message, so an overload whose String parameters are
        // compared values is skipped too; for example assertTrue(boolean) is flagged and
        // assertTrue(String, boolean) is not.
        for (IXTypeBinding param : params) {
          if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(param.getQualifiedName2())) {
            return ICheckerType.FALSE;
          }
        }
        // now should be OK
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    private boolean isJunit4OrJunit5(IXMethodDeclaration mdecl) {
      // A method that counts as a JUnit 4 test, a JUnit 5 test, or both is accepted; one that
      // counts as neither is rejected.
      return JUnitUtil.isJUnit4TestMethod(mdecl) || JUnitUtil.isJunit5TestMethod(mdecl);
    }
  }

  /** Reports the assertion call together with the name of its enclosing method. */
  private final class AssertError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
        Node<IXASTNode, IXCompilationUnit> node) {
      IXMethodInvocation mv = (IXMethodInvocation) node.getCurrentJavaNode();
      IXSimpleName name = mv.getName();
      IXMethodDeclaration enclosingMethod = getEnclosingMethod(mv);
      if (enclosingMethod != null) {
        String errorMessage =
            getErrorMessage(1, name.getIdentifier(), enclosingMethod.getName().getIdentifier());
        return toJtestErrorArray(new JtestError(getPosition(name), errorMessage));
      } else {
        // Reached when no method declaration encloses the call, for example an assertion in an
        // instance initializer block of a TestCase subclass, which the checker accepts; no error
        // is reported then.
        return Collections.emptyList();
      }
    }

    /**
     * Returns the nearest METHOD_DECLARATION ancestor, so for a call inside a method of an
     * anonymous class, that inner method's name is used; null when the walk reaches the root.
     */
    private IXMethodDeclaration getEnclosingMethod(IXMethodInvocation mv) {
      IXASTNode enclosingBodyDecl = mv.getParent();
      while (enclosingBodyDecl != null) {
        if (enclosingBodyDecl.getNodeType() == IXASTNode.METHOD_DECLARATION) {
          return (IXMethodDeclaration) enclosingBodyDecl;
        }

        enclosingBodyDecl = enclosingBodyDecl.getParent();
      }

      return null;
    }
  }
}
