/*
 * Reports getters or setters that read or write the same field as an earlier accessor in the same
 * type declaration. A getter here is a non-constructor whose name starts with "get" in any case,
 * has a one-statement body and a non-void return type, and returns a non-constant field
 * (optionally through this. or clone()). A setter is a void "set" method with one parameter whose
 * single statement assigns a field. Methods are scanned in declaration order and each accessor is
 * recorded in a per-type list. A later accessor that matches a recorded one yields an error naming
 * the field and the earlier method. The three options read in build decide whether types must also
 * match and whether overriding methods are skipped.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RSK extends AbstractParameterizedRule
{
	/**
	 * When true, accessors that override or implement another method are skipped before any other
	 * test; read from IGNORE_OVER in build.
	 */
	boolean _ignoreOver; 
	/**
	 * When true, a setter is a duplicate only if an earlier setter wrote the same field with the
	 * same parameter type; when false, the field name alone decides.
	 */
	boolean _duplicateTypesSet ;
	/**
	 * Same choice for getters, comparing the qualified return type instead of a parameter type.
	 */
	boolean _duplicateTypesGet ;
	
	
	/**
	 * Node checker for TYPE_DECLARATION head nodes; owns the two accessor lists that the helper
	 * methods fill while check runs.
	 */
	private class AccessChecker implements IJavaNodeChecker
	{
		/**
		 * Getters recorded so far for the current type, in method order: field name, qualified
		 * return type and method name.
		 */
		private List<NameType> retvals;
		private List<NameType> setvals;

		AccessChecker()
		{
			retvals = new ArrayList<NameType>();
			setvals = new ArrayList<NameType>();
		}
		
		/**
		 * Only accessors after the first for a field are reported, because the first one is
		 * recorded and later ones are compared with it; returns TRUE and stores the JtestError
		 * list under "ERRORS" when at least one duplicate is found.
		 */
		public final CheckType.CType check(final Node node, IXASTNode javanode)
		{
			IXTypeDeclaration typeDecl = (IXTypeDeclaration)javanode;
			IXMethodDeclaration[] methDecls = typeDecl.getMethods();
			
			boolean error=false;
			
			// Lists are reset per type, so accessors of one class are never compared with those of
			// another.
			retvals = new ArrayList<NameType>();
			setvals = new ArrayList<NameType>();
			
			List<JtestError> errors = new ArrayList<JtestError>();
			
			for (int i = 0; i < methDecls.length; i++)
			{
				IXMethodDeclaration methDecl = methDecls[i];
				String name = methDecl.getName().getIdentifier();
				// The getter test runs first, so a name such as "getSetting" is only ever treated
				// as a getter; the case-insensitive check also accepts "GetX".
				if (name.toLowerCase().startsWith("get") && !methDecl.isConstructor())
				{
					MethInfo mi = getDuplicateGetterInfo(methDecl);
					if (mi != null)
					{
						error=true;
						// Message 1 receives the field name and the name of the earlier getter
						// that already returns it.
						JtestError err = new JtestError(getPosition(methDecl.getName()), getErrorMessage(1, mi.key, mi.name));
						errors.add(err);
					}
				}
				else if (name.toLowerCase().startsWith("set") && !methDecl.isConstructor())
				{
					MethInfo mi = getDuplicateSetterInfo(methDecl);
					if (mi != null)
					{
						error=true;
						JtestError err = new JtestError(getPosition(methDecl.getName()), getErrorMessage(2, mi.key, mi.name));
						errors.add(err);
					}
				}
			}
			if (! error)
				return FALSE;
			node.setAttribute("ERRORS",errors);
			return TRUE;
		}

		/**
		 * Returns the method name of the first entry with both the same field name and the same
		 * type, or null if none matches.
		 */
		private String containsCheckType(List<NameType> list, NameType nt)
		{
			Iterator<NameType> iter = list.iterator();
			NameType currName;
			while (iter.hasNext())
			{
				currName = iter.next();
				if (currName.name.equals(nt.name) && currName.type.equals(nt.type))
					return currName.methName;
			}
			return null;
		}
		
		/**
		 * Returns the method name of the first entry with the same field name regardless of type,
		 * or null.
		 */
		private String containsName(List<NameType> list, String name)
		{
			Iterator<NameType> iter = list.iterator();
			NameType nt;
			while (iter.hasNext())
			{
				nt = iter.next();
				if (nt.name.equals(name))
					return nt.methName;
			}
			return null;
		}
		
		/**
		 * Returns null for anything that is not a plain field getter; otherwise records the getter
		 * or reports the earlier one via getMethodInfo.
		 */
		private MethInfo getDuplicateGetterInfo(IXMethodDeclaration methDecl)
		{
			IXBlock body = methDecl.getBody();
			IXMethodBinding methBind = methDecl.resolveBinding();
			boolean isOver = (methBind.getOverriddenMethodBinding(false, false) != null);
			boolean isImpl = methBind.getImplementedMethodBinding() != null;
			if (_ignoreOver && (isOver || isImpl))
				return null;
			
			// Abstract and interface methods have no body and are never accessors.
			if (body == null)
				return null;
			List<IXStatement> stmts = body.statements();
			IXSimpleName simpName = methDecl.getName();
			String name = simpName.getIdentifier();
			IXType rtype = methDecl.getReturnType2();
			if (rtype == null)
				return null;
			IXTypeBinding rtypeBind = rtype.resolveBinding();
			String retType = rtypeBind.getQualifiedName();
			if (rtypeBind.isVoidType())
				return null;
			
			// Only one-statement bodies qualify, e.g. { return this.count; }.
			if (stmts.size() != 1)
				return null;
			ReturnInfo retInfo = isValidAccessor(methDecl);
			
			if (!retInfo.isAccessor)
				return null;
			
			simpName = retInfo.varName;
			
			if (simpName == null)
				return null;
			
				
			name = simpName.getIdentifier();
			// The returned name is assumed to resolve to a variable, since isValidAccessor already
			// checked its binding.
			IXVariableBinding varBind = (IXVariableBinding)simpName.resolveBinding();
			
			// Returning a local variable or parameter is not a field getter.
			if (!varBind.isField())
				return null;
			
			NameType nt = new NameType(name, retType, methDecl.getName().getIdentifier());
			// Example: getA() returns field a and is recorded; a later getAlias() returning a
			// yields MethInfo("a", "getA").
			return getMethodInfo(_duplicateTypesGet, retvals, nt, name);
		}
		
		private MethInfo getDuplicateSetterInfo(IXMethodDeclaration methDecl)
		{
			IXBlock body = methDecl.getBody();
			List<IXSingleVariableDeclaration> params = methDecl.parameters();
			IXMethodBinding methBind = methDecl.resolveBinding();
			boolean isOver = (methBind.getOverriddenMethodBinding(false, false) != null);
			boolean isImpl = methBind.getImplementedMethodBinding() != null;
			
			if (_ignoreOver && (isOver || isImpl))
				return null;
			
			if (body == null)
				return null;
			
			// Exactly one parameter is required; its qualified type becomes the comparison type,
			// e.g. "java.lang.String".
			if (params.size() != 1)
				return null;
			
			IXVariableDeclaration param = (IXVariableDeclaration)params.get(0);
			IXVariableBinding paramBind = param.resolveBinding();
			String paramType = paramBind.getType().getQualifiedName();
			List<IXStatement> stmts = body.statements();
			IXType rtype = methDecl.getReturnType2();
			
			if (!rtype.resolveBinding().isVoidType())
				return null;
			
			if (stmts.size() != 1)
				return null;
			
			
			// The single statement must be an expression statement holding an assignment, such as
			// this.value = v;.
			if (stmts.get(0).getNodeType() != IXASTNode.EXPRESSION_STATEMENT)
				return null;
			IXExpression expr = ((IXExpressionStatement)stmts.get(0)).getExpression();
			if (expr.getNodeType() != IXASTNode.ASSIGNMENT)
				return null;
			// getSetterInfo examines every assignment node inside the method, not only the
			// top-level one.
			SetInfo setInfo = getSetterInfo(methDecl);
			
			if (!setInfo.isSetter)
				return null;
			
			if (setInfo.varName == null)
				return null;
			String name;
			IXSimpleName simpName = setInfo.varName;
			name = simpName.getIdentifier();
			IXVariableBinding varBind = (IXVariableBinding)simpName.resolveBinding();
			
			NameType nt = new NameType(name, paramType, methDecl.getName().getIdentifier());
			
			
			if (!varBind.isField())
			{
				return null;
			}
			return getMethodInfo(_duplicateTypesSet, setvals, nt, name);
		}
		
		/**
		 * With allowDifferent false the field name alone matches; otherwise name and type must
		 * both match. A match returns the earlier method without recording the new one, so a third
		 * duplicate is still reported against the first. Example: int field a, getA() returns a as
		 * int and getB() returns a as long; types differ, so getB is reported only when
		 * allowDifferent is false.
		 */
		private MethInfo getMethodInfo(boolean allowDifferent, List<NameType> vals, NameType nt, String name)
		{
			String methName;
			if (! allowDifferent)
			{
				methName = containsName(vals, name);
				if (methName != null)
					return new MethInfo(name, methName);
			}
			else
			{
				methName = containsCheckType(vals, nt);
				if (methName != null)
					return new MethInfo(name, methName);
			}
			vals.add(nt);
			return null;

		}
		
		/**
		 * Each assignment target must be a field, named directly or through a field access;
		 * varName ends as the last such target. With no assignments isSetter stays true and
		 * varName null, which the caller rejects.
		 */
		private SetInfo getSetterInfo(IXMethodDeclaration methDecl)
		{
			List<IXAssignment> assigns = methDecl.findSubNodes(ASSIGNS);
			IXExpression lhs;
			SetInfo setInfo = new SetInfo();
			IXVariableBinding varBind;
			IXSimpleName simpName;
			for (IXAssignment assign : assigns)
			{
				lhs = assign.getLeftHandSide();
				simpName = stripThisSet(lhs);
				if (simpName == null)
				{
					setInfo.isSetter = false;
					return setInfo;
				}
				else 
					varBind = (IXVariableBinding)simpName.resolveBinding();
				if (!varBind.isField())
				{
					setInfo.isSetter = false;
					return setInfo;
				}
				setInfo.isSetter = true;
				setInfo.varName = simpName;
			}
			return setInfo;
		}
			
		/**
		 * Every return statement must yield a field, directly, via field access, or via clone(); a
		 * static final field counts as a constant and disqualifies the method.
		 */
		private ReturnInfo isValidAccessor(IXMethodDeclaration methDecl)
		{
			List<IXReturnStatement> returns = methDecl.findSubNodes(RET_STMTS);
			IXExpression expr;
			IXSimpleName simpName;
			IXVariableBinding varBind;
			ReturnInfo retInfo = new ReturnInfo();
			for (IXReturnStatement retStmt : returns)
			{
				expr = retStmt.getExpression();
				simpName = stripThis(expr);
				if (simpName == null)
				{
					retInfo.isAccessor = false;
					return retInfo;
				}
				else 
					varBind = (IXVariableBinding)simpName.resolveBinding();
				
								
				int mods = varBind.getModifiers();
				if	( !varBind.isField() || 
					(XModifierUtil.isFinal(mods) && XModifierUtil.isStatic(mods)))
				{
					retInfo.isAccessor = false;
					return retInfo;
				}
					retInfo.varName = simpName;
			}
			retInfo.isAccessor = true;
			return retInfo;
		}

	/**
	 * Maps an expression to the name it reads: a simple name as is, this.x to x, and x.clone() or
	 * this.x.clone() to x by recursing on the receiver; a clone() call without a receiver, or any
	 * other form, gives null.
	 */
	private IXSimpleName stripThis(IXExpression expr)
	{
		IXMethodInvocation methInv;
		if (expr.getNodeType() == IXASTNode.SIMPLE_NAME)
			return (IXSimpleName)expr;
		else if (expr.getNodeType() == IXASTNode.FIELD_ACCESS)
		{
			return ((IXFieldAccess)expr).getName();
		}
		else if(expr.getNodeType() == IXASTNode.METHOD_INVOCATION)
		{
			methInv = (IXMethodInvocation)expr;
			String methName = methInv.getName().getIdentifier();
			if ("clone".equals(methName))
			{
				IXMethodAccess methAcc = methInv.getMethodAccess();
				if (methAcc == null)
					return null;
				return stripThis(methAcc.getExpression());
			}
		}
		return null;
	}
	
	/**
	 * Like stripThis but without the clone() case, since an assignment target cannot be a call.
	 */
	private IXSimpleName stripThisSet(IXExpression expr)
	{
		if (expr.getNodeType() == IXASTNode.SIMPLE_NAME)
			return (IXSimpleName)expr;
		else if (expr.getNodeType() == IXASTNode.FIELD_ACCESS)
		{
			return ((IXFieldAccess)expr).getName();
		}
		return null;
	}
	
	/**
	 * Duplicate result: key is the field name and name the earlier accessor; both are passed as
	 * message arguments.
	 */
	private class MethInfo
	{
		final String key;
		final String name;
		
		MethInfo(final String k, final String n)
		{
			key = k;
			name = n;
		}
	}	

	}

	/**
	 * Keys under which the three boolean options are stored.
	 */
	public static final String DUP_SET = "DUP_SET";
	public static final String DUP_GET = "DUP_GET";
	public static final String IGNORE_OVER = "IGNORE_OVER";

	/**
	 * Defaults: overriding or implementing accessors are ignored, and duplicates match by field
	 * name alone.
	 */
	public static final boolean IGNORE_OVER_DEFAULT = true;
	public static final boolean DUP_SET_DEFAULT = false;
	public static final boolean DUP_GET_DEFAULT = false;

	/**
	 * isAccessor starts true and is cleared by the first rejected return; varName holds the last
	 * accepted returned name.
	 */
	private static class ReturnInfo
	{
		IXSimpleName varName = null;
		boolean isAccessor = true;
	}

	private static class SetInfo
	{
		IXSimpleName varName = null;
		boolean isSetter = true;
	}

	/**
	 * One recorded accessor; the lookups in this class compare fields directly rather than through
	 * equals.
	 */
	private static class NameType
	{
		String name;
		String type;
		String methName;
		
		NameType(final String n, final String t, final String m)
		{
			name = n;
			type = t;
			methName = m;
		}
		
		/**
		 * Combines the three fields with multiplier 31; a null field contributes 0.
		 */
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ((methName == null) ? 0 : methName.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		public boolean equals(Object obj)
		{
			if (! (obj instanceof NameType))
				return false;
			NameType nt = (NameType)obj; 
			if (nt.name.equals(name) && nt.type.equals(type) && nt.methName.equals(methName))
				return true;
			return false;
		}
	}

	public RSK(JtestRuleTemplate ruleTemplate)
	{
		super(ruleTemplate);
	}

	/**
	 * Options are copied into the outer fields that every check call reads.
	 */
	protected void build(Node head_node)
	{
		head_node.setNodeChecker(new AccessChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
		_duplicateTypesSet = getBooleanStoreValue(DUP_SET);
		_duplicateTypesGet = getBooleanStoreValue(DUP_GET);
		_ignoreOver = getBooleanStoreValue(IGNORE_OVER);
	}

	// assignment
	private static final int[] ASSIGNS = new int[]
	{
		IXASTNode.ASSIGNMENT,
	};
	// type declaration
	private static final int[] TYPE_DECLS = new int[]
	{
		IXASTNode.TYPE_DECLARATION,
	};
	// return statement
	private static final int[] RET_STMTS = new int[]
	{
		IXASTNode.RETURN_STATEMENT,
	};

	/**
	 * Only type declarations are head nodes, which lets check cast its node to IXTypeDeclaration.
	 */
	protected int[] getHeadNodeTypes()
	{
		return TYPE_DECLS;
	}

}
