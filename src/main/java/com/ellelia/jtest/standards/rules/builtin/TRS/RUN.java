package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * A class which implements the Runnable interface should provide synchronization for the run() method.
 * If not marked Concurrency, appear as concurrent or sequential, report it.
 */
public class RUN extends AbstractParameterizedRule
{
  public static final String IGNORE_CONCURRENCY_TAG = "IGNORE_CONCURRENCY_TAG";
  public static final boolean IGNORE_CONCURRENCY_TAG_TRUE = true;

  private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};

  public RUN(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new RunnableChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  private final class RunnableChecker
    implements IJavaNodeChecker
  {
    private final boolean _bIgnoreConcurrencyTag;

    private RunnableChecker()
    {
      // The option is read once, when build() creates this checker, so later changes to the stored
      // value do not reach this instance.
      _bIgnoreConcurrencyTag = getBooleanStoreValue(IGNORE_CONCURRENCY_TAG);
    }

    /**
     * Reports at most one error per type: the first run() that is not synchronized. Any later ones
     * in the same type are not reported.
     */
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
      // Interfaces are never reported, even when they name Runnable.
      if (!xtd.isInterface() && implementsRunnable(xtd))
      {
        IXMethodDeclaration[] xmds = xtd.getMethods();
        for (int i = 0; i < xmds.length; i++)
        {
          IXMethodDeclaration xmd = xmds[i];
          if (isRunMethod(xmd) && !isSynchronized(xmd))
          {
            JtestError error = new JtestError(getPosition(xmd.getName()), getErrorMessage(1));
            node.setAttribute("ERROR", error);
            return TRUE;
          }
        }
      }

      return FALSE;
    }

    /**
     * Returns whether or not the type declaration implements java.lang.Runnable.
     *
     * @param xtd the type declaration.
     * @return <code>true</code> if the type declaration implements java.lang.Runnable,
     *         else <code>false</code>.
     */
    private boolean implementsRunnable(IXTypeDeclaration xtd)
    {
      // Only the interfaces returned by getInterfaces() are compared, by exact qualified name. An
      // unresolved binding counts as not implementing Runnable.
      IXTypeBinding ixtb = xtd.resolveBinding();
      if (!isNullBinding(ixtb))
      {
        IXTypeBinding[] ifaces = ixtb.getInterfaces();
        for (int i = 0; i < ifaces.length; i++)
        {
          IXTypeBinding iface = ifaces[i];
          String qn = iface.getQualifiedName2();
          if ("java.lang.Runnable".equals(qn))
            return true;
        }

        return false;
      }
      else
        return false;
    }

    /**
     * Returns whether or not the given method declaration is an implementation of
     * java.lang.Runnable.run().
     *
     * @param xmd the method declaration.
     * @return <code>true</code> if the method declaration is an implementation of
     *         java.lang.Runnable.run(), else <code>false</code>.
     */
    private boolean isRunMethod(IXMethodDeclaration xmd)
    {
      // A method matches only if it is named run, takes no parameters and has a resolved void
      // return type. If the return type is unresolved, the method is never reported.
      String name = xmd.getName().getIdentifier();

      //typical run method
      if ("run".equals(name) && xmd.parameters().size() == 0)
      {
        IXType xt = xmd.getReturnType2();
        IXTypeBinding ixtb = xt.resolveBinding();
        if (!isNullBinding(ixtb) && ixtb.isVoidType())
          return true;
      }

      return false;
    }

    /**
     * Returns whether or not the given method declaration is synchronized. A method
     * declaration is considered synchronized if it declares the <code>synchronized</code>
     * modifier OR if it contains a synchronized statement.
     *
     * @param xmd the method decalration.
     * @return <code>true</code> if the method declaration is synchronized, else
     *         <code>false</code>.
     */
    private boolean isSynchronized(IXMethodDeclaration xmd)
    {
      // Three checks, in order: the synchronized modifier, any synchronized statement anywhere in
      // the method, and the tag, which is checked only when the option is on. One matching node is
      // enough, so the whole body need not be covered.
      if (XModifierUtil.isSynchronized(xmd.getModifiers()))
        return true;
      List xsss = xmd.findNodes(new int[]{IXASTNode.SYNCHRONIZED_STATEMENT});
      if (xsss.size() > 0)
        return true;

      if (_bIgnoreConcurrencyTag)
      {
        IXJavadoc xj = xmd.getJavadoc();
        if (null != xj)
        {
          List<IXJavadocTag> xjts = xj.getTags("@concurrency");
          for (IXJavadocTag xjt : xjts)
          {
            IXJavadocTagValue xjtv = xjt.getValue();
            if (null != xjtv)
            {
              // The value is trimmed and lower-cased, so " Concurrent " matches. Tags with no
              // value, or with any other value, are skipped and the next tag is tried.
              String value = xjtv.getValue().trim().toLowerCase();
              if ("concurrent".equals(value) || "sequential".equals(value))
              {
                return true;
              }
            }
          }
        }
      }

      return false;
    }
  }
}
