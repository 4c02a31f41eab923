/*
 * Models a lambda as parameters, an arrow and a body typed as a general node, plus its method
 * binding.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;

import java.util.List;

public interface IXLambdaExpression extends IXExpression  {
	public IXASTNode getBody();
    public List parameters();
    public IXArrow getArrow();
    public IXMethodBinding resolveMethodBinding();
}
