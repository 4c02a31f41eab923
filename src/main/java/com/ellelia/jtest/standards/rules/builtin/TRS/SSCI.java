package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The SSCI rule checks if thread-safe collections are synchronized while iteration

 * Rule Inspects if iterators of a thread-safe collections are synchronized.
 *
 * Test purposes:
 * - Determine if there exists an iterator() call on a thread-safe collection.
 * - Determine if the iterator contained in a synchronized block.
 * - Note: java.util.Collections synchronized{...} methods are handled separately. 
 *	 Only an iterator of the object returned by such a method is thread-safe if 
 *	 enclosed in a synchronized block. Not the collection itself.
 *
 */
public class SSCI extends AbstractParameterizedRule {

	public SSCI(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new SynchronizedIteratorChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
		// The legacy flag is read here, so a changed setting applies only after the rule is
		// rebuilt.
		_checkLegacy = getBooleanStoreValue(CHECK_LEGACY);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private static final String JAVA_UTIL_HASHTABLE = "java.util.Hashtable".intern();
	private static final String JAVA_UTIL_COLLECTION = IJavaCommonTypeNames.JAVA_UTIL_COLLECTION;
	private static final String JAVA_UTIL_COLLECTIONS = "java.util.Collections".intern();
	private static final String JAVA_UTIL_ENUMERATION = "java.util.Enumeration".intern();
	private static final String JAVA_UTIL_ITERATOR = "java.util.Iterator";
	private static final String JAVA_UTIL_LISTITERATOR = "java.util.ListIterator".intern();
	private static final String JAVA_UTIL_MAP = "java.util.Map".intern();
	private static final String JAVA_UTIL_VECTOR = "java.util.Vector".intern();
	private static final String ITERATOR = "iterator";
	private static final String LIST_ITERATOR = "listIterator";
	private static final String ELEMENTS = "elements";
	private static final String KEYS = "keys";
	private static final String SYNCHRONIZED = "synchronized";

	public static final String CHECK_LEGACY = "CHECK_LEGACY";
	/**
	 * These names mark methods that return a view backed by their receiver, so a view shares its
	 * parent's lock.
	 */
	private static final List<String> SUB_COLLECTION_METHODS;
	static {
		SUB_COLLECTION_METHODS = new ArrayList<String>();
		SUB_COLLECTION_METHODS.add("subList");
		SUB_COLLECTION_METHODS.add("entrySet");
		SUB_COLLECTION_METHODS.add("keySet");
		SUB_COLLECTION_METHODS.add("values");
		SUB_COLLECTION_METHODS.add("headMap");
		SUB_COLLECTION_METHODS.add("subMap");
		SUB_COLLECTION_METHODS.add("tailMap");
		SUB_COLLECTION_METHODS.add("headSet");
		SUB_COLLECTION_METHODS.add("subSet");
		SUB_COLLECTION_METHODS.add("tailSet");
	}
	// Type declaration nodes.
	private static final int[] HEAD_NODES = new int[] {
		IXASTNode.TYPE_DECLARATION };
	public static final boolean CHECK_LEGACY_DEFAULT = false;

	private boolean _checkLegacy = CHECK_LEGACY_DEFAULT;

	private final class SynchronizedIteratorChecker implements IJavaNodeChecker {

		/**
		 * Matches nodes against custom rules logic.
		 * 
		 * @param node			rules engine node that triggered this
		 *									IJavaNodeChecker's check method.
		 * @param javanode	  source level node matched by node
		 *									
		 * @return TRUE if the javanode breaks this rule, else FALSE
		 */
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;

			// Ids and their assignments to collections.
			// Also, legacy collections in parameters.
			// Returns a map of vars assigned to synchronized collections.
			Map<IXVariableBinding, IXVariableBinding> synchronizedCollectionsMap 
				= this.getSynchronizedCollectionsMap(xtd);

			// No tracked synchronized collection means no iterator call can violate the rule, so
			// iterator collection is skipped.
			if (synchronizedCollectionsMap.size() == 0) {
				return FALSE;
			}

			List<JtestError> errors = new ArrayList<JtestError>();

			// Each possible iterator() call in the type.
			List<IXMethodInvocation> iterators = getIteratorMethods(xtd);	
			Set<Map.Entry<IXVariableBinding, IXVariableBinding>> entrySet = synchronizedCollectionsMap.entrySet();
			Iterator<Map.Entry<IXVariableBinding, IXVariableBinding>> iter = entrySet.iterator();

			while (iter.hasNext()) {
				// If the var is in the map it refers to a synchronized collection.
				Map.Entry<IXVariableBinding, IXVariableBinding> me 
					= iter.next();
				IXVariableBinding ixvb_k = me.getKey();
				IXVariableBinding ixvb_v = me.getValue();

				// Find iterators on this variable if any.
				List<IXMethodInvocation> matching = filterMatchingCallers(iterators, ixvb_k);

				// Check if they are wrapped in synchronized(collection) blocks.
				Iterator<IXMethodInvocation> matchingIter = matching.iterator();
				while (matchingIter.hasNext()) {
					IXMethodInvocation xmi = matchingIter.next();

					// The lock must be the root collection, not the variable the iterator is
					// called on. With t = s.subList(0, 2), t.iterator() passes only inside
					// synchronized(s).
					if (!isEnclosedSynchronized(xmi, ixvb_v)) {
						IXExpression xe = xmi.getExpression();
						errors.add(new JtestError(getPosition(xe), getErrorMessage(1, 
							ixvb_k.getName(), ixvb_v.getName())));
					}
				}
			}

			// The errors are handed to the display through the ERRORS attribute, and TRUE is
			// returned only when at least one was found.
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return TRUE;
			}

			return FALSE;
		}

		private void addCollectionAssignment(Map<IXVariableBinding,List<IXExpression>> assignmentMap,
										IXVariableBinding ixvb, IXExpression xe) {

			if (!isNullBinding(ixvb) && xe != null) {

				IXTypeBinding ixtb = ixvb.getType();

				if (!isNullBinding(ixtb) && isCollection(ixtb)) {

					// Skip null literals.
					if (xe.getNodeType() != IXASTNode.NULL_LITERAL) {
						// Values accumulate per variable, so a declaration initializer and later
						// assignments end up in one list. Only single-entry lists are used
						// downstream.
						List<IXExpression> assignmentList = assignmentMap.get(ixvb);
						if (assignmentList == null) {
							assignmentList = new ArrayList<IXExpression>();
						}
						assignmentList.add(xe);
						assignmentMap.put(ixvb, assignmentList);
					}
				}
			}
		}

		// Restrict the iterator() calls to those invoked on the given variable.
		private List<IXMethodInvocation> filterMatchingCallers(List<IXMethodInvocation> xmis, 
			IXVariableBinding ixvb) {

			List<IXMethodInvocation> matching = new ArrayList<IXMethodInvocation>();
			Iterator<IXMethodInvocation> iter = xmis.iterator();

			while (iter.hasNext()) {

				IXMethodInvocation xmi = iter.next();
				IXExpression xe = xmi.getExpression();

				// Calls without an explicit receiver are skipped, since they cannot name a tracked
				// variable.
				if (xe != null && isMatch(xe, ixvb)) {
					matching.add(xmi);
				}
			}

			return matching;
		}

		private Map<IXVariableBinding,List<IXExpression>> getCollectionsAssignmentMap(IXTypeDeclaration xtd) {

			Map<IXVariableBinding,List<IXExpression>> assignmentMap 
				= new HashMap<IXVariableBinding,List<IXExpression>>();

			// Assignments and declaration initializers feed the same map. A variable declared with
			// one value and reassigned once therefore has two entries.
			List xas = xtd.findNodes(new int[] {IXASTNode.ASSIGNMENT});
			List xvdfs = xtd.findNodes(new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT});
			Iterator iter = xas.iterator();

			while (iter.hasNext()) {
				IXAssignment xa = (IXAssignment) iter.next();
				IXExpression lhs = xa.getLeftHandSide();
				IXExpression rhs = xa.getRightHandSide();

				IXVariableBinding ixvb = RulesUtil.getVariableBinding(lhs);
				addCollectionAssignment(assignmentMap, ixvb, rhs);
			}

			Iterator fragmentIter = xvdfs.iterator();
			while (fragmentIter.hasNext()) {
				IXVariableDeclarationFragment xvdf = (IXVariableDeclarationFragment) fragmentIter
					.next();
				IXExpression xe = xvdf.getInitializer();
				IXVariableBinding ixvb = xvdf.resolveBinding();
				addCollectionAssignment(assignmentMap, ixvb, xe);
			}
			
			return assignmentMap;
		}

		private List<IXMethodInvocation> getIteratorMethods(IXTypeDeclaration xtd) {
			List<IXMethodInvocation> iterators = new ArrayList<IXMethodInvocation>();
			List xmis = xtd.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});
			Iterator iter = xmis.iterator();
			while (iter.hasNext()) {
				IXMethodInvocation xmi = (IXMethodInvocation) iter.next();
				IXMethodBinding ixmb = xmi.resolveMethodBinding();
				if(!isNullBinding(ixmb) && isIterator(ixmb)) {
					iterators.add(xmi);
				}
			}
			return iterators;
		}

		
		/**
		 * With legacy checking on, Hashtable and Vector parameters count as synchronized, because
		 * their creation is not visible inside the type.
		 */
		private List<IXVariableBinding> getLegacyParameters(IXTypeDeclaration xtd) {
			List xsvds = xtd.findNodes(new int[] {IXASTNode.SINGLE_VARIABLE_DECLARATION});
			if (xsvds.size() == 0) {
				return Collections.emptyList();
			}
			
			List<IXVariableBinding> legacyParams = new ArrayList<IXVariableBinding>();	
			Iterator iter = xsvds.iterator();

			while (iter.hasNext()) {
				IXSingleVariableDeclaration xsvd = (IXSingleVariableDeclaration) iter.next();
				IXVariableBinding ixvb = xsvd.resolveBinding();

				if (!isNullBinding(ixvb)) {
					IXTypeBinding ixtb = ixvb.getType();
					if (isLegacySynchronized(ixtb)) {
						legacyParams.add(ixvb);
					}
				}
			}

			return legacyParams;
		}
		
		private IXVariableBinding getParentCollectionBinding(IXMethodInvocation xmi) {

			IXVariableBinding ixvb = null;
			IXMethodBinding ixmb = xmi.resolveMethodBinding();

			// The parent is recorded only when the receiver resolves to a variable; otherwise null
			// is returned and the caller ignores it.
			if (!isNullBinding(ixmb) && isSubCollectionMethod(ixmb)) {
				IXExpression xe = xmi.getExpression();
				if (xe != null) {
					ixvb = RulesUtil.getVariableBinding(xe);
				}
			}

			return ixvb;
		}
		
		// Creates a map of the actual synchronized collections identified by variable binding.
		// Map<IXVariableBinding, IXVariableBinding> (Keys, Values)
		// Collapse subcollection mappings to their parents so there is only one value per key.
		private Map<IXVariableBinding, IXVariableBinding> getSynchronizedCollectionsMap(IXTypeDeclaration xtd) {

			Map<IXVariableBinding,List<IXExpression>> assignmentMap = getCollectionsAssignmentMap(xtd);

			List legacyParams = _checkLegacy
				? getLegacyParameters(xtd)
				: Collections.EMPTY_LIST;

			// Returning early avoids building the temporary maps for types with nothing to track.
			if (assignmentMap.size() == 0 && legacyParams.size() == 0) {
				return Collections.emptyMap();
			}

			return getSynchronizedCollectionsMap(assignmentMap, legacyParams);
		}
		
		/**
		 * Only a variable assigned exactly once is considered, so a variable that is assigned
		 * twice anywhere in the type is never treated as synchronized. Legacy parameters map to
		 * themselves first, so a sub-collection chain may also end at one of them.
		 */
		private Map<IXVariableBinding, IXVariableBinding> getSynchronizedCollectionsMap(
			Map<IXVariableBinding, List<IXExpression>> assignmentMap, List legacyParams) {

			// Temp values.
			// Up to this point, the map contains all references to the *same* collections.
			// This assembles them into a single represenative map.
			Map<IXVariableBinding,IXVariableBinding> subCollectionsMap 
				= new HashMap<IXVariableBinding,IXVariableBinding>();
			Map<IXVariableBinding, IXVariableBinding> synchronizedCollectionsMap 
				= new HashMap<IXVariableBinding, IXVariableBinding>();

			// Initialize with passed in legacy values.
			Iterator iter = legacyParams.iterator();
			while (iter.hasNext()) {
				IXVariableBinding ixvb = (IXVariableBinding) iter.next();
				synchronizedCollectionsMap.put(ixvb, ixvb);
			}

			// Check each assignment equivalence
			Set<Map.Entry<IXVariableBinding, List<IXExpression>>> entrySet = assignmentMap.entrySet();
			Iterator<Map.Entry<IXVariableBinding, List<IXExpression>>> entryIter = entrySet.iterator();

			while (entryIter.hasNext()) {

				Map.Entry<IXVariableBinding, List<IXExpression>> me 
					= entryIter.next();
				IXVariableBinding ixvb = me.getKey();
				List<IXExpression> assignmentList = me.getValue();
				
				if (assignmentList.size() == 1) {
					IXExpression xe = assignmentList.get(0);

					if (isCollectionsSynchronized(xe)) {
						synchronizedCollectionsMap.put(ixvb, ixvb);
					}
					else if (xe.getNodeType() == IXASTNode.METHOD_INVOCATION) {
						IXVariableBinding parentBinding = getParentCollectionBinding((IXMethodInvocation) xe);
						if (!isNullBinding(parentBinding)) {
							subCollectionsMap.put(ixvb, parentBinding);
						}
					}
				}
			}

			// Collapse map entries to identify root key.
			Set<Map.Entry<IXVariableBinding, IXVariableBinding>> subEntrySet = subCollectionsMap.entrySet();
			Iterator<Map.Entry<IXVariableBinding, IXVariableBinding>> subIter = subEntrySet.iterator();

			while(subIter.hasNext()) {

				Map.Entry<IXVariableBinding, IXVariableBinding> me 
					= subIter.next();
				IXVariableBinding ixvb_k = me.getKey();
				IXVariableBinding ixvb_v = me.getValue();

				// Skip identity assignments.
				if (ixvb_k.equals(ixvb_v)) {
					continue;
				}

				// Follow the leader until we find synchronized instantiation.
				Set<IXVariableBinding> seen = new HashSet<IXVariableBinding>();
				seen.add(ixvb_k);
				seen.add(ixvb_v);

				boolean isCyclical = false;
				// The seen set stops the walk when a chain loops back on itself, such as a =
				// b.keySet() and b = a.values(). Such keys are left out of the result.
				while (subCollectionsMap.containsKey(ixvb_v)) {

					ixvb_v = subCollectionsMap.get(ixvb_v);
					if (seen.contains(ixvb_v)) {
						isCyclical = true;
						break;
					}

					seen.add(ixvb_v);
				}

				// The root is a synchronized collection: map the key to it.
				if (!isCyclical && synchronizedCollectionsMap.containsKey(ixvb_v)) {
					// Roots are always stored mapped to themselves, so this lookup returns the
					// root binding that later serves as the required lock.
					ixvb_v = synchronizedCollectionsMap.get(ixvb_v);
					synchronizedCollectionsMap.put(ixvb_k, ixvb_v);
				}
			}

			return synchronizedCollectionsMap;
		}

		private boolean isCollection(IXTypeBinding ixtb) {

			// The erasure is used so that parameterized types such as List<String> are recognized.
			ixtb = ixtb.getErasure();
			List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.INTERFACE, true,
				true);
			if (!ixtb.isHierarchyContain(hierarchy, JAVA_UTIL_COLLECTION) &&
				!ixtb.isHierarchyContain(hierarchy, JAVA_UTIL_MAP)) {

				return false;
			}

			return true;
		}

		/**
		 * Returns true if xe is a newly created,
		 * synchronized java.util.Collections object
		 * (or, when legacy checking is on, a Hashtable or Vector).
		 */
		private boolean isCollectionsSynchronized(IXExpression xe) {

			IXTypeBinding ixtb = null;
			int nodeType = xe.getNodeType();

			if (nodeType == IXASTNode.METHOD_INVOCATION) {

				IXMethodInvocation xmi = (IXMethodInvocation) xe;
				IXMethodBinding ixmb = xmi.resolveMethodBinding();

				if (!isNullBinding(ixmb)) {

					// The receiver must be an explicit expression of type java.util.Collections.
					// An unqualified call, whose receiver is null, does not match here.
					if (ixmb.getName().startsWith(SYNCHRONIZED)) {
						IXExpression receiver = xmi.getExpression();
						if (receiver != null) {
							IXTypeBinding receiverType = receiver.resolveTypeBinding();
							if (!isNullBinding(receiverType)) {
								String qn = receiverType.getQualifiedName2();
								if (JAVA_UTIL_COLLECTIONS.equals(qn)) {
									return true;
								}
							}
						}
					}

					// When the name test fails, the return type is still kept, so with legacy
					// checking on, any method returning Hashtable or Vector counts as a
					// synchronized source.
					ixtb = ixmb.getReturnType();
				}
			}
			else if (nodeType == IXASTNode.CLASS_INSTANCE_CREATION) {
				IXClassInstanceCreation xcic = (IXClassInstanceCreation) xe;
				ixtb = xcic.resolveTypeBinding();
			}

			if (_checkLegacy && !isNullBinding(ixtb)) {
				if (isLegacySynchronized(ixtb)) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Returns true if xastn is in a synchronized block
		 * using the collection binding, id, as lock.
		 */
		private boolean isEnclosedSynchronized(IXASTNode xastn, IXVariableBinding ixvb) {

			// Every enclosing synchronized statement counts, at any depth. Only a lock expression
			// that resolves to the given variable passes; synchronized(this) does not.
			List xsss = xastn.getEnclosingNodes(new int[] {IXASTNode.SYNCHRONIZED_STATEMENT});
			Iterator iter = xsss.iterator();

			while (iter.hasNext()) {

				IXSynchronizedStatement xss = (IXSynchronizedStatement) iter.next();
				IXExpression xe = xss.getExpression();

				if (isMatch(xe, ixvb)) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Returns true if the IXMethodBinding, ixmb, is one of
		 * most common iterator methods.
		 */
		private boolean isIterator(IXMethodBinding ixmb) {

			String name = ixmb.getName();
			IXTypeBinding xReturnTypeBinding = ixmb.getReturnType();
			if (xReturnTypeBinding == null) {
				return false;
			}
			String qn = ixmb.getReturnType().getErasure().getQualifiedName2();
			int numParams = ixmb.getParameterTypes().length;

			// Matching uses the name, the parameter count and the erased return type, so
			// Iterator<String> also matches. The declaring class is not checked; calls are
			// narrowed by their receiver later.
			if (ITERATOR.equals(name) && numParams == 0 && JAVA_UTIL_ITERATOR.equals(qn)) {
				return true;
			}
			else if (LIST_ITERATOR.equals(name) && numParams <= 1 
				&& JAVA_UTIL_LISTITERATOR.equals(qn)) {

				return true;
			}
			else if ((ELEMENTS.equals(name) || KEYS.equals(name)) && numParams == 0
					&& JAVA_UTIL_ENUMERATION.equals(qn)) {

				return true;
			}

			return false;
		}
		
		/*
		 * Checks by name.
		 * Returns true if ixtb is java.util.Hashtable or java.util.Vector	
		 */
		private boolean isLegacySynchronized(@Nonnull IXTypeBinding ixtb) {

			String qn = ixtb.getErasure().getQualifiedName2();
			// Only the exact erased names match, so a subclass of Vector or Hashtable is not
			// treated as legacy.
			if (JAVA_UTIL_HASHTABLE.equals(qn) || JAVA_UTIL_VECTOR.equals(qn)) {
				return true;
			}

			return false;
		}

		/**
		 * Returns true if xe is a variable expression and
		 * refers to the variable represented by ixvb.
		 */
		private boolean isMatch(IXExpression xe, IXVariableBinding ixvb) {

			IXVariableBinding exprBinding = RulesUtil.getVariableBinding(xe);
			if (!isNullBinding(exprBinding) && exprBinding.equals(ixvb)) {
				return true;
			}

			return false;
		}
		
		/**
		 * Returns true if ixmb is a subcollection method.
		 */
		private boolean isSubCollectionMethod(IXMethodBinding ixmb) {

			IXTypeBinding ixtb = ixmb.getDeclaringClass();
			if (!isNullBinding(ixtb) && isCollection(ixtb)) {

				String name = ixmb.getName();
				// The name alone decides among collection and map types; argument counts are not
				// checked.
				if (SUB_COLLECTION_METHODS.contains(name)) {
					return true;
				}
			}
			return false;
		}
	}
}
