/*
 * Flags method calls made on a variable that the code has just shown to be null, and also each
 * throw of the null literal in the enclosing type. The framework hands each assignment, if
 * statement and variable declaration fragment to NullChecker.check. That method uses
 * processAssignment, processDeclaration or processIfStatement to pick one or two node collections
 * to scan, and these also seed the shared _initVars set with the null variable's binding.
 * checkNodes then walks the collections, pruning _initVars as variables are reassigned, passed on
 * or tested, and records each call whose receiver is still in the set. The results travel as
 * attributes on the framework Node to NullError, which turns them into errors.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class will find when variable is initialized to 'null', then in the next statement 
 * is checked if this variable is 'null'.  As well it will check variables in If statements.
 * If this null object is then dereferenced, without checking to see that it's not null, it will
 * be reported.  
 *
 */
public final class PNPD extends JavaRule {
    /**
     * Keeps its working state in fields shared by the helper methods of one check call; each check
     * starts the error lists afresh and ends with an empty _initVars, so no tracked variable
     * carries over from one head node to the next.
     */
    private class NullChecker implements IJavaNodeChecker {
		/**
		 * Calls recorded by checkNodes; index i here pairs with index i in _errorBinds, and
		 * NullError relies on that pairing.
		 */
		private List<IXMethodInvocation> _errorNodes = null;
		/**
		 * Binding of the variable each recorded call was made on, kept parallel to _errorNodes.
		 */
		private List<IXBinding> _errorBinds = null;
		/**
		 * Errors for throw statements whose expression is the null literal, rebuilt on every
		 * check.
		 */
		private List<JtestError> _errorList = null;
		/**
		 * Bindings of variables taken to be null at the current point of the scan; added by
		 * addBinding and removed in checkNodes.
		 */
		private Set<IXBinding> _initVars;
		/**
		 * Cleared by getPrevSiblings, which checkNodes calls just before testing this flag.
		 */
		boolean _turnCheckOff = false;
		/**
		 * Reset at the start of every check. Only processIfStatement sets it.
		 */
		boolean _isOr = false;

		NullChecker() {
			_initVars = new HashSet<IXBinding>();
		}
		/**
		 * Returns TRUE only when at least one call on a null variable was recorded; the throw-null
		 * errors reach the node only in that case, since all three attributes are set together. An
		 * assignment or declaration for which the process method returns null leaves both
		 * collections null, so no scan follows.
		 */
		public final CheckType.CType check(Node node, IXASTNode
		    javanode)
		{	
			Collection<IXASTNode> nodes = null, nodes2 = null;
			_errorNodes = new ArrayList<IXMethodInvocation>();
			_errorBinds = new ArrayList<IXBinding>();

			boolean isTry = false;
			// Snapshot slot for the try route; it is replaced with a copy of _initVars only when
			// isTry is set.
			Set<IXBinding> oldInitVars = new HashSet<IXBinding>();

			_errorList = new ArrayList<JtestError>();
			_isOr = false;
			IXAbstractTypeDeclaration tdecl = javanode.getEnclosingType2();
			// Searches the whole enclosing type on each call, so every head node in that type
			// finds the same throw statements.
			List<IXThrowStatement> throwList = tdecl.findNodes(new int[]{IXASTNode.THROW_STATEMENT});
			for(IXThrowStatement thrower : throwList) {
				IXExpression throwexpr = thrower.getExpression();
				if(throwexpr.getNodeType() == IXASTNode.NULL_LITERAL) {
					_errorList.add(new JtestError(getPosition(thrower),getErrorMessage(2)));
				}
			}

			// Each process method may add bindings to _initVars as a side effect, so it must run
			// before checkNodes.
			if (javanode.getNodeType() == IXASTNode.IF_STATEMENT) {
				NodeArrays na = processIfStatement(javanode);
				nodes = na._aArray1;
				nodes2 = na._aArray2;

				isTry = na._bIsTry;
			}
			else if (javanode.getNodeType() == IXASTNode.ASSIGNMENT) {
				NodeArrays na = processAssignment((IXAssignment)javanode);
				if (na != null) {
					nodes = na._aArray1;
					nodes2 = na._aArray2;

					isTry = na._bIsTry;
				}
			}
                        else if (javanode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
                                NodeArrays na = processDeclaration((IXVariableDeclarationFragment)javanode);
                                if (na != null) {
                                        nodes = na._aArray1;
                                        nodes2 = na._aArray2;

                                        isTry = na._bIsTry;
                                }
                        }

			// On the try route the first collection may drop bindings, so the set is copied here
			// and put back before the second collection is scanned.
			if (isTry)
				oldInitVars = new HashSet<IXBinding>(_initVars);

			if (nodes != null)
				checkNodes(nodes);

			if (isTry)
				_initVars = oldInitVars;

			if (nodes2 != null)
				checkNodes(nodes2);

			if (_errorNodes.size() != 0) {
				node.setAttribute("ERROR_NODES", _errorNodes);
				node.setAttribute(PNPD.ERROR_BINDS, _errorBinds);
				node.setAttribute(PNPD.ERROR_LIST, _errorList);
				// Cleared on both paths so the next head node starts with no tracked variables.
				_initVars = new HashSet<IXBinding>();
				return ICheckerType.TRUE;	
			}
			else
				_initVars = new HashSet<IXBinding>();

			return ICheckerType.FALSE;
		}

		/**
		 * Tracks the name only when it resolves to a variable binding that isNullBinding does not
		 * reject; the result tells callers whether it was added.
		 */
		private boolean addBinding(IXSimpleName name) {
			IXBinding bind = name.resolveBinding();
			if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
				_initVars.add(bind);
				return true;
			}

			return false;
		}

		/**
		 * Works through the nodes in the order the collection gives them, each kind either
		 * changing _initVars or recording a call. Any node that is not a method invocation, infix
		 * expression or simple name is cast to an assignment, which matches the four node types
		 * every caller asks getNodes for.
		 */
		private void checkNodes(Collection<IXASTNode> nodes) {
			for (IXASTNode current: nodes) {
				if (current.getNodeType() == IXASTNode.METHOD_INVOCATION) {
					IXMethodInvocation meth = (IXMethodInvocation)current;
					IXMethodBinding mbind = meth.resolveMethodBinding();
					// A call that resolves may change fields, so every field binding stops being
					// tracked; if nothing is left, the return skips the rest of the collection.
					if (!isNullBinding(mbind)) {
						Iterator<IXBinding> iter = _initVars.iterator();
						while (iter.hasNext()) {
							IXBinding bind = iter.next();
							if (bind.getKind() == IXBinding.VARIABLE) {
								if (((IXVariableBinding)bind).isField())
									iter.remove();		
							}
						}

						if (_initVars.size() == 0) return;
					}

					// Only calls whose receiver is a plain name are candidates, e.g. x.foo() but
					// not a.b.foo().
					IXMethodAccess acc = meth.getMethodAccess();
					if (acc != null) {
						IXExpression lhs = acc.getExpression();
						if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
							String name = ((IXSimpleName)lhs).getIdentifier();
							IXBinding bind = ((IXSimpleName)lhs).resolveBinding();
							if (_initVars.contains(((IXSimpleName)lhs).resolveBinding())) {
								// The operands before this call in its chain of infix expressions;
								// when _isOr is set they are not consulted and the call is
								// recorded. In x == null && x.foo() the list is [x == null],
								// wasNotChecked returns true, and the call is recorded.
								List prevSiblings = getPrevSiblings((IXExpression)current);
								if (!_turnCheckOff && (_isOr || wasNotChecked(name, prevSiblings))) {
									_errorNodes.add(meth);
									_errorBinds.add(bind);
								}
							}
						}
					}
				}
				else if (current.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
					// A test such as x != null means the tracked variables are no longer known to
					// be null, so the whole set is dropped; under an || condition the set is kept,
					// because the right side runs only when the left test was false.
					if (isNotNullCheck((IXInfixExpression)current) && !_isOr)
						_initVars = new HashSet<IXBinding>();
				}
				else if (current.getNodeType() == IXASTNode.SIMPLE_NAME) {
					// A tracked name used inside a call, such as foo(x), is no longer tracked.
					if (isParameter((IXSimpleName)current)) {
						IXBinding bind = ((IXSimpleName)current).resolveBinding() ;
						_initVars.remove(bind);
					}	
				}
				else {
					// Assigning anything but the null literal to a tracked name ends its tracking;
					// x = null keeps it.
					IXAssignment assign = (IXAssignment)current;
					IXExpression lhs = assign.getLeftHandSide();
					if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
						IXExpression rhs = assign.getRightHandSide();
						IXBinding bind = ((IXSimpleName)lhs).resolveBinding();
						if (rhs.getNodeType() != IXASTNode.NULL_LITERAL)
							_initVars.remove(bind);
					}
				}
			}
		}

		/**
		 * Climbs through enclosing infix expressions, skipping parentheses, and gathers the
		 * operands that sit before the given expression. For x != null && x.foo() the parent's
		 * left operand x != null is added and its right operand is the call itself, so [x != null]
		 * is returned.
		 */
		public final List getPrevSiblings(IXExpression	andOper)
		{
			IXASTNode parent = findParentSkippingParenthesis(andOper);
			List<IXExpression> prevSiblings = new ArrayList<IXExpression>();
			_turnCheckOff = false;
			boolean bCheckOnlyLeft = false;

			while (parent != null) {
				int nodeType = parent.getNodeType();
				if (nodeType != IXASTNode.INFIX_EXPRESSION)
					break;
				
				IXInfixExpression infixExpr = (IXInfixExpression)parent;
				IXExpression lhs = infixExpr.getLeftOperand().getRidOfParenthesizedExpression();
				if (lhs != andOper) {
					prevSiblings.add(lhs);
					IXExpression rhs = infixExpr.getRightOperand().getRidOfParenthesizedExpression();
					if (rhs != andOper && !bCheckOnlyLeft) {
						prevSiblings.add(rhs);
						// Extended operands, as in a && b && c, are added in order until the given
						// expression is reached.
						List<IXExpression> extendeds = infixExpr.extendedOperands();
						Iterator<IXExpression> iter = extendeds.iterator();
						while (iter.hasNext()) {
							IXExpression obj = iter.next();
							if (obj == andOper)
								return prevSiblings;
							prevSiblings.add(obj);
						}

						parent = findParentSkippingParenthesis(parent);
					}
					else
						return prevSiblings;
				}
				else {
					// When the expression is its parent's left operand nothing precedes it at that
					// level, so the search goes one infix level up and from then on takes only the
					// left operand before returning.
					IXASTNode parentNode = findParentSkippingParenthesis(infixExpr);
					if (parentNode != null && parentNode.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
						parent = findParentSkippingParenthesis(infixExpr);
						bCheckOnlyLeft = true;
					}
					else
						return prevSiblings;
				}
			}

			return prevSiblings;
		}

		/**
		 * Returns the nearest ancestor whose type is not in _PARENTHESIS_TYPES, or null past the
		 * root.
		 */
		private IXASTNode findParentSkippingParenthesis(IXASTNode node) {
			IXASTNode parent = node.getParent();
			while (parent != null && isParenthesisType(parent.getNodeType())) {
				parent = parent.getParent();
			}

			return parent;
		}

		private boolean isParenthesisType(int nodeType) {
			return _PARENTHESIS_TYPES.contains(nodeType);
		}

		/**
		 * True when stmt is the first statement after currNode, skipping whitespace, comments and
		 * any nodes that are not statements; for x = null; followed by an if, the if qualifies
		 * only if nothing else stands between them.
		 */
		private boolean isNextStatement(IXASTNode stmt, IXASTNode currNode) {
			IXASTNode nextNode = currNode.getNextNonWhitespaceAndCommentNode();
			while (nextNode != null && !(nextNode instanceof IXStatement)) {
				nextNode = nextNode.getNextNonWhitespaceAndCommentNode();
			}

			if (nextNode == stmt) {
				return true;	
			}
			return false;
		}

		/**
		 * Recognizes name != null, null != name, and name != C where C is a variable whose
		 * constant initializer is the null literal; operands are used as they are, without
		 * removing parentheses. In the constant case the other name is also added to _initVars.
		 */
		private boolean isNotNullCheck(IXInfixExpression expr) {
			IXExpression lhs = expr.getLeftOperand();
			IXExpression rhs = expr.getRightOperand();
			IXInfixExpression.Operator oper = expr.getOperator();

			if (!IXInfixExpression.Operator.NOT_EQUALS.equals(oper))
				return false;

			if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
				if (rhs.getNodeType() == IXASTNode.NULL_LITERAL)
					return true;
				else if (rhs.getNodeType() == IXASTNode.SIMPLE_NAME && addBindingIfConstant(rhs, lhs)) {
					return true;
				}
			}

			if (rhs.getNodeType() == IXASTNode.SIMPLE_NAME)  {
				if (lhs.getNodeType() == IXASTNode.NULL_LITERAL)
					return true;
				else if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME && addBindingIfConstant(lhs, rhs)) {
					return true;
				}
			}

			return false;
		}

		/**
		 * The first argument is the name tested for a null constant initializer and the second is
		 * the name that gets tracked; callers pass them crosswise, so for x != C it checks C and
		 * adds x.
		 */
		private boolean addBindingIfConstant(IXExpression lhs, IXExpression rhs) {
			IXBinding bind = ((IXSimpleName)lhs).resolveBinding();	
			if (bind instanceof IXVariableBinding) {
				IXExpression init = ((IXVariableBinding)bind).getConstantInitializer();
				if (init != null && init.getNodeType() == IXASTNode.NULL_LITERAL) {
					addBinding((IXSimpleName)rhs);	
					return true;
				}
			}
			return false;
		}

		/**
		 * Accepts the same shapes as isNotNullCheck but for the given operator and with
		 * parentheses stripped, and each match adds the tested name to _initVars, so a condition
		 * such as x == null both qualifies and seeds the set.
		 */
		private boolean isNullCheck(IXInfixExpression expr, IXInfixExpression.Operator expOper) {
			IXExpression lhs = expr.getLeftOperand().getRidOfParenthesizedExpression();
			IXExpression rhs = expr.getRightOperand().getRidOfParenthesizedExpression();
			IXInfixExpression.Operator oper = expr.getOperator();
			
			if (!oper.equals(expOper))
				return false;

			if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
				if (rhs.getNodeType() == IXASTNode.NULL_LITERAL) {
					addBinding((IXSimpleName)lhs);
					return true;
				}
				else if (rhs.getNodeType() == IXASTNode.SIMPLE_NAME && addBindingIfConstant(rhs, lhs)) {
					return true;
				}
			}
			
			if (rhs.getNodeType() == IXASTNode.SIMPLE_NAME)  {
				if (lhs.getNodeType() == IXASTNode.NULL_LITERAL) {
					addBinding((IXSimpleName)rhs);
					return true;
				}
				else if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME && addBindingIfConstant(lhs, rhs)) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Walks up from the name: reaching a method invocation first gives true, while reaching an
		 * expression statement or a node of type -122 first, or running past the root, gives
		 * false.
		 */
		private boolean isParameter(IXSimpleName simpName) {
			IXASTNode parent = simpName.getParent();
			while (parent != null) {
				if (parent.getNodeType() == -122) 
					return false;

				if (parent.getNodeType() == IXASTNode.METHOD_INVOCATION)
					return true;

				if (parent.getNodeType() == IXASTNode.EXPRESSION_STATEMENT)
					return false;

				parent = parent.getParent();		
			}


			return false;
		}

		/**
		 * Handles x = null; standing alone as a statement: it seeds x, then scans the condition of
		 * an if or the first statement of a try that follows immediately. Returns null when the
		 * left side is not a plain name, the assignment sits inside a larger expression, or no if
		 * or try comes right next; a non-null right side gives a NodeArrays with both collections
		 * null.
		 */
		private NodeArrays processAssignment(IXAssignment assign) {
			Collection<IXASTNode> nodes = null, nodes2 = null;
			IXExpression lhs = assign.getLeftHandSide().getRidOfParenthesizedExpression();
			if (lhs.getNodeType() != IXASTNode.SIMPLE_NAME) return null;
	
			IXASTNode parent = assign.getParent();
			if (parent.getNodeType() != IXASTNode.EXPRESSION_STATEMENT)
				return null;
			
			IXExpression rhs = assign.getRightHandSide().getRidOfParenthesizedExpression();
			if (rhs.getNodeType() == IXASTNode.NULL_LITERAL) {
				IXSimpleName sn = (IXSimpleName)lhs;
				// The binding is added before the next-statement checks, so it may stay in
				// _initVars even when null is returned; check clears the set at its end.
				addBinding(sn);

				// getNextNode finds a following if or try, and isNextStatement then rejects it
				// unless it comes right after the assignment.
				IXASTNode nextState = parent.getNextNode(new int[]{IXASTNode.IF_STATEMENT,IXASTNode.TRY_STATEMENT});
				if (nextState == null) return null;

				if (!isNextStatement(nextState, assign)) return null;

				if (nextState.getNodeType() == IXASTNode.IF_STATEMENT) {
					IXIfStatement ifStmt = (IXIfStatement)nextState;
					// Only the condition is scanned, not the branches of the if.
					nodes = getNodes(new int[]{IXASTNode.METHOD_INVOCATION, 
						IXASTNode.ASSIGNMENT,IXASTNode.INFIX_EXPRESSION, IXASTNode.SIMPLE_NAME}, 
						null, ifStmt.getExpression());
				}
				else if (nextState.getNodeType() == IXASTNode.TRY_STATEMENT) {
					IXTryStatement tryStat = (IXTryStatement)nextState;
					return processTryBlock(tryStat, nodes, nodes2);
				}						
			}
			return new NodeArrays(nodes, nodes2);
		}

                /**
                 * Same steps as processAssignment for a declaration fragment such as String s =
                 * null;, returning null when the fragment has no initializer or its parent is not
                 * a variable declaration statement.
                 */
                private NodeArrays processDeclaration(IXVariableDeclarationFragment frag) {
                        Collection<IXASTNode> nodes = null, nodes2 = null;

			boolean isTry = false;
                        IXASTNode parent = frag.getParent();
                        if (parent.getNodeType() != IXASTNode.VARIABLE_DECLARATION_STATEMENT)
                                return null;
                        
                        IXExpression rhs = frag.getInitializer();
			if (rhs == null) return null;
                        if (rhs.getNodeType() == IXASTNode.NULL_LITERAL) {
                                IXSimpleName sn = frag.getName();
                                addBinding(sn);

                                IXASTNode nextState = parent.getNextNode(new int[]{IXASTNode.IF_STATEMENT,IXASTNode.TRY_STATEMENT});
                                if (nextState == null) return null;

                                if (!isNextStatement(nextState, frag)) return null;

                                if (nextState.getNodeType() == IXASTNode.IF_STATEMENT) {
                                        IXIfStatement ifStmt = (IXIfStatement)nextState;
                                        nodes = getNodes(new int[]{IXASTNode.METHOD_INVOCATION,
                                                IXASTNode.ASSIGNMENT,IXASTNode.INFIX_EXPRESSION, IXASTNode.SIMPLE_NAME},
                                                null, ifStmt.getExpression());
                                }
                                else if (nextState.getNodeType() == IXASTNode.TRY_STATEMENT) {
                                        IXTryStatement tryStat = (IXTryStatement)nextState;
                                        return processTryBlock(tryStat, nodes, nodes2);
                                }               
                        }
			return new NodeArrays(nodes, nodes2, false);
                }

		/**
		 * Chooses where a variable is known to be null from the shape of the condition, which must
		 * be an infix expression: x == null scans the then branch, and x != null scans the else
		 * branch when there is one. isNullCheck seeds _initVars as a side effect of each match.
		 */
		private NodeArrays processIfStatement(IXASTNode javanode) {
			Collection<IXASTNode> nodes = null, nodes2 = null;

			IXIfStatement ifStmt = (IXIfStatement) javanode;
			IXExpression expr = ifStmt.getExpression();
			_isOr = false;

			if (expr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
				IXExpression lhs = ((IXInfixExpression)expr).getLeftOperand();
				IXInfixExpression.Operator oper = ((IXInfixExpression)expr).getOperator();
				if (IXInfixExpression.Operator.EQUALS.equals(oper)) {
					if (isNullCheck((IXInfixExpression)expr, IXInfixExpression.Operator.EQUALS)) {
						nodes = getNodes(new int[]{IXASTNode.METHOD_INVOCATION,
                                                        IXASTNode.ASSIGNMENT,IXASTNode.INFIX_EXPRESSION, IXASTNode.SIMPLE_NAME},
                                                        null, ifStmt.getThenStatement());
					}
				}
				else if (IXInfixExpression.Operator.NOT_EQUALS.equals(oper)) {
					if (isNullCheck((IXInfixExpression)expr, IXInfixExpression.Operator.NOT_EQUALS)) {
						IXElseStatement elseStmt = ifStmt.getOptionalElseStatement();
						if (elseStmt != null)
							nodes = getNodes(new int[]{IXASTNode.SIMPLE_NAME, IXASTNode.METHOD_INVOCATION,
                                            					IXASTNode.ASSIGNMENT,IXASTNode.INFIX_EXPRESSION}, null, 
								elseStmt);
					}
				}
				else if (IXInfixExpression.Operator.CONDITIONAL_AND.equals(oper)) {
					// For && the left operand is tried first, and the right one only when the left
					// is not an infix expression. A left x == null yields the whole condition,
					// where a later x.foo() runs with x null, plus the then branch as the second
					// collection.
					lhs = ((IXInfixExpression)expr).getLeftOperand();
					IXExpression exprRHS = ((IXInfixExpression)expr).getRightOperand();
					lhs = lhs.getRidOfParenthesizedExpression();
					exprRHS = exprRHS.getRidOfParenthesizedExpression();
					if (lhs.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
						IXInfixExpression infixExpr = (IXInfixExpression)lhs;	
						oper = infixExpr.getOperator();
						if (IXInfixExpression.Operator.EQUALS.equals(oper)) {
							lhs = infixExpr.getLeftOperand();
							if (isNullCheck(infixExpr, IXInfixExpression.Operator.EQUALS)) {
								nodes = getNodes(new int[]{IXASTNode.METHOD_INVOCATION,
                                                        		IXASTNode.ASSIGNMENT,IXASTNode.INFIX_EXPRESSION, IXASTNode.SIMPLE_NAME}, 
                                                        		null, ifStmt.getExpression());
								nodes2 = getNodes(new int[]{IXASTNode.METHOD_INVOCATION, 
                                                        		IXASTNode.ASSIGNMENT,IXASTNode.INFIX_EXPRESSION, IXASTNode.SIMPLE_NAME}, 
                                                        		null, ifStmt.getThenStatement());
							}
						}
					}
					else if (exprRHS.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
						// On the right of &&, x == null holds in the then branch, and x != null
						// may have failed in the else branch, where x may then be null.
						IXInfixExpression infixExpr = (IXInfixExpression)exprRHS;	
						oper = infixExpr.getOperator();
						if (IXInfixExpression.Operator.EQUALS.equals(oper)) {
							lhs = infixExpr.getLeftOperand();
							if (isNullCheck(infixExpr, IXInfixExpression.Operator.EQUALS)) {
								nodes = getNodes(new int[]{IXASTNode.METHOD_INVOCATION,
                                                        		IXASTNode.ASSIGNMENT,IXASTNode.INFIX_EXPRESSION, IXASTNode.SIMPLE_NAME}, 
                                                        		null, ifStmt.getThenStatement());
							}
						}
						else if (IXInfixExpression.Operator.NOT_EQUALS.equals(oper)
							&& isNullCheck(infixExpr, IXInfixExpression.Operator.NOT_EQUALS)) {
							IXElseStatement elseStmt = ifStmt.getOptionalElseStatement();
							if (elseStmt != null) {
								nodes = getNodes(new int[]{IXASTNode.METHOD_INVOCATION,
	                                                		IXASTNode.ASSIGNMENT,IXASTNode.INFIX_EXPRESSION, IXASTNode.SIMPLE_NAME}, 
        	                                               		null, elseStmt);
							}
						}	
					}
				}
				else if (IXInfixExpression.Operator.CONDITIONAL_OR.equals(oper)) {
					// Makes checkNodes record calls without consulting earlier operands and keep
					// the set through not-null tests; in x != null || x.foo() the right operand
					// runs only when x is null.
					_isOr = true;
					lhs = ((IXInfixExpression)expr).getLeftOperand();
					IXExpression exprRHS = ((IXInfixExpression)expr).getRightOperand();
					lhs = lhs.getRidOfParenthesizedExpression();
					exprRHS = exprRHS.getRidOfParenthesizedExpression();
					if (lhs.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
						IXInfixExpression infixExpr = (IXInfixExpression)lhs;	
						oper = infixExpr.getOperator();
						if (IXInfixExpression.Operator.NOT_EQUALS.equals(oper)
							&& isNullCheck(infixExpr, IXInfixExpression.Operator.NOT_EQUALS)) {

							nodes = getNodes(new int[]{IXASTNode.METHOD_INVOCATION,
                                                        	IXASTNode.ASSIGNMENT,IXASTNode.INFIX_EXPRESSION, IXASTNode.SIMPLE_NAME}, 
                                                        	null, ifStmt.getExpression());
						}
					}

				}
			}		
			return new NodeArrays(nodes, nodes2);
		}

		/**
		 * Looks only at the first statement of the try body: an expression statement is scanned
		 * whole and an if statement by its condition. The result is marked as a try route either
		 * way, and the passed collections are returned as given when the body is empty or starts
		 * with another kind of statement.
		 */
		private NodeArrays processTryBlock(IXTryStatement tryStat, Collection<IXASTNode> nodes, Collection<IXASTNode> nodes2) {
			IXBlock body = tryStat.getBody();
			List<IXStatement> stmts = body.statements();
			if (stmts.size() != 0) {
				IXStatement stmt = stmts.get(0);

				IXASTNode checkNode = null;
				if (stmt instanceof IXExpressionStatement) {
					checkNode = stmt;	
				}
				else if (stmt.getNodeType() == IXASTNode.IF_STATEMENT) {
					checkNode = ((IXIfStatement)stmt).getExpression();
				}

				if (checkNode != null) {
					Collection<IXASTNode> newNodes = getNodes(new int[]{IXASTNode.METHOD_INVOCATION, 
						IXASTNode.ASSIGNMENT,IXASTNode.INFIX_EXPRESSION, IXASTNode.SIMPLE_NAME}, 
						null, checkNode);

					// The second collection is passed through unchanged; both callers hand in null
					// for it.
					return new NodeArrays(newNodes, nodes2, true);
				}
			}

			return new NodeArrays(nodes, nodes2, true);
		}

		/**
		 * Decides from the first earlier operand that compares varName with the null literal,
		 * ignoring any later ones. A != comparison, or one whose parent operator is ||, |, ^ or &,
		 * counts as checked and gives false; an == comparison under another infix operator such as
		 * && gives true. With no matching operand the call counts as unchecked. Names are compared
		 * as identifiers, not bindings.
		 */
		private boolean wasNotChecked(String varName, List siblings) {
			Iterator iter = siblings.iterator();

			while (iter.hasNext()) {
				IXExpression expr = (IXExpression)iter.next();

				if (expr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
					IXInfixExpression infixExpr = (IXInfixExpression)expr;
					IXExpression lhs = infixExpr.getLeftOperand();
					IXExpression rhs = infixExpr.getRightOperand();
					IXInfixExpression.Operator oper = infixExpr.getOperator();
					boolean bShouldReportEqual = false;
					
					// bShouldReportEqual stays false when the comparison's parent is not an infix
					// expression.
					IXASTNode findParentSkippingParenthesis = findParentSkippingParenthesis(infixExpr);
					if (findParentSkippingParenthesis != null
						&& findParentSkippingParenthesis.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
						IXInfixExpression.Operator parentOper = ((IXInfixExpression)findParentSkippingParenthesis).getOperator();
						if (!IXInfixExpression.Operator.CONDITIONAL_OR.equals(parentOper)
							&& !IXInfixExpression.Operator.OR.equals(parentOper)
							&& !IXInfixExpression.Operator.XOR.equals(parentOper)
							&& !IXInfixExpression.Operator.AND.equals(parentOper))
							bShouldReportEqual = true;
						else
							bShouldReportEqual = false;
					} 

					if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
						String id = ((IXSimpleName)lhs).getIdentifier();
						if (rhs.getNodeType() == IXASTNode.NULL_LITERAL
							&& id.equals(varName)) {

							if (IXInfixExpression.Operator.EQUALS.equals(oper)) {
								if (bShouldReportEqual)
									return true;
							}

							return false;
						}
					}
					else if (rhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
						// The null == x form is examined only when the left operand is not a
						// simple name.
						String id = ((IXSimpleName)rhs).getIdentifier();
						if (lhs.getNodeType() == IXASTNode.NULL_LITERAL 
							&& id.equals(varName)) {

							if (IXInfixExpression.Operator.EQUALS.equals(oper)) {
								if (bShouldReportEqual)
									return true;
							}

							return false;
						}
					}
				}
			}

			return true;
		}

		/**
		 * Carries the one or two collections a process method chose, plus whether they came from a
		 * try block, back to check; check skips a null collection.
		 */
		private class NodeArrays {
			 final Collection<IXASTNode> _aArray1;
			 final Collection<IXASTNode> _aArray2;
			 final boolean _bIsTry;

			 NodeArrays(Collection<IXASTNode> arrays1, Collection<IXASTNode> arrays2) {
				this(arrays1, arrays2, false);
			}

			 NodeArrays(Collection<IXASTNode> arrays1, Collection<IXASTNode> arrays2, boolean isTry) {
				_aArray1 = arrays1;
				_aArray2 = arrays2;
				_bIsTry = isTry;
			}
		}
}

	/**
	 * AST node kinds the framework passes to NullChecker.check.
	 */
	private static final int[] NODE_TYPES = new int[]
		{IXASTNode.ASSIGNMENT,IXASTNode.IF_STATEMENT, IXASTNode.VARIABLE_DECLARATION_FRAGMENT};

	/**
	 * Node attribute keys written by NullChecker.check and read by NullError.
	 */
	private static final String ERROR_BINDS = "ERROR_BINDS";
	private static final String ERROR_LIST = "ERROR_LIST";
	/**
	 * Node types findParentSkippingParenthesis steps over when looking for a real parent.
	 */
	private static final Set<Integer> _PARENTHESIS_TYPES = new HashSet<Integer>();
	static {
		_PARENTHESIS_TYPES.add(-134);
		_PARENTHESIS_TYPES.add(IXASTNode.PARENTHESIZED_EXPRESSION);
	}

	public PNPD(JtestRuleTemplate ruleTemplate) {
    	super(ruleTemplate);
    }
	
	/**
	 * Installs this rule's checker and error display on the head node.
	 */
	protected void build(Node head_node)
	{
		head_node.setNodeChecker(new NullChecker());
		head_node.setErrorDisplay(new NullError());
	}
		
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	/**
	 * Builds the reported errors from the attributes check left on the node.
	 */
	private final class NullError implements IJavaErrorDisplay
	{
		public List<IJtestError> getErrors(List<IXASTNode> javanodes,
		    Node<IXASTNode,IXCompilationUnit> node) {

		    List<JtestError> errorList = new ArrayList<JtestError>();
			List<IXMethodInvocation> meth = (List<IXMethodInvocation>)node.getAttribute("ERROR_NODES");
			List<IXBinding> binds = (List<IXBinding>)node.getAttribute(PNPD.ERROR_BINDS);
			List<JtestError> errors = (List<JtestError>)node.getAttribute(PNPD.ERROR_LIST);
		
			// Returns null when check stored nothing; otherwise the throw-null errors come first,
			// then one error per recorded call, naming the variable found at the same index in the
			// parallel binding list.
			if (meth != null && binds != null) {
				int size = meth.size();
				errorList.addAll(errors);
				for (int i = 0; i < size; ++i) {
					IXMethodInvocation errNode = meth.get(i);
					IXBinding bind = binds.get(i);
					errorList.add(new JtestError(getPosition(errNode), getErrorMessage(1, bind.getName())));
				}

				return toJtestErrorArray(errorList);
			}

		    return null;
		} 
	} 
}
