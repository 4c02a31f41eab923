/*
 * Flags field declarations and local variable declaration statements that declare several
 * variables whose extra array dimensions, the brackets after a name, differ. build installs
 * VariableChecker and VariableError on the head node, which receives the two node kinds listed in
 * HEAD_NODES. The checker stores the names of the differing variables under the "ERROR" node
 * attribute when it returns TRUE, for the error display to read.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Find local variable declarations and field declarations that declare
 * multiple variables with differing array dimensions.
 */
public final class VDT extends AbstractMultipleVariableRule {

	//~ Methods ..............................................................................................

	/** {@inheritDoc} */
	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new VariableChecker());
		head_node.setErrorDisplay(new VariableError());
	}

	/** {@inheritDoc} */
	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES; 
	}

	//~ Inner Classes ........................................................................................

	private static final class VariableChecker implements IJavaNodeChecker {

		//~ Methods ..............................................................................................

		/** {@inheritDoc} */
		public CheckType.CType check(Node node, IXASTNode javanode) {
			// frags stays null for any other node kind, which leads to FALSE below.
			IXASTNode astnode = javanode;
			List<IXVariableDeclarationFragment> frags = null;
			if (astnode.getNodeType() == IXASTNode.FIELD_DECLARATION) {
				IXFieldDeclaration fdecl = (IXFieldDeclaration) astnode;
				frags = fdecl.fragments();
			}
			else if (astnode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_STATEMENT) {
				IXVariableDeclarationStatement vdecl = (IXVariableDeclarationStatement) astnode;
				frags = vdecl.fragments();
			}

			// A declaration with a single fragment cannot differ from itself. The first fragment
			// sets the base dimension, and only later fragments are compared against it, so the
			// first name is never listed. "int a[], b, c[];" lists [b]. "int a, b[], c[];" lists
			// [b, c], even though b and c agree with each other.
			if (frags != null && frags.size() > 1) {

				final Iterator<IXVariableDeclarationFragment> iter = frags.iterator();
				final List<IXSimpleName> vs = new ArrayList<IXSimpleName>();
				IXVariableDeclarationFragment first = iter.next();
				int demension = first.getExtraDimensions();
				// Use the first variable extra dimensions as base list
				while (iter.hasNext()) {
					IXVariableDeclarationFragment frag = iter.next();
					if (demension != frag.getExtraDimensions()) {
						vs.add(frag.getName());
					}
				}

				if (vs.size() > 0) {
					node.setAttribute("ERROR", vs); //$NON-NLS-1$
					return ICheckerType.TRUE;
				}
				else {
					return ICheckerType.FALSE;
				}
			}

			return ICheckerType.FALSE;
		}
	}

	/**
	 * VariableChecker handles exactly these two node kinds.
	 */
	private final static int[] HEAD_NODES = new int[] { IXASTNode.FIELD_DECLARATION, 
														IXASTNode.VARIABLE_DECLARATION_STATEMENT };
	
	//~ Constructors .........................................................................................

	/**
	 * Create a new VDT object.
	 *
	 * @param ruleTemplate
	 */
	public VDT(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
}
