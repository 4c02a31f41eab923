/*
 * Flags static final field names that fail an upper-case pattern, looking only at field
 * declaration nodes. build installs FieldNameChecker and a DefaultJavaErrorDisplay on the head
 * node. The checker treats any field declared directly in an interface as static final and tests
 * each declared name. One JtestError is collected per failing name, the list is stored on the node
 * under "ERRORS", and TRUE is returned.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Static final field names must consist of upper case letters, digits and
 * underscores.
 *
 */
public class USF extends JavaRule {
	
	/**
	 * Returns TRUE only when at least one name fails; the errors travel to the display through the
	 * node attribute rather than the return value.
	 */
	private final  class FieldNameChecker implements IJavaNodeChecker{
		public  CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) throws Exception {
			if(javaNode.isVirtualNode()){
				return ICheckerType.FALSE; // virtual nodes are skipped
			}
			// The cast depends on getHeadNodeTypes limiting head nodes to FIELD_DECLARATION.
			IXFieldDeclaration fieldDeclaration = (IXFieldDeclaration)javaNode;
			if(!isStaticFinalField(fieldDeclaration))
				return ICheckerType.FALSE;
			if(fieldDeclaration.fragments()==null)
				return ICheckerType.FALSE;
			List<JtestError> errors = new ArrayList<JtestError>();
			// One declaration can declare several names, e.g. static final int MAX = 1, min = 2;
			// only min is reported.
			for (IXVariableDeclarationFragment fragment : fieldDeclaration.fragments())
			{
				// Each alternative is anchored with ^ and $, so "MAX_SIZE" and "_" pass, "maxSize"
				// fails, and the two serialization names pass despite their lower-case letters.
				if(!fragment.getName().getIdentifier().matches
						("(^serialPersistentFields$|^serialVersionUID$|^[A-Z_0-9]+$)"))
				{
					errors.add(new JtestError(getPosition(fragment.getName()),
							getErrorMessage(1, fragment.getName())));
				}			
				
			}
			if(!errors.isEmpty())
			{
				// The display reads the errors from here.
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			else
			{
				return ICheckerType.FALSE;
			}
		}
	}
	// field declaration nodes
	private static final int[] HEAD_NODE_TYPES = { IXASTNode.FIELD_DECLARATION };
	
	public USF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new FieldNameChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	protected int[] getHeadNodeTypes() {
		return HEAD_NODE_TYPES;
	}

	/**
	 * Any field whose parent is an interface declaration counts, whatever modifiers it carries;
	 * other fields need both final and static written.
	 */
	private boolean isStaticFinalField(IXFieldDeclaration fieldDeclaration) {
		//interface field must be public, static & final
		if(fieldDeclaration.getParent().getNodeType()==IXASTNode.TYPE_DECLARATION){
			IXTypeDeclaration parent = (IXTypeDeclaration)fieldDeclaration.getParent();
			if(parent.isInterface())
				return true;
		}
		if(XModifierUtil.isFinal(fieldDeclaration.getModifiers())&&XModifierUtil.isStatic(fieldDeclaration.getModifiers()))
				return true;
		return false;
	}
}
