/*
 * For each type declaration, looks at its private fields whose declared type passes isSunAPI and
 * has java.util.Map in its hierarchy. For each such field it gathers every right-hand side
 * assigned to it by name anywhere in the type, plus its initializer, then reports a Hashtable
 * value with message 1 or a Collections.synchronizedMap call on a HashMap with message 2. Each
 * check is turned on by a stored boolean option. All findings are set on the head node under
 * ERRORS for DefaultJavaErrorDisplay, and nothing is reported when isJdk14OrPrev holds.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CHM extends AbstractParameterizedRule {

	private class ConcurrentMapChecker implements IJavaNodeChecker {

		/**
		 * Options are read once, when the checker is created in build.
		 */
		final boolean _checkHashtable = getBooleanStoreValue(CHECK_HASHTABLE);
		final boolean _checkHashMap = getBooleanStoreValue(CHECK_HASHMAP);
	
		@Override
		public CheckType.CType check(final Node node, final IXASTNode javanode) {
			IXAbstractTypeDeclaration xatd = (IXAbstractTypeDeclaration)javanode;
			
			if (AbstractLockRule.isJdk14OrPrev(javanode)) {
				return FALSE;
			}
			
			// assignments
			List xas = xatd.findNodes(new int[] { IXASTNode.ASSIGNMENT });
			// Collects findings for all fields of the type, so one type declaration can report
			// several.
			List<JtestError> errors = new ArrayList<JtestError>();
			List<IXVariableDeclarationFragment> xvdfs = getPrivateMapFields(xatd);
			
			for (Iterator<IXVariableDeclarationFragment> iter = xvdfs.iterator(); iter.hasNext(); ) {
				IXVariableDeclarationFragment xvdf = iter.next();
				IXVariableBinding ixvb = xvdf.resolveBinding();
				
				if (isNullBinding(ixvb)) {
					continue;
				}
				
				ixvb = ixvb.getVariableDeclarationBinding();
				List<IXExpression> xes = getMatchingAssignments(ixvb, xas);
				IXExpression xe = xvdf.getInitializer();
				
				// The initializer is added after the assignments, so assignments are checked
				// first.
				if (xe != null) {
					xes.add(xe);
				}

				if (_checkHashtable) {
					IXSimpleName xsn = getAssignedHashtable(xes);

					if (xsn != null) {
						String name = xsn.getIdentifier();
						errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, name)));
						// A field already reported for Hashtable is not also checked for
						// synchronizedMap.
						continue;
					}
				}

				if (_checkHashMap) {				
					IXSimpleName xsn = getAssignedSynchronizedMap(xes);
	
					if (xsn != null) {
						String name = xsn.getIdentifier();
						errors.add(new JtestError(getPosition(xsn), getErrorMessage(2, name)));
					}
				}
			}
			
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors); //$NON-NLS-1$
				return TRUE;
			}
			
			return FALSE;
		}
		
		/**
		 * Returns at the first Hashtable-typed expression even if its target cannot be named, in
		 * which case the result is null and later expressions are not tried.
		 */
		private IXSimpleName getAssignedHashtable(List<IXExpression> xes) {
			for (Iterator<IXExpression> iter = xes.iterator(); iter.hasNext(); ) {
				IXExpression xe = iter.next();
				IXTypeBinding ixtb = xe.resolveTypeBinding();
				
				if (isHashtable(ixtb)) {
					return getAssignedVariable(xe);
				}
			}
			
			return null;
		}
	
		private IXSimpleName getAssignedSynchronizedMap(List<IXExpression> xes) {
			for (Iterator<IXExpression> iter = xes.iterator(); iter.hasNext(); ) {
				IXExpression xe = iter.next();
				
				if (xe.getNodeType() == IXASTNode.METHOD_INVOCATION && isSynchronizedMap((IXMethodInvocation)xe)) {
					return getAssignedVariable(xe);
				}
			}
			
			return null;
		}
		
		/**
		 * Example: in map = new Hashtable() this gives map; in this.map = ... the left side is a
		 * field access, and a parenthesized value has another parent, so both give null.
		 */
		private IXSimpleName getAssignedVariable(IXExpression xe) {
			IXASTNode parent = xe.getParent();
			int nodeType = parent.getNodeType();
			
			if (nodeType == IXASTNode.ASSIGNMENT) {
				IXAssignment xa = (IXAssignment)parent;
				IXExpression lhs = xa.getLeftHandSide();
				
				if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
					return (IXSimpleName)lhs;
				}
			}
			else if (nodeType == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
				IXVariableDeclarationFragment xvdf = (IXVariableDeclarationFragment)parent;
				return xvdf.getName();
			}
			
			return null;
		}
		
		/**
		 * Only names on the left side are compared, so an assignment through a field access such
		 * as this.map is not matched.
		 */
		private List<IXExpression> getMatchingAssignments(IXVariableBinding ixvb, List xas) {
			List<IXExpression> xes = new ArrayList<IXExpression>();
			
			for (Iterator iter = xas.iterator(); iter.hasNext(); ) {
				IXAssignment xa = (IXAssignment)iter.next();
				IXExpression lhs = xa.getLeftHandSide();
				
				if (lhs instanceof IXName) {
					IXBinding ixb = ((IXName)lhs).resolveBinding();
					
					if (!isNullBinding(ixb) && ixb.equals(ixvb)) {
						IXExpression rhs = xa.getRightHandSide();
						xes.add(rhs);
					}
				}
			}
			
			return xes;
		}
		
		// only get private fields that extend Map
		private List<IXVariableDeclarationFragment> getPrivateMapFields(IXAbstractTypeDeclaration xatd) {
			List<IXVariableDeclarationFragment> fields =
				new ArrayList<IXVariableDeclarationFragment>();
			IXFieldDeclaration[] xfds = xatd.getFields();
			
			for (int i = 0; i < xfds.length; i++) {
				IXFieldDeclaration xfd = xfds[i];
				
				if (XModifierUtil.isPrivate(xfd.getModifiers())) {
					List<IXVariableDeclarationFragment> xvdfs = xfd.fragments();
					
					for (Iterator<IXVariableDeclarationFragment> iter = xvdfs.iterator(); iter.hasNext(); ) {
						IXVariableDeclarationFragment xvdf = iter.next();
						
						if (isMapInterface(xvdf)) {
							fields.add(xvdf);
						}
					}
				}
			}
			
			return fields;
		}
		
		private boolean isHashMap(IXTypeBinding ixtb) {
			if (!isNullBinding(ixtb)) {
				// A prefix test, so java.util.HashMap and any qualified name that begins with it
				// both match.
				String qn = ixtb.getQualifiedName2();
				
				if (qn.startsWith(JAVA_UTIL_HASHMAP)) {
					return true;
				}
			}
			
			return false;
		}
		
		private boolean isHashtable(IXTypeBinding ixtb) {
			if (!isNullBinding(ixtb)) {
				String qn = ixtb.getQualifiedName2();
				
				if (qn.startsWith(JAVA_UTIL_HASHTABLE)) {
					return true;
				}
			}
			
			return false;
		}
		
		/**
		 * Fields whose type fails isSunAPI, such as a project's own Map class, are skipped even if
		 * they implement Map.
		 */
		private boolean isMapInterface(IXVariableDeclarationFragment xvdf) {
			IXVariableBinding ixvb = xvdf.resolveBinding();
			
			if (!isNullBinding(ixvb)) {
				ixvb = ixvb.getVariableDeclarationBinding();
	
				IXTypeBinding ixtb = ixvb.getType();
				
				if (ixtb.isSunAPI()) {
					IXTypeBinding[] ixtbs = RulesUtil.getTypeHierarchy(ixtb, true, true);

					for (int i = 0; i < ixtbs.length; i++) {
						IXTypeBinding ixtb0 = ixtbs[i];
						String qn = ixtb0.getQualifiedName2();
						
						if (qn.startsWith(JAVA_UTIL_MAP)) {
							return true;
						}
					}
				}
			}
			
			return false;
		}
		
		/**
		 * Example: Collections.synchronizedMap(new HashMap()) matches, while a TreeMap argument or
		 * a HashMap variable declared as Map does not, since the argument's static type is tested.
		 */
		private boolean isSynchronizedMap(IXMethodInvocation xmi) {
			String name = xmi.getName().getIdentifier();
			List<IXExpression> xes = xmi.arguments();
			
			if (SYNCHRONIZED_MAP.equals(name) && xes.size() == 1) {
				IXMethodBinding ixmb = xmi.resolveMethodBinding();
				
				if (!isNullBinding(ixmb)) {
					IXTypeBinding ixtb = ixmb.getDeclaringClass();
					String qn = ixtb.getQualifiedName2();
					
					if (JAVA_UTIL_COLLECTIONS.equals(qn)) {
						IXExpression xe = xes.get(0);
						IXTypeBinding ixtb0 = xe.resolveTypeBinding();
						
						if (isHashMap(ixtb0)) {
							return true;
						}
					}
				}
			}
			
			return false;
		}
	}

// ============================================================================
	
	// type declaration node kinds
	private static final int[] HEAD_NODES = { 
		IXASTNode.ANNOTATION_TYPE_DECLARATION, 
		IXASTNode.ENUM_DECLARATION, 
		IXASTNode.TYPE_DECLARATION,
	};
	
	private static final String SYNCHRONIZED_MAP = "synchronizedMap";
	private static final String JAVA_UTIL_COLLECTIONS = "java.util.Collections";
	private static final String JAVA_UTIL_MAP = "java.util.Map";
	private static final String JAVA_UTIL_HASHTABLE = "java.util.Hashtable";
	private static final String JAVA_UTIL_HASHMAP = "java.util.HashMap";
	
	/**
	 * Option keys read by getBooleanStoreValue to switch the two checks on or off.
	 */
	public static final String CHECK_HASHTABLE = "CHECK_HASHTABLE";
	public static final String CHECK_HASHMAP = "CHECK_HASHMAP";
	/**
	 * By default the Hashtable check is on and the synchronizedMap check is off.
	 */
	public static final boolean DEFAULT_CHECK_HASHTABLE = true; 
	public static final boolean DEFAULT_CHECK_HASHMAP = false;

	public CHM(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

// ============================================================================	

	@Override
	protected void build(final Node head_node) {
		// A new checker per build, so the current option values are read each time.
		head_node.setNodeChecker(new ConcurrentMapChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

// ============================================================================

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
}
