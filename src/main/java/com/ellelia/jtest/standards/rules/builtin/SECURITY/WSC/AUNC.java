/*
 * Reports each creation of a javax.crypto.NullCipher, matched on the resolved constructor
 * signature, unless the nearest enclosing type declaration is a test case class as decided by
 * JUnitUtil. Unresolved constructors and other types are not reported, and each reported creation
 * stores a one-element "ERRORS" list on its node.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.Collections;

public class AUNC extends JavaRule {
	
	private static final int[] NODE_TYPES = new int[] { IXASTNode.CLASS_INSTANCE_CREATION };
	
	/**
	 * Signature of the NullCipher constructor.
	 */
	private static final String NULLCIPHER_CLASS = "javax.crypto.NullCipher$NullCipher()"; //$NON-NLS-1$
	public AUNC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	@Override
	protected void build(Node headNode) {
		headNode.setNodeChecker(getNodeChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}
	
	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	private INodeChecker<IXASTNode, IXCompilationUnit> getNodeChecker() {
		return (node, astNode) -> {
			
			// Guards the cast below; only CLASS_INSTANCE_CREATION nodes pass.
			if (!isValidNode(astNode))
					return ICheckerType.FALSE;
			
			IXClassInstanceCreation xClassInstanceCreation = (IXClassInstanceCreation) astNode;
						
			// Without a resolved binding the signature cannot be read, so the creation is skipped.
			IXMethodBinding constructorBinding = xClassInstanceCreation.resolveConstructorBinding();
			if (isNullBinding(constructorBinding))
				return ICheckerType.FALSE;
			
			/*
			 * Get the signature of the invoked constructor
			 */
			String sVariableTypeQualifiedName = constructorBinding.getFullyQualifiedName();
			
			
			// Equality with the full signature means only the no-argument NullCipher constructor
			// matches; a subclass's constructor has its own signature and is not reported.
			if (!isValidVariableType(sVariableTypeQualifiedName))
				return ICheckerType.FALSE;
			
			// The nearest enclosing type declaration is cast to IXTypeDeclaration, and JUnitUtil
			// decides from it whether this is a test class.
			IXASTNode enclosingNode = xClassInstanceCreation.getEnclosingNode(IXASTNode.TYPE_DECLARATION);
			IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration) enclosingNode;
			
			// new NullCipher() inside a JUnit test case class returns FALSE here; the same call in
			// any other class is reported.
			boolean isTestCaseClass = JUnitUtil.isTestCaseClass(xTypeDeclaration);
			if (!isTestCaseClass) {
				String sErrorMessage = getErrorMessage(1);
				JtestError error = new JtestError(getPosition(xClassInstanceCreation), sErrorMessage);
				// The singleton list replaces any earlier "ERRORS" value on this node.
				node.setAttribute("ERRORS", Collections.singletonList(error));
				
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		};
	}

	/**
	 * Compares with NODE_TYPES[0], so the first entry of that array must stay
	 * CLASS_INSTANCE_CREATION.
	 */
	private boolean isValidNode(IXASTNode astNode) {
		if (astNode.getNodeType() == NODE_TYPES[0]) 
				return true;
		return false;
	}

	private boolean isValidVariableType(String sVariableQualifiedName) {
		return NULLCIPHER_CLASS.equals(sVariableQualifiedName);
	}
}
