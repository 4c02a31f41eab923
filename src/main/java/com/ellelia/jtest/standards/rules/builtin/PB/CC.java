/*
 * Reports conditions of if, for, while and do statements, conditional expressions and boolean
 * return values whose truth value is fixed, storing the offending expression under "ERROR" and its
 * value under "BOOLEAN_VALUE" as node attributes that ConditionError turns into a message. build
 * reads the two store options, gives the compilation-unit head node a ConstantsCollector that
 * gathers constants through ExprEvaluateUtil, then chains a node carrying ConditionChecker and
 * ConditionError. ConditionChecker first tries a special case, a top-level Iterator.hasNext() on
 * an iterator taken from a local collection that is never filled, which it reports as false.
 * Otherwise it evaluates the condition with ExprEvaluateUtil, then with UnknownEvaluateUtil, and
 * finally, for if statements only, checks whether the preceding statement assigned a boolean
 * literal to the tested variable.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.UnknownEvaluateUtil;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Rule PB.CC - Checks for logical expressions that can be evaluated to true or
 * false at compile time or reports constant loop conditions.
 */
public final class CC extends AbstractParameterizedRule implements IJtestLogger {

	/**
	 * The head node matches only compilation units; build gives it the ConstantsCollector.
	 */
	private static final int[] HEAD_TYPES = { IXASTNode.COMPILATION_UNIT };

	/**
	 * Node attribute key holding the constant value the checked expression evaluates to.
	 */
	public static final String BOOLEAN_VALUE = "BOOLEAN_VALUE";

	/**
	 * Store key for the reporting scope. A value of 1 limits reporting to expressions
	 * containing logical operators (&&, ||, etc.).
	 */
	public static final String SCOPE_OF_CHECKING = "SCOPE_OF_CHECKING";
	/**
	 * Option value of {@link #SCOPE_OF_CHECKING}
	 */
	public static final String ALL = "ALL";
	/** 
	 * (Type: BOOLEAN) Suppresses warnings for purely constant expressions. If true, 
	 * for example, Jtest will not report "if (true)." If false, Jtest will report this expression.
	 * <p> Default Value: true  
	 */
	public static final String IGNORE_SINGLE_CONSTANT = "IGNORE_SINGLE_CONSTANT";
	/**
	 * Option value of {@link #SCOPE_OF_CHECKING}
	 */
	public static final String ONLY_LOGICAL_EXPRESSION = "ONLY_LOGICAL_EXPRESSION";

	private final static String COLLECTION = IJavaCommonTypeNames.JAVA_UTIL_COLLECTION;
	private final static String ITERATOR = "java.util.Iterator";
	private final static String ITER_METH = "iterator"; //$NON-NLS-1$

	/**
	 * Any scope value other than 1 leaves every condition eligible; only 1 restricts checking to
	 * logical expressions.
	 */
	public static final int DEFAULT_SCOPE = 0;
	public static final boolean IGNORE_SINGLE_CONSTANT_DEFAULT = true;

	/**
	 * Set in build to true when SCOPE_OF_CHECKING is 1; getConditionalExpression then drops
	 * conditions that contain no logical operator.
	 */
	boolean _ignoreNonLogicalExpression = false;
	/**
	 * Overwritten from the store in build; when true, bare literals and single constants are
	 * skipped, and the flag is also passed to UnknownEvaluateUtil.
	 */
	boolean _ignoreSingleConstant = IGNORE_SINGLE_CONSTANT_DEFAULT;

	public CC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		// Both options are read at build time, before any checker runs, so the checkers see the
		// store values current for this build.
		_ignoreNonLogicalExpression = getIntStoreValue(SCOPE_OF_CHECKING) == 1;
		_ignoreSingleConstant = getBooleanStoreValue(IGNORE_SINGLE_CONSTANT);

		// set up the checkers
		head_node.setNodeChecker(new ConstantsCollector());
		// One ConditionChecker instance serves all six node types and reads the outer rule's
		// option fields.
		final ConditionChecker condChecker = new ConditionChecker();
		// if, for, while, do, conditional expression and return statements
		final Node ifNode = new Node(new int[] { IXASTNode.IF_STATEMENT, IXASTNode.FOR_STATEMENT,
				IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT, IXASTNode.CONDITIONAL_EXPRESSION,
				IXASTNode.RETURN_STATEMENT }, this, head_node.getFilePath());
		ifNode.setNodeChecker(condChecker);
		ifNode.setErrorDisplay(new ConditionError());
		// The condition node is chained after the head node, below the compilation unit whose
		// constants were collected.
		head_node.next(ifNode);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_TYPES;
	}

	private static final class ConstantsCollector implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			// The collector is used only for this side effect and always returns TRUE.
			ExprEvaluateUtil.retrieveConstants(javanode);
			return ICheckerType.TRUE;
		}
	}

	private final class ConditionChecker implements IJavaNodeChecker,
			IJavaCommonTypeNames, IJtestLogger {

		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			// Null means the node has no usable condition or the options filtered it out.
			IXExpression conditionalExpr = getConditionalExpression(javanode);
			if (conditionalExpr == null) {
				return ICheckerType.DONT_CARE;
			}
			// The hasNext special case is tried before constant evaluation; when it matches, the
			// condition is recorded as always false.
			if (conditionalExpr.getNodeType() == IXASTNode.METHOD_INVOCATION) {
				if (isConstantMethInv((IXMethodInvocation)conditionalExpr, javanode)) {
					node.setAttribute("ERROR", conditionalExpr);
					node.setAttribute("BOOLEAN_VALUE", Boolean.FALSE);
					return ICheckerType.TRUE;
				}
			}

			try {
				boolean constantValue = false;
				// Without a resolved type binding nothing is evaluated and the node is ignored.
				if(isNullBinding(conditionalExpr.resolveTypeBinding())) {
					debug("Null Type Binding");
					return ICheckerType.DONT_CARE;
				}
				// evaluateBoolean throws VariableException or ValueCannotBeResolvedException when
				// the value is not fixed; each exception leads to a fallback below.
				constantValue = ExprEvaluateUtil.evaluateBoolean(conditionalExpr);
				node.setAttribute("ERROR", conditionalExpr);
				node.setAttribute("BOOLEAN_VALUE", (constantValue ? Boolean.TRUE : Boolean.FALSE));
				return ICheckerType.TRUE;
			} catch (VariableException ve) {
				return lookBackForInit(node, javanode, conditionalExpr);
			} catch (ValueCannotBeResolvedException e) {
				Object unknownResult;
				try {
					// Second attempt through UnknownEvaluateUtil; its result counts only when it
					// is a Boolean, and if it throws as well, the look-back check is the last
					// resort.
					unknownResult = UnknownEvaluateUtil.evaluateBoolean(conditionalExpr, true, 
							_ignoreSingleConstant, conditionalExpr);
				}	//  end of try block
				catch (ValueCannotBeResolvedException ee) {
					return lookBackForInit(node, javanode, conditionalExpr);
				}
				boolean bConstantValue = false;
				// Any non-Boolean result means the value is still undetermined, so the look-back
				// check decides.
				if( unknownResult instanceof Boolean ) {
					bConstantValue = ((Boolean)unknownResult).booleanValue();
					node.setAttribute("ERROR", conditionalExpr);
					node.setAttribute("BOOLEAN_VALUE",
							(bConstantValue ? Boolean.TRUE : Boolean.FALSE));
					return ICheckerType.TRUE;
				} else
					return lookBackForInit(node, javanode, conditionalExpr);
			}
		}	//	end of check()
		
		/**
		 * Returns null unless the given node has node type -107; otherwise walks up from the node
		 * just before it to the first enclosing assignment. lookBackForInit passes the node
		 * preceding the if statement.
		 */
		private IXAssignment getAssignment(IXASTNode node) {
			if( node.getNodeType() != -107 )
				return null;
			node = node.getPreviousASTNode();
			if( node == null )
				return null;
			for( IXASTNode parent= node.getParent();parent != null;parent = parent.getParent() ) {
				if( parent.getNodeType() == IXASTNode.ASSIGNMENT )
					return (IXAssignment )parent;
			}
			return null;
		}
		
		/**
		 * Scans assignments and declaration fragments in the enclosing method that start no later
		 * than the end of the hasNext call, looking for ones that set the iterator variable from a
		 * call named "iterator" on a plain local variable. The local is returned only when exactly
		 * one such source is found. For example, "it = a.iterator(); it = b.iterator();" collects
		 * two bindings, so the result is null.
		 */
		private IXVariableBinding getCollectionBinding(IXVariableBinding vbind, IXMethodInvocation methInv) {
			// find the collection name
			IXMethodDeclaration mdecl = methInv.getEnclosingMethod();
			List<? extends IXASTNode> assigns = mdecl.findNodes(new int[]{IXASTNode.ASSIGNMENT, IXASTNode.VARIABLE_DECLARATION_FRAGMENT});
			List<IXBinding> localVars = new ArrayList<IXBinding>();
			for( int i = 0;i < assigns.size();i++ ) {
				IXASTNode currNode = (IXASTNode )assigns.get(i);
				// Only code that starts before the end of the hasNext call can have produced the
				// iterator being tested.
				if( currNode.getStartPosition() <= methInv.getEndPosition() ) {
					IXExpression lhs = null;
					IXExpression rhs = null;
					if( currNode.getNodeType() == IXASTNode.ASSIGNMENT ) {
						IXAssignment assign = (IXAssignment )assigns.get(i);
						lhs = RulesUtil.findExpression(assign.getLeftHandSide());
						rhs = RulesUtil.findExpression(assign.getRightHandSide());
					} else {
						IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment )currNode;
						lhs = frag.getName();
						rhs = RulesUtil.findExpression(frag.getInitializer());
						// Declarations without an initializer do not give the variable a source
						// and are skipped.
						if( rhs == null )
							continue;
					}
					if( lhs.getNodeType() == IXASTNode.SIMPLE_NAME ) {
						IXBinding bind = ((IXSimpleName )lhs).resolveBinding();
						if( bind.equals(vbind) && rhs.getNodeType() == IXASTNode.METHOD_INVOCATION) {
							// check it is an iterator obtained from a local variable
							IXMethodInvocation methInv2 = (IXMethodInvocation )rhs;
							IXMethodBinding mbind = methInv2.resolveMethodBinding();
							// An assignment of the iterator from any method other than iterator()
							// makes its origin unknown and ends the whole search.
							if( !ITER_METH.equals(mbind.getName()) )
								return null;
							IXExpression expr = RulesUtil.findExpression(methInv2.getExpression());
							if( expr == null )
								return null;
							if( expr.getNodeType() != IXASTNode.SIMPLE_NAME)
								return null;
							IXBinding bind2 = ((IXSimpleName )expr).resolveBinding();
							if( !RulesUtil.isLocalVar(bind2) )
								return null;
							localVars.add(bind2);
						}
					}
				}
			}
			// Several candidate collections make the origin ambiguous, so only a single match is
			// returned.
			if( localVars.size() == 1 )
				return (IXVariableBinding )localVars.get(0);
			else
				return null;
		}
 
		/**
		 * Statements with a condition are handled by RulesUtil.getCondition; for return
		 * statements, the returned expression is used only if it resolves to a boolean type. The
		 * option filters then apply to both kinds.
		 */
		private IXExpression getConditionalExpression(IXASTNode node) {
			IXExpression expr = RulesUtil.getCondition(node);
			if( expr == null ) {
				if( node.getNodeType() != IXASTNode.RETURN_STATEMENT )
					return null;
				expr = ((IXReturnStatement)node).getExpression();
				if( expr == null )
					return null;
				IXTypeBinding exprType = expr.resolveTypeBinding();
				if( isNullBinding(exprType) )
					return null;
				if( !exprType.isBooleanType() )
					return null;
			}
			if (_ignoreNonLogicalExpression && (!hasLogicalOperator(expr)))
				return null;
			if (_ignoreSingleConstant && (isBooleanLiteralOrSingleConstant(expr)))
				return null;

			return expr;
		}
		
		/**
		 * True when any argument's type hierarchy contains java.util.Collection, so a collection
		 * constructed from another collection is treated as possibly non-empty; an empty argument
		 * list gives false.
		 */
		private boolean hasCollection(List<IXExpression> args) {
			for( int i = 0;i < args.size();i++ ) {
				IXExpression arg = args.get(i);
				IXTypeBinding tbind = arg.resolveTypeBinding();
				List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
				if( tbind.isHierarchyContain(hier, COLLECTION) )
					return true;
			}
			return false;
		}

		/**
		 * Recurses through parentheses, prefix and postfix operands and both infix operands. &&
		 * and || always count, while & and | count only when the left operand's type name equals
		 * PRIMITIVE_BOOLEAN. For example, "(i & 1) == 0" with int i: == is not logical, "i & 1"
		 * has an int left operand, and the leaves have no operators, so the result is false.
		 */
		private boolean hasLogicalOperator(IXExpression expr) {
			if (expr == null)
				return false;
			expr = expr.getRidOfParenthesizedExpression();
			if( (expr.getNodeType() == IXASTNode.PREFIX_EXPRESSION) && 
					hasLogicalOperator(((IXPrefixExpression )expr).getOperand()) )
				return true;
			if( (expr.getNodeType() == IXASTNode.POSTFIX_EXPRESSION) &&
					hasLogicalOperator(((IXPostfixExpression )expr).getOperand()) )
				return true;
			if( expr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
				IXInfixExpression infixExpr = (IXInfixExpression )expr;
				if( IXInfixExpression.Operator.CONDITIONAL_AND.equals(infixExpr
						.getOperator())
						|| IXInfixExpression.Operator.CONDITIONAL_OR
								.equals(infixExpr.getOperator())) {
					return true;
				}
				// This check keeps integer bitwise operators from being taken as logical ones.
				if((IXInfixExpression.Operator.AND.equals(infixExpr.getOperator())
						|| (IXInfixExpression.Operator.OR.equals(infixExpr.getOperator()))) &&
						(PRIMITIVE_BOOLEAN.equals(infixExpr.getLeftOperand().resolveTypeBinding().getName())))
					return true;
				if( hasLogicalOperator(((IXInfixExpression )expr).getLeftOperand()))
					return true;
				if( hasLogicalOperator(((IXInfixExpression )expr).getRightOperand()))
					return true;
			}
			return false;
		}	//	end of hasLogicalOperator()

		/**
		 * Looks at nodes of the four listed types in the enclosing method that start no later than
		 * the end of the hasNext call, trying to prove that the collection may hold elements. An
		 * assignment or initializer of the collection that is not a "new" expression, or a "new"
		 * expression with a Collection argument, returns false. In other nodes, any name bound to
		 * the collection returns false. If nothing disproves emptiness, the result is true.
		 */
		private boolean isAlwaysEmpty(IXVariableBinding collBind, IXMethodInvocation methInv) {
			IXMethodDeclaration mdecl = methInv.getEnclosingMethod();
			List<? extends IXASTNode> assigns = mdecl.findNodes( new int[] {
					7, 59, -138, -122 });
			for (int i = 0; i < assigns.size(); i++) {
				IXASTNode currNode = assigns.get(i);
				// Code after the hasNext call cannot affect the first test, so it is ignored.
				if (currNode.getStartPosition() <= methInv.getEndPosition()) {
					IXExpression lhs = null;
					IXExpression rhs = null;
					if(currNode.getNodeType() == IXASTNode.ASSIGNMENT) {
						IXAssignment assign = (IXAssignment) currNode;
						lhs = RulesUtil.findExpression(assign.getLeftHandSide());
						rhs = RulesUtil.findExpression(assign.getRightHandSide());
					}
					else if( currNode.getNodeType() != IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
						// Nodes of type -122 named "iterator" are skipped, so obtaining the
						// iterator is not counted as a use of the collection.
						if( currNode.getNodeType() == -122 &&
								ITER_METH.equals(((IXMethodAccess )currNode).getName().getIdentifier()))
							continue;
						List<IXSimpleName> sns = currNode.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
						int size = sns.size();
						for( int j = 0;j < size;j++ ) {
							IXSimpleName sn = sns.get(j);
							IXBinding bind = sn.resolveBinding();
							if( bind.equals(collBind) )
								return false;
						}
						continue;
					} else {
						IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) currNode;
						lhs = frag.getName();
						rhs = RulesUtil.findExpression(frag.getInitializer());
						if (rhs == null)
							continue;
					}
					if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
						IXBinding lhsBind = ((IXSimpleName) lhs).resolveBinding();
						if (lhsBind.equals(collBind)) {
							// For example, "List l = makeList();" gives an unknown content and
							// ends with false.
							if( rhs.getNodeType() != IXASTNode.CLASS_INSTANCE_CREATION )
								return false;
							IXClassInstanceCreation cic = (IXClassInstanceCreation )rhs;
							// A no-argument construction such as "new ArrayList()" leaves the
							// collection empty, so the scan goes on.
							if( cic.arguments().size() == 0 )
								continue;
							if( hasCollection(cic.arguments()) )
								return false;
						}
					}
				}
			}
			return true;
		}

		/**
		 * After unwrapping with RulesUtil.findExpression, returns true for a boolean literal or
		 * when XDomUtil resolves the expression to a single constant binding.
		 */
		private boolean isBooleanLiteralOrSingleConstant(IXExpression expr) {
			expr = RulesUtil.findExpression(expr);
			if( expr == null )
				return false;
			if (expr.getNodeType() == IXASTNode.BOOLEAN_LITERAL)
				return true;
			IXVariableBinding vbind = XDomUtil.getSingleConstant(expr);
			if(!isNullBinding(vbind)) 
				return true;
			else 
				return false;
		}
		
		/**
		 * Every requirement must hold, in order, for a true result: the call is top-level,
		 * resolves to a method named hasNext declared by java.util.Iterator, is called on a plain
		 * local variable, that iterator comes from exactly one local collection, and that
		 * collection is never filled. Any failed step returns false.
		 */
		private boolean isConstantMethInv(IXMethodInvocation methInv, IXASTNode enclStmt) {
			if( !isTopLevel(methInv, enclStmt) )
				return false;
			IXMethodBinding mbind = methInv.resolveMethodBinding();
			if( isNullBinding(mbind) )
				return false;
			if( !"hasNext".equals(mbind.getName()) )
				return false;
			if( !ITERATOR.equals(mbind.getDeclaringClass().getQualifiedName()))
				return false;
			IXExpression caller = RulesUtil.findExpression(methInv.getExpression());
			if( (caller != null) && (caller.getNodeType() == IXASTNode.SIMPLE_NAME) ) {
				IXSimpleName sn = (IXSimpleName )caller;
				IXBinding bind = sn.resolveBinding();
				if( !RulesUtil.isLocalVar(bind) )
					return false;
				IXVariableBinding collBind = getCollectionBinding((IXVariableBinding )bind, methInv);
				if( isNullBinding(collBind) )
					return false;
				if( isAlwaysEmpty(collBind, methInv) )
					return true;
				else
					return false;
			} else
				return false;
		}

		/**
		 * True for any binding that is not a variable, and for variables whose type is neither
		 * java.lang.Boolean nor primitive boolean.
		 */
		private boolean isNotBoolean(IXBinding bind) {
			if( bind.getKind() != IXBinding.VARIABLE )
				return true;
			IXVariableBinding varBind = (IXVariableBinding )bind;
			String qualName = varBind.getType().getQualifiedName();
			if(!(JAVA_LANG_BOOLEAN.equals(qualName) || PRIMITIVE_BOOLEAN.equals(qualName)))
				return true;
			else
				return false;
		}
		/**
		 * True when the call is inside no for, while or do statement, or inside exactly one that
		 * is the statement being checked. A hasNext call inside the body of a loop, or nested in
		 * two loops, gives false.
		 */
		private boolean isTopLevel(IXMethodInvocation methInv, IXASTNode enclStmt) {
			List<IXForStatement> enclLoops = methInv.getEnclosingNodes(new int[]{IXASTNode.FOR_STATEMENT,
					IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT} );
			if( enclLoops.size() == 1 ) {
				IXASTNode enclLoop = enclLoops.get(0);
				if( enclLoop.equals(enclStmt) )
					return true;
			} else if( enclLoops.size() == 0 )
				return true;
			return false;
		}
		
		/**
		 * Works only for if statements. It first reduces the condition to a variable, an operator
		 * and a constant: "flag" becomes flag == true, "!flag" becomes flag != true, and "flag op
		 * literal" is handled by matchPattern. It then requires that the node before the if leads
		 * to an assignment of a boolean literal to the same variable. For example, "done = false;
		 * if (done == true)" compares false with true under EQUALS and records FALSE.
		 */
		private CheckType.CType lookBackForInit(Node node, IXASTNode javanode, IXExpression condExpr) {
			CondExprInfo exprInfo = null;
			// cannot do it for loop
			if( javanode.getNodeType() != IXASTNode.IF_STATEMENT )
				return ICheckerType.DONT_CARE;
			condExpr = condExpr.getRidOfParenthesizedExpression();
			if( condExpr.getNodeType() == IXASTNode.SIMPLE_NAME) {
				IXSimpleName sn = (IXSimpleName )condExpr;
				IXBinding bind1 = sn.resolveBinding();
				if( isNotBoolean(bind1) )
					return ICheckerType.DONT_CARE;
				exprInfo = new CondExprInfo(true, (IXSimpleName )condExpr, IXInfixExpression.Operator.EQUALS, true);
			} else if( condExpr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
				IXInfixExpression infixExpr = (IXInfixExpression )condExpr;
				exprInfo = matchPattern(infixExpr);
				if( !exprInfo._bMatch )
					return ICheckerType.DONT_CARE;
			} else if( condExpr.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
				IXPrefixExpression prefixExpr = (IXPrefixExpression )condExpr;
				if( !IXPrefixExpression.Operator.NOT.equals(prefixExpr.getOperator()) )
					return ICheckerType.DONT_CARE;
				IXExpression operand = prefixExpr.getOperand().getRidOfParenthesizedExpression();
				if( operand.getNodeType() != IXASTNode.SIMPLE_NAME )
					return ICheckerType.DONT_CARE;
				IXSimpleName sn = (IXSimpleName )operand;
				IXBinding bind1 = sn.resolveBinding();
				if( isNotBoolean(bind1) )
					return ICheckerType.DONT_CARE;
				exprInfo = new CondExprInfo(true, sn, IXInfixExpression.Operator.NOT_EQUALS, true);
			} else
				return ICheckerType.DONT_CARE;
			IXInfixExpression.Operator oper = exprInfo._operator;
			IXBinding bind1 = exprInfo._var.resolveBinding();
			
			IXASTNode prevNode = javanode.getPreviousNonWhitespaceAndCommentNode();
			if( prevNode == null )
				return ICheckerType.FALSE;
			IXAssignment assign = getAssignment(prevNode);
			if( assign == null )
				return ICheckerType.DONT_CARE;
			// An assignment inside an if statement or loop that ends before the condition starts
			// may not have run, so the result cannot be fixed.
			IXASTNode enclStmt = assign.getEnclosingNode(new int[]{IXASTNode.IF_STATEMENT, IXASTNode.DO_STATEMENT,
					IXASTNode.WHILE_STATEMENT, IXASTNode.FOR_STATEMENT});
			if( enclStmt != null ) {
				if( enclStmt.getEndPosition() < condExpr.getStartPosition() )
					return ICheckerType.DONT_CARE;
			}
			VarValue varValue = parseVarValue(assign);
			if( !varValue.valid )
				return ICheckerType.DONT_CARE;
			IXBinding bind2 = varValue.name.resolveBinding();
			// Only an assignment to the very variable tested fixes the condition; a different
			// variable leaves it undetermined.
			if( bind1.equals(bind2) ) {
				Boolean exprValue = Boolean.FALSE;
				node.setAttribute("ERROR", condExpr);
				if (IXInfixExpression.Operator.EQUALS.equals(oper)) {
					if (varValue.value == exprInfo._bConstValue)
						exprValue = Boolean.TRUE;
					else
						exprValue = Boolean.FALSE;
				}
				else if (IXInfixExpression.Operator.NOT_EQUALS.equals(oper)) {
					// For example, "ok = true; if (!ok)" compares true with true under NOT_EQUALS,
					// so the recorded value is FALSE.
					if (varValue.value != exprInfo._bConstValue)
						exprValue = Boolean.TRUE;
					else
						exprValue = Boolean.FALSE;
				}
				else if (IXInfixExpression.Operator.CONDITIONAL_AND.equals(oper) || IXInfixExpression.Operator.AND.equals(oper)) {
					// For example, "f = true; if (f && false)" records true && false, which is
					// FALSE.
					exprValue = Boolean.valueOf(varValue.value && exprInfo._bConstValue);
				}
				else if (IXInfixExpression.Operator.CONDITIONAL_OR.equals(oper) || IXInfixExpression.Operator.OR.equals(oper)) {
					exprValue = Boolean.valueOf(varValue.value || exprInfo._bConstValue);
				}
				else {
					// Other operators that matchPattern lets through, such as < or ^, are not
					// evaluated here.
					return ICheckerType.DONT_CARE;
				}
				node.setAttribute("BOOLEAN_VALUE", exprValue);
				return ICheckerType.TRUE;
			}
			return ICheckerType.DONT_CARE;
		}
		
		/**
		 * Accepts "name op literal" or "literal op name" after stripping parentheses and keeps the
		 * operator unchanged, so lookBackForInit decides which operators it supports. Any other
		 * shape returns an unmatched record.
		 */
		private CondExprInfo matchPattern(IXInfixExpression infixExpr) {
			IXExpression lhs = infixExpr.getLeftOperand().getRidOfParenthesizedExpression();
			IXExpression rhs = infixExpr.getRightOperand().getRidOfParenthesizedExpression();
			IXInfixExpression.Operator oper = infixExpr.getOperator();
			if( lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
				if( rhs.getNodeType() == IXASTNode.BOOLEAN_LITERAL) {
					IXSimpleName var = (IXSimpleName )lhs;
					boolean constValue = ((IXBooleanLiteral )rhs).booleanValue();
					return new CondExprInfo(true, var, oper, constValue);
				}
			} else if( rhs.getNodeType() == IXASTNode.SIMPLE_NAME ) {
				if( lhs.getNodeType() == IXASTNode.BOOLEAN_LITERAL) {
					IXSimpleName var = (IXSimpleName )rhs;
					boolean constValue = ((IXBooleanLiteral )lhs).booleanValue();
					return new CondExprInfo(true, var, oper, constValue);
				}
			}
			return new CondExprInfo(false);
		}
		
		/**
		 * Valid only when, after stripping parentheses, the right side is a boolean literal and
		 * the left side is a simple name; otherwise an invalid record is returned.
		 */
		private VarValue parseVarValue(IXAssignment assign) {
			IXExpression rhs = assign.getRightHandSide().getRidOfParenthesizedExpression();
			if( rhs.getNodeType() == IXASTNode.BOOLEAN_LITERAL) {
				IXExpression lhs = assign.getLeftHandSide().getRidOfParenthesizedExpression();
				boolean boolValue = ((IXBooleanLiteral )rhs).booleanValue();
				if( lhs.getNodeType() == IXASTNode.SIMPLE_NAME)
					return new VarValue(true, (IXSimpleName )lhs, boolValue);
			}
			return new VarValue(false);
		}

		/**
		 * Normalized form of a condition: the tested variable, the operator and the literal it is
		 * compared with. When _bMatch is false the other fields are null or false and must not be
		 * used.
		 */
		private class CondExprInfo {
			final IXSimpleName _var;
			final IXInfixExpression.Operator _operator;
			final boolean _bMatch;
			final boolean _bConstValue;
			
			CondExprInfo(boolean m) {
				this(m, null, null, false);
			}
			
			CondExprInfo(boolean m, IXSimpleName sn, IXInfixExpression.Operator oper,
					boolean cv) {
				_var = sn;
				_operator = oper;
				_bMatch = m;
				_bConstValue = cv;
			}
		}	//	end of CondExprInfo
		
		/**
		 * Records the literal assigned to a variable; name and value are meaningful only when
		 * valid is true.
		 */
		private class VarValue {
			IXSimpleName name = null;
			boolean value = false;
			final boolean valid;
			
			VarValue(boolean v) {
				valid = v;
			}
			
			VarValue(boolean v, IXSimpleName sn, boolean cv) {
				name = sn;
				value = cv;
				valid = v;
			}
		}
	}

	/**
	 * Builds one error positioned at the stored "ERROR" expression, using the stored value's text,
	 * "true" or "false", as the message argument.
	 */
	private final class ConditionError implements IJavaErrorDisplay {
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			IXASTNode expr = (IXASTNode )node.getAttribute("ERROR");
			Boolean booleanValue = (Boolean )node.getAttribute("BOOLEAN_VALUE");
			// Nodes where the checker recorded no value produce no error.
			if( booleanValue == null )
				return null;
			JtestError error = new JtestError(getPosition(expr), 
					getErrorMessage(1, booleanValue.toString()));
			return toJtestErrorArray(error);	// if only one error
		}
	}
}
