package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * <p>
 * Look for the use of the 'p' character in a floating point literal hexadecimal
 * number.
 * 
 * <pre>
 * float baddhex = <font color="red">0xBADCAFEp2</font>;       // <<< Bad
 * float z = 0xFp2;            // <<< Bad
 * float k = 0xDp12;           // <<< Bad
 * </pre>
 */
public class HBE extends JavaRule
{
  public HBE(JtestRuleTemplate template) {
    super(template);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new HexChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[ ] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class HexChecker implements IJavaNodeChecker
  {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXNumberLiteral xnl = (IXNumberLiteral) javanode;
      // Lower-casing lets "0X" and an upper-case "P" match as well.
      String value = xnl.toString().toLowerCase();
      // Hex digits stop at 'f', so a 'p' in a hex literal can only be the binary exponent. For
      // example, 0xFp2 is 15 × 2² = 60.0.
      if (value.startsWith("0x") && value.indexOf('p') != -1) {
        // The message quotes the literal as written, not the lower-cased copy.
        JtestError error = 
          new JtestError(getPosition(xnl), getErrorMessage(1, xnl.toString()));
        node.setAttribute("ERROR", error);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }
  }
  
  /* We only want NumberLiteral nodes from compilation units.
   */
  private final static int[] HEAD_NODES = { IXASTNode.NUMBER_LITERAL };

}
