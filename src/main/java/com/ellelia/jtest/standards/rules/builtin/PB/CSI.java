/*
 * Reports a method that calls a differently named method through super when a concrete same-named
 * method from another class would fit the same arguments. For example, B.foo(int x) calling
 * super.bar(x) is reported while another class supplies a concrete foo(int). WrongSuperChecker
 * takes each method declaration, keeps the inherited concrete same-named methods, and then scans
 * the body's super and plain invocations. A call to the same-named method accepts the whole
 * declaration. The checker builds the errors itself, stores them on the node under ERRORS, and
 * installs DefaultJavaErrorDisplay as the display.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CSI extends JavaRule {

		private static final int[] METH_DECLS = { IXASTNode.METHOD_DECLARATION };

		public CSI(JtestRuleTemplate ruleTmeplate) {
			super(ruleTmeplate);
		}


		protected void build(Node head_node) {
			head_node.setNodeChecker(new WrongSuperChecker());

			head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
		}


		protected int[] getHeadNodeTypes() {
			return METH_DECLS;
		}


		//
		// Inner classes
		//

		private final class WrongSuperChecker implements IJavaNodeChecker
		{
			

			public CheckType.CType check(Node node, IXASTNode javanode) {
				
				IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
				List<JtestError> errors = new ArrayList<JtestError>(); 

				// Unresolved declarations and constructors are never reported.
				IXMethodBinding mbind = mdecl.resolveBinding();
				if (isNullBinding(mbind))
					return ICheckerType.FALSE;
				if (mbind.isConstructor())
					return ICheckerType.FALSE; 

				IXTypeBinding declClass = mbind.getDeclaringClass();
				// Starts from findMethods' same-named methods; the loop below keeps only
				// non-abstract ones declared in a class other than declClass and not in an
				// interface.
				List<IXMethodBinding> sameNames = declClass.findMethods(mbind.getName(), true);
				Iterator<IXMethodBinding> iter = sameNames.iterator();
				while (iter.hasNext()) {
					IXMethodBinding mbind2 = iter.next();
					if (isNullBinding(mbind2))
						continue;
					IXTypeBinding declClass2 = mbind2.getDeclaringClass();
					// Removal goes through the iterator so the list can be filtered while it is
					// walked.
					if (declClass2.isInterface() || XModifierUtil.isAbstract(mbind2.getModifiers()) || declClass2.equals(declClass)) {
						iter.remove(); 
					}
				}

				// With no kept same-named method, the loop is skipped, errors stays empty and the
				// result is FALSE.
				if (sameNames.size() != 0) {

					// super method invocations and method invocations
					List<? extends IXASTNode> superCalls = 
						mdecl.findNodes(new int[] { IXASTNode.SUPER_METHOD_INVOCATION, IXASTNode.METHOD_INVOCATION });
					int size = superCalls.size();
					for (int i = 0; i < size; i++) {

						IXASTNode currNode = superCalls.get(i);
						if (currNode.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION) {
							IXSuperMethodInvocation smi = (IXSuperMethodInvocation) superCalls.get(i);
							IXMethodBinding currBind = smi.resolveMethodBinding();
							// Only super calls whose nearest enclosing method declaration is this
							// one count, so calls inside methods of nested or anonymous classes
							// are ignored.
							if (mdecl.equals(smi.getEnclosingNode(IXASTNode.METHOD_DECLARATION))) {
								// A call is suspect when its binding is unresolved, or when it
								// targets neither a kept method nor any method of the same name.
								if (isNullBinding(currBind) || 
										(!sameNames.contains(currBind) && 
												!currBind.getName().equals(mbind.getName()))) {
									IXExpression qual = smi.getQualifier();
									if( qual != null ) {
										// A qualified super call is skipped if its qualifier
										// resolves to a type outside declClass's type hierarchy;
										// an unresolved qualifier type still goes on to the
										// compatibility test.
										List<IXTypeBinding> hier = declClass.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);

										IXTypeBinding tbind = qual.resolveTypeBinding();
										if( !isNullBinding( tbind ) && !declClass.isHierarchyContain( hier, tbind.getQualifiedName()))
											continue;
									}

									if( hasCompatible( currBind, smi, sameNames ) ) 
									{
										// The message parameters are the declaring method's name
										// and the name called through super.
										JtestError err = new JtestError( getPosition( smi ), getErrorMessage( 1, mbind.getName(), smi.getName().getIdentifier() ));
										errors.add( err );
									}
								}
								else {
									// A super call to the same-named method shows that the method
									// already delegates to it. The whole declaration is then
									// accepted, and any errors collected so far are dropped.
									return ICheckerType.FALSE; 
								}
							}
						}
						else if (currNode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
							IXMethodInvocation methInv = (IXMethodInvocation) currNode;
							IXMethodBinding currBind = methInv.resolveMethodBinding();
							// A plain call, resolved outside declClass, to one of the kept
							// inherited methods likewise accepts the declaration.
							if (!isNullBinding(currBind) && 
									!currBind.getDeclaringClass().equals(declClass) && 
									sameNames.contains(currBind))
								return ICheckerType.FALSE;
						}
					}
				}

				// Returns FALSE unless at least one suspect super call had a compatible
				// alternative.
				if( errors.size() == 0 )
					return ICheckerType.FALSE;

				node.setAttribute("ERRORS", errors );

				return ICheckerType.TRUE;
			}

			/**
			 * Returns true when some non-private kept method could replace the super call: its
			 * argument count matches, its return type fits the call's context, and every argument
			 * type is assignment-compatible with its parameter.
			 */
			private boolean hasCompatible( IXMethodBinding mbind, IXSuperMethodInvocation smi, List<IXMethodBinding> sameNames )
			{
				int size = sameNames.size();
				for( int i = 0; i < size; i++ ) {
					IXMethodBinding sameNameBind = sameNames.get( i );

					if( XModifierUtil.isPrivate( sameNameBind.getModifiers() ) )
						continue;

					IXTypeBinding[] sameNameParams = sameNameBind.getParameterTypes();

					List<IXExpression> args = smi.arguments();
					if( args.size() != sameNameParams.length )
						continue;

					IXTypeBinding sameNameRet = sameNameBind.getReturnType(); 
					// With an unresolved call binding, currRet stays null and the return-type
					// check below is skipped.
					IXTypeBinding currRet = isNullBinding( mbind ) ? null : mbind.getReturnType();

					// skip enclosing parenthesized expressions
					IXASTNode parent = smi.getParent();
					// Walks past any number of parentheses so that a cast around ((super.m(x))) is
					// still seen.
					while( parent.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION )
						parent = parent.getParent();

					// cast expression
					if( parent.getNodeType() == IXASTNode.CAST_EXPRESSION ) {
						IXCastExpression castExpr = (IXCastExpression) parent;
						IXTypeBinding tbind = castExpr.getType().resolveBinding();
						if( isNullBinding( tbind ) ) 
							continue;

						if( !tbind.isCastCompatible( sameNameRet ) )
							continue;
					} 
					else if( !isNullBinding( currRet ) && !sameNameRet.isAssignmentCompatible( currRet )) {
						continue;
					}

					boolean found = true;		 
					// For example, with argument x of type int and candidate parameter int the
					// candidate passes, while an unresolved argument type rejects the candidate.
					for( int j = 0; j < sameNameParams.length; j++ ) {
						IXTypeBinding param = sameNameParams[j];
						IXExpression arg = args.get(j);
						IXTypeBinding tbind = arg.resolveTypeBinding();
						if( isNullBinding( tbind ) || !tbind.isAssignmentCompatible( param ) ) {
							found = false;
							break;
						}
					}

					for( int j = 0; j < sameNameParams.length; j++ ) {
						IXTypeBinding param = sameNameParams[j];
						IXExpression arg = args.get(j);
						IXTypeBinding tbind = arg.resolveTypeBinding();
						if( isNullBinding( tbind ) || !tbind.isAssignmentCompatible( param ) ) {
							found = false;
							break;
						}
					}

					if( found ) {
						return true;
					}
				}

				return false;
			}

		}
	}
