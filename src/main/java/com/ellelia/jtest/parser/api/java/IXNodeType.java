package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.internal.jdt.IASTNodeTypes;

/**
 * Node type codes of the XAST: the JDT codes of IASTNodeTypes, plus the groups callers ask for.
 * Token nodes that JDT does not have use negative codes (for example -119 for a C-style comment and
 * -120 for a single line comment).
 */
public interface IXNodeType extends IASTNodeTypes
{
	int VARIABLE_DECL_FRAGMENT = VARIABLE_DECLARATION_FRAGMENT;

	/** Javadoc, C-style and single line comments. */
	int[] COMMENT = { JAVADOC, -119, -120 };

	/** for, enhanced for, while and do statements. */
	int[] LOOPS = { FOR_STATEMENT, ENHANCED_FOR_STATEMENT, WHILE_STATEMENT, DO_STATEMENT };
}
