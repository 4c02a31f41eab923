/*
 * Reports initialized variables whose type's qualified name is in the inherited _typesToCheck
 * list, unless they are already static and final. Head nodes are variable declaration fragments,
 * and LoggerError does all the filtering. Fields get one message, chosen by which modifier is
 * missing. Local variables get message 4 and, when not final, message 2 as well.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks that initialized Logger variables are declared static final.
 * <p>
 * <b>These rules are covered:</b>
 * </p>
 * <ul>
 * <li>DLSF: Logger fields should be static final; Logger local variables are reported.
 * </ul>
 */
public class DLSF extends AbstractLoggerRule {

	public DLSF( final JtestRuleTemplate ruleTemplate ) {
		super(ruleTemplate);
	}

	protected void build( final Node head_node ) {
		super.build(head_node);
		head_node.setErrorDisplay(new LoggerError());
	}

	protected int[] getHeadNodeTypes() {
		// variable declaration fragments
		return new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };
	}
	
	private final class LoggerError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors( final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node ) {
			IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment) javanodes.get(0);
			// Declarations without an initializer are never reported.
			if (vdf.getInitializer() == null) {
				return null;
			}
			IXVariableBinding vbind = vdf.resolveBinding();
			if (isNullBinding(vbind)) {
				return null;
			}
			IXTypeBinding tbind = vbind.getType();
			final String qualName = tbind.getQualifiedName();
			final List<String> checkedTypes = _typesToCheck;
			// This is an exact name match, so a subtype of a listed type is reported only if it is
			// listed itself.
			if(!checkedTypes.contains(qualName)) {
				return null;
			}
			
			final List<JtestError> errors = new ArrayList<JtestError>();
			String name = vbind.getName();
			int mods = vbind.getModifiers();
			boolean isStatic = XModifierUtil.isStatic(mods);
			boolean isFinal = XModifierUtil.isFinal(mods);
			if (isStatic && isFinal) {
				return null;
			}

			if (vbind.isField()) { // class field
				// 3 means neither modifier, 2 means static without final, and 1 means final
				// without static; e.g. a plain 'Logger log = ...' field gets 3.
				int errNum = 3;
				if(isStatic) {
					errNum = 2;
				} else if(isFinal) {
					errNum = 1;
				}
				errors.add(new JtestError(getPosition(vdf.getName()), getErrorMessage(errNum, name)));
			} else { // local variable
				// Locals cannot be static, so every initialized local of a checked type lands
				// here. A non-final one gets message 2 before the message 4 that all of them get.
				if(!isFinal) {
					errors.add(new JtestError(getPosition(vdf.getName()), getErrorMessage(2, name)));
				}
				errors.add(new JtestError(getPosition(vdf.getName()), getErrorMessage(4, name)));
			}
			return toJtestErrorArray(errors);
		}
	}
}
