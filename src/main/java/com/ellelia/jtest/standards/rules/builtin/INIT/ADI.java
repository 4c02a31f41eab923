/*
 * Reports instance fields of a checked class that a superclass constructor reaches, through a
 * chain of calls, inside the class's own override of an abstract or interface method. For each
 * constructor, or for the type when it has the -137 node, the checker collects method calls in the
 * superclass constructor (or the explicit super(...) calls) and follows them recursively up to
 * _maxDepth. Assignments in those overrides either report a field that has its own initializer or
 * is framework-injected (message 1), or record an uninitialized field in initFields. Assignments
 * to a recorded field in the constructor body are then reported with message 2.
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IIOCRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rule 'Avoid Dynamic Initialization'.
 */

public class ADI extends AbstractParameterizedRule implements IIOCRule, IJtestLogger {
	
	private final class InitChecker implements IJavaNodeChecker, IJtestLogger {
		public InitChecker() {}
		
		public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) {
			IXTypeDeclaration tdecl = (IXTypeDeclaration)  javanode;
			IXTypeBinding tbind = tdecl.resolveBinding();
			if (isNullBinding(tbind)) { 
				// Without a type binding no hierarchy or superclass can be looked up, so the type
				// is passed over.
				return ICheckerType.FALSE; // cannot resolve type binding
			}
			// The -137 kind is handled below as the case with no explicit constructor.
			List<IXASTNode> meths = tdecl.findNodes(new int[]{-137, IXASTNode.METHOD_DECLARATION});
			List<JtestError> errors = new ArrayList<JtestError>();
			for (IXASTNode currNode : meths) {
				IXBlock body = null;
				int nodeType = currNode.getNodeType();
				if (nodeType == IXASTNode.METHOD_DECLARATION) {
					IXMethodDeclaration mdecl = (IXMethodDeclaration) currNode;
					// Only constructors are checked; body stays null for the -137 node, which
					// sends it to the else-if branch.
					if (!mdecl.isConstructor()) continue;	// check constructors only
					body = mdecl.getBody();
				}
				// Rebuilt for each constructor, so fields recorded while following one
				// constructor's super path never affect another constructor.
				Set<IXVariableBinding> initFields = new HashSet<IXVariableBinding>();
				if (body != null) { // we have a constructor body to check
					List<IXASTNode> superConstInvs = body.findNodes(SUPER_CONST_INVS);	// look for super() calls
					if (superConstInvs.size() == 0) {		// no super() is called already
						// With no explicit super(...), the superclass's no-argument constructor
						// runs implicitly, so its calls are the ones that reach overrides in this
						// class.
						IXMethodDeclaration superConst = getParentClassConstructor(tbind);
						if (superConst == null) continue;			// cannot find super constructor
						IXBlock superConstBody = superConst.getBody();
						if (superConstBody == null) continue;		// cannot find super constructor body
						List<IXASTNode> methCalls = superConstBody.findNodes(METH_INV_TYPES);	// explicitly inits of super class
						processMethodCalls(methCalls, tbind, errors, initFields);
					}
					else { // super() is called already
						// With explicit super(...), those invocations are followed themselves;
						// their bindings lead into the called superclass constructor's body.
						processMethodCalls(superConstInvs, tbind, errors, initFields);
					}
					List<IXAssignment> assigns = body.findNodes(new int[]{IXASTNode.ASSIGNMENT});	 // explicitly inits of this class in constructor body
					for (IXAssignment assign : assigns) {
						Object[] assignInfo = RulesUtil.getAssignment(assign);
						if (assignInfo == null) continue;
						IXVariableBinding vbind = (IXVariableBinding) assignInfo[0];
						if (isNullBinding(vbind)) continue;
						// Example: A() calls abstract init(), B.init() sets x = 5 with x declared
						// as int x; and B() also sets x = 3; x was recorded above, so x = 3 is
						// reported.
						if (initFields.contains(vbind)) {
							IXExpression init = (IXExpression) assignInfo[1];
							JtestError err = new JtestError(getPosition(init), getErrorMessage(2, vbind.getName()));
							errors.add(err);
						}
					}
				}
				else if (nodeType == -137) {
					// no explicit constructors, using default super() -> find explicitly inits of super class 
					IXMethodDeclaration mdecl = getParentClassConstructor(tbind);
					if (mdecl == null) continue;				// cannot find super constructor
					body = mdecl.getBody();
					if (body == null) continue;					// cannot find super constructor body
					List<IXASTNode> methCalls = body.findNodes(METH_INV_TYPES);
					processMethodCalls(methCalls, tbind, errors, initFields);
				}
			}
			// Errors are kept on the node under "ERRORS" for the error display, and TRUE is
			// returned only when at least one was found.
			if (errors.size() != 0) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
		
		/**
		 * Returns the first method declared in origType whose overridden-method list holds a
		 * method with the same signature string, including declaring type, as mbind; null if mbind
		 * has no signature string.
		 */
		private IXMethodBinding findOverriddenMethod(IXMethodBinding mbind, IXTypeBinding origType) {
			IXMethodBinding[] meths = origType.getDeclaredMethods();
			String mbindStr = mbind.getMethodSignatureWithDeclType(true);
			if (mbindStr == null) {
				return null;
			}
			 
			for (int i = 0; i < meths.length; i++) {
				IXMethodBinding currMeth = meths[i];
				List<IXMethodBinding> overMeths = currMeth.getOverriddenMethodBindingList(false, false);
				int size = overMeths.size();
				for (int j = 0; j < size; j++){
					IXMethodBinding overMeth = overMeths.get(j);
					if (!XASTNodeUtil.isNullBinding(overMeth)) {			
						String overMethStr = overMeth.getMethodSignatureWithDeclType(true);
						if (mbindStr.equals(overMethStr)) {
							return currMeth;
						}
					}
				}
			}
			return null;
		}
		
		/**
		 * Walks mbind's call graph: an abstract or interface method is swapped for origType's
		 * override, whose assignments are processed; any other method is not scanned for
		 * assignments but has its calls followed. Depth starts at 1 from processMethodCalls, so
		 * with _maxDepth 7 calls at depths 1 to 7 are examined and depth 8 stops; with _maxDepth 0
		 * nothing is examined.
		 */
		private void getExplicitlyInitFields(final IXMethodBinding mbind, final IXTypeBinding origType, final Set<String> visited, final List<JtestError> errors, final Set<IXVariableBinding> initFields, final int depth) {
			if (isNullBinding(mbind)) {
				return;
			}
			if (depth > _maxDepth) {
				return;
			}
			int mods = mbind.getModifiers();
			IXTypeBinding declType = mbind.getDeclaringClass();
			if (XModifierUtil.isAbstract(mods) || declType.isInterface()) {	// abstract or interface method
				IXMethodBinding overMeth = findOverriddenMethod(mbind, origType);
				if (!isNullBinding(overMeth)) {
					IXMethodDeclaration mdecl = null;
					try {
						mdecl = overMeth.getMethodDeclaration();
					}
					catch (BigFileException ex) {
						return;
					}
					catch (ParseException ex) {
						return;
					}
					if (mdecl == null) {
						return;
					}
					List<IXAssignment> assigns = mdecl.findNodes(new int[]{IXASTNode.ASSIGNMENT});	// ASSIGNMENT
					for (IXAssignment assign : assigns) {
						processAssignment(assign, errors, initFields, origType);
					}
				}
				// The walk ends at the override; its own calls are not followed.
				return;
			}
			IXMethodDeclaration mdecl = null;
			try {
				mdecl = mbind.getMethodDeclaration();
			}
			catch (ParseException ex) {
				return;
			}
			catch (BigFileException ex) {
				return;
			}
			if (mdecl == null) {
				return;
			}
			List<IXASTNode> methInvs = mdecl.findNodes(METH_INV_TYPES);
			for (IXASTNode currNode : methInvs) {
				IXMethodBinding invBind = RulesUtil.getMethodBindingIfAny(currNode);
				// Only calls into types of origType's hierarchy are followed, and visited keyed by
				// signature stops a method from being entered twice in one walk, which keeps
				// recursive calls from looping.
				if (!isNullBinding(invBind) && isInSameHierarchy(invBind, origType)) {
					String invBindStr = invBind.getMethodSignatureWithDeclType(true);
					if (!visited.contains(invBindStr)) {
						visited.add(invBindStr);
						this.getExplicitlyInitFields(invBind, origType, visited, errors, initFields, depth+1);
					}
				}
			}
		}
		
		/**
		 * Climbs the superclass chain and takes the first class whose method looked up by the
		 * class name with an empty parameter list exists and is not a default constructor; returns
		 * null when none is found or when getting its declaration throws, which is logged.
		 */
		private IXMethodDeclaration getParentClassConstructor(IXTypeBinding tbind) {	
			IXMethodBinding mbind = null;
			IXTypeBinding superTypeBinding = tbind.getSuperclass();
			while(!isNullBinding(superTypeBinding)) {
				mbind = superTypeBinding.findMethod(superTypeBinding.getName(), new IXTypeBinding[0], false);
				if (isNullBinding(mbind) || mbind.isDefaultConstructor()) { superTypeBinding = superTypeBinding.getSuperclass(); }
				else {
					try {
						IXMethodDeclaration mdecl = mbind.getMethodDeclaration();
						return mdecl;
					}
					catch (Exception e) {
						error(e);
						return null;
					}
				}
			}
			return null;
		}
		
		/**
		 * True when mbind's declaring class, matched by qualified name, is in the full type
		 * hierarchy list of tbind; a null declaring class gives false.
		 */
		private boolean isInSameHierarchy(final IXMethodBinding mbind, final IXTypeBinding tbind) {
			List<IXTypeBinding> tbindHier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
			IXTypeBinding declType = mbind.getDeclaringClass();
			if (isNullBinding(declType)) {
				return false;
			}
			String qualName = declType.getQualifiedName();
			return tbind.isHierarchyContain(tbindHier, qualName);
		}

		/**
		 * Only non-static fields declared directly in checkedType are handled; a field is reported
		 * if its fragment has an initializer or is framework-injected, and otherwise, with no
		 * initializer, it is recorded in initFields for the constructor-body check.
		 */
		private void processAssignment(final IXAssignment assign, final List<JtestError> errors, final Set<IXVariableBinding> initFields, final IXTypeBinding checkedType) {
			Object[] assignInfo = RulesUtil.getAssignment(assign);
			if (assignInfo == null) { return; }
			IXVariableBinding vbind = (IXVariableBinding) assignInfo[0];
			if (!isNullBinding(vbind) && vbind.isField()) {
				IXVariableDeclaration vdecl = null;
				try {
					vdecl = vbind.getVariableDeclaration();
				}
				catch(ParseException ex) {
					return;
				}
				catch(BigFileException ex) {
					return;
				}
				if (vdecl == null) {
					return;
				}
				IXTypeBinding containingType = vdecl.getEnclosingType2().resolveBinding();
				if (containingType != null && checkedType.equals(containingType)) { 	// check only for the checked type should bark. TODO: Check inner classes!!!!
					if (!XModifierUtil.isStatic(vbind.getModifiers())) {
						IXExpression init = vdecl.getInitializer();
						if ((vdecl instanceof IXVariableDeclarationFragment) && 
							 (isFieldInjectedByFramework((IXVariableDeclarationFragment) vdecl) || init != null)) {
							errors.add(new JtestError(getPosition((init != null) ? init : vdecl), getErrorMessage(1, vbind.getName())));
						} else if (init == null) {
							initFields.add(vbind);
						}
						else {
							JtestError err = new JtestError(getPosition(init), getErrorMessage(1, vbind.getName()));
							errors.add(err);
						}
					}
				}
			}
		}
		
		private void processMethodCalls(final List<IXASTNode> methCalls, final IXTypeBinding tbind, final List<JtestError> errors, final Set<IXVariableBinding> initFields) {
			for (IXASTNode xastnode : methCalls) {
				IXMethodBinding mbind = RulesUtil.getMethodBindingIfAny(xastnode);
				if (!isNullBinding(mbind)) {
					// Each top-level call gets a fresh visited set seeded with its own signature,
					// so the same method can be walked again from another call in the list.
					Set<String> visited = new HashSet<String>();
					visited.add(mbind.getMethodSignatureWithDeclType(true));
					getExplicitlyInitFields(mbind, tbind, visited, errors, initFields, 1);
				}
			}
		}
	}
	
	static final int[] SUPER_CONST_INVS = {IXASTNode.SUPER_CONSTRUCTOR_INVOCATION}; 		// SUPER_CONSTRUCTOR_INVOCATION
	/**
	 * Calls that may lead from a constructor or method into other code: plain, super and
	 * this-constructor invocations.
	 */
	static final int[] METH_INV_TYPES = {IXASTNode.METHOD_INVOCATION, IXASTNode.SUPER_CONSTRUCTOR_INVOCATION,
			IXASTNode.SUPER_METHOD_INVOCATION, IXASTNode.CONSTRUCTOR_INVOCATION};

	public static final String MAX_DEPTH = "MAX_DEPTH";
	public static final String DEFAULT_DEPTH = "7";
	
	/**
	 * Package-private and 0 until build reads MAX_DEPTH from the store.
	 */
	int _maxDepth = 0;
	
	public ADI(JtestRuleTemplate ruleTemplate) {
	  super(ruleTemplate);
  }

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		// Read before the checker is attached, since each check relies on it to bound the
		// recursion.
		_maxDepth = getIntStoreValue(MAX_DEPTH);
		head_node.setNodeChecker(new InitChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[]{IXASTNode.TYPE_DECLARATION};		// TYPE_DECLARATION
	}
	
}
