/*
 * Reports a switch statement or switch expression over an enum when some enum constants have no
 * case. SwitchChecker collects the enum's constants from its declared fields and removes each one
 * named by a case label. If any remain, it stores one error under ERROR that lists them and points
 * at the switch keyword, and DefaultJavaSingleErrorDisplay shows it.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXGuardedPattern;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Rule that reports switch statements and switch expressions over an enum
 * which do not handle all enum constants.
 */
public final class NAECS extends JavaRule {
  // switch statement and switch expression nodes
  private static final int[] NODE_TYPES = {
      IXASTNode.SWITCH_STATEMENT,
      IXASTNode.SWITCH_EXPRESSION
  };

  public NAECS( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected void build( Node<IXASTNode, IXCompilationUnit> headNode ) {
    headNode.setNodeChecker( new SwitchChecker() );
    headNode.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private final class SwitchChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode ) {
      final IXTypeBinding exprTypeBinding;
      final List<IXSwitchCase> switchCases;
      final IXSyntaxKeyword switchKeyword;
      // Any node that is not a switch statement is cast to a switch expression, so NODE_TYPES must
      // list only these two kinds.
      if( javaNode.getNodeType() == IXASTNode.SWITCH_STATEMENT ) {
        IXSwitchStatement switchStatement = (IXSwitchStatement)javaNode;
        // Both branches fill the same three values, so the checks below do not depend on which
        // switch form was visited.
        exprTypeBinding = switchStatement.getExpression().resolveTypeBinding();
        switchCases = switchStatement.cases();
        switchKeyword = switchStatement.getSwitchKeyword();
      }
      else {
        IXSwitchExpression switchExpression = (IXSwitchExpression)javaNode;
        exprTypeBinding = switchExpression.getExpression().resolveTypeBinding();
        switchCases = switchExpression.cases();
        switchKeyword = switchExpression.getSwitchKeyword();
      }
      if( isNullBinding( exprTypeBinding ) ) {
        return ICheckerType.FALSE;
      }
      // Switches over strings, integers or other non-enum types are not checked.
      if( !exprTypeBinding.isEnum() ) {
        return ICheckerType.FALSE;
      }
      IXVariableBinding[] declaredFields = exprTypeBinding.getDeclaredFields();
      List<IXVariableBinding> enumConstants = new ArrayList<>();
      // Getting enum constants based on declared fields
      for( IXVariableBinding field : declaredFields ) {
        // Only fields marked as enum constants are kept, so other fields an enum declares are
        // ignored.
        if( field.isEnumConstant() ) {
          enumConstants.add( field );
        }
      }
      // Removing enum constants handled in switch cases
      for( IXSwitchCase sCase : switchCases ) {
        List<IXExpression> expressions = sCase.getExpressions();
        // A case with no expressions, such as default, removes nothing, so a default branch does
        // not prevent the report.
        if( expressions.isEmpty() ) {
          continue;
        }
        for( IXExpression caseExpr : expressions ) {
          // Case labels that resolve to variable bindings are removed by equality with the
          // constant bindings. A label that is not an IXName, or that does not resolve, removes
          // nothing.
          if( caseExpr instanceof IXName ) {
            IXBinding caseBinding = ((IXName)caseExpr).resolveBinding();
            if( !isNullBinding( caseBinding ) ) {
              if( caseBinding.getKind() == IXBinding.VARIABLE ) {
                enumConstants.remove( caseBinding );
              }
            }
          }
          else if (caseExpr instanceof IXGuardedPattern) {
            // Any guarded pattern case ends the check with no report, since coverage by patterns
            // is not analysed here.
            return ICheckerType.FALSE;
          }
        }
      }
      // When every constant has a case, there is no violation.
      if( enumConstants.isEmpty() ) {
        return ICheckerType.FALSE;
      }
      // Getting list of missed enum constants for error message
      StringBuilder missedEnumConstants = null;
      // Names are joined in declaration order with ", ". For example, constants RED, GREEN and
      // BLUE with only GREEN handled give "RED, BLUE".
      for( IXVariableBinding enumConst : enumConstants ) {
        if (missedEnumConstants == null) {
          missedEnumConstants = Optional.ofNullable(enumConst.getName())
                                        .map(StringBuilder::new)
                                        .orElse(null);
        }
        else {
          missedEnumConstants.append(", ").append(enumConst.getName());
        }
      }
      // Message 1 is used for a single missing constant and message 2 for several; for example,
      // two remaining constants select index 2.
      int errIndex = (enumConstants.size() == 1) ? 1 : 2;
      // The error points at the switch keyword rather than at the selector expression.
      node.setAttribute(
          "ERROR",
          new JtestError( getPosition( switchKeyword ),
                      getErrorMessage( errIndex, Objects.requireNonNull(missedEnumConstants).toString() ) ) );
      return ICheckerType.TRUE;
    }
  }
}
