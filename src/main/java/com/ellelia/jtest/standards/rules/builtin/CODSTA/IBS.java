package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

public class IBS extends AbstractParameterizedRule
{
	private static final int[] VAR_DECL_TYPES = new int[] {IXASTNode.SINGLE_VARIABLE_DECLARATION, IXASTNode.VARIABLE_DECLARATION_FRAGMENT};
	/** 
	 * IGNORE_ARRAYS = true to ignore rule checking arrays. 
	 * IGNORE_ARRAYS = false to make rule checking arrays.
	 */
	public static final String IGNORE_ARRAYS = "IGNORE_ARRAYS";
	/** Default value for the parameter <code>IGNORE_ARRAYS</code>. */
	public static final boolean IGNORE_ARRAYS_DEFAULT = true;
	
	private boolean _bIgnoreArrays = false;
	
	public IBS(JtestRuleTemplate ruleTemplate)
	{
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node)
	{
		head_node.setNodeChecker(new SmallDatatypeChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
		// check reads this field when it runs, so it must be set before any node is checked.
		_bIgnoreArrays = getBooleanStoreValue(IGNORE_ARRAYS);
	}

	@Override
	protected int[] getHeadNodeTypes()
	{
		return VAR_DECL_TYPES;
	}
	
	private final class SmallDatatypeChecker implements IJavaNodeChecker
	{
		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
		{
			int nodeType = javanode.getNodeType();
			int errNum = 0;
			// find variable binding and name
			IXVariableBinding vbind = null;
			IXSimpleName name = null;
			if (nodeType == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) // variable declaration fragment
			{
				IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment) javanode;
				vbind = vdf.resolveBinding();
				name = vdf.getName();
				errNum = 1;
			}
			else if (nodeType == IXASTNode.SINGLE_VARIABLE_DECLARATION) // single variable declaration
			{
				IXSingleVariableDeclaration svd = (IXSingleVariableDeclaration) javanode;
				vbind = svd.resolveBinding();
				name = svd.getName();
				//
				// Parameters of methods that override another method are not reported
				//
				IXMethodDeclaration mdecl = svd.getEnclosingMethod();
				if (mdecl != null)
				{
					IXMethodBinding mbind = mdecl.resolveBinding();
					// Parameter types of an overriding method are fixed by the overridden
					// signature, so they cannot be widened here.
					if (!isNullBinding(mbind) && !isNullBinding(mbind.getOverriddenMethodBinding(false, false)))
						return ICheckerType.FALSE;
				}
				errNum = 2;
			}
			if (isNullBinding(vbind))
				return ICheckerType.FALSE;
			// Fields are declaration fragments too, so this replaces message 1 for local variables
			// with 3 for fields. Parameters keep 2.
			if (vbind.isField())
				errNum = 3;
			IXTypeBinding tbind = vbind.getType();
			if (isNullBinding(tbind))
				return ICheckerType.FALSE;
			
			IXTypeBinding origTBind = tbind;
			// for arrays check the element type, unless arrays are ignored
			if (tbind.isArray())
			{
				// When arrays are ignored, any array is skipped before its element type is
				// examined. Otherwise short[] is judged as short.
				if (_bIgnoreArrays)
					return ICheckerType.FALSE;
				tbind = tbind.getElementType();
			}
			String typeName = tbind.getName();
			
			// make new error
			JtestError err = null;
			// byte and short are reported with int, and float with double. For arrays the message
			// names the element type.
			if (tbind.isByteType() || tbind.isShortType())
				err = new JtestError(getPosition(name), getErrorMessage(errNum, "int", typeName));
			else if (tbind.isFloatType())
				err = new JtestError(getPosition(name), getErrorMessage(errNum, "double", typeName));
			else
				return ICheckerType.FALSE; // not a small datatype
			
			IXASTNode enclScope = RulesUtil.getEnclosingScope(javanode);
			// Runs after the cheap type tests because it walks every invocation in the scope. It
			// uses the original type, so with arrays checked, a short[] passed to a short[]
			// parameter is also spared.
			if (isPassedToMethod(vbind, enclScope, origTBind))
				return ICheckerType.FALSE;
			
			node.setAttribute("ERROR", err);
			return ICheckerType.TRUE;
		}

		/**
		 * Returns true if some invocation under scope has an argument mentioning vbind at position
		 * j, and the method's parameter j is tbind or its equivalent wrapper type. One such call
		 * is enough: short s used in m(s), where m takes short, is not reported. The name may sit
		 * anywhere in the argument, so m(s + 1) counts as well.
		 */
		private boolean isPassedToMethod(IXVariableBinding vbind, IXASTNode scope, IXTypeBinding tbind)
		{
			// look for vbind being used as an arg in a method invocation...
			// if so, determine if it is used in a method that has a parameter
			// of equivalent type; if so -- then don't error
			List<IXASTNode> methInvs = scope.findNodes(RulesUtil.METH_INV_TYPES);
			for (IXASTNode node : methInvs)
			{
				List<IXExpression> args = RulesUtil.getArguments(node);
				if (args != null)
				{
					for (int j = 0; j < args.size(); j++)
					{
						IXExpression exp = RulesUtil.findExpression(args.get(j)); 
						List<? extends IXName> names = exp.findNodes(new int[] {IXASTNode.SIMPLE_NAME, IXASTNode.QUALIFIED_NAME});
						for(IXName name : names){
							IXBinding bind = name.resolveBinding();
							if (!isNullBinding(bind)){
								if (bind.equals(vbind))
								{
									IXMethodBinding mbind = RulesUtil.getMethodBindingIfAny(node);
									if (!isNullBinding(mbind))
									{
										IXTypeBinding paramType = findParameterType(mbind, j, tbind);
										if (paramType != null && (tbind.equals(paramType) || tbind.isEquivalentWrapperType(paramType)))
											return true;
									}
								}
							}
						}
					}
				}
			}
			return false;
		}

		private IXTypeBinding findParameterType(IXMethodBinding methodBinding, int paramIndex, IXTypeBinding argType)
		{
			// Null means no parameter type was found, and the caller then keeps the report.
			if (methodBinding.getParameterTypes() == null || 
					methodBinding.getParameterTypes().length == 0)
				return null;

			// For varargs, arguments from the last parameter on map onto its element type, unless the
			// argument is of the array type itself. For f(int a, short... v) called with three
			// arguments, indexes 1 and 2 get short.
			int last = methodBinding.getParameterTypes().length - 1;
			if (methodBinding.isVarargs() && paramIndex >= last)
			{
				IXTypeBinding varargsType = methodBinding.getParameterTypes()[last];
				return paramIndex == last && varargsType.equals(argType) ? varargsType : varargsType.getElementType();
			}
			if (methodBinding.getParameterTypes().length <= paramIndex)
			{
				warnTrace("Got invalid parameter index!");
				return null;
			}
			return methodBinding.getParameterTypes()[paramIndex];
		}
	}
	
}
