/*
 * Wraps a JDT block as an extended tree node: a list of statement nodes, fetched lazily from the
 * owning tree, between open and close brace tokens. parse0 reads the open brace, then the
 * statements, then the close brace, in source order. The brace setters link the two braces to each
 * other so either can find its partner. Statement views that include comments and whitespace are
 * built from the statements and the close brace on first request and then cached.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.IBraceAcceptor;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.core.dom.Block;

/**
 * @see org.eclipse.jdt.core.dom.Block 
 */

public class XBlock extends XStatement implements IXBlock, IBraceAcceptor,IJtestLogger {
	private List<IXStatement> _statements;
	private XBrace _openBrace;
	private XBrace _closeBrace;
	/**
	 * Built on first request and cached, so they reflect the close brace held at that moment.
	 */
	private List _statementsWithComments;
	private List _statementsWithCommentAndWhitespaces;

	XBlock( IXAST ast,
			XASTNode parent,
					Block block) {
		super(ast, parent, block);
	}

	public final Block getBlock() {
		return (Block) getASTNode();
	}

	public int getNodeType() {
		return BLOCK;
	}
	
	public final boolean isEmptyBlock() {
		// Only JDT statements count, so a block whose body holds nothing but comments is still
		// reported as empty.
		if (statements().size() == 0 ) {
			return true;
		}
		return false;
	}
	
	
	protected void accept0( XASTVisitor visitor,
			IXNode.VisitType visit_type) {
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			acceptChild(visitor,getOpenBrace(), visit_type);
			acceptChildren(visitor, statements(), visit_type);
			acceptChild(visitor, getCloseBrace(), visit_type);
		}
		visitor.endVisit(this);
	}

	public final XBrace getOpenBrace() {
		return _openBrace;
	}

	public final XBrace getCloseBrace() {
		return _closeBrace;
	}
	
	public void setOpenBrace(XBrace openBrace) {
		_openBrace = openBrace;
		// The brace is given the block's own java-text parent as its parent.
		_openBrace.setJavaTextParent(getJavaTextParent());
	}
	
	public void setCloseBrace(XBrace closeBrace) {
		_closeBrace = closeBrace;
		// Expects setOpenBrace to have been called first; otherwise only a warning is logged and
		// the two braces stay unlinked.
		if (_openBrace == null) {
			warn(MessageFormat.format("Error while processing: {0}. Corresponding open brace is null. Token position may be invalid",getXCompilationUnit().getFileName()));
		}
		else {
			_openBrace.setRespondingCloseScope(_closeBrace);
			_closeBrace.setCorrespondingOpenScope(_openBrace);
		}		
	}

	public final List<IXStatement> statements() {
		initStatements();
		return _statements;
	}

	public final List statementsWithComment() {
		if (_statementsWithComments == null ) {
			// Cached on first call, so calling this after parse0 has set _closeBrace is what lets
			// the close brace take part in the result.
			_statementsWithComments = InternalParserUtil.bodyWithComment(this.statements(), _closeBrace);
		
		}
		return _statementsWithComments;
	}
	
	public final List statementsWithCommentAndWhitespaces() {
		if (_statementsWithCommentAndWhitespaces == null ) {
			_statementsWithCommentAndWhitespaces = InternalParserUtil.bodyWithCommentAndWhitespaces(this.statements(), _closeBrace);
		}
		return _statementsWithCommentAndWhitespaces;
		
	}

	public final INodeLocation getHighlightPosition() {
	    return getOpenBrace().getHighlightPosition();
    }
	
	protected final RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
		_openBrace = XSymbolParser.parseXBrace(resolver,current_position, this, this, true, true);
		// Statements are parsed with the open brace in the slot where the block passes itself for
		// the open brace, and the close brace is then parsed with _openBrace in that slot.
		current_position = parseList(resolver, statements(), _openBrace, current_position, null, false);
		_closeBrace = XSymbolParser.parseXBrace(resolver,current_position, this, _openBrace, false, true);
		return current_position;
	}
	
	/**
	 * @see com.ellelia.jtest.parser.api.IXASTNode#getFirstNonWhitespaceToken()
	 */
	public IXASTNode getFirstNonWhitespaceToken() {
		return _openBrace;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.IXASTNode#getLastNonWhitespaceToken()
	 */
	public IXASTNode getLastNonWhitespaceToken() {
		return _closeBrace;
	}
    
    private void initStatements() {
        // Null marks "not loaded", so the list is fetched from the owning tree on first access and
        // reused afterwards.
        if (_statements == null) {
            _statements = getXAST().getXASTNodeList(this,getBlock().statements());
        }
        
    }
}
