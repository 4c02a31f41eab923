/*
 * Adapts a JDT SimpleType, a type written as just a name such as String or var. The name node is
 * converted lazily on first access and cached. Both accept0, which visits it as the only child,
 * and parse1, which parses it to advance the source position, go through getName.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXSimpleType;

import org.eclipse.jdt.core.dom.SimpleType;

/**
 * Simple Type AST Node
 */
public class XSimpleType
    extends XType
    implements IXSimpleType
{
    /**
     * Null until getName first converts the JDT name.
     */
    private XName _typeName = null;

    /**
     * Constructor.
     */
    XSimpleType(
        IXAST ast,
        XASTNode parent,
        SimpleType stype)
    {
        super(ast, parent, stype);
    }

    public final SimpleType getSimpleType() {
        return (SimpleType) getASTNode();
    }

	@Override
	public int getNodeType()
	{
		return SIMPLE_TYPE;
	}

	//------------------------------------------------------------------
	// Protected Methods
	//------------------------------------------------------------------

    @Override
    protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
    {
        if ( visitor.visit(this) ) {
            // The name is the only child, so visiting it completes the type.
            acceptChild(visitor, getName(), visit_type);
        }
        visitor.endVisit(this);
    }

    //------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------

    
    @Override
	public final XName getName() {
        initName();
        return _typeName;
    }
    
    public boolean isVar() {
        // Delegates to JDT, which reports true when the type was written as the var keyword.
        return getSimpleType().isVar();
    }

    //------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------

    private void initName() {
        if (_typeName == null) {
            // Converted on the first call and reused on every later call.
            _typeName = (XName) getXAST().getXASTNode(this, getSimpleType().getName());
        }
    }
    
    
	@Override
	protected RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position)
			throws InvalidSyntaxException {

		// Parses only the name, threading the position through and returning the one reached after
		// the name.
		current_position = parse(resolver, getName(), this, current_position, null, false, false, -1);
		return current_position;
	}

}
