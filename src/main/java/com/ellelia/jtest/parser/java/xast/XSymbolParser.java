/*
 * Turns single punctuation tokens such as "@", "#", "...", ",", ";", brackets, operators and "->"
 * into symbol nodes of the tree. Each helper builds its node with a location at the next position
 * of current_position, as long as the symbol text, and passes it to parseSymbol. parseSymbol asks
 * the current node to match the text, then either advances current_position in place and returns
 * the node, or returns null. Because that RecordPosition object is shared and changed in place,
 * each call starts where the last successful one stopped. Brace parsing can also raise or lower
 * the resolver's scope level.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXSymbol;

import java.util.Iterator;
import java.util.List;

final class XSymbolParser {

	/**
	 * Private, so the class is only used through its static methods.
	 */
	private XSymbolParser() {
	}

	static XAnnotationSign parseXAnnotationSign(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent) throws InvalidSyntaxException {
		// Every helper uses this pattern: the location starts and ends at the next position of
		// current_position and spans the symbol's length, here 1 for "@", and operator_type 1 is
		// forwarded unchanged to parse.
		return (XAnnotationSign)parseSymbol(resolver, current_position, current, 
				javatext_parent, "@", false, 1,
				new XAnnotationSign(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								"@".length(), true), false));
	}
    
	static XJavadocRefSeparator parseXJavadocRefSeparator(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent) throws InvalidSyntaxException {
		return (XJavadocRefSeparator)parseSymbol(resolver, current_position, current, 
				javatext_parent, "#", false, 1,
				new XJavadocRefSeparator(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								"#".length(), true), false));
	}

	static XVarargs parseXVarargs(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent) throws InvalidSyntaxException {
		// The same pattern with a length of 3 for "..." and operator_type 3 in place of 1.
		return (XVarargs)parseSymbol(resolver, current_position, current, 
				javatext_parent, "...", false, 3,
				new XVarargs(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								"...".length(), true), false));
	}
	
	static XColon parseXColon(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent) throws InvalidSyntaxException {
		return (XColon)parseSymbol(resolver, current_position, current, 
				javatext_parent, ":", false, 1,
				new XColon(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								":".length(), true), false));
	}
	
	static XComma parseXComma(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent, boolean optional) throws InvalidSyntaxException {
		// The caller's optional flag reaches parseSymbol, so a comma that is not matched yields
		// null and its tokens are removed from the line.
		return (XComma)parseSymbol(resolver, current_position, current, 
				javatext_parent, ",", optional, 1,
				new XComma(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								",".length(), true), false));
	}
	
	static XDot parseXDot(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent) throws InvalidSyntaxException {
		return (XDot)parseSymbol(resolver, current_position, current, 
				javatext_parent, ".", false, 1,
				new XDot(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								".".length(), true), false));
	}
	
	static XSemiColon parseXSemiColon(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent, boolean optional) throws InvalidSyntaxException {
		return (XSemiColon)parseSymbol(resolver, current_position, current, 
				javatext_parent, ";", optional, 1,
				new XSemiColon(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								";".length(), true), false));
	}

	static XOperator parseXOperator(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent,
			String operator_str) throws InvalidSyntaxException {
		// The location length follows the operator text, so "+=" spans 2 characters; every
		// operator passes operator_type 1 whatever its length.
		return (XOperator)parseSymbol(resolver, current_position, current, 
				javatext_parent, operator_str, false, 1,
				new XOperator(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								operator_str.length(), true), false));
	}

	static XQMark parseXQMark(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent) throws InvalidSyntaxException {
		return (XQMark)parseSymbol(resolver, current_position, current, 
				javatext_parent, "?", false, 1,
				new XQMark(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								"?".length(), true), false));
	}

	static XWildCard parseXWildCard(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent) throws InvalidSyntaxException {
		return (XWildCard)parseSymbol(resolver, current_position, current, 
				javatext_parent, "*", false, 1,
				new XWildCard(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								"*".length(), true), false));
	}

	static XBrace parseXBrace(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent,
			boolean is_open,
			boolean is_scope) throws InvalidSyntaxException {
		String brace_str = is_open ? "{" : "}";
		// Braces pass operator_type 2, as do brackets, parentheses and angle brackets. The cast
		// holds because parseSymbol returns either the XBrace it was given or null.
		XBrace brace = (XBrace)parseSymbol(resolver, current_position, current, 
				javatext_parent, brace_str, false, 2,
				new XBrace(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								brace_str.length(), true), is_open, false));
		
		// Only braces flagged as scope braces change the resolver's scope level: "{" raises it and
		// "}" lowers it, so opening and closing calls must be paired.
		if (is_scope) {
			if (is_open) {
				resolver.incScopeLevel();
			}
			else {
				resolver.decScopeLevel();
			}
		}
		return brace;
	}

	static XBracket parseXBracket(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent,
			boolean is_open,
			boolean is_optional) throws InvalidSyntaxException {
		String bracket_str = is_open ? "[" : "]";
		// Only the bracket helper lets callers mark the symbol optional; parentheses, angle
		// brackets and braces always pass false.
		return (XBracket)parseSymbol(resolver, current_position, current, 
				javatext_parent, bracket_str, is_optional, 2,
				new XBracket(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								bracket_str.length(), true), is_open, false));
	}

	static XParenthesis parseXParenthesis(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent,
			boolean is_open) throws InvalidSyntaxException {
		String parenthesis_str = is_open ? "(" : ")";
		return (XParenthesis)parseSymbol(resolver, current_position, current, 
				javatext_parent, parenthesis_str, false, 2,
				new XParenthesis(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								parenthesis_str.length(), true), is_open, false));
	}

	static XAngleBracket parseXAngleBracket(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent,
			boolean is_open) throws InvalidSyntaxException {
		String ptype_bracket = is_open ? "<" : ">";
		return (XAngleBracket)parseSymbol(resolver, current_position, current, 
				javatext_parent, ptype_bracket, false, 2,
				new XAngleBracket(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								ptype_bracket.length(), true), is_open, false));
	}

	static XArrow parseXArrow(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent) throws InvalidSyntaxException {
		// The arrow is one symbol of length 2, so its node spans both characters.
		return (XArrow)parseSymbol(resolver, current_position, current, 
				javatext_parent, "->", false, 1,
				new XArrow(resolver.getXAST(), current, 
						new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false,
								"->".length(), true), false));
	}
	
    //////////////////////////////////////////////////
    // private APIs
	private static IXSymbol parseSymbol(XJavaResolver resolver,
			RecordPosition current_position,
			XASTNode current,
			IXASTNode javatext_parent,
			String symbol_str,
			boolean optional, int operator_type, XSymbol symbol) throws InvalidSyntaxException {
		// current.parse matches symbol_str from current_position into the given node. Success is
		// read back from symbol.isValid(), not from the returned position.
		RecordPosition new_position = current.parse(resolver,
				symbol,
				javatext_parent,
				current_position, symbol_str, optional, false, operator_type);
        // An invalid symbol always yields null. Cleanup happens only for an optional symbol, and
        // only when its start line is an XLine.
        if (!symbol.isValid()) {
        	// a missing optional symbol leaves no tokens behind on its line
        	if (optional) {
        		IXLine line = symbol.getStartLineNode();
        		if (line instanceof XLine) {
        			XLine xline = (XLine)line;
        			// The symbol is removed first, then each leading whitespace or comment node
        			// recorded on it. A null or empty list removes nothing more.
        			xline.removeInvalidToken(symbol);
		        	List ws_and_comment = symbol.getLeadingWhitespaceAndCommentList();
		        	if (ws_and_comment != null && ws_and_comment.size() > 0) {
				        Iterator iter = ws_and_comment.iterator();
				        while (iter.hasNext()) {
			        		IXASTNode ws_or_comment = (IXASTNode)iter.next();
			        		xline.removeInvalidToken(ws_or_comment);
				        }
		        	}
        		}
        	}
    		return null;
        }
        else {
        	// Only a match advances the caller's RecordPosition, in place, so the caller keeps the
        	// same object for the next token. After a failure the position stays as it was.
        	current_position.update(new_position);
        	return symbol;
        }
	}
	
}
