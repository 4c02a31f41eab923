/*
 * Union type with member types; because it extends no node contract, it declares its own node type
 * and visitor hook.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;

import java.util.List;

public interface IXUnionType {
	int getNodeType();

	void accept0(XASTVisitor visitor, IXNode.VisitType visitType);

	List<IXType> getTypes();
}
