/*
 * Counts, for each class, enum or annotation declaration, the methods it declares with the
 * synchronized modifier, split into static and non-static. The type is reported only when both
 * counts are above zero. The message carries the type's name and both counts, and the error is
 * attached to the node under "ERROR" for the default display. Synchronized blocks inside method
 * bodies do not affect the counts.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Avoid using both static and non-static synchronized methods in the same class.
 */
public class SNSM extends JavaRule
{
  /**
   * All three node kinds are handled by casting to IXAbstractTypeDeclaration in the checker.
   */
  private static final int[] HEAD_NODES = {IXASTNode.ANNOTATION_TYPE_DECLARATION,
                                           IXASTNode.ENUM_DECLARATION,
                                           IXASTNode.TYPE_DECLARATION};

  public SNSM(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new SynchronizedCollectionChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  private final class SynchronizedCollectionChecker
    implements IJavaNodeChecker
  {
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      IXAbstractTypeDeclaration xatd = (IXAbstractTypeDeclaration) javanode;
      // Reset for every declaration checked, so counts never carry over between types.
      int staticSize = 0, nonStaticSize = 0;
      IXMethodDeclaration[] xmds = xatd.getMethods();
      for (IXMethodDeclaration xmd : xmds)
      {
        int mods = xmd.getModifiers();
        // Methods without the synchronized modifier are ignored entirely, whether or not they are
        // static.
        if (XModifierUtil.isSynchronized(mods))
        {
          if (XModifierUtil.isStatic(mods))
            staticSize ++;
          else
            nonStaticSize ++;
        }
      }

      // For example, two static synchronized methods and one instance synchronized method give 2
      // and 1, which is reported; three static and zero instance give no report.
      if (staticSize != 0 && nonStaticSize != 0)
      {
        //Mixing static and non-static synchronized methods is an error
        IXSimpleName xsn = xatd.getName();
        // The message arguments are ordered as type name, then static count, then non-static
        // count, as decimal strings.
        JtestError error = new JtestError(getPosition(xsn),
                                          getErrorMessage(1, xsn.getIdentifier(),
                                                          String.valueOf(staticSize),
                                                          String.valueOf(nonStaticSize)));
        node.setAttribute("ERROR", error);
        return ICheckerType.TRUE;
      }

      //No mix of static and non-static synchronized methods
      return ICheckerType.FALSE;
    }
  }
}
