/*
 * Flags calls to the methods listed in a configurable types-and-methods table when the call's
 * result may outlive the enclosing method. build loads the table from the string store into a
 * field, and the checker reads that field on every visited method or super-method call, so build
 * must run before any check. For a call to be reported, its declaring type and exact method
 * definition must be in the table, canEscapeMethod must find a path out of the method, and
 * isSpecialCase must not exempt it. The checker stores a quickfix flag on the node, and
 * MemoryLeakError copies that flag onto the reported marker.
 */
package com.ellelia.jtest.standards.rules.builtin.GC;

import com.ellelia.jtest.common.model.DuoListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports calls to configured methods (such as String.substring) whose results
 * can escape the enclosing method and so may keep memory alive.
 */
public class MML extends AbstractParameterizedRule {
	// Used in "Types and methods" table.
	DuoListModel _typesAndMethodsObj = null;
	
    public static final String DECLARING_CLASS = "DECLARING_CLASS";
    public static final String METHOD_SIG = "METHOD_SIG";
    /** Key for the types and methods table in the string store. **/
    public static final String TYPE_AND_METHOD = "TYPE_AND_METHOD";
	/** Default types and methods table. **/
    public static final String DEFAULT = "java.lang.String<#>split(java.lang.String)#split(java.lang.String,int)#substring(int)#substring(int,int);"
        + "java.util.StringTokenizer<#>nextElement()#nextToken()#nextToken(java.lang.String);"
        + "java.util.regex.Matcher<#>group()#group(int)";
    
    private static final String SUBSTRING = "substring";
	/**
	 * A one-argument String.substring call with a constant argument up to this value is exempt:
	 * substring(100) is not reported, but substring(101) is.
	 */
	private static final int CUTOFF_SUBSTRING_ARG = 100;

	public MML(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		head_node.setNodeChecker(new MemoryLeakChecker());
		head_node.setErrorDisplay(new MemoryLeakError());
		// Overwrites any table from an earlier build; until this runs the field is null and check
		// would fail on it.
		_typesAndMethodsObj = new DuoListModel().load(getStringStoreValue(TYPE_AND_METHOD));
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// Only these two node kinds reach MemoryLeakChecker; constructor calls are never checked
		// themselves.
		return new int[] { IXASTNode.METHOD_INVOCATION, IXASTNode.SUPER_METHOD_INVOCATION };
	}


	private final class MemoryLeakChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
			IXMethodBinding mbind = RulesUtil.getMethodBindingIfAny(javanode);
			// Calls whose target method cannot be resolved are never reported.
			if (isNullBinding(mbind))
				return ICheckerType.FALSE;
			IXTypeBinding declType = mbind.getDeclaringClass();
			String typeName = declType.getQualifiedName();
			Map<String, List<String>> typesAndMethods = _typesAndMethodsObj.getMap();
			// A declaring type that is not in the table yields null and falls through to FALSE, so
			// subtypes of a listed type are not matched by this lookup.
			List<String> memLeakMeths = typesAndMethods.get(typeName);
			// If match on type.
			if (memLeakMeths != null) {
				// Match on meth sig?
				String methSig = mbind.getMethodDefinition(true);
				// Uses exact string equality against the binding's definition; the first equal
				// entry decides the result, and later duplicates are never reached.
				for (String currMeth : memLeakMeths) {
					if (currMeth.equals(methSig)) {
						// Escape is tested first; isSpecialCase only matters for escaping calls.
						if (canEscapeMethod(javanode) && !isSpecialCase(javanode, mbind)) {                                           				
                            // Quickfixable 
                            if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(declType.getQualifiedName()) && "substring".equals(mbind.getName())) 
                                node.setAttribute("IS_QUICKFIXABLE", "true");
                            else
                                node.setAttribute("IS_QUICKFIXABLE", "false");
                            
							// The quickfix flag is "true" only for String.substring; an escaping
							// Matcher.group() is reported with "false".
							return ICheckerType.TRUE;
						} else {
							// Result cannot escape, or substring with acceptable maximum parameter.
							return ICheckerType.FALSE;
						}
					}
				}
			}
			return ICheckerType.FALSE;
		}
		
		/**
		 * The order of checks matters: argument nesting is tested before return statements, so
		 * return foo(s.substring(1)) counts as not escaping because the result is consumed by foo.
		 */
		private boolean canEscapeMethod(IXASTNode javanode) {
			// -138: enclosing argument node
			IXASTNode enclArg = javanode.getEnclosingNode(-138);
			if (enclArg != null) {
				IXASTNode parent = enclArg.getParent();
				int nodeType = parent.getNodeType();
				// A result passed straight into another call, constructor or this(...) invocation
				// is treated as not escaping, whatever surrounds that call.
				if (nodeType == IXASTNode.METHOD_INVOCATION || nodeType == IXASTNode.SUPER_METHOD_INVOCATION 
						|| nodeType == IXASTNode.CLASS_INSTANCE_CREATION
						|| nodeType == IXASTNode.CONSTRUCTOR_INVOCATION)
					return false;
			}
			
			// Within return statement.
			IXASTNode enclReturn = javanode.getEnclosingNode(IXASTNode.RETURN_STATEMENT);
			// Any enclosing return statement counts, so return prefix + s.substring(3) escapes.
			if (enclReturn != null) 
				return true;
			
			// Assigned to field or returned variable.
			IXASTNode assign = javanode.getEnclosingNode(new int[]{IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT });
			if (assign != null) {

                // Only the nearest declaration fragment or assignment is used; an unresolvable
                // target gives false.
                IXVariableBinding vbind = XDomUtil.getAssignedVariable(assign);
				
				if (isNullBinding(vbind))
					return false;
					
				// Storing in a field escapes regardless of later use.
				if (vbind.isField())
					return true;
				
				IXMethodDeclaration enclMeth = assign.getEnclosingMethod();
				// Assignments outside a method body, such as in an initializer block, are treated
				// as not escaping.
				if (enclMeth == null)
					return false;
				
				// If have nested returns, can be escaped.
				ReturnVisitor visitor = new ReturnVisitor();
				enclMeth.accept(visitor);
				// This set holds variables returned directly by name anywhere in the visited
				// method.
				Set<IXBinding> vbinds = visitor.getVbinds();
				if (vbinds.contains(vbind))
					return true;
				
				// If direct dependencies, well then it may be escaped.
				Map<IXBinding, Set<IXVariableBinding>> depends = RulesUtil.getDependencies(enclMeth);
				// The assigned variable's recorded dependencies are intersected with the returned
				// variables, so a result assigned to x escapes when x depends on a returned
				// variable y.
				Set<IXVariableBinding> dependSet = depends.get(vbind);
				if (dependSet != null) {
					for (IXBinding returnedBind : vbinds)
						if (dependSet.contains(returnedBind))
							return true;
				}
			}
			
			// Plain expression statements, and locals that neither are returned nor depend on a
			// returned variable, do not escape.
			return false;
		}
		
		/** Check for a single argument into a substring which is below acceptable maximum. */
		private boolean isSpecialCase(IXASTNode node, IXMethodBinding mbind) {
            String name = mbind.getName();
            if (!SUBSTRING.equals(name))
                return false;
			IXTypeBinding declClass = mbind.getDeclaringClass();
			String qn = declClass.getQualifiedName();
			if (!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn))
				return false;
			List<IXExpression> args = RulesUtil.getArguments(node);
			// Only the single-argument form can be exempt; substring(begin, end) always falls
			// through to false and stays reportable.
			if (args != null && args.size() == 1) {
                IXExpression arg = args.get(0);
				Number value = null;
				try {
					// A non-constant argument makes evaluation throw or return null, and both
					// cases give false, so substring(n) with a variable n is reported.
					value = ExprEvaluateUtil.evaluateNumeric(arg);
				} catch (VariableException e) {
					return false;
				} catch (ValueCannotBeResolvedException e) {
					return false;
				}
				if (value != null)
					return value.intValue() <= CUTOFF_SUBSTRING_ARG;
			}
			return false;
		}
	}
	
	private final class MemoryLeakError implements IJavaErrorDisplay {

		@Override
		public List<IJtestError> getErrors(
				List<IXASTNode> javanodes,
				Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			// The error is placed on the method name of the first node; without a name nothing is
			// reported.
			IXSimpleName name = XDomUtil.getMethodName(javanodes.get(0));
			if (name == null)
				return NO_ERROR;
            // Reads the flag the checker set on this same node before returning TRUE.
            String isQuickfixable = (String)node.getAttribute("IS_QUICKFIXABLE");
            // In order to add additional information to quick fix.
            JtestError err = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
            err.addExtraMarkerAttribute("IS_QUICKFIXABLE", isQuickfixable);
            
			return toJtestErrorArray(err);
		}
	}

	/**
	 * Collects the variable bindings of return statements whose expression resolves to a name;
	 * returns of other expressions add nothing.
	 */
	private static class ReturnVisitor extends XASTVisitor {
		
		private final Set<IXBinding> _vbinds;
		
		ReturnVisitor() {
			_vbinds = new HashSet<>();
		}
		
		@Override
		public boolean visit(IXReturnStatement retStmt) {
			IXExpression expr = RulesUtil.findExpression(retStmt.getExpression());
			// A bare return with no expression is skipped, but traversal goes on.
			if (expr == null)
				return true;
			if (expr instanceof IXName) {
				IXBinding bind = ((IXName) expr).resolveBinding();
				if (!isNullBinding(bind)) {
					if (bind.getKind() == IXBinding.VARIABLE)
						_vbinds.add(bind);
				}
			}
			// Returning true keeps the visitor descending, so return statements inside nested
			// blocks are collected too.
			return true;
		}
		
		Set<IXBinding> getVbinds() {
			return _vbinds;
		}
	}
        
}
