/*
 * Reports Java source files that declare no package, except files whose name contains
 * "module-info.". The rule registers compilation units as its only head node type, and build
 * attaches the checker and a single-error display to that head. For each unit the checker records
 * one error under the node's "ERROR" attribute and returns TRUE to report it; otherwise it returns
 * FALSE.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Do not declare classes, interfaces etc. which aren't put into any package.
 * <pre>
 * -----------
 * Example 1
 * -----------
 * 
 * <span style="color: #FF0000">public class A
 * {
 * }</span>
 * 
 * 
 * 
 * ------------------
 * Corrected example
 * ------------------
 * 
 *  <span style="color: #009900">
 *  
 * package examples.packages;
 * 
 * public class A
 * {
 * }</span>
 *  
 * 
 * </pre>
 * 
 */
public class UNDPN extends JavaRule
{
  /**
   * Only whole compilation units reach the checker, so each file yields at most one report.
   */
  private static final int[] NODE_TYPES = { IXASTNode.COMPILATION_UNIT };

  private static final String MODULE_INFO_FILE = "module-info."; //NON-NLS-1$

  /**
   * @param ruleTemplate template of the rule
   */
  public UNDPN(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return NODE_TYPES;
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
  {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  final private class NodeChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode)
    {
      // Virtual nodes are skipped and never reported.
      if (javaNode.isVirtualNode())
        return ICheckerType.FALSE;

      IXCompilationUnit compilationUnit = (IXCompilationUnit)javaNode;
      IXPackageDeclaration packageDeclaration = compilationUnit.getPackage();
      String fileName = compilationUnit.getFileName();

      // The exemption is a substring test on the file name: "module-info.java" without a package
      // passes, while a package-less "A.java" is reported.
      if (packageDeclaration == null && !fileName.contains(MODULE_INFO_FILE))
      {
        // The error is placed at the unit's start line node rather than at a type declaration.
        node.setAttribute("ERROR", new JtestError(getPosition(compilationUnit.getStartLineNode()), getErrorMessage(1)));
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }
  }
  
  
}
