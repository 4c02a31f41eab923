/*
 * Reports fields, local variables and method parameters whose resolved type is an array with a
 * name starting with "Date", in each type declaration. check collects variable declaration
 * fragments through findNodes and then the parameters of each method from getMethods. It tests
 * each resolved type with isDateArrayType and adds one JtestError per match, positioned at the
 * variable's name. The whole list is stored under "ERRORS" for the DefaultJavaErrorDisplay, and
 * FALSE is returned when nothing matched.
 */
package com.ellelia.jtest.standards.rules.builtin.GC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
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

public class DUD extends JavaRule {

  // -------------------------------------------------------------------------
  // --------------------------- PRIVATE STUFF -------------------------------
  // -------------------------------------------------------------------------

  private static final int[] _NODE_TYPES = new int[] {
    IXASTNode.TYPE_DECLARATION
  };

  /**
   * One check call handles a whole type declaration and may produce several errors, unlike the
   * single-error rules in this package.
   */
  private class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      // Errors from both passes, fragments first and then parameters, are collected here in that
      // order.
      List<JtestError> errors = new ArrayList<JtestError>();

      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
      // Collects every variable declaration fragment that findNodes returns for this type.
      // Fragments without a resolved binding are skipped.
      List<IXVariableDeclarationFragment> variables = typeDeclaration.findNodes(new int[] {
        IXASTNode.VARIABLE_DECLARATION_FRAGMENT
      });

      for (IXVariableDeclarationFragment fragment : variables) {
        IXVariableBinding variableBinding = fragment.resolveBinding();
        if (!isNullBinding(variableBinding) && isDateArrayType(variableBinding.getType())) {
          errors.add(new JtestError(getPosition(fragment.getName()),
                                       getErrorMessage(1, fragment.getName().getIdentifier())));
        }
      }

      // Parameters are declared as single variable declarations rather than fragments, so they
      // need this separate pass over the methods that getMethods returns.
      for (IXMethodDeclaration method : typeDeclaration.getMethods()) {
        List<IXSingleVariableDeclaration> parameters = method.parameters();
        for (IXSingleVariableDeclaration param : parameters) {
          IXVariableBinding variableBinding = param.resolveBinding();
          // A parameter with an unresolved binding is skipped, just as a fragment is.
          if (!isNullBinding(variableBinding) && isDateArrayType(variableBinding.getType())) {
            errors.add(new JtestError(getPosition(param.getName()),
                                         getErrorMessage(1, param.getName().getIdentifier())));

          }
        }
      }
      // The attribute is set only when at least one variable matched, so a type with no matches
      // leaves the node without "ERRORS".
      if (!errors.isEmpty()) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }

    }

    /**
     * Accepts a resolved type only when it is an array and its name begins with "Date". The test
     * is a prefix match on the binding name, so Date[] and Date[][] both pass, while a plain Date
     * does not.
     */
    private boolean isDateArrayType(IXTypeBinding typeBinding) {
      if (isNullBinding(typeBinding)) {
        return false;
      }
      if (typeBinding.getName().startsWith(_DATE_TYPE) && typeBinding.isArray()) {
        return true;
      }
      return false;
    }
  };

  /**
   * Prefix compared against the type binding's name in isDateArrayType.
   */
  private static final String _DATE_TYPE = "Date";

  // -------------------------------------------------------------------------
  // ---------------------------- PUBLIC METHODS -----------------------------
  // -------------------------------------------------------------------------

  public DUD(JtestRuleTemplate rt) {
    super(rt);
  }

  // -------------------------------------------------------------------------
  // --------------------------- PROTECTED METHODS ---------------------------
  // -------------------------------------------------------------------------

  @Override
  protected int[] getHeadNodeTypes() {
    return _NODE_TYPES;
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

}
