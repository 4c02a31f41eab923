package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rule checker: ROM
 *
 */
public class ROM extends AbstractParameterizedRule {
	private static final int[] NODE_TYPES = { IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.SINGLE_VARIABLE_DECLARATION };
	
	public static final String INVOKED_ON_ANOTHER = "INVOKED_ON_ANOTHER";
	private static final String GET = "get";
	
	/***
	 * The default value for INVOKED_ON_ANOTHER.
	 */
	public static final boolean INVOKED_ON_ANOTHER_DEFAULT = true;
	
	/**
	 * Holds the INVOKED_ON_ANOTHER option. It stays false until build reads the stored value.
	 */
	private boolean _bInvokedOnAnotherObj = false;
	
	//------------------------------------------------------------
	//  Constructors
	//------------------------------------------------------------
	
	/**
	 * Creates the rule for the given rule template.
	 */
	public ROM(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	
	//------------------------------------------------------------
	// Implement abstract methods
	//------------------------------------------------------------
	
	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		// Read on every build, so a changed option takes effect on the next run.
		_bInvokedOnAnotherObj = getBooleanStoreValue(ROM.INVOKED_ON_ANOTHER);
		
		head_node.setNodeChecker(new RightObjectChecker());
		head_node.setErrorDisplay(new RightObjectError());
	}
	
	@Override
	protected int[] getHeadNodeTypes() {
		// Returns the shared array, so callers must not modify it.
		return NODE_TYPES;
	}
	
	
	//------------------------------------------------------------
	//  Inner classes
	//------------------------------------------------------------
	
	private final class RightObjectChecker implements IJavaNodeChecker {
		
		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
			// The cast relies on getHeadNodeTypes returning only declaration node types.
			IXVariableDeclaration vd = (IXVariableDeclaration) javanode;
			IXMethodDeclaration mdecl = vd.getEnclosingMethod();
			
			// if variable occurs not inside a method we cannot accurately tell if the
			// variable is used meaningfully or not.
			// Thus, return FALSE
			if (mdecl == null) {
				return ICheckerType.FALSE;
			}
			
			IXBlock body = mdecl.getBody();
			
			// skip simple static factory methods
			if (isFactoryMethod(mdecl)) {
				return ICheckerType.FALSE;
			}
			
			// get binding of variable
			IXVariableBinding vbind = vd.resolveBinding();
			// Without a resolved binding, no use of the variable can be matched, so nothing is
			// reported.
			if (isNullBinding(vbind)) {
				return ICheckerType.FALSE;
			}
			
			if (vbind.isParameter()) {
				// parameter of a catch clause or of a method declaration
				IXASTNode parent = vd.getEnclosingNode(new int[] { IXASTNode.CATCH_CLAUSE, IXASTNode.METHOD_DECLARATION });
				
				IXMethodBinding mbind = mdecl.resolveBinding();
				if (isNullBinding(mbind))
					return ICheckerType.FALSE;
				
				// if the given method overrides another method, then don't report the variable
				// as it might be used for future implementations
				if (mbind.getOverriddenMethodBinding(true, false) != null) {
					return ICheckerType.FALSE;
				}
				// skip main methods
				if (mbind.isMain()) {
					return ICheckerType.FALSE;
				}
				
				// A catch parameter is checked only within its catch body. A method parameter is
				// checked within the whole method body.
				if (parent.getNodeType() == IXASTNode.CATCH_CLAUSE) {
					body = ((IXCatchClause) parent).getBody();
				}
				else if (parent.getNodeType() == IXASTNode.METHOD_DECLARATION) {
					body = ((IXMethodDeclaration) parent).getBody();
				}
			} else {
				body = vd.getEnclosingNode(IXASTNode.BLOCK);
			}
			
			// Methods without a body, such as abstract ones, and unresolved scopes are never
			// reported.
			if (body == null) {
				return ICheckerType.FALSE;
			}
			
			// get binding of variable type
			IXTypeBinding tbind = vbind.getType();
			// Primitive variables have no methods to call, so they are never reported.
			if (isNullBinding(tbind) || tbind.isPrimitive()) {
				return ICheckerType.FALSE;
			}
			
			// a declaration fragment that is a field or is never initialized
			// with a non-null value should not be reported
			if (javanode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
				// Only declaration fragments are filtered here. Single variable declarations such
				// as parameters skip this check.
				if (vbind.isField() || !isInitialized(vd, vbind, body)) {
					return ICheckerType.FALSE;
				}
			}
			
			// if the variable is used on the right side of an assignment or is
			// the target of a method call or field access, it is not reported
			AssignmentInfo info = getReassignedInfo(vbind, body);
			// equivVars must come from getReassignedInfo before isMethodCalledOn runs. After "x =
			// y;", a call such as "y.foo()" then counts as use of x, so x is not reported.
			if (info.isReassigned || isMethodCalledOn(vbind, body, info.equivVars)) {
				return ICheckerType.FALSE;
			}
			
			if (isPassedAsParameter(vbind, body)) {
				return ICheckerType.FALSE;
			}
			
			// When the INVOKED_ON_ANOTHER option is on, a variable is reported only if at least
			// two instance methods of its type hierarchy are invoked somewhere in the scope, on
			// any receiver.
			if (_bInvokedOnAnotherObj && !isCompatibleMethodCalled(vbind, body)) {
				return ICheckerType.FALSE;
			}
			
			// Immutable types are excluded last, after the cheaper scope-based checks.
			if (ImmutabilityUtil.isImmutable(tbind, vd.getJavaProject())) {
				return ICheckerType.FALSE;
			}
			// TRUE marks the declaration for reporting by RightObjectError.
			return ICheckerType.TRUE;
		}
		
		/**
		 * Marks the result as reassigned if the given variable is used on the right side
		 * of an assignment or initializer within the given scope.
		 * Also collects the variables that are assigned to the given variable.
		 */
		private AssignmentInfo getReassignedInfo(IXVariableBinding vbind, IXBlock body) {
			AssignmentInfo retval = new AssignmentInfo();
			Set equivVars = retval.equivVars;
			
			if (body != null) {
				List assigns = body.findNodes(new int[] { IXASTNode.ASSIGNMENT, IXASTNode.VARIABLE_DECLARATION_FRAGMENT });
				// Both sides are reset on every iteration, because each node is either an
				// assignment or a fragment.
				IXExpression rhs = null;
				IXExpression lhs = null;
				for (int i = 0; i < assigns.size(); i++) {
					IXASTNode node = (IXASTNode) assigns.get(i);
					
					if (node.getNodeType() == IXASTNode.ASSIGNMENT) {
						IXAssignment assign = (IXAssignment) node;
						rhs = RulesUtil.findExpression(assign.getRightHandSide());
						lhs = RulesUtil.findExpression(assign.getLeftHandSide());
					} else if (node.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
						IXVariableDeclarationFragment varDecl = (IXVariableDeclarationFragment) node;
						rhs = RulesUtil.findExpression(varDecl.getInitializer());
						lhs = varDecl.getName();
					}
					if (rhs != null) {
						List names = rhs.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
						// if vbind is used on the rhs of an assignment to create the value of lhs, 
						// it's being used meaningfully so don't report it.
						for (int j = 0; j < names.size(); j++) {
							IXSimpleName sn = (IXSimpleName) names.get(j);
							IXBinding bind = sn.resolveBinding();
							if (!XASTNodeUtil.isNullBinding(bind)) {
								// Any occurrence anywhere in the right side counts, for example "y
								// = x.foo()" or "y = x + 1". The first one found ends the scan.
								if (bind.equals(vbind)) {
									// we found the variable being used on the rhs of an assignment. Bail.
									retval.isReassigned = true;
									return retval;
								}
							}
						}
					}
					if (lhs != null && lhs instanceof IXName) {
						IXBinding bind = ((IXName) lhs).resolveBinding();
						if (!XASTNodeUtil.isNullBinding(bind) && bind.equals(vbind)) {
							// Equivalence is recorded only when the right side is itself a name.
							// "x = y.foo();" records nothing.
							if (rhs instanceof IXName) {
								// var is assigned from another variable, remember that variable
								// as referencing the same value
								bind = ((IXName) rhs).resolveBinding();
								if (!isNullBinding(bind)) {
									equivVars.add(bind);
								}
							}
						}
					}
				}
			}
			return retval;
		}
		
		/**
		 * Returns true if non-static methods declared in the type hierarchy of the
		 * variable's type are invoked at least twice within the body.
		 */
		private boolean isCompatibleMethodCalled(IXVariableBinding vbind, IXBlock body) {
			IXTypeBinding tbind = vbind.getType();
			if (isNullBinding(tbind)) {
				return false;
			}
			// For arrays the element type's hierarchy is used, so calls on elements count.
			if (tbind.isArray()) {
				tbind = tbind.getElementType();
			}
			int invocations = 0;
			List<IXTypeBinding> hier =
					tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, new String[] { "java.lang.Object" }, true,
							true);
			// A set gives constant-time lookups against each invocation's declaring class.
			Set<IXTypeBinding> hierSet = new HashSet<IXTypeBinding>(hier);
			
			List<IXMethodInvocation> methInvs = body.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
			for (int i = 0; i < methInvs.size(); i++) {
				IXMethodInvocation methInv = methInvs.get(i);
				IXMethodBinding mbind = methInv.resolveMethodBinding();
				if (isNullBinding(mbind)) {
					continue;
				}
				// Static calls are skipped because they are not invoked on an object.
				if (XModifierUtil.isStatic(mbind.getModifiers())) {
					continue;
				}
				// The receiver is not checked, only the declaring class. Static calls were already
				// skipped above.
				if (hierSet.contains(mbind.getDeclaringClass())) {
					invocations++;
					// Needs two qualifying calls. With exactly one, the loop ends and false is
					// returned.
					if (invocations > 1) {
						return true;
					}
				}
			}
			return false;
		}
		
		private boolean isFactoryMethod(IXMethodDeclaration mdecl) {
			// check if given method is static
			if (!XModifierUtil.isStatic(mdecl.getModifiers()))
				return false;
			
			// check if method name starts with "get"
			IXSimpleName name = mdecl.getName();
			// The prefix check ignores case, so "GetFoo" and "GETFOO" also match.
			if (!name.getIdentifier().toLowerCase().startsWith(GET))
				return false;
			
			IXBlock body = mdecl.getBody();
			
			if (body == null)
				return false;
			
			// check if only has 2 stmts in method body
			List<IXStatement> stmts = body.statements();
			// Matches bodies such as "Foo f = new Foo(); return f;": exactly a declaration
			// followed by a return.
			if (stmts.size() != 2)
				return false;
			
			IXStatement stmt1 = stmts.get(0);
			IXStatement stmt2 = stmts.get(1);
			
			// check if first stmt is a var decl stmt
			if (stmt1.getNodeType() != IXASTNode.VARIABLE_DECLARATION_STATEMENT)
				return false;
			
			// check if second stmt is return stmt
			if (stmt2.getNodeType() != IXASTNode.RETURN_STATEMENT)
				return false;
			
			return true;
		}
		
		private boolean isInitialized(IXVariableDeclaration vd, IXVariableBinding vbind, IXBlock body) {
			IXExpression init = RulesUtil.findExpression(vd.getInitializer());
			if (init != null) {
				// An initializer other than the null literal counts. "Foo f = null;" falls through
				// to the search for a later non-null assignment.
				if (!(init.getNodeType() == IXASTNode.NULL_LITERAL)) {
					return true;
				}
			}
			// otherwise look for a non-null assignment to the variable in the body
			if (body != null) {
				List assigns = body.findNodes(new int[] { IXASTNode.ASSIGNMENT });
				for (int i = 0; i < assigns.size(); i++) {
					IXAssignment assign = (IXAssignment) assigns.get(i);
					IXExpression lhs = RulesUtil.findExpression(assign.getLeftHandSide());
					// Only plain-name targets are considered. "this.f = ..." is not matched.
					if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
						IXSimpleName sn = (IXSimpleName) lhs;
						IXBinding bind = sn.resolveBinding();
						if (!isNullBinding(bind)) {
							if (bind.equals(vbind)) {
								IXExpression rhs = RulesUtil.findExpression(assign.getRightHandSide());
								if (!(rhs.getNodeType() == IXASTNode.NULL_LITERAL)) {
									return true;
								}
							}
						}
					}
				}
			}
			return false;
		}
		
		/**
		 * Returns true if a method is invoked on, or a field is accessed through,
		 * the specified variable or one of the variables referencing the same value.
		 */
		private boolean isMethodCalledOn(IXVariableBinding vbind, IXBlock body, Set equivVars) {
			if (body != null) {
				List nodes = body.findNodes(new int[] { IXASTNode.METHOD_INVOCATION, IXASTNode.QUALIFIED_NAME, IXASTNode.FIELD_ACCESS });
				for (int i = 0; i < nodes.size(); i++) {
					IXASTNode currNode = (IXASTNode) nodes.get(i);
					IXExpression expr = null;
					if (currNode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
						IXMethodInvocation methInv = (IXMethodInvocation) nodes.get(i);
						expr = RulesUtil.findExpression(methInv.getExpression());
					} else if (currNode.getNodeType() == IXASTNode.QUALIFIED_NAME) {
						IXQualifiedName qn = (IXQualifiedName) currNode;
						IXBinding bind = qn.resolveBinding();
						// only qualified names that resolve to a variable
						if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
							expr = qn.getQualifier();
						}
					} else if (currNode.getNodeType() == IXASTNode.FIELD_ACCESS) {
						IXFieldAccess fa = (IXFieldAccess) currNode;
						expr = RulesUtil.findExpression(fa.getExpression());
					}
					if (expr != null) {
						if (expr.getNodeType() == IXASTNode.ARRAY_ACCESS) {
							// "arr[i].foo()" counts as use of arr.
							expr = RulesUtil.findExpression(((IXArrayAccess) expr).getArray());
						}
						if (expr instanceof IXName) {
							IXName name = (IXName) expr;
							IXBinding bind = name.resolveBinding();
							// Matches the variable itself or any variable recorded as its source
							// by getReassignedInfo.
							if (!isNullBinding(bind) && (bind.equals(vbind) || equivVars.contains(bind))) {
								return true;
							}
						}
					}
				}
			}
			return false;
		}
		
		/**
		 * returns true if variable is passed as a parameter to a method 
		 */
		private boolean isPassedAsParameter(IXVariableBinding vbind, IXBlock body) {
			if (body != null) {
				List sns = body.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
				for (int i = 0; i < sns.size(); i++) {
					IXSimpleName sn = (IXSimpleName) sns.get(i);
					IXBinding bind = sn.resolveBinding();
					if (bind != null) {
						if (bind.equals(vbind)) {
							// enclosing method arguments node
							IXASTNode methArg = sn.getEnclosingNode(-138);
							if (methArg != null)
								return true;
						}
					}
				}
			}
			return false;
		}
		
		/**
		 * Holds the scan result. isReassigned stops the scan early, and equivVars collects the
		 * bindings of variables assigned to the checked variable.
		 */
		private class AssignmentInfo {
			boolean isReassigned = false;
			final Set equivVars = new HashSet();
		}
	}
	
	private final class RightObjectError implements IJavaErrorDisplay {
		
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			// The first node is the reported declaration. The error is placed on its name.
			IXVariableDeclaration vd = (IXVariableDeclaration) javanodes.get(0);
			IXSimpleName name = vd.getName();
			
			JtestError err =
					new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
			return ROM.toJtestErrorArray(err);
		}
		
	}
	
}
