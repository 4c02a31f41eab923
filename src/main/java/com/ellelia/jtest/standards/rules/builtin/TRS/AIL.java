/*
 * Reports a private field whose type is in java.util.concurrent.atomic, but only when it is the
 * single such field of an annotation, enum or class declaration. The checker first collects the
 * private atomic fields and stops unless exactly one exists. It then gathers the variable
 * references in the type and keeps those that resolve to that field. The field is flagged only if
 * each kept reference sits inside a lock found by getEnclosingLocks or in a static context, and no
 * reference is returned, passed as a call argument or assigned onward.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Flags the single private atomic field of a type when it is only accessed
 * under a lock (or in a static context) and never escapes the type.
 */
public class AIL extends AbstractLockRule {
	
	//---------------------------------------------------------------------------------------
	// INNER CLASS
	//---------------------------------------------------------------------------------------
	
	/**
	 * Inner class implements checking logic.
	 */
	private final class AtomicChecker implements IJavaNodeChecker {

		//----------------------------------------------------------------------
		// IMPLEMENTS IJavaNodeChecker
		//----------------------------------------------------------------------
		
		/** @see IJavaNodeChecker#check */
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {

			// The cast holds because getHeadNodeTypes limits head nodes to the three
			// type-declaration kinds in HEAD_NODES.
			IXAbstractTypeDeclaration xatd = (IXAbstractTypeDeclaration) javanode;

			if (isJdk14OrPrev(javanode))
				return FALSE;
				
			// A type with no atomic field, or with two or more, is skipped entirely, so the loop
			// below runs at most once.
			List<IXVariableDeclarationFragment> atomics = getPrivateAtomicFields(xatd);
			if (atomics.size() != 1)
				return FALSE;
			
			// Collected once per type and reused when matching references against the field.
			List xsns = getVariableRefs(xatd);

			List<JtestError> errors = new ArrayList<JtestError>();

			// Examine each atomic field for non-synchronized access.
			Iterator<IXVariableDeclarationFragment> iter = atomics.iterator();
			while (iter.hasNext()) {
				IXVariableDeclarationFragment xvdf = iter.next();
				IXVariableBinding ixvb = xvdf.resolveBinding();

				List<IXSimpleName> matching = getMatchingRefs(xsns, ixvb);
				
				// An unreferenced field leaves matching empty, so isOnlyAccessedSynchronized
				// returns true and isExternalized returns false, and the field is still reported.
				if (isOnlyAccessedSynchronized(matching) && !isExternalized(matching)) {
					IXSimpleName xsn = xvdf.getName();
					errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, xsn.getIdentifier())));
				}
			}
			
			if (errors.size() > 0) {
				// Only one atomic field is examined, so this list holds exactly one error here.
				node.setAttribute("ERRORS", errors);
				return TRUE;
			}

			return FALSE;
		}
		
		/**
		 * Each reference's binding is normalised with getVariableDeclarationBinding before the
		 * equality test, so it can be compared with the binding taken from the field's declaration
		 * fragment.
		 */
		private List<IXSimpleName> getMatchingRefs(List xsns, IXVariableBinding ixvb) {
			List<IXSimpleName> matching = new ArrayList<IXSimpleName>();
			
			Iterator iter = xsns.iterator();
			while (iter.hasNext()) {
				IXSimpleName xsn = (IXSimpleName) iter.next();
				IXBinding ixb = xsn.resolveBinding();
				
				// Names whose binding is null or is not a variable binding are skipped rather than
				// cast.
				if (!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE) {
					IXVariableBinding ixvb0 = (IXVariableBinding) ixb;
					ixvb0 = ixvb0.getVariableDeclarationBinding();
					
					if (ixvb0.equals(ixvb))
						matching.add(xsn);
				}
			}
			
			return matching;
		}

		/**
		 * Every fragment of each private field declaration is checked, so in private AtomicInteger
		 * a, b; both a and b are collected. Fragments whose binding or type package does not
		 * resolve are ignored.
		 */
		private List<IXVariableDeclarationFragment> getPrivateAtomicFields(IXAbstractTypeDeclaration xatd) {

			List<IXVariableDeclarationFragment> atomics = new ArrayList<IXVariableDeclarationFragment>();
			
			IXFieldDeclaration[] xfds = xatd.getFields();
			for (int i = 0; i < xfds.length; i++) {
				IXFieldDeclaration xfd = xfds[i];
				
				if (XModifierUtil.isPrivate(xfd.getModifiers())) {
					List<IXVariableDeclarationFragment> fragments = xfd.fragments();
					for (IXVariableDeclarationFragment xvdf : fragments) {
						IXVariableBinding ixvb = xvdf.resolveBinding();
						if (isNullBinding(ixvb))
							continue;
						
						IXPackageBinding ixpb = ixvb.getType().getPackage();
						if (isNullBinding(ixpb))
							continue;
						
						// The field's declared type must sit directly in this package, by exact
						// package-name equality.
						if (JAVA_UTIL_CONCURRENT_ATOMIC.equals(ixpb.getName()))
							atomics.add(xvdf);
					}
				}
			}
			
			return atomics;
		}

		/**
		 * The iterator removes entries in place, so the list that findNodes returned is itself the
		 * filtered result.
		 */
		private List getVariableRefs(IXAbstractTypeDeclaration xatd) {
			List xsns = xatd.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
			
			// Discard all non-variables and all variable declaration names.
			Iterator iter = xsns.iterator();
			while (iter.hasNext()) {
				IXSimpleName xsn = (IXSimpleName) iter.next();
				// Declaration names are dropped so that the field's own name in its fragment is
				// not counted as an access made without a lock.
				if (!xsn.isVariable() || isVarDeclName(xsn))
					iter.remove();
			}
			
			return xsns;
		}
		
		/**
		 * Walks every enclosing invocation-like node, not just the nearest one. It is true only
		 * when the name itself is a whole argument, so foo(atomic) matches and foo(atomic.get())
		 * does not.
		 */
		private boolean isArgument(IXSimpleName xsn) {
			List nodes = xsn.getEnclosingNodes(RulesUtil.METH_INV_TYPES);
			
			Iterator iter = nodes.iterator();
			while (iter.hasNext()) {
				IXASTNode xastn = (IXASTNode) iter.next();
				List<IXExpression> args = RulesUtil.getArguments(xastn);
				if (args == null)
					continue;
				
				Iterator<IXExpression> iter0 = args.iterator();
				while (iter0.hasNext()) {
					IXExpression xe = iter0.next();
					if (xe.equals(xsn))
						return true;
				}
			}

			return false;
		}

		/**
		 * Covers three direct flows of the value: x = atomic, y = atomic = z (or T y = atomic =
		 * z), and T y = atomic. Uses through calls such as atomic.get() do not match, because the
		 * expression compared is the call, not the name.
		 */
		private boolean isAssigned(IXSimpleName xsn) {
			
			// Only the nearest enclosing assignment is examined, and a name nested deeper in its
			// right-hand side fails both equality checks.
			IXAssignment xa = xsn.getEnclosingNode(new int[] { IXASTNode.ASSIGNMENT });
			if (xa != null) {
				IXExpression rhs = xa.getRightHandSide();
				if (rhs.equals(xsn))
					return true;
				
				IXExpression lhs = xa.getLeftHandSide();
				if (lhs.equals(xsn)) {
					IXAssignment xa0 = xa.getEnclosingNode(new int[] { IXASTNode.ASSIGNMENT });
					if (xa0 != null) {
						IXExpression rhs0 = xa0.getRightHandSide();
						if (rhs0.equals(xa))
							return true;
					}
					IXVariableDeclarationFragment xvdf = (IXVariableDeclarationFragment) 
							xa.getEnclosingNode(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT });
					if (xvdf != null) {
						IXExpression xe = xvdf.getInitializer();
						if (xe != null && xe.equals(xa))
							return true;
					}
				}
			}

			IXVariableDeclarationFragment xvdf = (IXVariableDeclarationFragment) 
					xsn.getEnclosingNode(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT });
			if (xvdf != null) {
				IXExpression xe = xvdf.getInitializer();
				if (xe != null && xe.equals(xsn))
					return true;
			}
			
			return false;
		}

		/**
		 * Returns true on the first reference that lets the value leave the field, which
		 * suppresses the finding for the whole field.
		 */
		private boolean isExternalized(List<IXSimpleName> matching) {
			
			Iterator<IXSimpleName> iter = matching.iterator();
			while (iter.hasNext()) {
				IXSimpleName xsn = iter.next();
				
				//-------------------------------------------------------------
				// The following conditions represent a 'use' that we haven't
				// traced.  These fall into a gray area where we could miss
				// an error with the following pattern:
				//
				//   List list = atomic.get();  // 'list' not synchronized
				//   synchronized (list) { ... }
				//
				// For now, this kind of logic takes precedence over our desire
				// to find every possible error.
				//-------------------------------------------------------------
				
				if (isReturned(xsn) || isArgument(xsn) || isAssigned(xsn))
					return true;
			}
			
			return false;
		}

		/**
		 * Every reference must be covered, and an empty list yields true.
		 */
		private boolean isOnlyAccessedSynchronized(List<IXSimpleName> xsns) {

			Iterator<IXSimpleName> iter = xsns.iterator();
			while (iter.hasNext()) {
				IXSimpleName xsn = iter.next();

				List<LockData> locks = getEnclosingLocks(xsn); 
				// A reference is covered if any enclosing lock is found or it lies in a static
				// context. One uncovered reference ends the scan with false.
				if (locks.size() == 0 && !isEnclosedStatic(xsn))
					return false;
			}
			
			return true;
		}

		/**
		 * Only the nearest enclosing return statement is checked, and its expression must be
		 * exactly the name, so return atomic; matches and return atomic.get(); does not.
		 */
		private boolean isReturned(IXSimpleName xsn) {
			
			IXReturnStatement xrs = xsn.getEnclosingNode(new int[] { IXASTNode.RETURN_STATEMENT });
			if (xrs != null) {
				IXExpression xe = xrs.getExpression();
				if (xe != null && xe.equals(xsn))
					return true;
			}
			
			return false;
		}

		/**
		 * True only for the name that its nearest enclosing fragment declares, such as count in
		 * AtomicInteger count = ...; names inside the initializer are kept.
		 */
		private boolean isVarDeclName(IXSimpleName xsn) {
			IXVariableDeclarationFragment xvdf = (IXVariableDeclarationFragment) 
					xsn.getEnclosingNode(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT });
			if (xvdf != null && xsn.equals(xvdf.getName()))
				return true;
			
			return false;
		}
	}
	
	//---------------------------------------------------------------------------------------
	// MEMBER FIELDS
	//---------------------------------------------------------------------------------------

	/** Type declaration node kinds. */
	private final static int[]	HEAD_NODES	= 
		new int[] {IXASTNode.ANNOTATION_TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.TYPE_DECLARATION};

	private static final String JAVA_UTIL_CONCURRENT_ATOMIC = "java.util.concurrent.atomic";
	
	//---------------------------------------------------------------------------------------
	// CONSTRUCTOR
	//---------------------------------------------------------------------------------------
	
	/** Constructor takes rule template */
	public AIL(JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}

	//---------------------------------------------------------------------------------------
	// IMPLEMENTS ABSTRACT
	//---------------------------------------------------------------------------------------
	
	/** @see AbstractLockRule#build */
	@Override
	protected void build( Node headNode ) {
		headNode.setNodeChecker( new AtomicChecker() );
		headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
	}
	
	/** @see AbstractLockRule#getHeadNodeTypes */
	@Override
	protected int[] getHeadNodeTypes() {
		// The shared static array is returned itself, so a caller that changed it would change it
		// for every instance of the rule.
		return HEAD_NODES;
	}
}
