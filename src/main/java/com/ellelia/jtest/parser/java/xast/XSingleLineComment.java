/*
 * Represents a `//` comment node and groups it with `//` comments on directly adjacent lines into
 * one run, so callers can treat a block of line comments as one comment. setConsecutiveCommentList
 * builds the run lazily. It walks neighbouring non-whitespace nodes backwards and then forwards,
 * and stores one shared array plus begin and end flags in every member. The position getters and
 * the joined-text getters read the first and last entries of that array. NON-NLS markers and
 * special-purpose comments never join a run; isNonNLSComment checks the marker index against the
 * string literals on the comment's line.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.utils.PositionUtil;

import java.util.ArrayList;
import java.util.List;

public final class XSingleLineComment extends XNonJavadocComment implements IXSingleLineComment, IJtestLogger {

	public XSingleLineComment(IXAST ast, XASTNode node, XNodeLocation location, boolean isTextInitialization){
		super(ast, node, location, isTextInitialization);
	}

	public int getNodeType() {
		return -120;
	}

	/**
	 * Lazily built caches of the run's joined comment text and joined bodies; null means not yet
	 * built.
	 */
	private String _consecutiveComment;
	private String _consecutiveContent;

	/**
	 * Set for every member when the run is built: the first member is the begin, the last is the
	 * end, and a lone comment is both.
	 */
	private boolean _isBeginConsecutiveComment, _isEndConsecutiveComment;
	/**
	 * Shared by all members of one run, in line order; null until the run is first computed from
	 * any of its members.
	 */
	private XSingleLineComment[] _consecutiveCommentList = null;
	/**
	 * Synchronized so two threads do not build the run for the same comment twice; it returns
	 * early once the array exists, including when another member of the run already stored it
	 * here.
	 */
	private synchronized void setConsecutiveCommentList(){
		if(_consecutiveCommentList != null){
			return;
		}
		List<XSingleLineComment> list = new ArrayList();
		list.add(this);
		int line = this.getStartLine();
		// A NON-NLS or special-purpose comment forms a group of its own.
		boolean standalone = this.isNonNLSComment() || this.isSpecialPurposeComment();
		IXASTNode node = standalone ? null : this.getPreviousNonWhitespaceNode();
		while(node != null && node.getNodeType() == -120
		      && node.getStartLine() == line - 1){
			XSingleLineComment comment = (XSingleLineComment) node;
			if(comment.isNonNLSComment() || comment.isSpecialPurposeComment()){
				break;
			}
			// Inserted at the front so the array stays in ascending line order.
			list.add(0, comment);
			line = node.getStartLine();
			node = node.getPreviousNonWhitespaceNode();
		}

		// Reset to this comment's own line before scanning downwards, since the backward walk
		// moved it.
		line = this.getStartLine();
		node = standalone ? null : this.getNextNonWhitespaceNode();
		while(node != null && node.getNodeType() == -120
		      && node.getStartLine() == line + 1){
			XSingleLineComment comment = (XSingleLineComment) node;
			if(comment.isNonNLSComment() || comment.isSpecialPurposeComment()){
				break;
			}
			list.add(comment);
			line = node.getStartLine();
			node = node.getNextNonWhitespaceNode();
		}

		XSingleLineComment[] array = (XSingleLineComment[])list.toArray(new XSingleLineComment[list.size()]);
		if(array.length == 0){
			_consecutiveCommentList = new XSingleLineComment[0];
		}
		// Each member gets the same array and freshly set flags, so any member's getters later see
		// the run without recomputing it.
		for(int i = 0; i < array.length; i++){
			array[i]._consecutiveCommentList = array;
			array[i]._isBeginConsecutiveComment = false;
			array[i]._isEndConsecutiveComment = false;
			if(i == 0){
				array[i]._isBeginConsecutiveComment = true;
			}
			if(i == array.length-1){
				array[i]._isEndConsecutiveComment = true;
			}
		}
	}
	public boolean isConsecutiveComment(){
		if(_consecutiveCommentList == null){
			setConsecutiveCommentList();
		}
		// A run of one, the comment alone, is not a consecutive comment.
		if(_consecutiveCommentList.length > 1){
			return true;
		}
		return false;
	}
	public boolean isBeginConsecutiveComment(){
		if(_consecutiveCommentList == null){
			setConsecutiveCommentList();
		}
		return _isBeginConsecutiveComment;
	}
	public int getConsecutiveCommentStartLine(){
		return isConsecutiveComment() ? _consecutiveCommentList[0].getStartLine()
		                              : this.getStartLine();
	}
	public int getConsecutiveCommentStartColumn(){
		return isConsecutiveComment() ? _consecutiveCommentList[0].getStartColumn()
		                              : getStartColumn();
	}
	public int getConsecutiveCommentStartPosition(){
		return isConsecutiveComment() ? _consecutiveCommentList[0].getStartPosition()
		                              : this.getStartPosition();
	}
	public boolean isEndConsecutiveComment(){
		if(_consecutiveCommentList == null){
			setConsecutiveCommentList();
		}
		return _isEndConsecutiveComment;
	}
	private static final String NON_NLS_PREFIX = "//$NON-NLS-";

	public boolean isNonNLSComment(){

		// Whitespace is removed first, so "// $NON-NLS- 1 $" still matches the prefix.
		String comment = this.getComment().replaceAll("\\s+", "");
		int beginIndex = comment.indexOf(NON_NLS_PREFIX);
		if(beginIndex < 0){
			return false;
		}
		int nextDollarIndex = comment.indexOf('$', beginIndex + NON_NLS_PREFIX.length());
		if(nextDollarIndex < 0){
			return false;
		}
		// The text between the prefix and the next '$' is the marker index, e.g. "//$NON-NLS-2$"
		// yields "2"; anything that is not an integer makes this an ordinary comment.
		String strLitIndex = comment.substring(
				beginIndex+NON_NLS_PREFIX.length(), nextDollarIndex);
		int indexInt = -1;
		try{
			indexInt = Integer.parseInt(strLitIndex);
		}catch(NumberFormatException nfe){
			return false;
		}
		IXLine line = getStartLineNode();
		if(line == null){
			warnTrace("Got null start line!");
			return false;
		}
		// string literal nodes on the comment's line
		List strLits = line.findNodes(new int[]{STRING_LITERAL});
		// The index is 1-based and must name an existing literal: with two string literals on the
		// line, indices 1 and 2 pass and 3 fails.
		if(indexInt < 1 || indexInt > strLits.size()){
			return false;
		}
		return true;
	}
	public int getConsecutiveCommentEndLine(){
		return isConsecutiveComment() ? _consecutiveCommentList[_consecutiveCommentList.length-1].getStartLine()
		                              : this.getEndLine();
	}
	public int getConsecutiveCommentEndColumn(){
		return isConsecutiveComment() ? _consecutiveCommentList[_consecutiveCommentList.length-1].getEndColumn()
		                              : getEndColumn();
	}
	public int getConsecutiveCommentEndPosition(){
		return isConsecutiveComment() ? _consecutiveCommentList[_consecutiveCommentList.length-1].getEndPosition()
		                              : this.getEndPosition();
	}

	/**
	 * Each member's full comment text is joined with PositionUtil.NEWLINE, and the result is
	 * trimmed, computed once and cached.
	 */
	public String getConsecutiveComment(){
		if(_consecutiveComment == null){
			setConsecutiveCommentList();
			_consecutiveComment = "";
			for(int i = 0; i < _consecutiveCommentList.length; i++){
				_consecutiveComment += _consecutiveCommentList[i].getComment()+PositionUtil.NEWLINE;
			}
			_consecutiveComment = _consecutiveComment.trim();
		}
		return _consecutiveComment;
	}
	/**
	 * Same as getConsecutiveComment, but joins the bodies from getBody instead of the full
	 * comment text.
	 */
	public String getConsecutiveContent(){
		if(_consecutiveContent == null){
			setConsecutiveCommentList();
			_consecutiveContent = "";
			for(int i = 0; i < _consecutiveCommentList.length; i++){
				_consecutiveContent += _consecutiveCommentList[i].getBody()+PositionUtil.NEWLINE;
			}
			_consecutiveContent = _consecutiveContent.trim();
		}
		return _consecutiveContent;
	}

	/**
	 * Gives the run's joined bodies when this comment belongs to a run, and otherwise only its own
	 * body.
	 */
	String getPossibleCommentBody(){
		return isConsecutiveComment() ? getConsecutiveContent() : getBody();
	}
	/**
	 * Leaf node: the visitor sees only this comment, with no children to descend into.
	 */
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visitType){
		visitor.visit(this);
		visitor.endVisit(this);
	}

	/**
	 * Does no parsing: it records the call through traceAccessToRemovedMethod and returns the
	 * position unchanged.
	 */
	protected RecordPosition parse0(XJavaResolver resolver, RecordPosition position){
		traceAccessToRemovedMethod();

		return position;
	}
}
