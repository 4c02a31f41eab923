/*
 * Reports a method declaration in which two or more parameters share the same type variable,
 * counting an array of a type variable as that variable. Each method declaration is a head node.
 * The checker skips code for which StandardsUtil.isJdk14OrPrevious holds. getDuplicateTypeArgument
 * then scans the parameters in order and returns the type node of the first parameter whose type
 * variable appears again later. check resolves that node, unwraps an array once more to get the
 * variable's name, and stores a JtestError naming the variable and the method under the ERROR
 * attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reports methods in which more than one parameter uses the same type variable.
 * 
 */
public class STA extends JavaRule {

  /**
   * Constructor
   */
  public STA(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new TypeArgumentChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Checks for duplicated type argument.
   * 
   */
  private final class TypeArgumentChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) throws Exception {
      if (StandardsUtil.isJdk14OrPrevious(javanode)) {
        return ICheckerType.FALSE;
      }

      final IXMethodDeclaration xmd = (IXMethodDeclaration)javanode;
      // A non-null result is the type node of the earlier parameter, so the error points at the
      // first use of the repeated variable.
      final IXType xt = getDuplicateTypeArgument(xmd);
      if (xt != null) {
        IXTypeBinding ixtb = xt.resolveBinding();
        if (!isNullBinding(ixtb)) {
          // The stored node is the parameter's own type, so an array is unwrapped again here; for
          // T[] a, the message names T, not T[].
          if (ixtb.isArray()) {
            ixtb = ixtb.getElementType();
          }

          final JtestError error = new JtestError(getPosition(xt),
              getErrorMessage(1, ixtb.getName2(), xmd.getName().getIdentifier()));
          node.setAttribute("ERROR", error);
          return ICheckerType.TRUE;
        }
      }

      return ICheckerType.FALSE;
    }

    private IXType getDuplicateTypeArgument(final IXMethodDeclaration xmd) {
      List<IXSingleVariableDeclaration> parameters = xmd.parameters();
      // Fewer than two parameters cannot repeat a type variable, so no map is built and null is
      // returned.
      if (parameters.size() > 1) {
        Map<String, IXType> typeArgumentMap = new HashMap<String, IXType>();
        for (final Iterator<IXSingleVariableDeclaration> iterator = parameters.iterator(); iterator.hasNext();) {
          final IXSingleVariableDeclaration xsvd = iterator.next();
          final IXType xt = xsvd.getType();
          IXTypeBinding ixtb = xt.resolveBinding();
          // Parameters whose type binding cannot be resolved are skipped and never enter the map.
          if (!isNullBinding(ixtb)) {
            if (ixtb.isArray()) {
              ixtb = ixtb.getElementType();
            }

            // Only type-variable element types are recorded; parameters of concrete types such as
            // String never conflict here.
            if (ixtb.isTypeVariable()) {
              final String name = ixtb.getName2();
              final IXType xt0 = typeArgumentMap.get(name);
              // Example: <T> void m(T a, int n, T[] b) records T from a, skips n, then finds T
              // again from b and returns a's type node; the first repeat found ends the scan.
              if (xt0 != null) {
                return xt0;
              } else {
                typeArgumentMap.put(name, xt);
              }
            }
          }
        }
      }

      return null;
    }

  }

  private static final int[] HEAD_NODES = { IXASTNode.METHOD_DECLARATION }; // method declarations
}
