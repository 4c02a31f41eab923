/*
 * Reports iterator classes whose next() shows no way of signalling exhaustion. IteratorChecker
 * accepts a non-interface type that has java.util.Iterator among its interfaces, superinterfaces
 * or superclasses' interfaces. The type must also declare its own no-argument next() that throws
 * no UnsupportedOperationException. canThrowException then scans next(), and to a bounded depth
 * the source of the methods it calls, for a NoSuchElementException throw or a no-argument
 * next()/nextElement() call. If none is found, the declaration is stored under ERROR, where
 * IteratorError reads it to place the message on the method's name.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public final class CTNSE extends JavaRule {

		private static final int[] TYPE_DECLS = { IXASTNode.TYPE_DECLARATION };

		private static final String UNSUPPORTED_OPERATION_EXCEPTION = "java.lang.UnsupportedOperationException"; //$NON-NLS-1$
		
		/**
		 * Depth of callee source that canThrowException follows. At 2, the bodies of next(), its
		 * callees and their callees are scanned, and calls below that are judged only by their
		 * signatures.
		 */
		private static final int LEVEL = 2;

		public CTNSE(JtestRuleTemplate ruleTemplate) {
			super(ruleTemplate);
		}


		protected void build(Node head_node) {
			head_node.setNodeChecker(new IteratorChecker());

			head_node.setErrorDisplay(new IteratorError());
		}


		protected int[] getHeadNodeTypes() {
			return TYPE_DECLS;
		}

		//Inner classes
		
		private final class IteratorChecker implements IJavaNodeChecker 
		{
			public CheckType.CType check(Node node, IXASTNode javanode) {
				IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javanode;
				if (typeDeclaration.isInterface()) {
					return ICheckerType.FALSE;
				}
				// if not implementing iterator
				if (!getAllInterfaces(typeDeclaration.resolveBinding()).contains("java.util.Iterator")) { //$NON-NLS-1$
					return ICheckerType.FALSE;
				}
				// get next method
				IXMethodDeclaration nextMethod = typeDeclaration.findMethod("next", new String[]{}); //$NON-NLS-1$
				// A next() that is missing, unresolved, declared by another type, or throwing
				// UnsupportedOperationException is not checked.
				if (nextMethod == null || isNullBinding(nextMethod.resolveBinding()) || 
						!nextMethod.resolveBinding().getDeclaringClass().equals( typeDeclaration.resolveBinding() ) ||
						throwsUnsupportedOperation( nextMethod ) ) 
				{
					return ICheckerType.FALSE;
				}
				
				if (!canThrowException(nextMethod, LEVEL)) {
					// The declaration is handed to IteratorError through this attribute.
					node.setAttribute("ERROR", nextMethod); //$NON-NLS-1$
					return ICheckerType.TRUE;
				}
				return ICheckerType.FALSE;
			}
			
			private boolean canThrowException(IXMethodDeclaration nextMethod, int level) {
				final int currentLevel = level;
				// The Set works as a mutable flag that the local visitor can write to; any element
				// means a way of signalling exhaustion was found.
				final Set<String> found = new HashSet<String>();
				class MyVisitor extends XASTVisitor {
					public boolean visit(IXMethodInvocation node) {
						IXMethodDeclaration method = null;
						// Any exception while reaching the source declaration, such as one from an
						// unresolved binding, leaves method null and falls back to the signature
						// check.
						try {
							method = node.resolveMethodBinding().getMethodDeclaration();
						} catch (Exception e) {
						}
						
						// At level 0, or when no source is available, the call is judged by its
						// binding alone.
						if (method == null || currentLevel == 0) {
							IXMethodBinding mb = node.resolveMethodBinding();
							if (isNullBinding(mb)) {
								return true;
							}
							IXTypeBinding[] exceptions = mb.getExceptionTypes();
							for (int i = 0; i < exceptions.length; i++) {
								// A declared NoSuchElementException is enough, and returning false
								// stops the visit into this call's children.
								if (NoSuchElementException.class.getName().equals(exceptions[i].getQualifiedName())) {
									found.add("FOUND"); //$NON-NLS-1$
									return false;
								}
							}
							String name = mb.getName();
							// A no-argument next() or nextElement() call is taken as delegating
							// exhaustion to another iterator or enumeration.
							if (("next".equals(name) || "nextElement".equals(name)) && mb.getParameterTypes().length == 0 ) { //$NON-NLS-1$ //$NON-NLS-2$
								found.add("FOUND"); //$NON-NLS-1$
								return false;
							}
							return true;
						} else {
							// When source is available, the callee is searched one level deeper;
							// once the level reaches 0 recursion stops, which also bounds cycles
							// between methods.
							if (canThrowException(method, currentLevel - 1)) {
								found.add("FOUND"); //$NON-NLS-1$
								return false;
							}
							return true;
						}
					}

					public boolean visit (IXThrowStatement node) {
						if (canThrowNoSuchElementException(node)) {
							found.add ("FOUND"); //$NON-NLS-1$
							return false;
						}
						
						return true;
					}
					
					private boolean canThrowNoSuchElementException(IXThrowStatement node) {
						IXTypeBinding tb = node.getExpression().resolveTypeBinding();
						// Compares the exact qualified name, so only a thrown expression typed as
						// NoSuchElementException itself matches.
						return !isNullBinding(tb) && NoSuchElementException.class.getName().equals(tb.getQualifiedName());		
					}
				}
				MyVisitor v = new MyVisitor();
				nextMethod.accept(v);
				return !found.isEmpty();
			}
			
			private final static String NEXT_ELEMENT = "nextElement";
			/**
			 * Recursively gathers the qualified names of a type's interfaces, their
			 * superinterfaces, and the interfaces of every superclass.
			 */
			private Set<String> getAllInterfaces(IXTypeBinding typeBinding) {
				Set<String> implementSet = new HashSet<String>();
				if (typeBinding == null) {
					return implementSet;
				}
				IXTypeBinding[] tempArray = typeBinding.getInterfaces();
				for (int i = 0; i < tempArray.length; i++) {
					implementSet.add(tempArray[i].getQualifiedName());
					implementSet.addAll(getAllInterfaces(tempArray[i]));
				}
				IXTypeBinding superClass = typeBinding.getSuperclass();
				if (!isNullBinding(superClass)){
					implementSet.addAll(getAllInterfaces(superClass));
				}
				return implementSet;
			}
			
			/**
			 * Returns true if any throw in the method has an expression whose type, by
			 * getQualifiedName2, is UnsupportedOperationException; throws with unresolved types
			 * are ignored.
			 */
			private boolean throwsUnsupportedOperation( IXMethodDeclaration xmd ) {
		        List<IXThrowStatement> xtss = xmd.findNodes(new int[]{IXASTNode.THROW_STATEMENT});
		        Iterator<IXThrowStatement> iter = xtss.iterator();
		        while( iter.hasNext() ) {
		            IXThrowStatement xts = iter.next();
		            IXExpression xe = xts.getExpression();
		            IXTypeBinding ixtb = xe.resolveTypeBinding();
		            if( isNullBinding( ixtb ) )
		            	continue;
		            String qn = ixtb.getQualifiedName2();
		            if (UNSUPPORTED_OPERATION_EXCEPTION.equals(qn)) {
		            	return true;
		            }
		        }
		        return false;
			}
	    }

		private final class IteratorError implements IJavaErrorDisplay
		{
			public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node )
			{	
				List<JtestError> jErrorList = 
					new ArrayList<JtestError>();

				IXMethodDeclaration errorMethod =
					(IXMethodDeclaration) node.getAttribute("ERROR");

				// When the attribute is absent, an empty error list is returned.
				if (errorMethod != null)
				{
					jErrorList.add( new JtestError( getPosition( errorMethod.getName() )
							, getErrorMessage( 1 ) ));
				}				

				return toJtestErrorArray(jErrorList);
			}
		}

}
