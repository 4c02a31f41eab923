/*
 * Inspects each object creation inside JUnit 3, 4 or 5 test code and flags a FileInputStream built
 * from a string literal that holds a path separator, that is, a hard-coded path. The checker
 * attaches its errors to the node under the ERRORS attribute and returns TRUE only when at least
 * one was found; DefaultJavaErrorDisplay is set as the display.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.ArrayList;
import java.util.List;

public class AHLOD extends JavaRule {

  /**
   * Matched with contains rather than equals, so any qualified name that includes this text is
   * treated as the stream type.
   */
  private String FILEINPUTSTEAM = "java.io.FileInputStream";

  public AHLOD(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new AHLODChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // class instance creations
    return new int[] { IXASTNode.CLASS_INSTANCE_CREATION };
  }

  private final class AHLODChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node node, IXASTNode javaNode) {
      IXClassInstanceCreation xClassInstanceCreation = (IXClassInstanceCreation) javaNode;
      List<JtestError> errors = new ArrayList<>();
      // Creations outside code that JUnitUtil accepts as a JUnit 3, 4 or 5 test are never flagged.
      if (!JUnitUtil.isJUnitTest(xClassInstanceCreation,
          JUnitUtil::isJUnit3Test, JUnitUtil::isJUnit4Test, JUnitUtil::isJUnit5Test)) {
        return ICheckerType.FALSE;
      }

      IXTypeBinding xTypeBinding = xClassInstanceCreation.resolveTypeBinding();
      if (xTypeBinding.getQualifiedName2().contains(FILEINPUTSTEAM)) {
        List<IXExpression> xArguments = xClassInstanceCreation.arguments();
        // Only literal arguments are examined: new FileInputStream("data/in.txt") is flagged,
        // while new FileInputStream(path) is not, whatever path holds.
        if (xArguments.stream().anyMatch(xArg -> IXASTNode.STRING_LITERAL == xArg.getNodeType()
            && containsFileSeparator((IXStringLiteral) xArg))) {
          errors.add(new JtestError(getPosition(xClassInstanceCreation), getErrorMessage(1)));
        }
      }
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * True when the literal's value contains a forward slash or a backslash, so both Unix-style
     * and Windows-style separators count.
     */
    private boolean containsFileSeparator(IXStringLiteral xArg) {
      if (xArg.getLiteralValue().contains("/") || xArg.getLiteralValue().contains("\\")) {
        return true;
      }
      return false;
    }

  }
}
