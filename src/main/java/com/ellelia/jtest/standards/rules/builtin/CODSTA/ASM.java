package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Reports a static method that has a parameter whose type is the class declaring that method.
 */
public class ASM	extends 	JavaRule {

	/**
	 * Constructor.
	 * 
	 * @param ruleTemplate
	 */
	public ASM( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}


	protected void build( Node head_node ) {

		// Self. Check to see if any static method contains a parameter of the same type designated in the declaring class.
		head_node.setNodeChecker( new StaticChecker() );			
		
		// Set a single error display	
		head_node.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
	}


	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}



	// //////////////////////////////////////////////////////////////
	// 							private section 
	// //////////////////////////////////////////////////////////////	

	
	/**
	 * Code-specific node checker.
	 */
	private final class StaticChecker implements IJavaNodeChecker {

		
		/**
		 * Stops at the first matching parameter, so a method gets at most one error even when
		 * several parameters match.
		 */
		public CheckType.CType check( Node node, IXASTNode javanode ) {
			IXMethodDeclaration xmd = (IXMethodDeclaration) javanode;
			
			// Check to see if the method is static.
			if (!XModifierUtil.isStatic(xmd.getModifiers()))
				return ICheckerType.FALSE;
			
			IXAbstractTypeDeclaration xatd = xmd.getEnclosingType2(); // Current class.
			IXTypeBinding ixtb = xatd.resolveBinding();
			// If the declaring class has no resolved binding, the method is not reported.
			if (isNullBinding(ixtb))
				return ICheckerType.FALSE;
			
			List<IXSingleVariableDeclaration> parameters = xmd.parameters();
			IXSimpleName xsn = xmd.getName(); // Method name.
			for (IXSingleVariableDeclaration xsvd : parameters) {
				IXVariableBinding ixvb = xsvd.resolveBinding();
				// Parameters whose binding does not resolve are skipped, not counted as a match.
				if (isNullBinding(ixvb))
					continue;
				
				// Only a type binding equal to the declaring class's binding counts as a match.
				if (ixtb.equals(ixvb.getType())) {
					// Same type, violate.
					JtestError error = new JtestError(getPosition(xsn), getErrorMessage(1, xsn.getIdentifier(), ixtb.getName2()));
					// The error is stored under "ERROR" for the single error display set in build
					// to pick up.
					node.setAttribute("ERROR", error);					
					return ICheckerType.TRUE;
				}
			}
				
			// No parameter of the declaring type is found.		
			return ICheckerType.FALSE;
		}
		
	}
	
	
	/** Documented node types. */
	private static final int[] HEAD_NODES	= { IXASTNode.METHOD_DECLARATION };
	
}
