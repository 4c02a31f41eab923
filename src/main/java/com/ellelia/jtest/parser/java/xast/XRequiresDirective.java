/*
 * Adapts a JDT module "requires" directive, for example requires transitive java.sql;, exposing
 * its modifiers and module name as X nodes. The name is converted in the constructor. The modifier
 * list is converted on the first call to modifiers(), and accept0 uses it to visit the modifiers
 * before the name.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXModuleModifier;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXRequiresDirective;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.RequiresDirective;

public class XRequiresDirective extends XModuleDirective implements IXRequiresDirective {

	private List<IXModuleModifier> ixModifiers = null;

	public XRequiresDirective(IXAST xast, XASTNode parent, RequiresDirective node) {
		super(xast, parent, node);
		initName();
	}

	@Override
	void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		if( visitor.visit(this) ) {
			acceptChildren(visitor, modifiers(), visit_type);
			acceptChild(visitor,  getName(), visit_type);
		}
		visitor.endVisit(this);
	}
	
    public int getModifiers() {
		// Returns JDT's raw modifier flag bits, not the converted modifier nodes.
		return getRequiresDirective().getModifiers();
	}

	public List<IXModuleModifier> modifiers(){
		if(ixModifiers == null) {
			// Entries of the raw JDT list that are not ASTNodes are skipped, so the cached list
			// can be shorter than the source list.
			List modifiers = getRequiresDirective().modifiers();
			this.ixModifiers = new ArrayList<>(modifiers.size());
			for (int i = 0; i < modifiers.size(); i ++) {
				if (modifiers.get(i) instanceof ASTNode) {
					this.ixModifiers.add((IXModuleModifier)getXAST().getXASTNode(this, (ASTNode)modifiers.get(i)));
				}				
			}
		}
		return ixModifiers;
	}
	private RequiresDirective getRequiresDirective() {
		return (RequiresDirective) getASTNode();
	}

	@Override
	public int getNodeType() {
		return REQUIRES_DIRECTIVE;
	}

	@Override
	protected void initName() {
		// The guard keeps a second initName call from replacing a name that is already converted.
		if (_name == null) {
			this._name = (IXName) getXAST().getXASTNode(this, getRequiresDirective().getName());
		}
	}

}
