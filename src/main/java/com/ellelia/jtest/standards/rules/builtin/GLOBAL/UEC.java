/*
 * Reports enum constants that the global API finds unused. For each enum constant declaration, the
 * checker requires a resolved binding and a declaring class that is not an interface, anonymous or
 * local. It then calls checkEnumDeclaration, which skips constants in Struts action descendants
 * and anonymous fields, and stores the constant's name as a node attribute when it is unused. The
 * error display reads that attribute and places a single error on the constant's name.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.exceptions.UnrecognizedQNameException;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.builtin.STRUTS.StrutsUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class UEC extends JavaRule implements IGlobalRule, IJtestLogger  
{
	// enum constant declaration node type
	private static final int NODE_TYPES[] = {IXASTNode.ENUM_CONSTANT_DECLARATION};
	/**
	 * Attribute key linking checker and error display; its value is the constant's simple
	 * identifier.
	 */
	private static final String ENUM_CONSTANT = "ENUM_CONSTANT"; //$NON-NLS-1$

	public UEC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	/** {@inheritDoc} */
	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	/** {@inheritDoc} */
	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new FieldChecker());
		head_node.setErrorDisplay(new FieldError());
	}
 
	/**
	 * Returns true only when the constant is flagged, and in that case it has already set the
	 * attribute. Qualified-name failures propagate to the checker.
	 */
	final boolean checkEnumDeclaration(Node node, IXEnumConstantDeclaration enum_constant) 
			throws UnrecognizedQNameException {
		
		// Don't check constants in Struts action classes.
		final IXAbstractTypeDeclaration type_decl = enum_constant.getEnclosingType2();
		if (type_decl != null && StrutsUtil.isDescendantAction(type_decl)) {
			return false;
		}

		// Report unused constants, skipping anonymous fields.
		final String field_name = enum_constant.getName().getIdentifier();
		final IXVariableBinding vb = enum_constant.resolveVariable();
		// An unresolved binding means the constant is not reported.
		if (!isNullBinding(vb) && !XDomUtil.isAnonymousField(vb) && !getGlobalAPI().isUsed(enum_constant)) {
			node.setAttribute(ENUM_CONSTANT, field_name);
			return true;
		}

		return false;
	}

	class FieldChecker implements IJavaNodeChecker, IJtestLogger
	{
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			// Repeats the head-node type as a guard before the cast.
			if (javanode.getNodeType() == IXASTNode.ENUM_CONSTANT_DECLARATION) {
				final IXEnumConstantDeclaration enum_constant = (IXEnumConstantDeclaration)javanode;
				IXVariableBinding vb = enum_constant.resolveVariable();
				if( !isNullBinding(vb) ){
					IXTypeBinding tb = vb.getDeclaringClass(); 
					// Constants whose declaring class is an interface, anonymous or local are
					// never checked.
					if( !isNullBinding(tb) && !tb.isInterface() && !tb.isAnonymous() && !tb.isLocal() ) {
						try {
							if(checkEnumDeclaration(node, enum_constant)) {
								return ICheckerType.TRUE;
							}
						}
						catch (UnrecognizedQNameException e) {
							// A name that cannot be resolved is logged as a warning, and the
							// constant is treated as not violating.
							warn(e);
							return ICheckerType.FALSE;
						}		
					}
				}
			}	
			return ICheckerType.FALSE;
		}
	}

	class FieldError implements IJavaErrorDisplay
	{
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
				throws Exception {
			// The current node is the same enum constant the checker flagged, so its name gives
			// the error position.
			IXASTNode xastnode = node.getCurrentJavaNode();
			IXSimpleName name = null;
			if (xastnode.getNodeType() == IXASTNode.ENUM_CONSTANT_DECLARATION) {
				IXEnumConstantDeclaration enum_constant = (IXEnumConstantDeclaration)xastnode;
				name = enum_constant.getName();
			}

			JtestError error = null;
			
			String field = (String) node.getAttribute(ENUM_CONSTANT);
			// Without the attribute, error stays null and that null is what is passed on to
			// toJtestErrorArray.
			if (field != null) {
				error = new JtestError(getPosition(name), getErrorMessage(1, field));
			}			

			return toJtestErrorArray(error);		
		}
	}

}
