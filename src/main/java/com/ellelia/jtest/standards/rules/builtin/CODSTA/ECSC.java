/*
 * Reports constructors whose body has neither a super(...) nor a this(...) call. Constructors are
 * skipped when the superclass is java.lang.Object. When the IGNORE_ONLY_NO_ARG option is on, they
 * are also skipped if the superclass declares no constructor with parameters. Each violation
 * carries an "indent" marker attribute built from the file's formatter settings.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * Checks if superclass constructor is explicitly called. Superclass constructor call may be omitted if the
 * superclass is Object or, when the option is set, if the superclass has only no-arguments constructors.
 * <p>
 * <b>These rules are covered:</b>
 * </p>
 * <ul>
 * <li>ECSC - Superclass constructor not explicitly called.
 * </ul>
 */
public class ECSC extends AbstractParameterizedRule {

	public ECSC( final JtestRuleTemplate ruleTemplate ) { super(ruleTemplate); }

	protected void build( final Node head_node ) {
		head_node.setErrorDisplay(new ExplicitSuperError());
		// The option is read on each build; until then the field keeps its false initializer.
		_bIgnoreOnlyNoArgObj = getBooleanStoreValue(IGNORE_ONLY_NO_ARG);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// method declarations
		return new int[] {IXASTNode.METHOD_DECLARATION};
	}
	
	public static final String IGNORE_ONLY_NO_ARG = "IGNORE_ONLY_NO_ARG";
	public static final boolean DEFAULT_IGNORE_ONLY_NO_ARG = true;
	private boolean _bIgnoreOnlyNoArgObj = false;
	
	private final class ExplicitSuperError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors( final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node ) {
			IXMethodDeclaration mdecl = (IXMethodDeclaration) javanodes.get(0);
			// Head nodes are all method declarations, so ordinary methods are filtered out here.
			if (!mdecl.isConstructor()) {
				return null;
			}
			final IXMethodBinding mbind = mdecl.resolveBinding();
			if (isNullBinding(mbind)) {
				return null;
			}
			final IXTypeBinding tbind = mbind.getDeclaringClass();
			final IXTypeBinding superClass = tbind.getSuperclass();
			// An unresolved superclass is not skipped here or by the option check below, so such
			// constructors can still be reported.
			if(!isNullBinding(superClass) && IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(superClass.getQualifiedName())){
				return null;
			}
			//No-arg super ctor is accepted
			if(_bIgnoreOnlyNoArgObj && !isNullBinding(superClass) && hasOnlyNoArgConstr(superClass)){
				return null;
			}
			IXBlock body = mdecl.getBody();
			// super constructor invocations and constructor invocations
			List scis = body.findNodes(new int[] { IXASTNode.SUPER_CONSTRUCTOR_INVOCATION, IXASTNode.CONSTRUCTOR_INVOCATION });
			// Either kind of invocation found in the body satisfies the rule; e.g. a constructor
			// calling this(0) is not reported.
			if (scis.size() == 0) {
				IXSimpleName name = mdecl.getName();
				JtestError err = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
				IFormattingPreferences formattingSetting = getFormatterSettings();
				String tabPolicy = formattingSetting.getTabPolicy(getFile());
				// The indent value is a run of spaces of the configured indentation size, so size
				// 4 gives four spaces. With the "Tab" policy it is the two-character text
				// backslash-t, not a tab character.
				if (!"Tab".equals(tabPolicy)) { //NOI18N
					int numSpaces = formattingSetting.getIndentationSize(getFile());
					StringBuffer indent = new StringBuffer();
					for (int i = 0; i < numSpaces; i++) {
						indent.append(' ');
					}
					err.addExtraMarkerAttribute("indent", indent.toString()); //NOI18N
				}
				else {
					err.addExtraMarkerAttribute("indent", "\\t"); //NOI18N
				}
				return toJtestErrorArray(err);
			}
			return null;
		}

		private boolean hasOnlyNoArgConstr(final IXTypeBinding ixtb){
			IXMethodBinding ixmbs[] = ixtb.getDeclaredMethods();
			for(int i=0;i< ixmbs.length;i++){
				IXMethodBinding ixmb = ixmbs[i];
				// A single constructor with parameters is enough to return false. For example, a
				// superclass declaring Base() and Base(int) fails, so its subclasses' constructors
				// stay reportable.
				if(ixmb.isConstructor() && ixmb.getParameterTypes().length != 0){
					return false;
				}
			}
			// Also true when the declared methods include no constructor at all.
			return true;
		}
	}
}
