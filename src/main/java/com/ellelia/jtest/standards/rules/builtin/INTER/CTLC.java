/*
 * Flags calls to the static case-conversion methods of java.lang.Character that take a single char
 * argument, such as Character.toLowerCase(c). The rule registers only method-invocation nodes as
 * heads, and build attaches CTLCChecker and a DefaultJavaErrorDisplay to that head. For each
 * invocation the checker resolves the method and argument bindings, collects at most one error,
 * stores the list on the node under "ERRORS" and returns TRUE only when an error was found.
 */
package com.ellelia.jtest.standards.rules.builtin.INTER;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Define a rule CTLC in Java for checking if a method which provided by Java
 * class Character to transform the character case will be invoked.
 * <p>
 */
public class CTLC extends JavaRule {

  /**
   * Compared with the qualified name of the declaring class, so a call is flagged only when it
   * resolves to a method declared in Character itself.
   */
  private final static String CHARACTER_NAME = "java.lang.Character";
  private final static String TO_UPPERCASE_NAME = "toUpperCase";
  private final static String TO_LOWERCASE_NAME = "toLowerCase";

  private final class CTLCChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) throws Exception {
      // The cast holds because getHeadNodeTypes registers only method invocations; adding another
      // head type would need a node-type check here.
      final IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javaNode;
      final IXMethodBinding xMethodBinding = xMethodInvocation.resolveMethodBinding();
      // Unresolved invocations are skipped without an error.
      if (isNullBinding(xMethodBinding)) {
        return ICheckerType.FALSE;
      }
      final IXSimpleName xMethodName = xMethodInvocation.getName();

      final List<JtestError> errors = new ArrayList<>();
      final boolean bIsStatic = XModifierUtil.isStatic(xMethodBinding.getModifiers());
      final String sDeclaringClassName = xMethodBinding.getDeclaringClass().getQualifiedName();
      // Taken from the invocation's simple name, so it is the bare method name such as
      // "toLowerCase".
      final String sMethodName = xMethodName.getFullyQualifiedName();
      final List<IXExpression> args = xMethodInvocation.arguments();
      // Only single-argument calls get a type binding; any other argument count leaves it null.
      final IXTypeBinding xTypeBinding = args.size() == 1 ? args.get(0).resolveTypeBinding() : null;
      if (isNullBinding(xTypeBinding)) {
        return ICheckerType.FALSE;
      }
      // All three conditions must hold: Character.toLowerCase('A') is reported, while
      // Character.toLowerCase(65) passes an int, so isCharType fails and nothing is reported.
      if (bIsStatic && sDeclaringClassName.equals(CHARACTER_NAME) && xTypeBinding.isCharType()) {
        // Message 1 is for lower-casing and message 2 for upper-casing; a name equals at most one
        // of them, so the list holds at most one error.
        if (sMethodName.equals(TO_LOWERCASE_NAME)) {
          errors.add(new JtestError(getPosition(xMethodName), getErrorMessage(1)));
        }
        if (sMethodName.equals(TO_UPPERCASE_NAME)) {
          errors.add(new JtestError(getPosition(xMethodName), getErrorMessage(2)));
        }
      }

      if (errors.size() > 0) {
        // The list is left on the node under "ERRORS" for the error display set in build.
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

  }

  /**
   * Constructor.
   * 
   * @param template -Instance of JTestRuleTemplate.
   */
  public CTLC(final JtestRuleTemplate template) {
    super(template);
  }

  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new CTLCChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // method invocation
    return new int[] { IXASTNode.METHOD_INVOCATION };
  }

}
