/*
 * Reports each simple name that refers to the FOLLOW_LINKS constant of
 * java.nio.file.FileVisitOption. The checker visits every simple name, resolves it to a variable
 * binding, and requires both the declaring enum's qualified name and the identifier text to match.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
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

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The {@code java.nio.file.FileVisitOption#FOLLOW_LINKS} must not be used.
 * </p>
 */
public class FOLLOW extends JavaRule {

  private final class FOLLOWChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node node, IXASTNode javaNode) {

      IXSimpleName xSimpleName = (IXSimpleName) javaNode;
      List<JtestError> errors = new ArrayList<JtestError>();

      // Names that are not variables, such as type or method names, are skipped without resolving.
      if (xSimpleName.isVariable()) {
        IXBinding xBinding = xSimpleName.resolveBinding();
        if (xBinding == null) {
          return ICheckerType.FALSE;
        }

        // The cast depends on isVariable having confirmed that this name denotes a variable.
        IXVariableBinding xVariableBinding = (IXVariableBinding) xBinding;

        if (xVariableBinding.isField() && xVariableBinding.isEnumConstant()) {
          IXTypeBinding xDeclaringClass = xVariableBinding.getDeclaringClass();
          // Both tests are needed: another enum may also declare a FOLLOW_LINKS constant, and
          // FileVisitOption's other constants must pass.
          if (!FILEVISITOPTION_CLASS.equals(xDeclaringClass.getQualifiedName())) {
            return ICheckerType.FALSE;
          }
          if (!FILEVISITOPTION_FIELD.equals(xSimpleName.getIdentifier())) {
            return ICheckerType.FALSE;
          }
          errors.add(new JtestError(getPosition(xSimpleName), getErrorMessage(1)));
        }
      }

      // The list holds at most one error, since each visited name yields a single finding.
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  private static String FILEVISITOPTION_CLASS = "java.nio.file.FileVisitOption"; //$NON-NLS-1$
  private static String FILEVISITOPTION_FIELD = "FOLLOW_LINKS"; //$NON-NLS-1$

  public FOLLOW(JtestRuleTemplate rule) {
    super(rule);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new FOLLOWChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXASTNode.SIMPLE_NAME };
  }

}
