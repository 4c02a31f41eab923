/*
 * Reports concrete, non-static, non-private methods whose name looks like a misspelling of an
 * overridable superclass method with the same parameter list and return type. `build` chains a
 * type-declaration node checked by `TypeChecker` to a method-declaration node checked by
 * `MethodChecker` and displayed by `MethodError`, then loads the ignore table. `TypeChecker`
 * records the current type and clears the cached superclass method list. `MethodChecker` fills
 * that list lazily, caches the name-plus-parameter signatures each class declares in the global
 * METHOD_SET attribute, and marks a hit by storing the method and the superclass binding under
 * TYPO_ERROR. `MethodError` turns the TYPO_ERROR and SIG_ERROR attributes into messages 1 and 2,
 * and `cleanup` resets the shared fields.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class IMO extends AbstractParameterizedRule {

	// type declarations
	private static final int[] HEAD_NODES = new int[]{ IXASTNode.TYPE_DECLARATION };
	/**
	 * Key of a global attribute that maps a class's qualified name to the set of "name+parameter
	 * signature" strings it declares.
	 */
	private static final String METHOD_SET = "METHOD_DEF";
	private static final String TYPO_ERROR = "TYPO_ERROR";
	private static final String SIG_ERROR = "SIG_ERROR";
	
	public static final String SP = ";";
	public static final String PRINT = "print";
	public static final String PAINT = "paint";

	/**
	 * Pairs of strings handed to `RulesUtil.isTypo`; the array is sized by the total row count, so
	 * skipped rows leave null pairs at the end.
	 */
	private String [][] _ignoreList = null;
	IXTypeDeclaration _currType = null;
	List<IXMethodBinding> _superMethods = null;

	public IMO(JtestRuleTemplate ruleTemplate){
		super(ruleTemplate);
	}

	private void fillIgnoreList() {
		// Two text columns, read from the IGNORE_LIST store value.
		final TableModel table = new TableModel(new TableColumnModel[] { new TableColumnTextModel(),
				new TableColumnTextModel(), });
		table.load(getStringStoreValue("IGNORE_LIST"));
		final List<TableRowModel> rows = table.getTableRows();
		_ignoreList = new String[rows.size()][2];
		int row_index = 0;
		for (Iterator<TableRowModel> iter = rows.iterator(); iter.hasNext();) {
			final TableRowModel row = iter.next();
			final TableCellModel first = row.getCell(0);
			final TableCellModel second = row.getCell(1);
			
			if (first != null && second != null) {
				_ignoreList[row_index][0] = first.getStringValue();
				_ignoreList[row_index][1] = second.getStringValue();
				// The index advances only for complete rows. With three rows where one is missing
				// a cell, indices 0 and 1 are filled and index 2 stays a null pair.
				row_index++;
			}
		}
	}	

	@Override
	protected void build(Node head_node) {
		// method declarations
		Node methDecl = new Node(IXASTNode.METHOD_DECLARATION, this, head_node.getFilePath());

		head_node.setNodeChecker(new TypeChecker());
		methDecl.setNodeChecker(new MethodChecker());
		methDecl.setErrorDisplay(new MethodError());

		head_node.next(methDecl);
		// The ignore list is loaded again on every build.
		fillIgnoreList();
	}

	@Override
	protected void cleanup() {
		_ignoreList = new String[0][0];
		_currType = null;
		_superMethods = null;
	}	

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}  

	private final class TypeChecker implements IJavaNodeChecker {
		public CheckType.CType check(final Node node, final IXASTNode javanode) {
			// Clearing the list makes `MethodChecker` rebuild the superclass methods for the newly
			// entered type.
			_superMethods = null;
			_currType = (IXTypeDeclaration)javanode;

			return ICheckerType.TRUE;
		}
	}

	private class MethodChecker implements IJavaNodeChecker {

		MethodChecker() {
			_superMethods = null;
		}

		public final CheckType.CType check(final Node node, final IXASTNode javanode) {
			IXMethodDeclaration method = (IXMethodDeclaration)javanode;

			// Methods whose nearest enclosing type is not the one `TypeChecker` recorded are
			// ignored, because `_superMethods` belongs to that recorded type.
			if (!method.getEnclosingNode(IXASTNode.TYPE_DECLARATION).equals(_currType)) {
				return DONT_CARE;
			}

			IXMethodBinding mb = method.resolveBinding();

			if (isNullBinding(mb)) {
				return DONT_CARE;
			}

			int mods = mb.getModifiers();
			// Only concrete instance methods that are not private are candidates for a misspelled
			// override.
			if (!mb.isConstructor() && !XModifierUtil.isStatic(mods) && !XModifierUtil.isPrivate(mods)
					&& !XModifierUtil.isAbstract(mods)) {
				// A method that already overrides something cannot be a misspelled override.
				if (!isNullBinding(mb.getOverriddenMethodBinding(false, false))) {
					return DONT_CARE;
				}

				// The list is built once per type. It walks the whole superclass chain of the
				// declaring class, not interfaces, and keeps methods that are not constructors,
				// static, private or final.
				if (_superMethods == null) {
					synchronized (this) {
						if (_superMethods == null) {
							_superMethods = new ArrayList<IXMethodBinding>();
							IXTypeBinding stb = mb.getDeclaringClass().getSuperclass();
							while (!isNullBinding(stb)) {
								IXMethodBinding[] mbs = stb.getDeclaredMethods();
								for (int i = 0; i < mbs.length; i++) {
									mods = mbs[i].getModifiers();
									if (!mbs[i].isConstructor() && !XModifierUtil.isStatic(mods)
											&& !XModifierUtil.isPrivate(mods) && !XModifierUtil.isFinal(mods)) {
										_superMethods.add(mbs[i]);
									}
								}

								stb = stb.getSuperclass();
							}
						}
					}
				}

				// The global table is created on first use and stored back whenever a class's set
				// is added.
				HashMap<String, Set<String>> table = (HashMap<String, Set<String>>)Node.getGlobalAttribute(METHOD_SET);
				if (table == null) {
					table = new HashMap<String, Set<String>>();
				}

				Set<String> set = null;

				IXTypeBinding tb = mb.getDeclaringClass();
				if (!isNullBinding(tb)) {
					set = table.get(tb.getQualifiedName());
				}

				if (set == null) {
					if (tb == null){
						return DONT_CARE;
					}
					set = getCurrentMethodDefinition(tb);
					table.put(tb.getQualifiedName(), set);

					Node.setGlobalAttribute(METHOD_SET, table);
				}

				String sCurrentMethodParametersSignature = mb.getParameterListSignature(true);

				for (Iterator<IXMethodBinding> iter = _superMethods.iterator(); iter.hasNext();) {
					IXMethodBinding smb = iter.next();
					if (!isNullBinding(smb) && canOverrideAccordingToAccessibility(mb.getModifiers(), smb.getModifiers())) {
						String sSuperMethodParametersSignature = smb.getParameterListSignature(true);
						// If this class itself declares a method with the superclass method's name
						// and parameters, that method is already overridden here, so it is
						// skipped. A class declaring both `tostring()` and `toString()` is not
						// reported.
						if (set.contains(smb.getName()+sSuperMethodParametersSignature)) {
							continue;
						}

						// A candidate needs an identical parameter-list signature and an equal
						// return type; `isTypo` then judges the names, taking the ignore list into
						// account.
						if (sCurrentMethodParametersSignature.equals(sSuperMethodParametersSignature)
								&& isSameReturnType(mb, smb)) {
							if (RulesUtil.isTypo(mb.getName(), smb.getName(), _ignoreList, true)) {
								node.setAttribute(TYPO_ERROR, new Object[] { method, smb });

								// The first matching superclass method wins, so each method gets
								// at most one TYPO_ERROR.
								return TRUE;
							}
						}
					}
				}

			}
			return DONT_CARE;
		}
		
		/**
		 * The mask 7 keeps the JVM access bits public (1), private (2) and protected (4). A
		 * package-private base always returns true. A protected base needs some access bit on the
		 * current method, so a package-private method fails. A public base needs a public method.
		 * Any other base returns false.
		 */
		private boolean canOverrideAccordingToAccessibility(final int current_modifier, final int base_modifier) {

			// keep only the public, private and protected bits
			int current_modifier_flag = current_modifier&7;
			int base_modifier_flag = base_modifier&7;
			if( base_modifier_flag == 0 )
				return true;
			if( XModifierUtil.isProtected(base_modifier_flag) ){
				if (current_modifier_flag == 0)
					return false;
				return true;
			}
			else if(XModifierUtil.isPublic(base_modifier_flag))
				return XModifierUtil.isPublic(current_modifier_flag);
			return false;
		}

		/**
		 * Produces strings such as the name "foo" followed by the parameter-list signature of
		 * `foo(int)`; constructors are left out.
		 */
		private Set<String> getCurrentMethodDefinition(IXTypeBinding tb) {
			Set<String> methodDefinitions = new HashSet<String>();
			if(tb != null){
				IXMethodBinding[] mbs = tb.getDeclaredMethods();
				for (int i = 0; i < mbs.length; i++) {
					if (!isNullBinding(mbs[i]) && !mbs[i].isConstructor()) {
						String sCurrentMethodParametersSignature = mbs[i].getParameterListSignature(true);
						methodDefinitions.add(mbs[i].getName()+sCurrentMethodParametersSignature);
					}
				}
				return methodDefinitions;
			}else {
				return methodDefinitions;
			}
		}

		private boolean isSameReturnType(IXMethodBinding currentMethodBinding, IXMethodBinding superMethodBinding) {
			if (!isNullBinding(currentMethodBinding) && !isNullBinding(superMethodBinding)) {
				// Return types are compared by equality of their bindings, so a covariant return
				// type does not match.
				return currentMethodBinding.getReturnType().equals(superMethodBinding.getReturnType());
			}
			return false;
		}
	}

	private final class MethodError implements IJavaErrorDisplay {
		/**
		 * Each block expects a two-element array of a method declaration and a superclass binding;
		 * any other shape is ignored.
		 */
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
			List<JtestError> errors = new ArrayList<>();

			{
				Object[] objs = (Object[])node.getAttribute(TYPO_ERROR);
				if (objs != null && objs.length == 2) {
					Object obj1 = objs[0];
					Object obj2 = objs[1];

					if (obj1 instanceof IXMethodDeclaration && obj2 instanceof IXMethodBinding) {
						IXMethodDeclaration mdecl = (IXMethodDeclaration)obj1;
						IXMethodBinding smb = (IXMethodBinding)obj2;
						IXMethodBinding mb = mdecl.resolveBinding();

						if (!isNullBinding(smb) && !isNullBinding(mb)) {
							// Message 1 arguments: the superclass method as qualified class plus
							// name, the current method name, and the superclass method name.
							JtestError error = new JtestError(getPosition(mdecl.getName()),
									getErrorMessage(1, smb.getDeclaringClass().getQualifiedName() + '.' + smb.getName(),
											mb.getName(), smb.getName()));

							errors.add(error);
						}
					}
				}
			}

			{
				Object[] objs = (Object[])node.getAttribute(SIG_ERROR);
				if (objs != null && objs.length == 2) {
					Object obj1 = objs[0];
					Object obj2 = objs[1];

					if (obj1 instanceof IXMethodDeclaration && obj2 instanceof IXMethodBinding) {
						IXMethodDeclaration mdecl = (IXMethodDeclaration)obj1;
						IXMethodBinding smb = (IXMethodBinding)obj2;
						IXMethodBinding mb = mdecl.resolveBinding();

						if (!isNullBinding(smb) && !isNullBinding(mb)) {
							// Message 2 shows the full definitions of both methods instead of
							// their bare names.
							String current_sig = mb.getMethodDefinition(false);
							String super_sig = smb.getMethodDefinition(false);
							JtestError error = new JtestError(getPosition(mdecl.getName()),
									getErrorMessage(2, smb.getDeclaringClass().getQualifiedName() + '.' + smb.getName(),
											current_sig, super_sig));

							errors.add(error);
						}
					}
				}
			}

			return toJtestErrorArray(errors);
		}
	}

}
