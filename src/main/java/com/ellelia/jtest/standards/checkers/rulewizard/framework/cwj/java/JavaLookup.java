/*
 * Base class for lookups that run a visitor over a Java syntax tree and report one result.
 * lookup() clears the accept flag and stored value, then test() unwraps any NodeProvider and
 * visits the node. Visitor code records a result through setValue or setBooleanValue, which also
 * marks the node accepted. lookup() returns that value and clears it, while accepted() still
 * reports the last outcome. Static helpers narrow bindings by kind, find comment nodes inside a
 * node, collect type hierarchies filtered by kind flags, and read number literals together with a
 * leading prefix operator.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.IDirectCheck;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import webtool.wizard.Lookup;
import webtool.wizard.NodeProvider;

/**
 * The superclass for java source code lookups.
 *
 */
public abstract class JavaLookup extends JavaVisitor implements Lookup, IDirectCheck {

	/**
	 * Comment node types searched by getCommentList.
	 */
	private static final int[] NODE_ARRAY = {IXASTNode.JAVADOC, -119,
			-120};
	/**
	 * Node type codes that isSkipNodeType matches against a parent node's type.
	 */
	private static final Set SKIP_NODE_TYPES = new HashSet();

	static {
		SKIP_NODE_TYPES.add(IXASTNode.TYPE_DECLARATION_STATEMENT);
		SKIP_NODE_TYPES.add(IXASTNode.VARIABLE_DECLARATION_EXPRESSION);
		SKIP_NODE_TYPES.add(IXASTNode.SIMPLE_TYPE);
		SKIP_NODE_TYPES.add(-134);
		SKIP_NODE_TYPES.add(-139);
		SKIP_NODE_TYPES.add(-141);
	}

	
	public static final int PERCENTAGE = 100;
	
	/**
	 * Whether accept node.
	 */
	private boolean _accept = false;

	/**
	 * Store value.
	 */
	private Object _value = null;
	
	/**
	 * Whether direct check.
	 */
	private boolean _isDirectCheck;

	
	/**
	 * Create JavaLookup
	 * @param menu the menu
	 */
	protected JavaLookup(String menu) {
	}

	@Override
	public void setDirectCheck(boolean direct_check) {
		_isDirectCheck = direct_check;
	}

	@Override
	public boolean isDirectCheck() {
		return _isDirectCheck;
	}
	
	/**
	 * Whether java lookup accept ast node.
	 * @return result
	 */
	public boolean accepted() {
		return _accept;
	}


	@Override
	public Object lookup(Object node) {
		// Both fields are reset first, so a result from an earlier call cannot leak. A visit that
		// never calls setValue returns null, and accepted() then reports false.
		_accept = false;
		_value = null;
		test(node);
		// The stored value is cleared once captured, so the object is not kept between calls.
		// _accept is left set so callers can still query accepted().
		final Object lookup_value = _value;
		_value = null;
		return lookup_value;
	}

	/**
	 * Test for given root.
	 * @param obj the root
	 */
	protected void test(final Object obj) {
		if (obj != null) {
			// Providers are unwrapped recursively, so nested providers are followed until a plain
			// node is reached.
			if (obj instanceof NodeProvider) {
				test(((NodeProvider) obj).getNode());
				return;
			}

			visit(obj, null, new IXNode.VisitArea(IXNode.VisitArea.NODE));
		}
	}

	/**
	 * A later call overwrites an earlier one, so lookup returns the last value set during the
	 * visit.
	 */
	protected void setValue(Object v) {
		_value = v;
		_accept = true;
	}
	
	protected void setBooleanValue(boolean b) {
		setValue(b?Boolean.TRUE:Boolean.FALSE);
		_accept = true;
	}

	/**
	 * Returns null when isNullBinding rejects the binding or its kind is not TYPE. The next two
	 * methods follow the same pattern for METHOD and VARIABLE.
	 */
	public static IXTypeBinding getTypeBinding(IXBinding binding) {
		if (isNullBinding(binding)) {
			return null;
		}
		return (binding.getKind() == IXBinding.TYPE)
				? (IXTypeBinding) binding
				: null;
	}
	
	public static IXMethodBinding getMethodBinding(IXBinding binding) {
		if (isNullBinding(binding)) {
			return null;
		}
		return (binding.getKind() == IXBinding.METHOD)
				? (IXMethodBinding) binding
				: null;
	}

	public static IXVariableBinding getVariableBinding(IXBinding binding) {
		if (isNullBinding(binding)) {
			return null;
		}
		return (binding.getKind() == IXBinding.VARIABLE)
				? (IXVariableBinding) binding
				: null;
	}

	public static List getCommentList(IXASTNode node) {
		// The search starts one character after the node's start and keeps the same end. For
		// example, a node at 10 with length 50 is searched from 11 over 49 characters.
		return XASTNodeUtil.findNodes(node.getXCompilationUnit(),
				node.getStartPosition() + 1, node.getLength() - 1,
				NODE_ARRAY);
	}

	/**
	 * Uses this lookup's own direct-check flag.
	 */
	protected List getTypeHierarchy(IXTypeBinding tb, boolean include_itself, int type) {
		return getTypeHierarchy(tb, include_itself, type, isDirectCheck());
	}
	
	public static List getTypeHierarchy(IXTypeBinding tb, 
			boolean include_itself, int type, boolean is_direct_check) {
		List hier = new ArrayList();
		if (!isNullBinding(tb)) {
			addHierarchy(hier, tb, include_itself, type, is_direct_check);
			// For an array binding with the ARRAY flag set, the flat list is regrouped into two
			// lists. If addHierarchy yields [E, S, I] for array A, the result is [[A, E], [S, I]].
			if (tb.isArray() && isArrayAccept(type)) {
				List direct = new ArrayList();
				List indirect = new ArrayList();
				direct.add(tb);
				// If nothing was collected, the first list holds only the array and the second
				// list is empty.
				if (hier.size() > 0) {
					direct.add(hier.remove(0));
					if (hier.size() > 0) {
						indirect.addAll(hier);
					}
				}
				hier = new ArrayList();
				hier.add(direct);
				hier.add(indirect);
			}
		}
		return hier;
	}

	
	/**
	 * Type kind flags accepted by the type hierarchy methods.
	 */
	public static final int INTERFACE = 1;
	public static final int CLASS = 2;
	public static final int ARRAY = 4;
	public static final int ENUM = 8;
	public static final int ANNOTATION = 16;
	/**
	 * These are bit masks built from the single flags: ALL_TYPES is 3, ALL_TYPES_INCLUDE_ARRAY is
	 * 7, the enum-and-annotation form is 27, and the widest is 31.
	 */
	public static final int ALL_TYPES = INTERFACE | CLASS;
	public static final int ALL_TYPES_INCLUDE_ARRAY = INTERFACE | CLASS | ARRAY;
	public static final int ALL_TYPES_WITH_ENUM_AND_ANNOTATION = ALL_TYPES | ENUM | ANNOTATION;
	public static final int ALL_TYPES_INCLUDE_ARRAY_WITH_ENUM_AND_ANNOTATION = ALL_TYPES_INCLUDE_ARRAY
			| ENUM | ANNOTATION;

	private static boolean isIntefaceAccept(int type) {
		// True when the INTERFACE bit is set. For example, ALL_TYPES (3) passes, while ARRAY (4)
		// alone does not.
		if ((type & INTERFACE) > 0) {
			return true;
		}
		return false;
	}

	private static boolean isClassAccept(int type) {
		if ((type & CLASS) > 0) {
			return true;
		}
		return false;
	}

	private static boolean isArrayAccept(int type) {
		if ((type & ARRAY) > 0) {
			return true;
		}
		return false;
	}

	private static boolean isEnumAccept(int type) {
		if ((type & ENUM) > 0) {
			return true;
		}
		return false;
	}

	private static boolean isAnnotationAccept(int type) {
		if ((type & ANNOTATION) > 0) {
			return true;
		}
		return false;
	}

	private static boolean isAcceptType(IXTypeBinding tb, int type) {
		if (isNullBinding(tb)) {
			return false;
		}
		// With CLASS set, any binding whose isInterface() is false passes whatever its other
		// kinds. The remaining flags can only widen acceptance, never narrow it.
		if ((tb.isInterface() && isIntefaceAccept(type))
				|| (!tb.isInterface() && isClassAccept(type))
				|| (tb.isArray() && isArrayAccept(type))
				|| (tb.isEnum() && isEnumAccept(type))
				|| (tb.isAnnotation() && isAnnotationAccept(type))) {
			return true;
		}
		return false;
	}

	/**
	 * Add hierarchy from the type binding.
	 * @param list the list to add hierarchy
	 * @param tb the type binding
	 * @param include whether include itself
	 * @param type the accepted type kind flags
	 * @param is_direct_check whether direct check
	 */
	private static void addHierarchy(List list, IXTypeBinding tb,
			boolean include, int type, boolean is_direct_check) {
		if (!isNullBinding(tb)) {
			// Every addition happens only after this emptiness test, so in direct-check mode the
			// list ends with at most one type.
			if (is_direct_check && list.size() > 0) {
				return;
			}
			if (tb.isArray()) {
				// The element type's hierarchy is walked instead; getTypeHierarchy adds the array
				// binding itself.
				tb = tb.getElementType();
			}
			if (include && isAcceptType(tb, type)) {
				list.add(tb);
			}
			// The walk is depth first, visiting the superclass chain before the interfaces. There
			// is no duplicate check, so a type reached by several paths is added each time.
			IXTypeBinding stb = tb.getSuperclass();
			addHierarchy(list, stb, true, type, is_direct_check);
			// Interfaces are only explored when the INTERFACE flag is set.
			if (isIntefaceAccept(type)) {
				IXTypeBinding[] interfaces = tb.getInterfaces();
				for (int i = 0; (interfaces != null) && (i < interfaces.length); i++) {
					addHierarchy(list, interfaces[i], true, type, is_direct_check);
				}
			}
		}
	}

	/**
	 * Is parent param need skip.
	 * @param parent the context.
	 * @return true if parent param need skip
	 */
	protected static boolean isSkipNodeType(IXASTNode parent) {
		if (parent == null) {
			return false;
		}

		return SKIP_NODE_TYPES.contains(parent.getNodeType());
	}

	protected List<String> getNames(List<IXName> xNames) {
		final List<String> names = new ArrayList<>();
		// Names keep the input order; xNames must not be null.
		xNames.stream().forEachOrdered(xName -> names.add(xName.getFullyQualifiedName()));
		return names;
	}
	
	public static IXASTNode getNonParenthesizedExpressionParent(IXASTNode node) {
		if (node == null) {
			return null;
		}

		IXASTNode parent = node.getParent();
		// Climbs through any number of enclosing parentheses. For ((x)), this returns the parent
		// of the outer parentheses.
		while (parent != null && parent.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION) {
			final IXParenthesizedExpression pexp = (IXParenthesizedExpression)parent;
			parent = pexp.getParent();
		}
		
		return parent;
	}
	
	public static String getNumberLiteralToken(IXNumberLiteral number) {
		if (number == null) {
			return null;
		}

		String value = number.getToken();
		IXASTNode parent = getNonParenthesizedExpressionParent(number);
		// Because parentheses are skipped, a literal inside -(5) gets the operator's string form
		// put in front of "5". Under any other parent the token is returned unchanged.
		if (parent != null && parent.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
			final IXPrefixExpression prefix = (IXPrefixExpression)parent;
			value = prefix.getOperator().toString() + value;
		}
		
		return value;
	}

	@Override
	protected final AbstractJavaVisitor getAbstractJavaVisitor() {
		return getJavaLookupVisitor();
	}
	
	protected abstract JavaLookupVisitor getJavaLookupVisitor();
}
