/*
 * Common base for Javadoc tag parts, giving the member, method and name references each part
 * holds.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

import java.util.List;

public interface IXJavadocTagElement extends IXASTNode {

	public IXMemberRef getMemberRef();

	public IXMethodRef getMethodRef();

	public IXName getNameRef();

	public List getAllRef();

}
