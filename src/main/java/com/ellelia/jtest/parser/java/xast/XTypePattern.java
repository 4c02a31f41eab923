/*
 * Wraps a type pattern whose only child is its pattern variable, which is stored once when the
 * node is built and then shared by the getter and by visiting.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypePattern;

import org.eclipse.jdt.core.dom.TypePattern;

/**
 *Wrapper class for <code>org.eclipse.jdt.core.dom.TypePattern</code>.
 */
public class XTypePattern extends XPattern implements IXTypePattern {  
	
	private IXSingleVariableDeclaration _patternVariable = null;
	
	XTypePattern(IXAST ast, XASTNode parent, TypePattern typePattern) {
	  super(ast, parent, typePattern);
	  
	  // The pattern variable is wrapped eagerly in the constructor, so the getter never builds it.
	  _patternVariable = (IXSingleVariableDeclaration)getXASTNode(this, typePattern.getPatternVariable());
	}

	@Override
	public int getNodeType() {
		return TYPE_PATTERN;
	}
	
	/**
	 * Returns the same declaration wrapper on every call, since nothing reassigns the field after
	 * construction.
	 */
	public IXSingleVariableDeclaration getPatternVariable() {
		return _patternVariable;
	}

	@Override
	void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		// The visitor's answer decides only whether the pattern variable is visited; endVisit runs
		// either way.
		boolean visitChildren = visitor.visit(this);
		
		if (visitChildren) {			
			acceptChild(visitor, _patternVariable, visit_type);
		}

		visitor.endVisit(this);		
	}
}
