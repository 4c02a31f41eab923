/*
 * Abstract base for union-type nodes over a JDT Type; each subclass supplies the list of
 * alternative member types through getTypes.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.java.IXAbstractUnionType;
import com.ellelia.jtest.parser.api.java.IXType;

import java.util.List;

import org.eclipse.jdt.core.dom.Type;

/**
 * Abstract framework of <code>XAST</code> union type expression.
 */
public abstract class XAbstractUnionType extends XType implements IXAbstractUnionType {
	
	protected XAbstractUnionType(IXAST ast, XASTNode parent, Type type) {
		super(ast, parent, type);
	}

	public abstract List<IXType> getTypes();
}
