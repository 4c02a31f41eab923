/*
 * Reports assignments that store a value tracked by getCheckedName into a simply named variable
 * that is less accessible than the enclosing method. getMutableParameterVisitor hands the base
 * rule a MyVisitor. For each assignment, visit strips parentheses and one cast from the right
 * side, skips self-assignments, and resolves the left side's binding. It then adds message 1 for
 * fields or message 2 for other variables to the shared _errors list.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;

/**
 * SMO - SecurityMutableObjects
 */
public class SMO extends AbstractMutableParameterRule {

  public SMO(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  MutableParameterVisitor getMutableParameterVisitor() {
    return new MyVisitor();
  }

  private final class MyVisitor extends MutableParameterVisitor {
    /**
     * Every path returns true, so nested expressions are still visited.
     */
    public boolean visit(IXAssignment node) {

      IXExpression lhs = node.getLeftHandSide().getRidOfParenthesizedExpression();
      IXExpression rhs = node.getRightHandSide().getRidOfParenthesizedExpression();

      // Only one cast is removed: "(Foo)(bar)" becomes "bar" once the parentheses inside it are
      // stripped.
      if(rhs.getNodeType() == IXASTNode.CAST_EXPRESSION) {
        rhs = ((IXCastExpression)rhs).getExpression().getRidOfParenthesizedExpression();
      }

      String name;
      // A null result means the right side is not tracked. A non-null result is the name that
      // appears in the message.
      if((name = getCheckedName(rhs)) == null) {
        return true;
      }

      if(lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
        // An assignment such as "x = x" is not reported.
        if(((IXSimpleName)lhs).getIdentifier().equals(((IXSimpleName)rhs)
                                                                    .getIdentifier())) {
          return true;
        }
        IXVariableBinding lVarBind = null;

        if((lhs.getNodeType() == IXASTNode.QUALIFIED_NAME) ||
           (lhs.getNodeType() == IXASTNode.SIMPLE_NAME)) {
          IXBinding lBind = ((IXSimpleName)lhs).resolveBinding();
          if(lBind.getKind() == IXBinding.VARIABLE) {
            lVarBind = (IXVariableBinding)lBind;
          }
        }

        // The error is positioned at the whole assignment. The message names both the tracked
        // value and the target variable.
        if(lVarBind != null && isLessAccess(node, lVarBind)) {
          if(lVarBind.isField()) {
            _errors.add(new JtestError(getPosition(node),
                                       getErrorMessage(1, name, lVarBind.getName())));
          } else {
            _errors.add(new JtestError(getPosition(node),
                                       getErrorMessage(2, name, lVarBind.getName())));
          }
        }
      }
      return true;
    }

    /**
     * Returns true when the enclosing method is more open than the variable. For example, a
     * private field assigned in a public method gives true. A protected field gives true in a
     * public method but false in a protected one. A package-private variable gives true in a
     * protected or public method. A public variable always gives false.
     */
    private boolean isLessAccess(IXASTNode node, IXVariableBinding rVarBind) {

      IXMethodDeclaration mdecl = node.getEnclosingMethod();

      // Assignments outside any method, such as those in initializers, are never reported.
      if(mdecl == null) {
        return false;
      }

      // It has to be more open access
      int methMods = mdecl.getModifiers();
      int varMods = rVarBind.getModifiers();

      if(XModifierUtil.isPublic(varMods)) {
        return false;
      } else if(XModifierUtil.isProtected(varMods)) {
        return !XModifierUtil.isPrivate(methMods) && !XModifierUtil.isPackagePrivate(
          methMods) && !XModifierUtil.isProtected(methMods);

      } else if(XModifierUtil.isPackagePrivate(varMods)) {
        return !XModifierUtil.isPrivate(methMods) && !XModifierUtil.isPackagePrivate(
          methMods);
      } else {
        return !XModifierUtil.isPrivate(methMods);
      }
    }
  }
}
