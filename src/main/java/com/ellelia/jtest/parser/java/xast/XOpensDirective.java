package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXOpensDirective;

import org.eclipse.jdt.core.dom.OpensDirective;

/**
 * A declaration of a package opening directive for reflection declared within the source code of a module.
 *
 */
public class XOpensDirective extends XModulePackageAccess implements IXOpensDirective
{
	/**
	 * Constructor that represents JDT {@link OpensDirective} object.
	 *
	 *  @param xast
	 *     The current XAST.
	 *     
	 *  @param parent
	 *     The parent node.
	 *     
	 * @param opens_dir
	 *        The JDT {@link OpensDirective} object.
	 */
	public XOpensDirective(IXAST xast, XASTNode parent, OpensDirective opens_dir) 
	{
		super(xast, parent, opens_dir);
	}
	
	@Override
	void accept0(XASTVisitor visitor, IXNode.VisitType visit_type)
	{
		// Children are visited only if visit returns true. endVisit is always called.
		boolean bVisitChildren = visitor.visit(this);

		acceptVisitChildren(bVisitChildren, visitor, visit_type);

		visitor.endVisit(this);
	}
	
	@Override
	public int getNodeType()
	{
		return OPENS_DIRECTIVE;
	}
}
