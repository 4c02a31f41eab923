/*
 * Flags integer and long literals written in octal form, such as 010 or -017L. Each number
 * literal's text, leading minus included, is matched against a pattern, and on a match a
 * ready-built error is stored on the node for the default single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UOL extends JavaRule {
  private class NodeChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) {
      final IXNumberLiteral numberLiteral = (IXNumberLiteral) javaNode;
      // Only integral literals reach the pattern, so floating-point text is never tested.
      if (numberLiteral.isIntegerValue() || numberLiteral.isLongValue()) {
        final Matcher matcher = _PATTERN.matcher(numberLiteral.getNumberLiteralIncludePrefixOperator());
        if (matcher.matches()) {
          // The message shows the literal as written, minus sign included.
          node.setAttribute("ERROR", new JtestError(getPosition(numberLiteral), getErrorMessage(1, numberLiteral.getNumberLiteralIncludePrefixOperator())));
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }
  }

  private static final int[ ] _NODE_TYPES = new int[ ] { IXASTNode.NUMBER_LITERAL };

  /**
   * A leading 0 must be followed by a digit 1-7, so 0, 00, 007, 09 and 0x10 do not match, while
   * 010, 0777L and -05 do.
   */
  private static final String _REGEX_EXPR = "^(-)?0[1-7][0-7]*(L|l)?$"; //$NON-NLS-1$

  private static final Pattern _PATTERN = Pattern.compile(_REGEX_EXPR);

  public UOL(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[ ] getHeadNodeTypes() {
    return _NODE_TYPES;
  }

  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

}
