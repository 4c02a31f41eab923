package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.ModifyingMethodsUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 LIOL: Loop invariant statement executed multiple times
 */
public class LIOL extends AbstractParameterizedRule {

	public static final String CONSTANT_METHODS = "CONSTANT_METHODS";
	/**
	 * Defaults for one row of the CONSTANT_METHODS table: a type pattern and a method pattern.
	 */
	public static final String COL_TYPE_1_DEFAULT = "^java\\.util\\.Map\\.Entry$";
	public static final String COL_METHOD_1_DEFAULT = "get*";

	private List<String> _typeList = null;
	private List<String> _methodList = null;


	private final class InvariantChecker implements IJavaNodeChecker{

		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			
			// The cast holds because getHeadNodeTypes limits head nodes to loops.
			IXStatement loop = (IXStatement)javanode;
			IXStatement body = loop.getControlStatementBody();
			
			// only check loops whose body is a block
			if (body != null && (body.getNodeType() == IXNodeType.BLOCK )   
					  ) {
				// This type declaration is the reference for every later same-type test; a loop
				// outside any type declaration yields no errors.
				IXASTNode decl = loop.getEnclosingNode(new Class[] {IXAbstractTypeDeclaration.class, IXAnonymousClassDeclaration.class});
				if ( decl == null ) {
					return ICheckerType.FALSE;
				}
				
				List<JtestError> errors = new ArrayList<JtestError>();
				
				// these are variables that are used in the loop header - we will never make warnings about them.
				Set<IXVariableBinding> loopVarBinds = getLoopVariables(loop);
				// Variables written by any assignment in the loop, header included, are excluded
				// from the extractable-expression check.
				Set<IXVariableBinding> assignedVarBinds = getAssignedVariables(loop);
				Map<IXVariableBinding, IXSimpleName> usageMap = new HashMap<IXVariableBinding, IXSimpleName>();		// maps the variables that are used in the loop

				// stores only the simple names that belong to the loop scope,
				// and which variables are actually used in the loop
				List<IXSimpleName> simpleNames = body.findNodes(new int[] { IXNodeType.SIMPLE_NAME });
				for (IXSimpleName simpleName : simpleNames) {
					// check that the simple name belongs to this loop
					IXASTNode enclosingLoop = simpleName.getEnclosingNode(IXNodeType.LOOPS);
					// Names inside a nested loop are left to the check of that inner loop, which
					// is a separate head node.
					if(!loop.equals(enclosingLoop)) {
						continue;
					}
					
					IXVariableBinding varBind = RulesUtil.getVariableBinding(simpleName);
					
					// ignore fields, variables used in loop, and variables already recorded
					if(isNullBinding(varBind) || varBind.isField() 
					   || loopVarBinds.contains(varBind)
					   || assignedVarBinds.contains(varBind) || usageMap.containsKey(varBind)) {
						continue;
					}
					
					IXASTNode vdecl = simpleName.getEnclosingNode(new Class[] {IXAbstractTypeDeclaration.class, IXAnonymousClassDeclaration.class});
					
					// we have to be over the same type declaration
					// we do not warn about fields in any case
					
					if(!decl.equals(vdecl)) {
						// Names inside an anonymous or local class declared in the body belong to
						// a different type declaration and are skipped.
						continue;
					}
					
					IXSimpleName nameToRecord = simpleName;
					
					// We don't record names in initialization
					IXVariableDeclarationFragment varDeclFrag = simpleName.getEnclosingNode(IXNodeType.VARIABLE_DECL_FRAGMENT);
					if(varDeclFrag!=null) {
						IXSimpleName declName = varDeclFrag.getName();
						if(declName.equals(nameToRecord)) {
							nameToRecord = null;
						}
					}
										
					// Only the first qualifying name per variable is kept, because later names
					// fail the containsKey test above. A null value marks a variable whose first
					// occurrence is its own declaration inside the loop, and such variables are
					// never passed to checkExtractable.
					usageMap.put(varBind, nameToRecord);
				}
				
				Set<Map.Entry<IXVariableBinding, IXSimpleName>> entries = usageMap.entrySet();
				for (Map.Entry<IXVariableBinding, IXSimpleName> entry : entries) {
					IXVariableBinding varBind = entry.getKey();
					IXSimpleName simpleName = entry.getValue();
					if(simpleName != null) {
						// Reported with message 4; usageMap holds one name per variable, so each
						// variable yields at most one such error.
						JtestError error = checkExtractable(body, decl, varBind, simpleName,
								loopVarBinds);
						
						if(error!=null) {
							errors.add(error);
						}
					}
				} // end checking extractability
				
				
				// check assignments - typical problem of int i = 0; a.length ...	
				
				Set assignedInLoop = new HashSet();
				
				// add the for loop variable to the assignedInLoop list
				if (javanode.getNodeType() == IXNodeType.ENHANCED_FOR_STATEMENT) {          
					// The parameter is pre-seeded here and is seen again as a declared name in the
					// scan below, which also puts it into multipleAssigns. So it is never reported
					// as invariant.
					IXEnhancedForStatement enhancedFor =  (IXEnhancedForStatement)javanode;
					IXSingleVariableDeclaration varDecl = enhancedFor.getParameter();
					IXBinding bind = varDecl.resolveBinding();
					if ( !isNullBinding(bind) ) {
						assignedInLoop.add(bind);	
					}
				}
					
				// get all variables which are going to be changed in the loop, to check for later
				Set multipleAssigns = new HashSet();		// variables which are assigned more than once within the loop
				
				// Writes are collected over the whole loop statement, header and nested loops
				// included. A variable written twice goes into multipleAssigns and is never
				// reported by checkAssignments.
				List assignExprs = javanode.findNodes(new int[] { IXNodeType.SIMPLE_NAME, IXNodeType.METHOD_INVOCATION });
				for (int i = 0; i < assignExprs.size(); i++) {
					
					IXASTNode currNode = (IXASTNode)assignExprs.get(i);
					if (currNode.getNodeType() == IXNodeType.SIMPLE_NAME) {
						IXSimpleName sn = (IXSimpleName)currNode;
						IXASTNode parent = sn.getParent();
						IXASTNode grandParent = parent.getParent();
						if ( XDomUtil.isVariableWriteAccess(sn) || 
								(parent instanceof IXSingleVariableDeclaration && grandParent instanceof IXEnhancedForStatement ) ) {
							IXBinding bind = sn.resolveBinding();
							if ( !isNullBinding(bind) ) {
								if ( assignedInLoop.contains(bind) ) {
									multipleAssigns.add(bind);
								}
								assignedInLoop.add(bind);		
							}
						}
					} else if (currNode.getNodeType() == IXNodeType.METHOD_INVOCATION  ) {
						IXMethodInvocation methInv = (IXMethodInvocation)currNode;
						// A call to a modifying method on a plain name counts as a write to that
						// name. For example, list.add(x) in the loop keeps list, and values
						// computed from it, from being treated as invariant.
						IXBinding vbind = getAssignedVariable(methInv);
						if ( !isNullBinding(vbind) ) {
							if ( assignedInLoop.contains(vbind) ) {
								multipleAssigns.add(vbind);
							}
							assignedInLoop.add(vbind);
						}
					}
				}
				
				// now we have a list of those which appear more than once
				checkAssignments( body, decl, assignedInLoop, multipleAssigns, errors, loopVarBinds);
				
				if (!errors.isEmpty()) {
					// Errors are handed over through the "ERRORS" attribute; TRUE is returned only
					// when at least one was found.
					node.setAttribute("ERRORS", errors);
					return ICheckerType.TRUE;
				}

			} 
			return ICheckerType.FALSE;
		}
		
		
		/**
		 * Look for invariant assignments and declarations.
		 * Goes through the invariant list repeatedly until no more variables are added.
		 */
		private void checkAssignments(IXStatement body, IXASTNode loopDecl, Set assignedInLoop, Set multipleAssigns, List errors, Set<IXVariableBinding> loopVarBinds) {
			
			List possInvariantAssigns = body.findNodes(new int[] {IXNodeType.ASSIGNMENT, IXNodeType.VARIABLE_DECL_FRAGMENT });
			
			Map newInvariants = new HashMap();   // IXVariableBinding : JtestError
			
			boolean invariantSizeChanged = true;
			// Fixed-point pass. Each round rebuilds newInvariants and uses the previous round's
			// result as oldInvariants, so a value computed only from invariants already found is
			// accepted in the next round. For "a = x; b = a;" with x never written in the loop,
			// round 1 finds a, round 2 also finds b, and round 3 finds the same two and stops.
			while(invariantSizeChanged) {  
				
				Map oldInvariants = newInvariants;
				newInvariants = new HashMap();

				for (int i = 0; i < possInvariantAssigns.size(); i++) { 
					IXASTNode currNode = (IXASTNode)possInvariantAssigns.get(i);
					 
					// dont check conditionally executed nodes
					if (isConditionallyReached(currNode, body, loopDecl)) {
						continue;
					}

					int nodeType = currNode.getNodeType();
					if (!(nodeType == IXNodeType.ASSIGNMENT || nodeType == IXNodeType.VARIABLE_DECL_FRAGMENT)) {
						continue;  
					}
					
					Object[] assignArray = RulesUtil.getAssignment(currNode);
					if(assignArray==null) {
						continue;
					}
					
					IXVariableBinding vbind = (IXVariableBinding)assignArray[0];
					IXASTNode assignExpr = (IXASTNode)assignArray[1];

					IXASTNode leftHandSide = currNode.getNextASTNode();
					
					if ( leftHandSide != null  && assignExpr != null) {
						
						// A candidate is reported only if every test passes. Its value may depend
						// on nothing written in the loop except found invariants. It is written
						// once and contains no time call or modifying call. It is not nested in a
						// listed condition node and is a plain '=' or a declaration. It is not
						// read by the nearest while/do condition and is not in a for or
						// enhanced-for header.
						if ( !isNullBinding(vbind) && !dependsOnLoopVar(assignExpr, assignedInLoop, oldInvariants) &&
							!multipleAssigns.contains(vbind) && !containsTimeCall(assignExpr) &&
							!isConditionalAssign(assignExpr, body) && isConstantAssign(currNode) &&  
							!isUsedInCondition(vbind, currNode) &&  !isInForLoopInitializer(currNode) && !isInEnhancedForLoopInitializer(currNode) &&
							!containsLikelySideEffectMethod(assignExpr) ) {
							
							IXASTNode vdecl = currNode.getEnclosingNode(new Class[] {IXAbstractTypeDeclaration.class, IXAnonymousClassDeclaration.class});
							
							// the assignment has to be in the same type as the loop
							if(!loopDecl.equals(vdecl)) {
								continue;
							}
							
							// if the LHS of the assignment is dependent on a loop variable it can
							// never be an invariant, because it can vary from one loop iteration to another
							if ( LHSdependsOnLoopVar(leftHandSide, loopVarBinds, oldInvariants) ) {
								continue;
							}
							
							String name = vbind.getName();
							IXASTNode errNode = getErrorNode(currNode);

							int errNum;
							// Message numbers: 1 for a local assignment, 3 for a field assignment,
							// 2 for a declaration; 4 is used by checkExtractable.
							if ( nodeType == IXNodeType.ASSIGNMENT ) {
								if (!vbind.isField() ) {
									errNum = 1;
								} else {
									errNum = 3;
								}
							} else {
								errNum = 2;
							}
							JtestError err = new JtestError(getPosition(errNode), getErrorMessage(errNum, name));
							// Keyed by binding, so each round holds at most one error per
							// variable; a later node for the same variable replaces the earlier
							// one.
							newInvariants.put(vbind, err);
						}
					}   
				}
				
				// A larger oldInvariants only relaxes the dependency tests, so every round keeps
				// all earlier finds and the size can only grow. Equal sizes therefore mean nothing
				// changed. The number of rounds is bounded by the candidates in the body.
				if(newInvariants.size()!=oldInvariants.size()) {
					invariantSizeChanged = true;
				} else {
					invariantSizeChanged = false;
				}
			}
			
			// Only the last round's errors are reported; earlier rounds' maps are discarded.
			errors.addAll(newInvariants.values());
		}


		private JtestError checkExtractable(IXStatement body, IXASTNode loopDecl,
				IXVariableBinding varBind, IXSimpleName simpleName,
				Set<IXVariableBinding> loopVarBinds) {
			// Only reads are considered. For a read, the nearest enclosing expression below the
			// body decides which shape isExtractable tests.
			if(!XDomUtil.isVariableWriteAccess(simpleName)) { 
// do not warn in conditional statements
								
								IXExpression expr = getEnclosingExpression(simpleName, body);		// vs enclosing statement
								
								if(expr != null) {
									if(isExtractable(varBind, simpleName, expr, loopVarBinds)) {							
										
										// Reachability is tested only after the shape matches,
										// since it scans every break and continue in the body.
										if(isConditionallyReached(simpleName, body, loopDecl)) {
											return null;
										}
										
										return new JtestError(getPosition(expr), getErrorMessage(4));
									}
								}
							}
			return null;
		}


		/**
		 * Works out if the left hand side of an assignment is dependent on any loop variable.
		 * Puts aside the list of possibly invariant variables assuming them to be
		 * loop invariants.
		 */
		private boolean LHSdependsOnLoopVar(IXASTNode assignExpr, Set<IXVariableBinding> loopVarBinds, Map possInvariants) {
			// get the simple names
			List names = assignExpr.findNodes(new int[] { IXNodeType.SIMPLE_NAME });
			for (int j = 0; j < names.size(); j++) {
				IXSimpleName sn = (IXSimpleName)names.get(j);
				IXBinding bind = sn.resolveBinding();		
				// Check for null bindings
				if (isNullBinding(bind))
					continue;
				if ( loopVarBinds.contains(bind) ) {
					// Header variables found invariant in the previous round do not count as
					// loop-dependent.
					if ( !possInvariants.containsKey(bind) ) {
						return true;
					}
				}
			} 
			return false;
		}


		/**
		 * Returns true if one of the method calls in the assignment expression appears to indicate side effects
		 */
		private boolean containsLikelySideEffectMethod(IXASTNode assignExpr) {
			List methInvs = assignExpr.findNodes(new int[] { IXNodeType.METHOD_INVOCATION });
			for (int i = 0; i < methInvs.size(); i++) {
				IXMethodInvocation methInv = (IXMethodInvocation)methInvs.get(i);
				IXMethodBinding mbind = methInv.resolveMethodBinding();
				// The binding is tested first, so an unresolved call counts as having no side
				// effect.
				if (!isNullBinding(mbind) && ModifyingMethodsUtil.isModifyingMethod(mbind)) {
					return true;
				}
			}
			return false;
		}


		/**
		 * Returns true if the node contains a call to a time method.
		 */
		private boolean containsTimeCall(IXASTNode node) {
			List methCalls = node.findNodes(new int[] { IXNodeType.METHOD_INVOCATION });
			for (int i = 0; i < methCalls.size(); i++) {
				IXMethodInvocation methInv = (IXMethodInvocation)methCalls.get(i);
				IXMethodBinding mbind = methInv.resolveMethodBinding();
				if (ModifyingMethodsUtil.isTimeMethod(mbind)) {
					return true;
				}
			}
			return false;
		}


		/**
		 * Works out if the assignment expression is dependent on any loop variable
		 * Puts aside the list of possibly invariant variables assuming them to be
		 * loop invariants.
		 */
		private boolean dependsOnLoopVar(IXASTNode assignExpr, Set assignedInLoop, Map possInvariants) {
			// get the simple names
			List names = assignExpr.findNodes(new int[] { IXNodeType.SIMPLE_NAME });
			for (int j = 0; j < names.size(); j++) {
				IXSimpleName sn = (IXSimpleName)names.get(j);
				IXBinding bind = sn.resolveBinding();		
				// Check for null bindings
				if (isNullBinding(bind))
					continue;
				if ( assignedInLoop.contains(bind) ) {
					if ( !possInvariants.containsKey(bind) ) {
						return true;
					}
				}
			} 
			return false;
		}

		
		private IXBinding getAssignedVariable(IXMethodInvocation methInv) {		
			IXMethodBinding mbind = methInv.resolveMethodBinding();
			
			if (isNullBinding(mbind))
				return null;
			
			IXExpression callingExpr = RulesUtil.findExpression(methInv.getExpression());
			
			if ( ( callingExpr instanceof IXName ) && ModifyingMethodsUtil.isModifyingMethod(mbind) ) {
				IXBinding vbind = ((IXName)callingExpr).resolveBinding();
				if (!isNullBinding(vbind)) {
					return vbind;
				}
			}
			return null;
		}


		private Set<IXVariableBinding> getAssignedVariables(IXStatement loop) {
			
			Set<IXVariableBinding> assignedVarBinds = new HashSet<IXVariableBinding>();
			List<IXAssignment> assignments = loop.findNodes(new int[] { IXNodeType.ASSIGNMENT });

			for (IXAssignment assignment : assignments) {
				IXExpression expr = assignment.getLeftHandSide();
				IXVariableBinding varBind = RulesUtil.getVariableBinding(expr);
				if(!isNullBinding(varBind)) {
					assignedVarBinds.add(varBind);
				}
			}
			
			return assignedVarBinds;
		}


		private IXExpression getEnclosingExpression(IXASTNode node, IXASTNode bound) {
			
			IXASTNode parent = node.getParent();
			// The walk stops at bound, so a name that reaches the body without passing an
			// expression yields null and no error.
			while(parent!=null && !(parent instanceof IXExpression) && !parent.equals(bound)) {
				parent = parent.getParent();
			}
			
			if(parent instanceof IXExpression) {
				return (IXExpression)parent;
			}
			return null;
		}
		
		private IXASTNode getErrorNode(IXASTNode assignNode) {
			if (assignNode.getNodeType() == IXNodeType.VARIABLE_DECL_FRAGMENT) {
				return ((IXVariableDeclarationFragment)assignNode).getName();
			} else if(assignNode.getNodeType() == IXNodeType.ASSIGNMENT) {
				return RulesUtil.findExpression(((IXAssignment)assignNode).getLeftHandSide());
			}
			return null;
		}

		/**
		 * Gets the loop variables for the loop.
		 */
		private Set<IXVariableBinding> getLoopVariables(IXStatement loop) {
			// Every variable named anywhere in the header counts, including those only read. In
			// "for (i = 0; i < n; i++)" both i and n are loop variables.
			IXParenthesizedBlock parenthesizedBlock = loop.getParenthesizedBlockOfControlStatement();
			if(parenthesizedBlock!=null) {
				Set<IXVariableBinding> loopVarBinds = new HashSet<IXVariableBinding>();
				List<IXSimpleName> simpleNames = parenthesizedBlock.findNodes(new int[] { IXNodeType.SIMPLE_NAME });
				for (IXSimpleName simpleName : simpleNames) {
					IXVariableBinding varBind = RulesUtil.getVariableBinding(simpleName);
					if(!isNullBinding(varBind)) {
						loopVarBinds.add(varBind);
					}
				}
				return loopVarBinds;
			}
			// Reaching here aborts the check of this loop with IllegalStateException instead of
			// returning an empty set.
			throw new IllegalStateException("Could not get parenthized block of control statement: "+loop.toString());
		}
		
		private boolean isConditionalAssign(IXASTNode assignExpr, IXASTNode loop) {
			// Only the nearest enclosing node of the listed types is checked. It makes the
			// assignment conditional only when that node lies inside the given loop node; one
			// outside it does not count.
			IXASTNode enclCond = assignExpr.getEnclosingNode(new int[] { IXNodeType.IF_STATEMENT, IXNodeType.TRY_STATEMENT, IXNodeType.SWITCH_CASE });
			if(enclCond == null) {
				return false;
			}
			return RulesUtil.isWithinNode(enclCond, loop);		
		}
		
		/**
		 * Returns true if the reference node is conditionally reached within the loop body.
		 * To save time this is done purely on the basis of node offsets.
		 */
		private boolean isConditionallyReached(IXASTNode reference, IXStatement body, IXASTNode loopDecl) {
			
			int startPos = reference.getStartPosition();
			if(startPos == -1) {
				// node has no position - assume it is not conditionally reached
				return false;
			}
			
			// get the nodes which may leave the current iteration
			List loopChangers = body.findNodes(new int[] { IXNodeType.BREAK_STATEMENT, IXNodeType.CONTINUE_STATEMENT, IXNodeType.RETURN_STATEMENT } );
			// The test uses source offsets only. Any break, continue or other listed node in the
			// body that ends before the reference starts makes the reference count as conditional,
			// even if it sits inside a nested loop. Changers that end after the reference, or that
			// lie in a nested type, are ignored.
			for (Iterator iter = loopChangers.iterator(); iter.hasNext();) {
				IXASTNode changer = (IXASTNode) iter.next();
				int endPos = changer.getEndPosition();
				if(endPos!=-1 && endPos < startPos) {
					IXASTNode vdecl = changer.getEnclosingNode(new Class[] {IXAbstractTypeDeclaration.class, IXAnonymousClassDeclaration.class});

					// if the changer is in the same type declaration then we cannot be sure if we are conditionally reached
					if(!loopDecl.equals(vdecl)) {
						continue;
					}					
					return true;
				}
			}
			
			return false;
		}
		
		/**
		 * Determines if the node is a variable declaration fragment or a simple '=' assignment.
		 */
		private boolean isConstantAssign(IXASTNode node) {
			
			if (node.getNodeType() == IXNodeType.VARIABLE_DECL_FRAGMENT) {
				return true;
			} else if (node.getNodeType() == IXNodeType.ASSIGNMENT) {
				IXAssignment assign = (IXAssignment)node;
				return IXAssignment.Operator.ASSIGN.equals(assign.getOperator());
			}
			return false;
		}

		private boolean isConstantMethod(IXMethodAccess methodAccess, Set<IXVariableBinding> loopVarBinds) {

			// check the arguments
			
			IXMethodInvocation methInv = methodAccess.getEnclosingNode(IXNodeType.METHOD_INVOCATION);
			// Any argument that is itself a loop-header variable makes the call vary per
			// iteration, so the call is not constant.
			if(methInv != null) {
				List<IXExpression> arguments = methInv.arguments();
				for (IXExpression arg : arguments) {
					IXVariableBinding varBind = RulesUtil.getVariableBinding(arg);
					if(!isNullBinding(varBind) && loopVarBinds.contains(varBind)) {
						return false;
					}
				}
			}
		
			// check against the configured constant methods
			
			IXExpression expr = methodAccess.getExpression();
			
			// Without an explicit receiver expression the call is never treated as constant.
			if(expr!=null) {
				IXTypeBinding typeBind = expr.resolveTypeBinding();
				if(!isNullBinding(typeBind)) {
					String sName = methodAccess.getName().getIdentifier();

					return isMethodMatch(typeBind, sName);
				}
			}

			return false;
		}

		/**
		 * Checks if the expression could be extracted out of the loop.
		 * In particular checks for 'array.length' and FieldNode.method(..); 
		 */
		private boolean isExtractable(IXVariableBinding varBind,
				IXSimpleName simpleName, IXExpression expr, Set<IXVariableBinding> loopVarBinds) {
			
			IXTypeBinding typeBind = varBind.getType();
			
			int nodeType = expr.getNodeType();
			// Three shapes are recognised. The first is arr.length on an array variable. The
			// second is a configured constant method called with the variable as receiver. The
			// third is an infix expression whose other operand is a null literal.
			if( nodeType == IXNodeType.QUALIFIED_NAME) {
				IXQualifiedName qualifiedName = (IXQualifiedName)expr;
				IXName qualifier = qualifiedName.getQualifier();
				String sField = qualifiedName.getName().getIdentifier();
				if(qualifier.equals(simpleName) && "length".equals(sField) && typeBind.isArray()) {
					// variable.length where variable is an array
					return true;
				}
			} else if (nodeType == -122) {
				IXMethodAccess methodAccess = (IXMethodAccess)expr;
				
				IXExpression targetExpr = methodAccess.getExpression();
				
				if(targetExpr!=null && targetExpr.equals(simpleName) && isConstantMethod(methodAccess, loopVarBinds)) {
					// variable.const_meth where variable is the qualifier											
					return true;
				}
			} else if( nodeType == IXNodeType.INFIX_EXPRESSION) {
				IXInfixExpression infixExpr = (IXInfixExpression)expr;
				
				IXExpression leftExpr = infixExpr.getLeftOperand();
				IXExpression rightExpr = infixExpr.getRightOperand();
				
				if( (leftExpr.equals(simpleName) && rightExpr.getNodeType() == IXNodeType.NULL_LITERAL) 
						|| (rightExpr.equals(simpleName) && leftExpr.getNodeType() == IXNodeType.NULL_LITERAL)) {
					return true;
				}
			}
			
			return false;
		}
		
		/**
		 * Returns true if the node is in the parameter declaration of an enhanced for loop.
		 */
		private boolean isInEnhancedForLoopInitializer(IXASTNode node) {
			IXEnhancedForStatement forStmt = node.getEnclosingNode(new int[] { IXNodeType.ENHANCED_FOR_STATEMENT });
			if (forStmt == null) {
				return false;
			}
			IXSingleVariableDeclaration singleVar = forStmt.getParameter();
			if (RulesUtil.isWithinNode(node, singleVar)) {
				return true;
			}
			
			return false;
		}


		/**
		 * Returns true if the node is in the initialization expressions in a for loop.
		 */
		private boolean isInForLoopInitializer(IXASTNode node) {
			// Only the nearest enclosing for statement is examined. Initializers of a for loop
			// nested in the body are excluded even though they run on every outer iteration.
			IXForStatement forStmt = node.getEnclosingNode(IXNodeType.FOR_STATEMENT);
			if (forStmt == null) {
				return false;
			}
			List<IXExpression> inits = forStmt.initializers();
			for (int i = 0; i < inits.size(); i++) {
				IXExpression expr = inits.get(i);
				if (RulesUtil.isWithinNode(node, expr)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns true if the type+method matches any pair in the method list.
		 * @param typeBind
		 * @param sName
		 */
		private boolean isMethodMatch(IXTypeBinding typeBind, String sName) {
			// _typeList and _methodList are parallel columns of the CONSTANT_METHODS table, so
			// entry i of each forms one pair; both stay null until build runs. The method name is
			// matched first, and the type hierarchy only for rows whose name matches.
			int size = _methodList.size();
			for (int i = 0; i < size; i++) {
				String sMethod = _methodList.get(i);
				if(!isValidRegExp(sMethod, sName, false)) {
					continue;
				}
				
				String sType = _typeList.get(i);	
				// matched with regular expression
				// now see if the type hierarchy
				if(isTypeMatch(typeBind, sType)) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Returns true if the type hierarchy matches the type expression.
		 */
		private boolean isTypeMatch(IXTypeBinding typeBind, String sType) {
			
			List<IXTypeBinding> hierarchy = typeBind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
			for (IXTypeBinding hierarchyType : hierarchy) {
				// Erasure lets a pattern written for a raw qualified name also match parameterized
				// uses of that type.
				hierarchyType = hierarchyType.getErasure();
				String sQN = hierarchyType.getQualifiedName2();
				if(isValidRegExp(sType, sQN, false)) {
					return true;
				}
			}
			
			return false;
		}


		private boolean isUsedInCondition(IXVariableBinding varBind, IXASTNode node) {

			// Only the nearest enclosing while or do loop is checked. It may be the analysed loop,
			// one nested in it, or one around it.
			IXStatement stmt = node.getEnclosingNode(new int[] { IXNodeType.WHILE_STATEMENT, IXNodeType.DO_STATEMENT });
			if ( stmt == null ) {
				return false;
			}
			
			IXExpression condition = null; 
			
			if ( stmt.getNodeType() == IXNodeType.WHILE_STATEMENT ) {
				IXWhileStatement whileStatement = (IXWhileStatement)stmt;
				condition = whileStatement.getExpression();
			} else {
				IXDoStatement doStatement = (IXDoStatement)stmt;
				condition = doStatement.getExpression();
			}
			
			if(condition!=null) {
				List conditionNames = condition.findNodes(new int[] { IXNodeType.SIMPLE_NAME });
				for (Iterator iter = conditionNames.iterator(); iter.hasNext();) {
					IXSimpleName name = (IXSimpleName) iter.next();
					if(varBind.equals(name.resolveBinding())) {
						return true;
					}
				}
			}
			return false;
		}
	} // end of class InvariantChecker


	public LIOL(JtestRuleTemplate template) {
		super(template);
	}

	@Override
	protected void build(Node head_node) {
		
		// Every check call builds fresh sets and keeps no per-loop state, so one checker instance
		// serves all loops.
		head_node.setNodeChecker(new InvariantChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
		
		TableModel tableModel = new TableModel(new TableColumnModel[]{
		    new TableColumnTextModel(),
		    new TableColumnTextModel()
		    }).load(getStringStoreValue(CONSTANT_METHODS));
		
		// The table is parsed on each build from the CONSTANT_METHODS store value; its two columns
		// become the parallel type and method lists used by isMethodMatch.
		_typeList = tableModel.getColumnAsList(0, true);
		_methodList = tableModel.getColumnAsList(1, true);
		
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// Every loop kind is a head node, nested loops included, and each is analysed on its own.
		return IXNodeType.LOOPS;
	}
	
}
