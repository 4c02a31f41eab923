/*
 * Reports each static field that is not final in a class that ServletRulesUtil accepts as a
 * servlet. The checker runs on every type declaration, gathers its field declarations, and adds
 * one JtestError per offending variable fragment. The list is stored under the node attribute
 * "ERRORS", and TRUE is returned only when the list is non-empty.
 */
package com.ellelia.jtest.standards.rules.builtin.SERVLET;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NSIS extends JavaRule
{
  public NSIS(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  @Override
  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new NoStaticChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  // type declarations
  private static final int[] HEAD_NODES = new int[]{IXASTNode.TYPE_DECLARATION};
  // field declarations
  private static final int[] CHILD_NODES = new int[]{IXASTNode.FIELD_DECLARATION};

  private final class NoStaticChecker implements IJavaNodeChecker
  {
	public CheckType.CType check(Node node, IXASTNode javanode)
	{
	  IXTypeDeclaration typeInv = (IXTypeDeclaration)javanode;

	  if(!ServletRulesUtil.isServletClass(typeInv)) return FALSE;

	  List<JtestError> errors = checkStatic(typeInv);
	  if (!errors.isEmpty())
	  {
		node.setAttribute("ERRORS", errors);
		return TRUE;
	  } else return FALSE;
	}

	/**
	 * Modifiers are read per fragment through its binding, so each variable in a multi-variable
	 * declaration gets its own error. Example: static int a, b; yields two errors, one naming a
	 * and one naming b, while static final int c = 1; yields none.
	 */
	private List<JtestError> checkStatic(IXTypeDeclaration typeDecl)
    {
		List<JtestError> errors = new ArrayList<JtestError>();

		int mod = 0;
		List<IXVariableDeclarationFragment> varFragList;

		List<IXFieldDeclaration> childList = typeDecl.findNodes(CHILD_NODES);
		Iterator<IXFieldDeclaration> listIterator = childList.iterator();
		while(listIterator.hasNext())
		{
			varFragList = listIterator.next().fragments();
			Iterator<IXVariableDeclarationFragment> varFragIterator = varFragList.iterator();
			while(varFragIterator.hasNext())
			{
				IXVariableDeclarationFragment frag = varFragIterator.next();
				mod = frag.resolveBinding().getModifiers();
				// Static final fields are allowed, and instance fields are never reported.
				if(XModifierUtil.isStatic(mod) && !XModifierUtil.isFinal(mod))
				{
					errors.add(new JtestError(getPosition(frag.getName()),getErrorMessage(1, frag.getName().getIdentifier())));
				}
			}
		}
		return errors;
    }
  }
}
