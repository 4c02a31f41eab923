/*
 * Flags character and string literals that are exactly a colon or a semicolon, the usual path
 * separators. Head nodes are both literal kinds, and the checker branches on node type so that
 * each cast matches the node. A hit builds one error naming the literal and the File constant to
 * use instead, stores it under "ERROR" and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.PORT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Rule PORT-PSC - Do not use hard-coded path separators.
 * 
 */
public class PSC extends JavaRule {
  // character literals and string literals
  private static final int[] LITERALS = new int[] {IXASTNode.CHARACTER_LITERAL,
                                                   IXASTNode.STRING_LITERAL
                                                  };

  public PSC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new PathSepChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }
   
  protected int[] getHeadNodeTypes() {
    return LITERALS;
  }
  
  private final class PathSepChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      JtestError err = null;
      // string literal
      if (javanode.getNodeType() == IXASTNode.STRING_LITERAL) {
        IXStringLiteral sl = (IXStringLiteral)javanode;
        String strVal = sl.getLiteralValue();
        // Only a literal whose whole value is ":" or ";" matches; text such as "a:b" or "x;y" is
        // not flagged.
        if (":".equals(strVal) || ";".equals(strVal)) {
          // For the string ";" the message arguments are the value wrapped in double quotes and
          // the suggested replacement "File.pathSeparator".
          err = new JtestError(getPosition(javanode), 
            getErrorMessage(1, '"' + strVal + '"', "File.pathSeparator"));
        }
      } 
      // character literal
      else if (javanode.getNodeType() == IXASTNode.CHARACTER_LITERAL) {
        IXCharacterLiteral cl = (IXCharacterLiteral)javanode;
        char val = cl.charValue();
        if (':' == val || ';' == val) {
          // The char case wraps the value in single quotes and suggests File.pathSeparatorChar,
          // the char counterpart of the string case.
          err = new JtestError(getPosition(javanode), 
            getErrorMessage(1, '\'' + Character.toString(val) + '\'', "File.pathSeparatorChar"));
        }
      }
      // err stays null for any literal that did not match, and that leads to FALSE.
      if (err != null) {
        node.setAttribute("ERROR", err);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }  
}
