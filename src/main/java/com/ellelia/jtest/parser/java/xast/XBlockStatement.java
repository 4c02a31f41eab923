package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXBlockStatement;

import org.eclipse.jdt.core.dom.Statement;

/**
 * Represents a block statement such as while, for, if, do, etc.
 */
public abstract class XBlockStatement extends XStatement implements IXBlockStatement {

	/**
	 * COND_STATEMENT marks a conditional statement and LOOP_STATEMENT a loop; any other value is neither.
	 */
	private final int _blockType;

	XBlockStatement(IXAST ast, XASTNode parent, Statement stat, int type) {
		super(ast, parent, stat);
		_blockType = type;
	}
	
	XBlockStatement(IXAST xast, XASTNode parent, XNodeLocation location, int type) {
		super(xast, parent, location);
		_blockType = type;
		
	}
	
	/**
	 * @see com.ellelia.jtest.parser.api.java.IXBlockStatement#isConditionalStatement()
	 */
	public boolean isConditionalStatement() {
		if (_blockType == COND_STATEMENT) {
			return true;
		}
		return false;
	}
	
	/**
	 * @see com.ellelia.jtest.parser.api.java.IXBlockStatement#isLoopStatement()
	 */
	public boolean isLoopStatement() {
		if (_blockType == LOOP_STATEMENT) {
			return true;
		}
		return false;
	}

	/*
	 * Overrides superclass implementation so that this node contributes to the context scope level of subsequent
	 * statements. 
	 * 
	 * @see com.ellelia.jtest.parser.java.xast.XStatement#parse0(com.ellelia.jtest.parser.java.xast.XJavaResolver, com.ellelia.jtest.parser.java.xast.RecordPosition)
	 */
	protected final RecordPosition parse0(	XJavaResolver resolver, 
							 			RecordPosition current_position) throws InvalidSyntaxException {
		// The scope level is raised only around parse1. The body parses one level deeper, and
		// later statements see the previous level. parse0 is final, so subclasses cannot skip this
		// pairing.
		resolver.incScopeLevel();
		RecordPosition new_position = parse1(resolver,current_position);
		resolver.decScopeLevel();
		return new_position;
	}
	
	/**
	 * Subclass parsing hook, called with the scope level already raised.
	 */
	abstract RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException;
	

	
}
