/*
 * Reports XPath queries built by string concatenation with variables, and XPath objects used
 * without a variable resolver. For each method invocation, the error display looks for an
 * `evaluate` call whose receiver resolves to `javax.xml.xpath.XPath`. It then takes the first
 * argument, either directly as an infix expression or by following a simple name back along its
 * in-method life path to the nearest assignment or initializer. Each variable simple name among
 * that concatenation's operands yields message 1. When the stored option is on, the receiver's
 * life path is also walked back: message 2 is reported at the variable if it was assigned from
 * `XPathFactory.newXPath` before any `setXPathVariableResolver` call on it is met.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class XPIJ extends LicensedJavaParameterizedRule{

	// Stored Values
	public static final String CHECK_VAR_RESOLVER = "CHECK_VAR_RESOLVER"; //$NON-NLS-1$
	public static final boolean CHECK_VAR_RESOLVER_DEFAULT = true;

	/**
	 * Stays false until build reads the stored option, and while false checkXPathVariableResolver
	 * returns at once.
	 */
	private boolean _bCheckPathVarResolver = false;

	public XPIJ(JtestRuleTemplate ruleTemplate){
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		// No node checker is set, so the display's getErrors decides on its own whether each
		// method invocation yields errors.
		head_node.setErrorDisplay(new XPathVariableError());
		_bCheckPathVarResolver = getBooleanStoreValue(CHECK_VAR_RESOLVER);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// method invocations
		return new int[]{IXASTNode.METHOD_INVOCATION};
	}

	private final class XPathVariableError implements IJavaErrorDisplay{

		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			List<JtestError> errors = new ArrayList<JtestError>();

			// The cast holds because getHeadNodeTypes offers only method invocation nodes.
			IXMethodInvocation mv = (IXMethodInvocation) node.getCurrentJavaNode();
			if("evaluate".equals(mv.getName().getIdentifier())){
				IXExpression exp = mv.getExpression();
				if(exp != null){
					IXTypeBinding mvType = exp.resolveTypeBinding();
					// Only a receiver whose static type resolves to exactly
					// `javax.xml.xpath.XPath` matches; an unresolved binding skips the call
					// without errors.
					if(!isNullBinding(mvType) && "javax.xml.xpath.XPath".equals(mvType.getQualifiedName())){
						// The resolver check runs before and apart from the query check, so
						// message 2 can be reported even when the query holds no variable.
						checkXPathVariableResolver(errors, exp);

						List<IXExpression> args = mv.arguments();
						if(args.size() > 0){
							IXExpression first = args.get(0);
							IXInfixExpression query = null;
							if(first.getNodeType() == IXASTNode.SIMPLE_NAME){
								IXSimpleName sn = (IXSimpleName) first;
								IXSimpleName.ILifePath lifePath = sn.getLifePathInMethod();
								// An array-access name or a name without a life path leaves query
								// null, so no message 1 is produced.
								if(lifePath != null && !lifePath.isArrayAccess()){
									IXExpression queryExp = null;
									IXSimpleName.ILifePath parent = lifePath.getParent();
									// The walk stops at a branch or cycle end, so only
									// straight-line definitions before the call count; if none is
									// found, queryExp stays null.
									while(parent != null && !(parent.isBranch() || parent.isEndCycle())){
										// Steps where the name is written but sits in neither an
										// assignment nor a declaration fragment are passed over
										// and the walk continues.
										if(parent.isInLeftAssignment()){
											IXSimpleName varDecl = parent.getName();
											IXASTNode varDeclStmt = varDecl.getParent();
											if(varDeclStmt != null){
												if(varDeclStmt.getNodeType() == IXASTNode.ASSIGNMENT){
													IXAssignment assignment = (IXAssignment) varDeclStmt;
													queryExp = assignment.getRightHandSide();
													// The nearest definition wins: for `q = a + b; q =
													// "x";` evaluated after both, the walk meets `q =
													// "x"` first and stops.
													break;
												}else if(varDeclStmt.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT){
													IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) varDeclStmt;
													queryExp = frag.getInitializer();	
													break;
												}
											}
										}

										parent = parent.getParent();
									}// EndWhile

									// Only concatenations are examined, so `String q = other;` or
									// a method-call initializer gives no message 1.
									if(queryExp != null && queryExp.getNodeType() == IXASTNode.INFIX_EXPRESSION){
										query = (IXInfixExpression) queryExp;
									}
								}
							}else if(first.getNodeType() == IXASTNode.INFIX_EXPRESSION){
								query = (IXInfixExpression) first;
							}
							// For `"/s[@name=" + strName + "]"` the left operand is a literal and
							// adds nothing, while the right operand strName is a variable and adds
							// one error.
							if(query != null){
								IXExpression left = query.getLeftOperand();
								addError(errors, left);
								IXExpression right = query.getRightOperand();
								addError(errors, right);

								// If it simply uses infix there will be no extendedOperand. If using in java code 
								// like 'req += "{param}"', a LeftHandSide in Assignment will be recognized to infix too.
								// eg.String strName="abc";String xpathExpression = "/students/student[@name=" + strName + "]";
								// eg.String xpathExpression = "//student";
								//    String nameExpression = "@name";
								//    String xpathQuery = xpathExpression + "[" + nameExpression + "=" + queryParam +"]";
								// Expressions like "A" + B + "C" + D -> (("A" + B) + "C") + D 
								List<IXExpression> extended = query.extendedOperands();
								for (IXExpression ex : extended) {
									addError(errors, ex);
								}
							}

						}
					}
				}
			}

			return toJtestErrorArray(errors);
		}

		/**
		 * Only operands that are plain variable names are reported; nested expressions are not
		 * searched.
		 */
		private void addError(List<JtestError> errors, IXExpression exp){
			if(exp != null){
				// Parentheses are stripped, so `(name)` is reported. For `"a" + (b + c)`, however,
				// the stripped operand is itself an infix expression and yields nothing.
				exp = exp.getRidOfParenthesizedExpression();
				if(exp.getNodeType() == IXASTNode.SIMPLE_NAME){
					IXSimpleName sn = (IXSimpleName) exp;
					if(sn.isVariable()){
						errors.add(new JtestError(getPosition(sn), getErrorMessage(1, sn.getIdentifier())));
					}
				}
			}
		}

		private void checkXPathVariableResolver(List<JtestError> errors, IXExpression varExp){
			if(!_bCheckPathVarResolver){
				//This option can be configured
				return;
			}
			// Only simple-name receivers are traced; fields and parameters are skipped because
			// their origin lies outside the method's life path.
			if(varExp.getNodeType() == IXASTNode.SIMPLE_NAME){
				IXSimpleName sn = (IXSimpleName) varExp;
				if(!(sn.isField() || sn.isParameter())){
					IXSimpleName.ILifePath lifePath = sn.getLifePathInMethod();
					if(lifePath != null && !lifePath.isArrayAccess()){
						IXSimpleName.ILifePath parent = lifePath.getParent();
						while(parent != null && !(parent.isBranch() || parent.isEndCycle())){
							IXSimpleName n = parent.getName();
							IXASTNode nparent = n.getParent();
							if(nparent != null){
								// For node type -122, the code steps up one more parent and casts
								// that parent to a method invocation.
								if(nparent.getNodeType() == IXASTNode.METHOD_INVOCATION || nparent.getNodeType() == -122){
									if(nparent.getNodeType() == -122){
										nparent = nparent.getParent(); // MethodInvocation
									}
									IXMethodInvocation mm = (IXMethodInvocation) nparent;
									String mname = mm.getName().getIdentifier();

									// The name must be the call's receiver, so passing the
									// variable as an argument does not count as setting a
									// resolver.
									if(n.equals(mm.getExpression()) && "setXPathVariableResolver".equals(mname)){
										return; // Find "setXPathVariableResolver"
									}
								}else if(nparent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT || nparent.getNodeType() == IXASTNode.ASSIGNMENT){
									IXExpression left = null;
									IXExpression right = null;
									if(nparent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT){
										IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) nparent;
										left = frag.getName();
										right = frag.getInitializer();
									}else{
										IXAssignment assign = (IXAssignment) nparent;
										left = assign.getLeftHandSide();
										right = assign.getRightHandSide();
									}

									// The walked name must be the target being assigned, and the
									// value a method call, before its origin is checked.
									if(n.equals(left) && right != null && right.getNodeType() == IXASTNode.METHOD_INVOCATION){
										IXSimpleName vDecl = (IXSimpleName) left;
										IXMethodInvocation mInv = (IXMethodInvocation) right;

										if("newXPath".equals(mInv.getName().getIdentifier())){
											IXExpression mvExp = mInv.getExpression();
											if(mvExp != null){
												IXTypeBinding tb = mvExp.resolveTypeBinding();
												// The error is placed at the variable name, and the
												// return ends the walk, giving at most one message 2
												// per evaluate call.
												if(!isNullBinding(tb) && "javax.xml.xpath.XPathFactory".equals(tb.getQualifiedName())){
													errors.add(new JtestError(getPosition(vDecl), getErrorMessage(2, vDecl.getIdentifier())));
													return;
												}
											}
										}
									}
								}//if end
							}//if
							parent = parent.getParent();
						}// EndWhile
					}
				}
			}
		}
	}

}
