/*
 * Reports a search call on a List, Collection or Map variable whose first argument's type cannot
 * match the type argument that the variable declares. The checker resolves the called method and
 * keeps only the search methods listed in isCollectionMethod. It then skips List.remove(int) and
 * reads the generic type of the receiver variable. Next it compares that type with the resolved
 * type of the first argument. On a report it stores a JtestError under the node's "ERROR"
 * attribute, which CollectionMethodError later reads, so the display depends on the checker having
 * run first.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * Checks for incompatible method invocation.
 *
 */

public class CMMT extends JavaRule {

	private static final String IGNORED_CLASS_OBJECT = "java.lang.Object";

	public CMMT(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node headNode) {
		// Child 1
		headNode.setNodeChecker(new CollectionMethodChecker());
		// CollectionMethodError returns only the error stored under "ERROR" by the checker above.
		headNode.setErrorDisplay(new CollectionMethodError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// Only method invocation nodes reach the checker.
		return new int[] {IXASTNode.METHOD_INVOCATION};
	}

	// Checker_1
	private final class CollectionMethodChecker implements IJavaNodeChecker {

		/**
		 * Flags a search call whose first argument's type cannot match the searched type argument
		 * of the receiver variable, e.g. list.indexOf(Integer) on a List<String>.
		 */
		public CheckType.CType check(Node node, IXASTNode javanode) {
			//check the search methods for collection classes

			IXMethodInvocation methInv = (IXMethodInvocation) javanode;
			IXMethodBinding mbind = methInv.resolveMethodBinding();
			// An unresolved call gives no report, since neither the declaring type nor the method
			// name can be trusted.
			if(isNullBinding(mbind)) return FALSE;
			IXTypeBinding tbind = mbind.getDeclaringClass();
			//obtain the list of relevant collection methods
			if(!isCollectionMethod(mbind)) return FALSE;

			// skip the special case like List.remove(int)
			if (isListRemoveSpecialCase(mbind)) return FALSE;

			// A null here ends the check without a report.
			IXExpression expr = RulesUtil.findExpression(methInv.getExpression());
			if(expr == null) return FALSE;
			//The type of obj isn't important for our purpose.
			if(!(expr instanceof IXName)) return FALSE;
			// Only a receiver written as a name is checked, because the type arguments are taken
			// from its variable binding; receivers such as method calls are skipped.
			IXBinding bind = ((IXName)expr).resolveBinding();
			if(isNullBinding(bind)) return FALSE;
			// A name that resolves to a type or package, as in a static call, has no declared
			// generic type to compare.
			if(bind.getKind() != IXBinding.VARIABLE) return FALSE;
			IXVariableBinding vbind = (IXVariableBinding)bind;
			IXTypeBinding varType = vbind.getType();
			//check generic info
			IXTypeBinding[] typeArgs = varType.getTypeArguments();
			// A raw type such as a plain List has no type arguments, so there is nothing to
			// compare against.
			if(typeArgs.length == 0) return FALSE;
			// The first type argument is used: the element type of a List or Collection, the
			// key type of a Map; Map.containsValue uses the second one, the value type.
			IXTypeBinding typeArg = ("containsValue".equals(mbind.getName()) && typeArgs.length > 1) ? typeArgs[1] : typeArgs[0];
			List<IXExpression> args = methInv.arguments();
			// The first argument holds the searched value in every accepted method; a call with no
			// arguments ends the check.
			if(args.size() == 0) return FALSE;
			IXExpression methArg0 = args.get(0);
			IXTypeBinding methArgType = methArg0.resolveTypeBinding();
			if(isNullBinding(methArgType) || isNullBinding(typeArg) ) return FALSE;
			// All three conditions must hold. An argument typed Object could hold anything. A "?"
			// or Object type argument accepts anything. Example: with Map<String, Long> m,
			// m.get(someInteger) compares Integer with String, finds them incompatible and
			// reports.
			if(!methArgType.getQualifiedName2().equals("java.lang.Object") && !RulesUtil.isCompatibleTypes(methArgType, typeArg) //we don't consider the dimension here
				&& !"?".equals(typeArg.getQualifiedName2())
				&& !"java.lang.Object".equals(typeArg.getQualifiedName2())){
				// The message gets the argument type, method name, declaring type and type
				// argument, in that order.
				JtestError err = new JtestError(getPosition(methArg0),getErrorMessage(1, methArgType.getName(), mbind.getName(), tbind.getName(), typeArg.getName()));
				node.setAttribute("ERROR", err);
				return TRUE;
			}

			return FALSE;
		}

		/**
		 * Picks the first of List, Collection and Map found in the declaring type's interface
		 * hierarchy. Because the branches are else-if, a type under List accepts only indexOf and
		 * lastIndexOf, and never reaches the Collection names remove and contains.
		 */
		private boolean isCollectionMethod(IXMethodBinding mbind){
			IXTypeBinding tbind = mbind.getDeclaringClass();
			if(isNullBinding(tbind))return false;

			String name = mbind.getName();
			List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
			if(tbind.isHierarchyContain(hier, "java.util.List")) {
				if("indexOf".equals(name) || "lastIndexOf".equals(name))
					return true;
			} else if(tbind.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_UTIL_COLLECTION)) {
				if("remove".equals(name) || "contains".equals(name))
					return true;
			} else if(tbind.isHierarchyContain(hier, "java.util.Map")) {
				if("get".equals(name) || "containsKey".equals(name) || "containsValue".equals(name) || "remove".equals(name))
					return true;
			}

			return false;
		}

		//the special case: List.remove(int)
		private boolean isListRemoveSpecialCase(IXMethodBinding mbind){
			IXTypeBinding tbind = mbind.getDeclaringClass();
			if(isNullBinding(tbind)) return false;
			String name = mbind.getName();
			List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
			if(tbind.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_UTIL_LIST)) {
				if("remove".equals(name)){
					// A one-parameter remove whose parameter is an integer type takes a position
					// rather than an element, e.g. list.remove(0) on a List<String>, so comparing
					// it with the element type would give a report that does not apply.
					IXTypeBinding[] params = mbind.getParameterTypes();
					if(params.length != 1) return false;
					IXTypeBinding paramType = params[0];
					if(paramType.isIntegerType())
						return true;
				}
			}
			return false;
		}
	}

	// Error_1: display error
	private static final class CollectionMethodError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			// The cast relies on the checker having stored a JtestError under "ERROR".
			JtestError err = (JtestError) node.getAttribute("ERROR");
			return toJtestErrorArray(err);
		}

	}
}
