package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * Helper visitor that maps each variable to the set of variables whose
 * assigned values depend on it.
 * Only simple names are considered as references.
 */
class DependencyVisitor extends XASTVisitor
{
  /**
   * The key is the binding of a referenced variable, and the value is the set of variables whose
   * assigned value mentions it. For example, after `b = foo(a); c = foo(a);` the key a maps to {b,
   * c}. A HashSet keeps repeated assignments from adding duplicates.
   */
  private final Map<IXBinding,Set<IXVariableBinding>> _dependencies = new HashMap<IXBinding,Set<IXVariableBinding>>();

  @Override
  public boolean visit(IXAssignment assign)
  {
    // Returning true lets nested assignments, such as `x = (y = z)`, be visited as well.
    processAssignment(assign);
    return true;
  }

  @Override
  public boolean visit(IXMethodInvocation methInv)
  {
    IXMethodBinding mbind = methInv.resolveMethodBinding();
    // A call such as `list.add(x)` is treated like an assignment, so list is recorded as depending
    // on x.
    if (!RulesUtil.isNullBinding(mbind) && isCollectionAdd(mbind))
    {
      IXExpression expr = methInv.getExpression();
      // Only a receiver that is a name resolving to a variable is handled. Calls without a
      // receiver, or on other expressions such as `getList().add(x)`, record nothing.
      if (expr instanceof IXName)
      {
        IXBinding bind = ((IXName)expr).resolveBinding();
        if (!RulesUtil.isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE)
        {
          List<IXExpression> args = methInv.arguments();
          if (args.size() > 0)
          {
            // Only the last argument is scanned, so for `add(int, E)` the names in the element
            // expression are the ones recorded.
            IXExpression lastArg = args.get(args.size() - 1);
            List<IXSimpleName> sns = lastArg.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
            addDependencies((IXVariableBinding)bind, sns);
          }
        }
      }
    }
    return true;
  }

  @Override
  public boolean visit(IXVariableDeclarationFragment frag)
  {
    processAssignment(frag);
    return true;
  }

  Map<IXBinding,Set<IXVariableBinding>> getDependencies()
  {
    // This is the live map rather than a copy, so further visits keep changing what the caller
    // sees.
    return _dependencies;
  }

  private void addDependencies(IXVariableBinding vbind, List<IXSimpleName> sns)
  {
    int size = sns.size();
    for (int i=0; i<size; i++)
    {
      IXSimpleName sn = sns.get(i);
      IXBinding bind = sn.resolveBinding();
      // Method and type names also appear among the simple names found. The VARIABLE kind test
      // drops them, and names used in concatenation or string construction are skipped too.
      if (!RulesUtil.isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE &&
          !isInConcatenationOrNewString(sn))
      {
        Set<IXVariableBinding> depends = _dependencies.get(bind);
        if (depends == null)
        {
          depends = new HashSet<IXVariableBinding>();
          _dependencies.put(bind, depends);
        }
        depends.add(vbind);
      }
    }
  }  

  /*
   * If the given IXASTNode is an assignment, records the variables referenced
   * in the assigned expression as dependencies of the assigned variable.
   * 
   * @param node the node to process
   */
  private void processAssignment(IXASTNode node)
  {
    // A null result means the node is skipped. Otherwise element 0 is the assigned variable and
    // element 1 is the assigned expression.
    Object[] assignInfo = RulesUtil.getAssignment(node);
    if (assignInfo == null)
    {
      return;
    }
    
    IXVariableBinding vbind = (IXVariableBinding)assignInfo[0];
    IXExpression expr       = (IXExpression)assignInfo[1];

    List<IXSimpleName> sns = expr.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
    addDependencies(vbind, sns);
  }
  
	/**
	 * Determines whether or not the method binding passed in matches the
	 * signature of the Collection.<Type>add() method or the 
	 * Collection.<Type>addAll methods, which is an "add()-like" method.
	 * 
	 * @param mbind the method binding to be examined 
	 * @return true or false 
	 */
	private static boolean isCollectionAdd(IXMethodBinding mbind)
	{
		String name = mbind.getName();
		if (!"add".equals(name) && !"addAll".equals(name)) //$NON-NLS-1$ //$NON-NLS-2$
		{
		  return false;
		}
		
		// Name matches, now need to examine and see if it extends Collection or its subclass
		IXTypeBinding declType = mbind.getDeclaringClass();
		if (declType == null)
		{
		  return false;
		}
		
		// Interface hierarchy including the declaring type itself, so `add` declared directly on
		// Collection and `add` on a subinterface such as List both match.
		List<IXTypeBinding> hier = declType.getTypeHierarchyList(IXTypeBinding.INTERFACE,
		                                                         true /*canonicalize*/,
		                                                         true /*include self*/);	
		if (!declType.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_UTIL_COLLECTION))
		{
		  return false;
		}
	
		return true;
	}
	
	/*
	 * Performs a check to see if the given simple name is an operand of a '+' infix
	 * expression, or is inside the creation of a String, StringBuilder or StringBuffer.
	 * 
	 * @param sn the SimpleName node for analysis
	 * @return true if it is part of a concatenation or a new string instance
	 */
	private static boolean isInConcatenationOrNewString(IXSimpleName sn)
	{
	  // Parentheses are skipped, so `(a) + b` still counts as concatenation.
	  IXASTNode parent = RulesUtil.getNonParenParent(sn);
	  if (parent == null)
	  {
	    // A simple name found under an expression always has a parent. A null here aborts the
	    // whole visit.
	    throw new IllegalStateException("Parent is null for node: " + sn.toString()); //$NON-NLS-1$
	  }
	  
	  if (parent.getNodeType() == IXASTNode.INFIX_EXPRESSION)
	  {
	    IXInfixExpression.Operator oper = ((IXInfixExpression)parent).getOperator();
	    // Any '+' counts, numeric addition included, so `b = a + 1` records no dependency on a.
	    if (IXInfixExpression.Operator.PLUS.equals(oper)) // oper == '+'
	    {
	      return true;
	    }
	  }
		
	  // Otherwise look for an enclosing class instance creation of a string type
	  IXClassInstanceCreation cic = parent.getEnclosingNode(IXASTNode.CLASS_INSTANCE_CREATION);
	  if (cic != null)
	  {
	    IXType type = cic.getType();
	    IXTypeBinding tbind = type.resolveBinding();
	    // When the created type cannot be resolved, the name is not excluded.
	    if (XASTNodeUtil.isNullBinding(tbind))
	    {
	      return false;
	    }
	    String qualName = tbind.getQualifiedName();
	    if (!XASTNodeUtil.isNullBinding(tbind) && 
	        (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qualName) || 
	         "java.lang.StringBuilder".equals(qualName) || //$NON-NLS-1$
	         "java.lang.StringBuffer".equals(qualName))) //$NON-NLS-1$
	    {
	      return true;
	    }
 	  }
		return false;
	}	
}
