package com.ellelia.jtest.standards.rules.builtin.GLOBAL;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Flags exception types in a method's throws clause that nothing in the method body can throw or
 * pass on. The three boolean settings are read from these fields on every check.
 */
public class AUT extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger {
	// method declarations
	private static final int[] HEAD_NODES = { IXASTNode.METHOD_DECLARATION };
	private static final String IGNORE_OVERRIDING_METHOD = "IGNORE_OVERRIDING_METHOD";
	private static final String IGNORE_THROWS_LIST = "IGNORE_THROWS_LIST";
	private static final String SEPARATOR = ";";
	private static final String ALLOW_SUPERTYPES = "ALLOW_SUPERTYPES";
	private static final String ALLOW_UNCHECKED = "ALLOW_UNCHECKED";

	/* Parameter settings. */
	private boolean _allowSupertypesObj = true;

	private boolean _allowUncheckedObj = false;

	private boolean _ignoreOverridingMethod = true;

	private List<String> _ignoreList = new ArrayList<String>();

	public AUT(JtestRuleTemplate ruleTemplate){
		super(ruleTemplate);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#getHeadNodeTypes()
	 */
	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
	 */
	@Override
	protected void build(Node head_node) {
		head_node.setErrorDisplay(new UnusedThrowError());

		_allowSupertypesObj = getBooleanStoreValue(ALLOW_SUPERTYPES);
		_allowUncheckedObj = getBooleanStoreValue(ALLOW_UNCHECKED);
		_ignoreOverridingMethod = getBooleanStoreValue(IGNORE_OVERRIDING_METHOD);

		// The stored value is one string, and ListModel with SEPARATOR turns it into the list of
		// ignore patterns.
		_ignoreList = new ListModel(SEPARATOR).load(getStringStoreValue(IGNORE_THROWS_LIST)).getList();
		// The checker copies _ignoreList when it is created, so it is created once the list is loaded.
		head_node.setNodeChecker(new UnusedThrowChecker());
	}

	/*
	 * <nl>
	 * <nli>Step 1: Get a modifiable copy of declared exceptions (as a
	 * map), leaving out unchecked exceptions when they are allowed and
	 * exceptions matching the ignore list. <br>
	 * The map's entries are e.g. <nl>
	 * <nli>key: IXTypeBinding for the exception.</nli>
	 * <nli>value: IXName is the corresponding declaration of the
	 * exception.</nli>
	 * </nl>
	 * </nli>
	 * <br>
	 * <nli>Step 2: get the list of possible thrown exceptions from the
	 * method body.</nli>
	 * <br>
	 * <nli>Step 3: &nbsp;&nbsp;for each exception in
	 * possible thrown list <nl>
	 * <nli>if AllowSupertypes then</nli>
	 * <nli>get a type hierarchy containing the exception</nli>
	 * <nli>for each type in the type hierarchy <nl>
	 * <nli>if the exception (or a type) is declared, remove it from the
	 * copy of declared exceptions.</nli>
	 * </nl>
	 * </nli>
	 * <nli>else {not AllowSupertypes}</nli>
	 * <nli>if the exception is declared, remove it from the copy of
	 * declared exceptions.</nli>
	 * </nl>
	 * </nli>
	 * <br>
	 * <nli>Step 4:&nbsp;&nbsp; report the exceptions left in the copy of
	 * declared exceptions.</nli>
	 * </nl>
	 *
	 *
	 * For example,
	 *
	 * <pre>
	 * [CODE]
	 * class ClassA {}
	 *
	 * class ClassB extends ClassA {}
	 *
	 * class Test {
	 * 	void f()
	 * 			throws FileNotFoundException, ClassA, NullPointerException {
	 * 		if (args.length > 0 &amp;&amp; ((Math.random() % 10) == -5))
	 * 			throw new ClassB();
	 * 		else
	 * 			throw new FileNotFoundException();
	 * 	}
	 * }
	 * [\CODE]
	 * </pre>
	 *
	 * <li>The declared thrown exceptions in this case contains:
	 * <ul>
	 * FileNotFoundException, ClassA and NullPointException
	 * </ul>
	 * </li>
	 * <li>The possible thrown exceptions from the body list contains:
	 * <ul>
	 * ClassB and FileNotFoundException
	 * </ul>
	 * </li>
	 * <li>The Test.f() thrown exceptions is composed of:
	 * <ul>
	 * ClassA and NullPointException
	 * </ul>
	 * Case1: If AllowSupertypes is setted to true. <br>
	 * Two lists are mapped. <br>
	 * First map list = (the declared thrown exceptions)<br>
	 * [FileNotFoundException, ClassA, NullPointException] <br>
	 * Second map list = (the possible thrown exceptions)<br>
	 * [FileNotFoundException, ClassB] <br>
	 * step 1: Get the thrown exception named FileNotFoundException from
	 * the possible list. (mapped) <br>
	 * Associated supertypes of ClassB are {ClassB,ClassA,Object} <br>
	 * In Step3 when for each type set remove <br>
	 * FileNotFoundException from the thrown map list <br>
	 * Refer to the new map list [ClassA,NullPointException] <br>
	 * step 2: Get the thrown exception named ClassB from the possible
	 * list. (mapped) <br>
	 * However,thrown exception ClassA has supertypes {ClassA,Object} <br>
	 * Remove ClassA from the thrown map list <br>
	 * No More supertypes --&gt; Object <br>
	 * Refer to the new map list [NullPointException] <br>
	 * step 3: Return remaining exception NullPointException. <br>
	 * At this point, NullPointException is detected as unused throw <br>
	 * declaration. <br>
	 * <br>
	 * Case2: If AllowSupertypes is setted to false. <br>
	 * Step1: Get the thrown exception named FileNotFoundException from
	 * the possible list. <br>
	 * In Step3 Remove FileNotFoundException from the thrown map list <br>
	 * Refer to the new map list [ClassA,NullPointException] <br>
	 * step2: Get the thrown exception named ClassB from the possible
	 * list. <br>
	 * Not mapped in the thrown list map, no action is required <br>
	 * step3: Return remaining exceptions [ClassA,NullPointException] <br>
	 * At this point, both exceptions are detected as unused throw
	 * declaration. <br>
	 * <br>
	 * </li>
	 *
	 */
	private class UnusedThrowChecker implements IJavaNodeChecker, IJtestLogger {
		/**
		 * This is a copy of _ignoreList as it was when this checker was created. Assigning a new
		 * list to _ignoreList later does not change it.
		 */
		private final Set _ignoreThrowSet = new HashSet();

		UnusedThrowChecker(){
			_ignoreThrowSet.addAll(_ignoreList);
		}

		/**
		 * <nl>
		 * <li>Step 1: get methods from IXMethodDeclaration. Filter
		 * abstract / overridden / overriding (depends on
		 * ignoreOverridingMethod Value setup) methods.</li>
		 * <br>
		 * <li>Step 2: Get a modifiable copy of declared exceptions (as a
		 * map), leaving out unchecked exceptions when they are allowed
		 * and exceptions matching the ignore list. <br>
		 * The map's entries are e.g. <nl>
		 * <li>key: IXTypeBinding for the exception.</li>
		 * <li>value: IXName which is the corresponding declaration of
		 * the exception.</li>
		 * </nl>
		 * </li>
		 * <br>
		 * <li>Step 3: get the list of possible thrown exceptions from
		 * the method body.</li>
		 * <br>
		 * <li>Step 4: for each exception in possible thrown list <nl>
		 * <li>if AllowSupertypes then</li>
		 * <li>get a type hierarchy containing the exception</li>
		 * <li>for each type in the type hierarchy <nl>
		 * <li>if the exception (or a type) is declared, remove it from
		 * the copy of declared exceptions.</li>
		 * </nl></li>
		 * <li>else {not AllowSupertypes}</li>
		 * <li>if the exception is declared, remove it from the copy of
		 * declared exceptions.</li>
		 * </nl></li>
		 * <br>
		 * <li>Step5: report the exceptions left in the copy of declared
		 * exceptions.</li>
		 * </nl>
		 */
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXMethodDeclaration mdecl = (IXMethodDeclaration)javanode;
			IXMethodBinding mb = mdecl.resolveBinding();
			// Methods with no resolved binding, and abstract methods, are never reported, since an
			// abstract method has no body that could throw.
			if(isNullBinding(mb)) return FALSE;
			if(XModifierUtil.isAbstract(mb.getModifiers())){
				return FALSE;
			}

			// Methods that others override are always skipped. Their throws clause limits which
			// checked exceptions the overriders may declare.
			if(getGlobalAPI().isOverridden(mdecl)){
				return FALSE;
			}
			// Overriding methods are skipped only when IGNORE_OVERRIDING_METHOD is set.
			if(_ignoreOverridingMethod && getGlobalAPI().isOverriding(mdecl)){
				return FALSE;
			}

			/* Step 2 */
			List list = mdecl.thrownExceptions();
			// With no throws clause there is nothing to report.
			if(list != null && list.size() > 0){
				// Only declarations that stay in this table can be reported. Anything filtered out
				// while building it is never flagged.
				Map table = generateThrownListTable(list);
				/* Step 3 */
				Set possible_throw_list = getPossibleThrowException(mdecl);
				/* Step 4 */
				for(Iterator iter = possible_throw_list.iterator(); iter.hasNext();){
					IXTypeBinding tb = (IXTypeBinding)iter.next();
					if(isNullBinding(tb)) continue;

					// In supertype mode, every declared type found in the thrown type's hierarchy
					// list counts as used. For example, throwing ClassB removes a declared ClassA
					// when ClassB extends ClassA, and one thrown type can remove several
					// declarations.
					if(_allowSupertypesObj){
						List<IXTypeBinding> tb_hier = tb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
						for(Iterator iter2 = tb_hier.iterator(); iter2.hasNext();){
							IXTypeBinding t = (IXTypeBinding)iter2.next();
							if(isNullBinding(t)) continue;
							IXName name = (IXName)table.get(t);
							if(name != null){
								table.remove(t);
							}
						}
					}else{
						// In exact-match mode, throwing ClassB still leaves a declared ClassA to
						// be reported.
						IXName name = (IXName)table.get(tb);
						if(name != null){
							table.remove(tb);
							continue;
						}
					}
				}

				// Step 5
				if(table.size() > 0){
					// screen it
					node.setAttribute("Error", table.values());
					return TRUE;
				}
			}
			return FALSE;
		}

		/**
		 * Maps each declared exception's binding to its IXName in the throws clause. Hashtable
		 * rejects null keys, hence the null-binding check before put. Lookups in check use type
		 * bindings obtained elsewhere, so matching depends on binding equality.
		 */
		private Hashtable generateThrownListTable(List list){
			Hashtable table = new Hashtable();
			for(Iterator iter = list.iterator(); iter.hasNext();){
				IXName name = (IXName)iter.next();
				IXBinding b = name.resolveBinding();
				if(!isNullBinding(b) && b.getKind() == IXBinding.TYPE){
					IXTypeBinding tb = (IXTypeBinding)b;
					// Unchecked exceptions are dropped only when ALLOW_UNCHECKED is on. Otherwise
					// they are reported like checked ones when nothing throws them.
					if(_allowUncheckedObj && RulesUtil.isUncheckedException(tb)){
						continue;
					}
					/* add the filter statement */
					boolean is_skip = false;
					// One matching pattern is enough, and a declaration matched by any pattern is
					// never reported.
					for(Iterator ig_iter = _ignoreThrowSet.iterator(); ig_iter.hasNext();){
						String reg_exp = (String)ig_iter.next();
						if(isValidRegExp(reg_exp, tb.getQualifiedName(), false)){
							is_skip = true;
							break;
						}
					}
					if(!is_skip){
						table.put(b, name);
					}
				}
			}
			return table;
		}

		// check all of throw statements from implementation
		private Set getPossibleThrowException(IXMethodDeclaration mdecl){
			IXMethodBinding currentMethodBinding = mdecl.resolveBinding();
			// throw statements, method and super method invocations, this() and super() calls, instance creations
			List subnodes = mdecl.findNodes(new int[] { IXASTNode.THROW_STATEMENT, IXASTNode.METHOD_INVOCATION,
					IXASTNode.SUPER_METHOD_INVOCATION, IXASTNode.CONSTRUCTOR_INVOCATION,
					IXASTNode.SUPER_CONSTRUCTOR_INVOCATION, IXASTNode.CLASS_INSTANCE_CREATION });
			Iterator iter = subnodes.iterator();
			Set<IXTypeBinding> throw_set = new HashSet<IXTypeBinding>();
            // a constructor without this() or super() calls the default constructor of its superclass
            if(mdecl.isConstructor()) {
            	// Only a constructor with no explicit this() or super() call picks up the
            	// exceptions of its superclass's no-argument constructor. A direct
            	// java.lang.Object superclass adds nothing.
            	List thisAndSuper = mdecl.findNodes(new int[] { IXASTNode.CONSTRUCTOR_INVOCATION, IXASTNode.SUPER_CONSTRUCTOR_INVOCATION });
            	if (thisAndSuper.size() == 0) {
            		IXMethodBinding mb = mdecl.resolveBinding();
            		if (!isNullBinding(mb)) {
            			IXTypeBinding tb = mb.getDeclaringClass();
            			IXTypeBinding superClass = tb.getSuperclass();
            			if (superClass != null) {
            				String name = superClass.getName();
            				if (!superClass.getQualifiedName().equals(IJavaCommonTypeNames.JAVA_LANG_OBJECT)) {
            					IXMethodBinding defaultConst = superClass.findMethod(name, new String[0], false);
                				// These are added without the catch check, because the implicit
                				// super() call has no node and cannot sit inside a try.
                				checkImplException(throw_set, defaultConst);
            				}
            			}
            		}
            	}
            }
			while(iter.hasNext()){
				IXASTNode n = (IXASTNode)iter.next();
				if(n.getNodeType() == IXASTNode.THROW_STATEMENT){
					IXThrowStatement throw_stat = (IXThrowStatement)n;
					// This is the static type of the expression. For `throw e` with e declared as
					// Exception, Exception is added, whatever the object's runtime class.
					IXTypeBinding tb = throw_stat.getExpression().resolveTypeBinding();
					checkException(throw_set, throw_stat, tb);
				}else if(n.getNodeType() == IXASTNode.METHOD_INVOCATION){
					IXMethodInvocation mv = (IXMethodInvocation)n;
					IXMethodBinding mb = mv.resolveMethodBinding();
					// A recursive call is ignored. Otherwise the method's own throws clause would
					// feed back in, and every declaration would count as used.
					if(!isNullBinding(mb) && !mb.equals(currentMethodBinding)) {
						checkException(throw_set, mv, mb);
					}
				}else if(n.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION){
					IXSuperMethodInvocation smv = (IXSuperMethodInvocation)n;
					IXMethodBinding mb = smv.resolveMethodBinding();
					checkException(throw_set, smv, mb);
				}else if(n.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION){
					IXConstructorInvocation cinv = (IXConstructorInvocation)n;
					IXMethodBinding mb = cinv.resolveConstructorBinding();
					checkException(throw_set, cinv, mb);
				}else if(n.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION){
					IXSuperConstructorInvocation scinv = (IXSuperConstructorInvocation)n;
					IXMethodBinding mb = scinv.resolveConstructorBinding();
					checkException(throw_set, scinv, mb);
				}else if(n.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION){
					IXClassInstanceCreation cic = (IXClassInstanceCreation)n;
					IXMethodBinding mb = cic.resolveConstructorBinding();

					checkException(throw_set, cic, mb);
				}else{
					// Any other node type is only logged and adds nothing.
					debug("Unknown node type [" + n + "]: " + n.getClass().getName());
				}
			}

			return throw_set;
		}

		private void checkImplException(Set set, IXMethodBinding mb){
			if(isNullBinding(mb) || set == null){
				return;
			}

			IXTypeBinding[] tbs = mb.getExceptionTypes();
			for(int i = 0; tbs != null && i < tbs.length; i++){
				checkImplException(set, tbs[i]);
			}
		}

		private void checkImplException(Set set, IXTypeBinding tb){
			if(isNullBinding(tb) || set == null){
				return;
			}
			set.add(tb);
		}

		/**
		 * Adds each declared exception of mb that no enclosing try in this method catches. A null
		 * binding or null set adds nothing.
		 */
		private void checkException(Set set, IXASTNode node, IXMethodBinding mb){
			if(isNullBinding(mb) || set == null){
				return;
			}

			IXTypeBinding[] tbs = mb.getExceptionTypes();
			for(int i = 0; tbs != null && i < tbs.length; i++){
				checkException(set, node, tbs[i]);
			}
		}

		private void checkException(Set set, IXASTNode node, IXTypeBinding tb){
			if(node == null || isNullBinding(tb) || set == null){
				return;
			}

			if(!isExceptionBeCaught(node, tb)){
				set.add(tb);
			}
			// else exception is handed internally-do not care it.
		}

		/**
		 * Returns true if some try statement between n and the enclosing method declaration has a
		 * catch parameter whose type equals a type in tb's hierarchy list. For example, catch
		 * (ClassA) catches a thrown ClassB. A null binding counts as caught, so it is never added.
		 */
		private boolean isExceptionBeCaught(IXASTNode n, IXTypeBinding tb){
			if(isNullBinding(tb)) return true;

			// walk up to the enclosing method declaration
			while(n != null && n.getNodeType() != IXASTNode.METHOD_DECLARATION){
				if(n.getNodeType() == IXASTNode.CATCH_CLAUSE){
					// skips this node together with its parent
					n = n.getParent();
				}else if(n.getNodeType() == -126){
					n = n.getParent();
				}else if(n.getNodeType() == IXASTNode.TRY_STATEMENT){
					IXTryStatement try_stat = (IXTryStatement)n;
					List clist = try_stat.catchClauses();
					if(clist.size() > 0){
						// get the type hierarchy to handle the exception
						List<IXTypeBinding> tb_hier = tb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
						for(Iterator iter = clist.iterator(); iter.hasNext();){
							IXCatchClause cc = (IXCatchClause)iter.next();
							IXSingleVariableDeclaration ex = cc.getException();
							IXVariableBinding vb = ex.resolveBinding();
							if(!isNullBinding(vb)){
								IXTypeBinding vtb = vb.getType();
								if(isNullBinding(vtb)) continue;

								for(Iterator iter2 = tb_hier.iterator(); iter2.hasNext();){
									IXTypeBinding t = (IXTypeBinding)iter2.next();
									if(t.equals(vtb)) return true;
								}
							}
						}
					}
				}
				// The walk stops at the enclosing method declaration, so try statements outside it
				// do not count.
				if(n != null){
					n = n.getParent();
				}
			}

			return false;
		}
	}

	/**
	 * Handle all of the unused throws findings. Check the attributes of the node
	 * containing the violation, then marking these violations on the editor.
	 */
	class UnusedThrowError implements IJavaErrorDisplay {
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
				throws Exception {
			// Reports one error per remaining declaration, placed at its name in the throws
			// clause. The message gets the exception's simple name and the method's identifier.
			IXMethodDeclaration mdecl = (IXMethodDeclaration)node.getCurrentJavaNode();
			Collection col = (Collection)node.getAttribute("Error");
			List<IJtestError> errors = new ArrayList<IJtestError>();
			if(mdecl != null && col != null && col.size() > 0){
				for(Iterator iter = col.iterator(); iter.hasNext();){
					IXName name = (IXName)iter.next();
					// Only names with type bindings were put into the table, which is why this
					// cast holds.
					IXTypeBinding tb = (IXTypeBinding)name.resolveBinding();

					if(!isNullBinding(tb)){
						JtestError err = new JtestError(getPosition(name), getErrorMessage(0x1, tb.getName(), mdecl
								.getName().getIdentifier()));
						errors.add(err);
					}
				}
			}
			return errors;
		}
	}
}
