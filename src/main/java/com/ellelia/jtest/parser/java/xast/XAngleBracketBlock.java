/*
 * Models a "<...>" type-argument list as a scope block that holds the open bracket, the argument
 * nodes, the commas between them and the close bracket. Parsing walks these in source order: the
 * open bracket, then each argument followed by a comma when another argument follows, then the
 * close bracket, and visiting uses the same interleaving. The comment-wrapped views and the string
 * form are computed once and cached, so they reflect the state at their first call. The brackets
 * can also be set from outside, open first and then close, which fixes the block's location and
 * links the pair.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.java.xast.acceptors.IAngleBracketAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a block of type arguments enclosed in "<" and ">" symbols,
 * with optional commas between the arguments.
 */
public  class XAngleBracketBlock extends XScopeBlock implements IXAngleBracketBlock, ICommaAcceptor, IAngleBracketAcceptor  {
	
	public XAngleBracketBlock(IXAST xast, XASTNode parent, XNodeLocation location, List type_args) {
		super(xast, parent, location);
		
		// The given list is stored as is and returned by getParameterizedTypes.
		_typeArguments = type_args;
	}

	public void addComma(XComma comma){
		// Commas must be added in argument order, because the visitor pairs the nth comma with the
		// nth argument.
		_optionalCommas.add(comma);
	}
	
	public List getBodyWithComment(){
		if (_bodyWithComment == null){
			_bodyWithComment = InternalParserUtil.bodyWithComment(getParameterizedTypes(), getCloseBracket());
		}
		return _bodyWithComment;
	}
	
	public final List getBodyWithCommentAndWhitespaces(){
		if (_bodyWithCommentAndWhitespaces == null){
			_bodyWithCommentAndWhitespaces = InternalParserUtil.bodyWithCommentAndWhitespaces(getParameterizedTypes(), getCloseBracket());
		}
		return _bodyWithCommentAndWhitespaces;
	}
	
	public final XAngleBracket getCloseBracket() {
		return _closeBracket;
	}

	public int getNodeType(){
		return -141;
	}

	public final XAngleBracket getOpenBracket() {
		return _openBracket;
	}

	public final List getOptionalCommasInParameterizedType() {
		return _optionalCommas;
	}

	public final List getParameterizedTypes() {
		return _typeArguments;
	}

	/**
	 * The open bracket must already be set. Example: open starting at 10 and close ending at 25
	 * give location (10, 16).
	 */
	public void setCloseAngleBracket(XAngleBracket bracket) {
		_closeBracket = bracket;
		int startPosition = _openBracket.getStartPosition();
		// The length counts both end characters, so the span runs from the first character of "<"
		// through the last character of ">".
		int len = _closeBracket.getEndPosition() - startPosition + 1;
		setLocation(new XNodeLocation(startPosition, len));
		_openBracket.setRespondingCloseScope(_closeBracket);
		_closeBracket.setCorrespondingOpenScope(_openBracket);
	}

	public void setOpenAngleBracket(XAngleBracket bracket) {
		_openBracket = bracket;
	}

	public final String toString() {
		if (_toString == null){
			// A missing bracket contributes nothing, so a block with no brackets prints only its
			// arguments.
			_toString = getOpenBracket() == null ? "" : getOpenBracket().toString(); //$NON-NLS-1$
			_toString += toList(getParameterizedTypes());
			_toString += getCloseBracket() == null ? "" : getCloseBracket().toString(); //$NON-NLS-1$
		}
		return _toString;
	}
	
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		
		boolean visitChildren = visitor.visit(this);
		
		if (visitChildren) {
			
			acceptChild(visitor, getOpenBracket(), visit_type);

			Iterator iter = getParameterizedTypes().iterator();
			Iterator symbol = getOptionalCommasInParameterizedType().iterator();
			// Each argument is visited, then at most one comma; with arguments A, B, C and commas
			// c1, c2 the order is <, A, c1, B, c2, C, >. Commas beyond the argument count are
			// never visited.
			while (iter.hasNext()) {
				XASTNode ptype = (XASTNode) iter.next();
				acceptChild(visitor, ptype, visit_type);
				if (symbol.hasNext()) {
					acceptChild(visitor, (XASTNode) symbol.next(), visit_type);
				}
			}
			
			acceptChild(visitor, getCloseBracket(), visit_type);
		}
		visitor.endVisit(this);
	}

	protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
		traceAccessToRemovedMethod();
			// parse <
			_openBracket = XSymbolParser.parseXAngleBracket(resolver, current_position, this, this, true);

			List ptype = getParameterizedTypes();
			if( ptype != null && ptype.size() > 0){
				int len = ptype.size();
				// The comma list is replaced with a fresh one, so commas from an earlier parse are
				// not kept; with no arguments the existing list stays.
				_optionalCommas = new ArrayList<XComma>();

				// parse parameterized types and commas
				for( int i = 0 ; i < len ; i ++){
					XASTNode arg = (XASTNode)ptype.get(i);
					// Each argument parse moves current_position forward, with the open bracket
					// passed as the enclosing scope.
					current_position = parse(resolver, arg, getOpenBracket(), current_position, null, false, false, -1);
					// A comma is expected only between arguments, so n arguments give at most n-1
					// commas; a null or invalid comma is left out without error.
					if( i + 1 < len ){
						// parse a comma and save.
						XComma comma = XSymbolParser.parseXComma(resolver, current_position, this, getOpenBracket(), false);
						if (comma != null && comma.isValid()){
							_optionalCommas.add(comma);
						}
					}
				}
			}

			// parse >
			_closeBracket = XSymbolParser.parseXAngleBracket(resolver, current_position, this, _openBracket, false);

		return current_position;
	}

	/**
	 * Both boundary tokens are the brackets and stay null until they are parsed or set.
	 */
	public IXASTNode getFirstNonWhitespaceToken()
	{
		return _openBracket;
	}
	
	public IXASTNode getLastNonWhitespaceToken()
	{
		return _closeBracket;
	}
	
	private XAngleBracket    _openBracket = null ;
	private XAngleBracket    _closeBracket = null;
	private final List   _typeArguments ;
	private List<XComma> _optionalCommas = new ArrayList<XComma>();
	// Wrapped elements from parameterized types.
	private List _bodyWithComment = null;
	private List _bodyWithCommentAndWhitespaces = null;

	private String   _toString = null;

}
