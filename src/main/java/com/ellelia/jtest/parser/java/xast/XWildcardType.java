/*
 * Models a Java wildcard type argument such as ? or ? extends T or ? super T. It wraps the JDT
 * WildcardType node and attaches the tokens that make it up. parse1 reads the question mark first.
 * Only when the JDT node has a bound does it read the extends or super keyword, chosen by
 * isUpperBound, and then parse the bound type. The bound is looked up through the XAST on demand
 * and cached. The keyword field is written both by parse1 and by the acceptor callbacks, and the
 * last write wins.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.java.xast.acceptors.IQuestionMarkAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISuperKeywordAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import org.eclipse.jdt.core.dom.WildcardType;

/**
 * Wildcard[+,-]Type. 
 */
public class XWildcardType extends XType implements IXWildcardType, IQuestionMarkAcceptor, ISyntaxKeywordAcceptor, ISuperKeywordAcceptor {
	/**
	 * Cached result of the XAST lookup for the JDT bound; while that lookup yields null the field
	 * stays null and getBound repeats the lookup on each call.
	 */
	private XType _optionalBound = null;

	/**
	 * Set by parse1 or setQuestionMark; getHighlightPosition and getOutputString dereference it,
	 * so they need it set first.
	 */
	private XQMark _qMark;

	// optional keyword. If exists one of extends|super can be non-null
	private XKeyword _extendsOrSuperKeyword;

	XWildcardType( IXAST ast, XASTNode parent, WildcardType wildcardType ) {
		super( ast, parent, wildcardType );
	}

	public final WildcardType getWildcardType() {
		return (WildcardType)getASTNode();
	}

	@Override
	public final int getNodeType() {
		return WILDCARD_TYPE;
	}

	public final boolean isUpperBound() {
		return getWildcardType().isUpperBound();
	}

	@Override
	public final XType getBound() {
		initBound();
		return _optionalBound;
	}

	private void initBound() {
		if (_optionalBound == null) {
			_optionalBound = (XType)getXAST().getXASTNode( this, getWildcardType().getBound() );
		}
	}

	@Override
	public final XQMark getQMark() {
		return _qMark;
	}

	
	// ISyntaxKeywordAcceptor, ISuperKeywordAcceptor, IQuestionMarkAcceptor
	@Override
	public void addSyntaxKeyword( XSyntaxKeyword syntaxKeyword ) {
		_extendsOrSuperKeyword = syntaxKeyword;
	}
	@Override
	public void setSuperKeyword( XSuperKeyword superKeyword ) {
		_extendsOrSuperKeyword = superKeyword;
	}
	@Override
	public void setQuestionMark( XQMark questionMark ) {
		_qMark = questionMark;
	}

	
	// IXWildcardType
	@Override
	public IXSyntaxKeyword getOptionalExtendsKeyword() {
		// One field holds either keyword type, so its text decides which getter returns it: for ?
		// super T this getter returns null and getOptionalSuperKeyword returns the node.
		if (_extendsOrSuperKeyword != null && _extendsOrSuperKeyword.getKeyword().equals( "extends" )) {
			return (IXSyntaxKeyword)_extendsOrSuperKeyword;
		}
		return null;
	}

	@Override
	public IXSuperKeyword getOptionalSuperKeyword() {
		if (_extendsOrSuperKeyword != null && _extendsOrSuperKeyword.getKeyword().equals( "super" )) {
			return (IXSuperKeyword)_extendsOrSuperKeyword;
		}
		return null;
	}
	
	@Override
	public final INodeLocation getHighlightPosition() {
		return getQMark().getHighlightPosition();
	}

	@Override
	public final String getOutputString() {
		return getQMark().getSymbol();
	}

	@Override
	protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type ) {
		// Children go in source order, question mark then keyword then bound, and are skipped when
		// visit returns false; endVisit runs either way.
		boolean visitChildren = visitor.visit( this );
		if (visitChildren) {
			acceptChild( visitor, getQMark(), visit_type );
			acceptChild( visitor, _extendsOrSuperKeyword, visit_type );
			acceptChild( visitor, getBound(), visit_type );
		}
		visitor.endVisit( this );
	}

	@Override
	protected RecordPosition parse1( XJavaResolver resolver, RecordPosition current_position ) throws InvalidSyntaxException {
		traceAccessToRemovedMethod();
		// The question mark is read first as the leading token; its binding is set only when the
		// parsed node is valid.
		_qMark = XSymbolParser.parseXQMark( resolver, current_position, this, this );
		if (_qMark != null && _qMark.isValid()) {
			_qMark.setTypeBinding( resolveBinding() );
		}
		
		// getBound also fills the cache, so the bound parsed here is the same instance later
		// handed to visitors.
		XType bound_type = getBound();
		if (bound_type != null) {
			// Example: for List<? super Integer> isUpperBound is false, so the keyword expected
			// before the bound is super.
			String bound_keyword = isUpperBound()? "extends" : "super";
			_extendsOrSuperKeyword = XKeywordParser.parseXSyntaxKeyword( resolver, current_position, this, this, bound_keyword );
			if (_extendsOrSuperKeyword != null && _extendsOrSuperKeyword.isValid()) {
				_extendsOrSuperKeyword.setTypeBinding( resolveBinding() );
			}
			
			// The bound is parsed after the keyword, so the position moves past the question mark,
			// the keyword and then the bound; the returned position is where the caller continues.
			current_position = parse( resolver, bound_type, this, current_position, null, false, false, -1 );
		}
	
		return current_position;
	}

	@Override
	public IXASTNode getFirstNonWhitespaceToken() {
		return _qMark;
	}

	@Override
	public IXASTNode getLastNonWhitespaceToken() {
		// For ? extends Map<K,V> the last token comes from the bound's own last token; a bare ?
		// ends at the question mark.
		return getBound() != null ? getBound().getLastNonWhitespaceToken() : _qMark;
	}
	
}
