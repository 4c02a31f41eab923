/*
 * Configures a close-resource rule from AbstractCloseConnection for java.sql.Connection by
 * supplying the accepted close method, the type test and the superclass set through overridden
 * hooks. It also extends the base class's set of ignored variables: build loads the SKIP_LIST
 * setting into _skipSet, and addAdditionalIgnoreVariable then starts an alias walk from any
 * variable whose declared type is in that set. The walk in checkAlias follows the variable's life
 * path through the method and adds every variable it is assigned to, so copies of a skipped object
 * are ignored as well.
 */
package com.ellelia.jtest.standards.rules.builtin.JDBC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.AbstractCloseConnection;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.SimpleNameUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 *  CDBC: Ensure that java.sql.Connection resources are closed. </p><p>
 * &nbsp;&nbsp; &nbsp; Variables whose type is listed in SKIP_LIST, and their aliases, are ignored.</p>
 */
public final class CDBC extends AbstractCloseConnection {
	private static final String[] PKGS = {"java.sql"}; 
	private static final String[] TYPES = {"Connection"};
	private static final String DEFAULT_ADDITIONAL_METHODS = "";
	
	public static final String SKIP_LIST = "SKIP_LIST";
	public static final String SEPARATOR = ";";
	public static final String SKIP_LIST_DEFAULT = "org.springframework.jdbc.core.JdbcTemplate";
	
	/**
	 * Qualified type names from the SKIP_LIST setting; assigned only in build, so
	 * isAdditionalSkipType needs build to have run first.
	 */
	private Set<String> _skipSet = null;

	/**
	 * Constructor.
	 * @param ruleTemplate the rule template.
	 */
    public CDBC(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }
	
	/**
	 * Walks a life path recursively and adds to ignoreVariables each variable that holds the
	 * tracked value; a null path ends that recursion branch.
	 */
	private void checkAlias(Set<IXVariableBinding> ignoreVariables, IXSimpleName.ILifePath alias) {
		if (alias == null) {
			return;
		}
		
		// At a branch point, each alternative path is walked, so an alias made in only one arm of
		// a branch is still collected.
		if (alias instanceof IXSimpleName.IBranch) {
			IXSimpleName.IBranch branch = (IXSimpleName.IBranch)alias;
			Iterator<Map.Entry<IXASTNode, IXSimpleName.ILifePath>> iter = branch.getBranchIterator();
			while (iter.hasNext()) {
				Map.Entry<IXASTNode, IXSimpleName.ILifePath> entry = iter.next();
				IXSimpleName.ILifePath path = entry.getValue();
				checkAlias(ignoreVariables, path);
			}
		} else if (alias.isInLeftAssignment()) {
			IXSimpleName name = alias.getName();
			IXVariableBinding varBinding = (IXVariableBinding)name.resolveBinding();
			ignoreVariables.add(varBinding);
			
			IXTypeBinding varType = varBinding.getType();
			if (isValidType(varType)) {
				ignoreVariables.add(varBinding);
			}

			// The walk continues along the same variable's path after the assignment.
			checkAlias(ignoreVariables, alias.getNext());
		} else if (alias.isInRightAssignment()) {
			// On the right side of an assignment the value flows into another name; if that name
			// is a variable, it is added, and both the rest of this path and the new variable's
			// own path are walked, so for a skipped t the line Object o = t; also puts o in the
			// set.
			IXSimpleName assign = SimpleNameUtil.getLifeAssignmentName(alias.getName());
			if (assign != null && assign.isVariable()) {
				IXVariableBinding varBinding = (IXVariableBinding)assign.resolveBinding();
				ignoreVariables.add(varBinding);
				checkAlias(ignoreVariables, alias.getNext());
				checkAlias(ignoreVariables, assign.getLifePathInMethod());
			}
		}
	}
	
	private boolean isAdditionalSkipType(IXTypeBinding typeBinding) {
		if (isNullBinding(typeBinding)) {
			return false;
		}
		
		// Only an exact qualified-name match counts, so a subtype of a listed type is not skipped
		// unless it is listed too.
		return _skipSet.contains(typeBinding.getQualifiedName());
	}
	
	@Override
	protected void addAdditionalIgnoreVariable(Node node, IXSimpleName name, Set<IXVariableBinding> ignoreVariables) {
		// Names that resolve to anything other than a variable, such as types or methods, cannot
		// hold a connection and are ignored.
		IXBinding binding = name.resolveBinding();
		if (isNullBinding(binding) || binding.getKind() != IXBinding.VARIABLE) {
			return;
		}
		
		IXVariableBinding varBinding = (IXVariableBinding)binding;
		// A variable already in the set has already had its aliases collected, so it is not walked
		// again.
		if (isNullBinding(varBinding) || ignoreVariables.contains(varBinding)) {
			return;
		}
		
		IXTypeBinding varType = varBinding.getType();
		if (isAdditionalSkipType(varType)) {
			checkAlias(ignoreVariables, name.getLifePathInMethod());
		}
	}
	
	@Override
	protected void build(Node head_node) {
		super.build(head_node);
		
		// The stored SKIP_LIST string is parsed by ListModel using the ';' separator; this runs
		// after super.build so the base setup is in place first.
		_skipSet =
			new HashSet<String>(new ListModel(SEPARATOR).load(getStringStoreValue(SKIP_LIST)).getList());
	}
	
	@Override
	protected String getDefaultAdditionalCloseMethod() {
		return DEFAULT_ADDITIONAL_METHODS;
	}

	@Override
	protected IXTypeBinding.TypeSet getValidSuperType() {
		IXTypeBinding.TypeSet set = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
		// The set holds only java.sql.Connection.
		set.addClass("java.sql", "Connection");
		return set;
	}
	
	@Override
	protected boolean ignoreMethodInvocation() {
		return true;
	}
	
	@Override
	protected boolean isValidConnectionMethod(IXMethodInvocation mv) {
		return false;
	}
	
	@Override
	protected boolean isValidMethod(IXMethodBinding methodBinding) {
		if (methodBinding == null) {
			return false;
		}
		
		String name = methodBinding.getName();
		// Any method not named close is rejected before the parameter count is checked.
		if (!"close".equals(name)) {
			return false;
		}
		
		// only the parameterless close() counts
		if (methodBinding.getParameterTypes().length == 0) {
			return true;
		}
		
		return false;
	}
	
	@Override
	protected boolean isValidType(IXTypeBinding typeBinding) {
		if (typeBinding == null) {
			return false;
		}
		
		// A type qualifies when java.sql.Connection appears, matched by package and simple name,
		// in the hierarchy that RulesUtil returns for it.
		IXTypeBinding[] typeHierarchy = RulesUtil.getTypeHierarchy(typeBinding, true, true);
		return RulesUtil.containEquals(typeHierarchy, PKGS, TYPES);
	}
}
