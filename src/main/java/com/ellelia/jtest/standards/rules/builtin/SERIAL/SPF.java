/*
 * Reports a serializable, non-anonymous type that declares a serialPersistentFields field without
 * making it private, static and final. The checker resolves the type, finds the first field
 * fragment that SerialUtil identifies as serialPersistentFields, and then tests that field's
 * modifiers. A NullBindingException during the field search is passed to debug and the type is
 * skipped. The single error sits on the field name and is shown through
 * DefaultJavaSingleErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.NullBindingException;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.SerialUtil;

import java.util.Iterator;

public class SPF extends JavaRule implements IJtestLogger
{
  private final class SerialPersistentFieldsChecker implements
      IJavaNodeChecker, IJtestLogger
  {
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;

      IXTypeBinding ixtb = xtd.resolveBinding();

      if (isNullBinding(ixtb))
      {
        return FALSE;
      }

      // Anonymous types are skipped. The report message uses the declaration's simple name.
      if (ixtb.isAnonymous())
      {
        return FALSE;
      }

      if (!SerialUtil.isImplementsSerializable(ixtb, true))
      {
        return FALSE;
      }

      IXVariableDeclarationFragment xvdf = null;

      try
      {
        xvdf = getSerialPersistentFields(xtd);
      }
      catch (NullBindingException e)
      {
        debug(e);
        return FALSE;
      }

      if (xvdf == null)
      {
        return FALSE;
      }

      IXVariableBinding ixvb = xvdf.resolveBinding();

      if (isNullBinding(ixvb))
      {
        return FALSE;
      }

      // All three modifiers are required, so a field that is private static but not final is still
      // reported.
      if (isPrivateStaticFinal(ixvb))
      {
        return FALSE;
      }
      else
      {
        String className = xtd.getName().getIdentifier();
        // The error points at the offending field's name, and the message argument is the
        // enclosing class's simple name.
        JtestError error = new JtestError(getPosition(xvdf.getName()),
            getErrorMessage(1, className));
        node.setAttribute("ERROR", error);
        return TRUE;
      }
    }

    /**
     * Searches fragment by fragment because one field declaration can declare several variables.
     * Fragments with a null binding are skipped, the first match wins, and null means no such
     * field exists.
     */
    private IXVariableDeclarationFragment getSerialPersistentFields(
        IXTypeDeclaration xtd) throws NullBindingException
    {
      IXFieldDeclaration[] xfds = xtd.getFields();
      IXFieldDeclaration xfd;
      IXVariableDeclarationFragment xvdf;
      IXVariableBinding ixvb;

      for (int i = 0; i < xfds.length; i++)
      {
        xfd = xfds[i];
        for (Iterator iterator = xfd.fragments().iterator(); iterator
            .hasNext();)
        {
          xvdf = (IXVariableDeclarationFragment) iterator.next();

          ixvb = xvdf.resolveBinding();

          if (isNullBinding(ixvb))
          {
            continue;
          }

          if (SerialUtil.isSerialPersistentFields(ixvb))
          {
            return xvdf;
          }
        }
      }
      return null;
    }

    private boolean isPrivateStaticFinal(IXVariableBinding ixvb)
    {
      final int modifiers = ixvb.getModifiers();

      if (XModifierUtil.isPrivate(modifiers)
          && XModifierUtil.isStatic(modifiers)
          && XModifierUtil.isFinal(modifiers))
      {
        return true;
      }
      return false;
    }

  }

  /**
   * Only type declarations reach the checker.
   */
  private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };

  /**
   * Constructor.
   * 
   * @param ruleTemplate
   *          the implementation of this rule checker.
   */
  public SPF(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new SerialPersistentFieldsChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

}
