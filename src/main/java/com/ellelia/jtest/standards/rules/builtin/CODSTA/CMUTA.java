/*
 * Reports the public and protected constructors of classes that ImmutabilityUtil judges immutable,
 * one error per such constructor. getHeadNodeTypes selects type declarations, build installs the
 * checker and a multi-error display, and check collects errors in a list stored on the head node
 * under "ERRORS". Private and package-private constructors, and all methods of classes not judged
 * immutable, are never reported.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks for a public and protected constructors of an immutable class.
 */
public class CMUTA extends JavaRule
{
  /** Head node type: type declaration. */
  private static final int[] _HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };

  /**
   * Constructor.
   * @param ruleTemplate Implemented rule template extension.
   */
  public CMUTA(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /** (non-Javadoc) @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node) */
  @Override
  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new ConstructorChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  /** (non-Javadoc) @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes() */
  @Override
  protected int[] getHeadNodeTypes()
  {
    return _HEAD_NODES;
  }

  private final class ConstructorChecker implements IJavaNodeChecker
  {
    /**
     * Checks for a public and protected constructors of an immutable class.
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
      IXTypeBinding typeBind = tdecl.resolveBinding();

      List errors = new ArrayList();

      // The binding and the declaration's project go to the immutability test; if it fails, no
      // method is scanned, the list stays empty and FALSE is returned.
      if (ImmutabilityUtil.isImmutable(typeBind, tdecl.getJavaProject()))
      {//check the methodDeclaration;
        IXMethodDeclaration[] mdecList = tdecl.getMethods();
        
        for (IXMethodDeclaration mdecl : mdecList)
        {
          int mods = mdecl.getModifiers();
          // The label is computed for every method but used only when the test below passes; that
          // test admits only public or protected constructors, so "protected" is right whenever
          // the modifier is not public, e.g. a protected constructor gives "protected" and a
          // public one "public".
          String privacy = XModifierUtil.isPublic(mods) ? "public" : "protected";

          //only add the constructor if it is public/protected.
          if (mdecl.isConstructor() && (XModifierUtil.isPublic(mods) || XModifierUtil.isProtected(mods)))
          {
            errors.add(new JtestError(getPosition(mdecl.getName()),
              getErrorMessage(1, privacy)));
          }
        }
      }
      // Each qualifying constructor adds one entry, so a class with two public constructors gets
      // two errors in a single attribute.
      if (errors.size() > 0)
      {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }
}
