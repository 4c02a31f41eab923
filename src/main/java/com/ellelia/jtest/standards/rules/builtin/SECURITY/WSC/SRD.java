/*
 * Reports uses of java.util.Random and Math.random(). These are constructor calls and Random::new
 * references whose type resolves exactly to java.util.Random, and calls named random whose binding
 * is declared in java.lang.Math. SRDChecker handles one node of the three head types and builds at
 * most one error for it. It stores the list under the node's ERRORS attribute for the default
 * display and returns TRUE only when the list is non-empty. Subclasses of Random are not matched,
 * because every test compares the exact qualified name.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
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

public class SRD extends JavaRule {

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new SRDChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // Each type listed here has its own branch in SRDChecker.check. A type added here without a
    // branch there is never reported.
    return new int[]{IXASTNode.CLASS_INSTANCE_CREATION, IXASTNode.CREATION_REFERENCE, IXASTNode.METHOD_INVOCATION};
  }

  private static final String RANDOM = "java.util.Random";
  private static final String METHOD_RANDOM = "random";
  private static final String PACKAGE_RANDOM = "java.lang.Math";
  /**
   * This constant is only message text and is never compared against code.
   */
  private static final String METHOD_CLASS_INVOCATION = "Math.random()";

  private final class SRDChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
      // A list is used because the display reads ERRORS as a list, although each node adds at most
      // one entry.
      List<JtestError> errors = new ArrayList<JtestError>();
      final int nodeType = javaNode.getNodeType();
      if (nodeType == IXASTNode.CLASS_INSTANCE_CREATION) {
        IXClassInstanceCreation xClassInstanceCreation = (IXClassInstanceCreation)javaNode;
        if (xClassInstanceCreation.resolveTypeBinding().getQualifiedName2().equals(RANDOM)) {
          // The error is placed on the next simple name after the creation, not on the
          // creation itself.
          errors.add(new JtestError(getPosition(xClassInstanceCreation.getNextNode(new int[]{IXASTNode.SIMPLE_NAME})), getErrorMessage(1, RANDOM)));
        }
      } else if (nodeType == IXASTNode.CREATION_REFERENCE) {
        IXCreationReference xCreationReference = (IXCreationReference)javaNode;
        // This covers constructor references such as Random::new, and the error sits on the
        // referenced type.
        if (xCreationReference.getType().resolveBinding().getQualifiedName2().equals(RANDOM)) {
          errors.add(new JtestError(getPosition(xCreationReference.getType()), getErrorMessage(1, RANDOM)));
        }
      } else if (nodeType == IXASTNode.METHOD_INVOCATION) {
        IXMethodInvocation xMethodInvocation = (IXMethodInvocation)javaNode;
        // The name is checked first, so bindings are resolved only for calls named random.
        if (xMethodInvocation.getName().getIdentifier().equals(METHOD_RANDOM)) {
          //Unresolved binding, nothing to report
          if (isNullBinding(xMethodInvocation.resolveMethodBinding())) {
            return ICheckerType.FALSE;
          }
          // Only java.lang.Math matches, so a random() method on any other class passes.
          if (xMethodInvocation.resolveMethodBinding().getDeclaringClass().getQualifiedName2().equals(PACKAGE_RANDOM)) {
            errors.add(new JtestError(getPosition(xMethodInvocation.getName()), getErrorMessage(1, METHOD_CLASS_INVOCATION)));
          }
        }
      }

      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  public SRD(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

}
