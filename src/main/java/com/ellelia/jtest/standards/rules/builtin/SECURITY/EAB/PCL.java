/*
 * Flags privileged-action classes whose run method body spans more lines of code than a configured
 * limit. customBuildAction reads the limit once, falling back to 10 when the stored value is not
 * an integer. The checker resolves each type declaration, keeps only non-interface types that
 * PrivilegedActionUtil accepts under _checkPA and _checkPEA, and finds the run method. It then
 * counts code lines from the first statement's start line to the last statement's end line. When
 * the count exceeds the limit, it stores the error on the node under "ERROR" and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.BV.AbstractPrivilegedActionRule;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.PrivilegedActionUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * PCL - PrivilegedCodeLength
 */
public class PCL extends AbstractPrivilegedActionRule implements IJtestLogger {

  public static final String NUMBER_LINES = "NUMBER_LINES";
  // default number of lines for PrivilegedCodeLength is 10
  public static final int DEFAULT_NUMBER_LINES = 10;

  private int _numberLines = 0;

  public PCL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Reads the configured maximum number of lines.
   */
  @Override
  protected void customBuildAction() {
    try {
      String numberLinesStr = getStringStoreValue(NUMBER_LINES);
      // A null, empty or non-numeric stored value makes parseInt throw NumberFormatException,
      // which takes the fallback below.
      _numberLines = Integer.parseInt(numberLinesStr);
    }
    catch (NumberFormatException nfe) {
      debug(nfe);
      // default number of lines for PrivilegedCodeLength is 10
      _numberLines = DEFAULT_NUMBER_LINES;
    }
  }

  /**
   * Get the IJavaErrorDisplay for this checker.
   */
  @Override
  protected IJavaErrorDisplay getErrorDisplay() {
    return new DefaultJavaSingleErrorDisplay();
  }

  /**
   * Get the INodeChecker for this checker.
   */
  @Override
  protected IJavaNodeChecker getNodeChecker() {
    return new PrivilegedCodeChecker();
  }

  private final class PrivilegedCodeChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {

      IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
      IXTypeBinding ixtb = xtd.resolveBinding();

      if (PCL.isNullBinding(ixtb) || ixtb.isInterface() ||
          !PrivilegedActionUtil.isPrivilegedAction(ixtb, _checkPA, _checkPEA)) {
        return ICheckerType.FALSE;
      }

      IXMethodDeclaration xmd = PrivilegedActionUtil.getRunMethod(xtd);
      // Without a run method or a body there is nothing to measure, so such types are not
      // reported.
      if (xmd == null || xmd.getBody() == null)
        return ICheckerType.FALSE;

      IXBlock xb = xmd.getBody();
      int lineCount = getLineCount(xb);
      // A result of -1 covers an empty body, a body on one line, unknown line info, or a line walk
      // that never reached the end line. In that case the statement count is used instead, so
      // twelve statements written on one line count as 12.
      if (lineCount == -1)
        lineCount = xb.statements().size();
      // The comparison is strict: with the default of 10, a body of exactly 10 code lines passes
      // and one of 11 is flagged.
      if (lineCount > _numberLines)  {
        // The error points at the run method's name, and message 1 gets the class's simple
        // identifier and the limit.
        JtestError error = new JtestError(getPosition(xmd.getName()), getErrorMessage(1, xtd.getName().getIdentifier(), String.valueOf(_numberLines)));
        node.setAttribute("ERROR", error);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    private int getLineCount(IXBlock xb) {

      int numLines = 0;

      List<IXStatement> statements = xb.statements();

      int size = statements.size();
      if (size == 0)
        return -1;

      IXStatement start = statements.get(0);
      IXStatement end = statements.get(size-1);

      IXLine xlStart, xlEnd;

      xlStart = start.getStartLineNode();
      xlEnd = end.getEndLineNode();

      // Equal start and end lines mean the whole body sits on one line, and -1 sends the caller to
      // the statement count.
      if (xlStart == null || xlEnd == null || xlStart.equals(xlEnd)) {
        // either there's only one line or the lines are unknown
        return -1;
      }

      do {
        // The end line is counted before the loop breaks, which leaves xlStart non-null so the
        // check below passes.
        if (xlStart.equals(xlEnd)) {
          // incr for last line, break loop
          if (xlStart.hasCode()) // count only lines containing code
            numLines += 1;
          break;
        } else {
          if (xlStart.hasCode()) // count only lines containing code
            numLines += 1;
          xlStart = xlStart.getNextLine();
        }
      } while (xlStart != null);

      // A null here means the chain ended before the end line was found, so the partial count is
      // discarded.
      if (xlStart == null)
        return -1;


      return numLines;

    }
  }
}
