/*
 * Enforces one configured choice about trailing commas in array initializers: either forbid them
 * or require them. build parses COMMA_OPTION once into _avoidTrailingComma, which both inner
 * classes read. CommaChecker looks at the node just before the initializer's last non-whitespace
 * token and stores that node under "ERROR" when it breaks the setting. CommaError then reads the
 * stored node back and picks a message number from the same flag.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.common.math.UInteger;

import java.util.ArrayList;
import java.util.List;

/**
 * TCOMMA: checks for (or against) a trailing comma in array initializers.
 */
public final class TCOMMA extends AbstractParameterizedRule {
  // array initializer nodes
  private static final int[] ARRAY_INITS = new int[] { IXASTNode.ARRAY_INITIALIZER };
  
  public static final String COMMA_OPTION = "COMMA_OPTION";
  public static final String DISALLOW = "DISALLOW";
  /**
   * An option value of 1 makes the rule forbid trailing commas; any other parsed value makes it
   * require one.
   */
  public static final int COMMA_OPTION_DEFAULT = 1;// parameter default setting
  /**
   * Set in build and read by both CommaChecker and CommaError, so build must run before any check
   * or error display.
   */
  private boolean _avoidTrailingComma = false;

  public TCOMMA(JtestRuleTemplate template) {
    super(template);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    String array_option_str = getStringStoreValue(COMMA_OPTION);
    int option_value = UInteger.parseInt(array_option_str);
    _avoidTrailingComma = (option_value == 1);

    head_node.setNodeChecker(new CommaChecker());
    head_node.setErrorDisplay(new CommaError());
  }

  private final class CommaChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      if (javanode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }

      IXArrayInitializer initializer = (IXArrayInitializer) javanode;

      // Whitespace and comments are skipped when looking back. For {1, 2,}, with the closing brace
      // as the last token, the node found is the comma; for {1, 2} it is the element 2.
      IXASTNode previousNonWhitespaceAndCommentNode = initializer.getLastNonWhitespaceToken().getPreviousNonWhitespaceAndCommentNode();

      // With nothing before the last token there is no comma to judge, so nothing is reported.
      if (previousNonWhitespaceAndCommentNode == null) {
        return ICheckerType.FALSE;
      }

      // -109 is the comma node type
      boolean hasTrailingComma = (previousNonWhitespaceAndCommentNode.getNodeType() == -109);

      // Two of the four cases are errors: forbidding with a comma present, and requiring with
      // none. The stored node is then either the unwanted comma or the last token that should have
      // been followed by one.
      if ((_avoidTrailingComma && hasTrailingComma) || ((!_avoidTrailingComma) && (!hasTrailingComma))) {
        node.setAttribute("ERROR", previousNonWhitespaceAndCommentNode);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

  }

  @Override
  protected int[] getHeadNodeTypes() {
    return ARRAY_INITS;
  }

  private final class CommaError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      List<JtestError> jErrorList = new ArrayList<JtestError>();
      IXASTNode commaError = (IXASTNode) node.getAttribute("ERROR");

      // When the checker stored nothing, the list stays empty. Otherwise message 1 reports an
      // unwanted comma and message 2 a missing one.
      if (commaError != null) {
        if (_avoidTrailingComma) {
          jErrorList.add(new JtestError(getPosition(commaError), getErrorMessage(1)));
        } else {
          jErrorList.add(new JtestError(getPosition(commaError), getErrorMessage(2)));
        }
      }

      return toJtestErrorArray(jErrorList);
    }

  }

}
