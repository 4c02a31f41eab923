package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropComment;
import com.ellelia.jtest.parser.api.prop.IXPropNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Properties comment text
 */
public class XPropComment extends XPropNode implements IXPropComment {

	private final String _commentSymbol;
	private String _comment;
	private XPropNewLine _newline;
	private boolean _isSpecialPurposeComment = false;

	private XPropComment[] _consecutiveCommentList;
	private boolean _isBeginConsecutiveComment;
	private boolean _isEndConsecutiveComment;

	XPropComment(String symbol, int startLine, int startOffset) {
		super(startLine, startOffset);
		_commentSymbol = symbol;
	}

	private static IXPropNode getPreviousNonWhitespaceNode(IXPropNode node) {
		IXPropNode prev = node.getPreviousNode();
		while (prev != null && prev.getNodeType() == NEWLINE) {
			prev = prev.getPreviousNode();
		}
		return prev;
	}

	private static IXPropNode getNextNonWhitespaceNode(IXPropNode node) {
		IXPropNode next = node.getNextNode();
		while (next != null && next.getNodeType() == NEWLINE) {
			next = next.getNextNode();
		}
		return next;
	}

	/**
	 * Groups this comment with the comments on directly adjacent lines, skipping whitespace nodes
	 * (new lines). The run stops at a line gap, at any non-comment node, or at a special-purpose
	 * comment. It is built once, because the resulting array is shared by every member.
	 */
	private void setConsecutiveCommentList() {
		if (_consecutiveCommentList == null) {
			List list = new ArrayList();
			list.add(this);
			int line = getStartLine();
			IXPropNode prev = getPreviousNonWhitespaceNode(this);
			while (prev != null && prev.getNodeType() == COMMENT && prev.getStartLine() == line - 1) {
				IXPropComment pc = (IXPropComment)prev;
				if (pc.isSpecialPurposeComment()) {
					break;
				}
				// Earlier comments are inserted at the front so the array stays in file order.
				list.add(0, pc);
				line = prev.getStartLine();
				prev = getPreviousNonWhitespaceNode(prev);
			}
			line = getStartLine();
			IXPropNode next = getNextNonWhitespaceNode(this);
			while (next != null && next.getNodeType() == COMMENT && next.getStartLine() == line + 1) {
				IXPropComment pc = (IXPropComment)next;
				if (pc.isSpecialPurposeComment()) {
					break;
				}
				list.add(pc);
				line = next.getStartLine();
				next = getNextNonWhitespaceNode(next);
			}

			// Example: comments on lines 3, 4 and 5 share one three-element array. The line 3
			// comment is the begin, and the line 5 comment is the end.
			XPropComment[] array = (XPropComment[])list.toArray(new XPropComment[list.size()]);
			for (int i=0; i < array.length; i++) {
				// Storing the shared array on every member means later calls on any of them skip
				// the rebuild.
				array[i]._consecutiveCommentList = array;
				array[i]._isBeginConsecutiveComment = false;
				array[i]._isEndConsecutiveComment = false;
				if (i == 0) {
					array[i]._isBeginConsecutiveComment = true;
				}
				if (i == array.length - 1) {
					array[i]._isEndConsecutiveComment = true;
				}
			}
		}
	}

	/**
	 * Return all the consecutive comments for this comment statements
	 * @return the array of all the consecutive comments for this comment
	 */
	public IXPropComment[] getConsecutiveComment() {
		setConsecutiveCommentList();
		return _consecutiveCommentList;
	}

	/**
	 * @return true if this comment belongs to a consecutive comment list
	 */
	public final boolean isConsecutiveComment() {
		setConsecutiveCommentList();
		// A lone comment still gets a one-element array, so only a length above 1 counts as
		// consecutive.
		if (_consecutiveCommentList == null) {
			return false;
		}
		if (_consecutiveCommentList.length > 1) {
			return true;
		}
		return false;
	}
	public final boolean isBeginConsecutiveComment() {
		setConsecutiveCommentList();
		return _isBeginConsecutiveComment;
	}

	/**
	 * Return the start line of the consecutive comment
	 * If this comment is not in an consecutive comment, return the startline of this comment
	 * @return the start line
	 */
	public int getConsecutiveCommentStartLine()  {
		if (isConsecutiveComment()) {
			return _consecutiveCommentList[0].getStartLine();
		} else {
			return getStartLine();
		}
	}
	public boolean isEndConsecutiveComment() {
		setConsecutiveCommentList();
		return _isEndConsecutiveComment;
	}

	public int getNodeType() {
		return COMMENT;
	}

	void setIsSpecialPurposeComment(boolean is_special) {
		_isSpecialPurposeComment = is_special;
	}
	public boolean isSpecialPurposeComment() {
		return _isSpecialPurposeComment;
	}

	/**
	 * Return the comment symbol used with this comment. 
	 */
	public String getCommentSymbol() {
		return _commentSymbol;
	}

	/**
	 * Return the body of this comment.
	 */
	public String getCommentBody() {
		// Drops everything up to and including the first occurrence of the symbol. Example: "  #
		// note" with "#" gives " note". Without the symbol, the whole text is returned.
		String comment = getComment();
		String symbol = getCommentSymbol();
		int sp = comment.indexOf(symbol);
		if (sp >= 0) {
			comment = comment.substring(sp + symbol.length());
		}
		return comment;
	}

	void setComment(String c) {
		_comment = c;
	}
	public String getComment() {
		return _comment;
	}

	/**
	 * Chains the newline as the next node after this comment.
	 */
	void setNewLine(XPropNewLine nl) {
		_newline = nl;
		if (nl != null) {
			nl.setPrevious(this);
			setNext(nl);
		}
	}
	/**
	 * Return the new line marker following this comment.
	 */
	public XPropNewLine getNewLine() {
		return _newline;
	}

	/**
	 * String representaion of this node.
	 */
	public String toString() {
		return _comment;
	}

	/**
	 * IXPropVisitor visit - endVisit call back
	 */ 
	public void accept(XPropVisitor visitor) {
		// endVisit is called even when visit declines the children.
		boolean visitchildren = visitor.visit(this);
		if (visitchildren) {
			acceptChild(visitor, getNewLine());
		}
		visitor.endVisit(this);
	}
}
