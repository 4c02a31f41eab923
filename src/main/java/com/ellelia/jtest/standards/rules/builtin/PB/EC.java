/*
 * Reports classes that declare nothing at all, checked on each type declaration node. build loads
 * the configured ignore list into _ignoreTypes before it installs the checker and error display,
 * and the checker reads that list on every node. The checker skips interfaces and any class whose
 * resolved class hierarchy contains an ignored type name. It reports a class only when the class
 * has no fields, inner types, methods, types or initializer blocks.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

/**
 * Checks for empty classes, unless they belong to the hierarchy of an ignored type.
 */
@SuppressWarnings("unchecked")
public final class EC extends AbstractParameterizedRule
{
	// type declaration nodes
	private final static int[] TYPE_DECLS = {IXASTNode.TYPE_DECLARATION};
	
	public EC(JtestRuleTemplate ruleTemplate)
	{
		super(ruleTemplate);
	}

	@Override
	protected void build(Node headNode)
	{
		// The IGNORE_TYPE_LIST store value is loaded through a ListModel built with the ";"
		// separator, and the checker reads the resulting list on every node.
		_ignoreTypes = new ListModel(";").load(getStringStoreValue(EC.IGNORE_TYPE_LIST)).getList();
		headNode.setNodeChecker(new EmptyArrayChecker());
		headNode.setErrorDisplay(new EmptyArrayError());
	}

	@Override
	protected int[] getHeadNodeTypes()
	{
		return TYPE_DECLS;
	}

	private final class EmptyArrayChecker implements IJavaNodeChecker
	{
    	public CheckType.CType check(Node node, IXASTNode javanode)
    	{
			final IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
			if (tdecl.isInterface())
				return FALSE;
			//skip classes in the hierarchy of an ignored type
			for (Iterator it = _ignoreTypes.iterator(); it.hasNext();)
			{
				String ignoreType = (String)it.next();
				// With an empty ignore list this loop does not run and no binding is resolved;
				// otherwise each ignored name is tested against the hierarchy in turn, and the
				// first match ends the check with FALSE.
				IXTypeBinding tb = tdecl.resolveBinding();
				List<IXTypeBinding> hier = tb.getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
				if (tb.isHierarchyContain(hier, ignoreType))
					return FALSE;
			}
			// All four member counts must be zero, and an initializer block is none of them, so
			// initializers are searched for separately below.
			if (0 == tdecl.getFields().length &&
				0 == tdecl.getInnerTypes().length &&
				0 == tdecl.getMethods().length &&
				0 == tdecl.getTypes().length
			   )
			{
				// initializer nodes
				final List<IXInitializer> inits = tdecl.findSubNodes(new int[] {IXASTNode.INITIALIZER});
				// A class holding only a block such as static { } passes the counts above but is
				// not reported here.
				if (0 != inits.size())
					return FALSE;
				return TRUE;
			}

    		return FALSE;
    	}
    }
    
	private final class EmptyArrayError implements IJavaErrorDisplay
	{
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
		{
			IXTypeDeclaration tdecl =  (IXTypeDeclaration) javanodes.get(0);
			String name = tdecl.getName().getIdentifier();
			
			// The error is placed on the type's name, and message 1 receives its simple
			// identifier.
			JtestError err = new JtestError(getPosition(tdecl.getName()), getErrorMessage(1, name));
			return toJtestErrorArray(err);
		}
	}
	
	private List<String> _ignoreTypes = null;
	private static final String THROWABLE = "java.lang.Throwable";
	
	public final static String IGNORE_TYPE_LIST = "IGNORE_TYPE_LIST";
	public final static String SEPARATOR = ";";
	/**
	 * With this default, a class whose hierarchy list contains java.lang.Throwable is skipped
	 * unless the setting is changed.
	 */
	public static final String DEFAULT_IGNORE_TYPES = EC.THROWABLE;
}
