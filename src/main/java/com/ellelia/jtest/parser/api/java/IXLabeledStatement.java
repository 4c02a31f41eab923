/*
 * Models a labeled statement as a label name, a colon and a body statement.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXLabeledStatement extends IXStatement {
	public IXColon getColon();
    public IXSimpleName getLabel();
    public IXStatement getBody();
}
