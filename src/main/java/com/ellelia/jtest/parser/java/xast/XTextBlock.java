/*
 * Tree node for a JDT text block, treated as a single leaf token. Creating it marks every source
 * line it covers as a code line. It can record one comment that exempts it from externalization,
 * either a bare NOI18N or a $NON-NLS-n$ marker with the matching index. Its escaped value and
 * literal value are read from the JDT node and cached.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXNonJavadocComment;
import com.ellelia.jtest.parser.api.java.IXTextBlock;

import java.util.Optional;

import org.eclipse.jdt.core.dom.TextBlock;

public class XTextBlock extends XExpression
						implements ILeaf, IXTextBlock, ITokenOnLine, IJtestLogger {
	
	XTextBlock(IXAST ast, XASTNode parent, TextBlock textBlock) {
		super(ast,parent,textBlock);
		int startLine = getStartLine();
		int endLine = getEndLine();
		for (int i = startLine; i <= endLine; i ++) {
			XLine lineNode = getXAST().getResolver().getRecordPosition().getLineNode(i);
			lineNode.markAsCodeLine(this);
		}
	}
	private static final String NLS_PREFIX = "$NON-NLS-"; //$NON-NLS-1$
	private static final String NLS_POSTFIX = "$"; //$NON-NLS-1$
	public static final String getNLSComment(int index) {
		// For index 2 this gives "  //$NON-NLS-2$". The two variants below drop the leading
		// spaces, and then also the "//".
		return "  //" + NLS_PREFIX + index + NLS_POSTFIX; //$NON-NLS-1$
	}
	public static final String getNLSCommentNoSpace(int index) {
		return "//" + NLS_PREFIX + index + NLS_POSTFIX; //$NON-NLS-1$
	}
	public static final String getNLSCommentContent(int index) {
		return NLS_PREFIX + index + NLS_POSTFIX; //$NON-NLS-1$
	}

	final void setIsNonNLS(IXNonJavadocComment comment, int index) {
		// The first matching comment is kept: once one is recorded, later calls return at once.
		if (comment == null || _nonNLSComment != null) {
			return;
		}
		String content = comment.getBody();
		if (content == null) {
			return;
		}
		content = content.trim();
		// a bare "NOI18N" marker
		if ("NOI18N".equals(content)) { //$NON-NLS-1$
			this._nonNLSComment = comment;
			return;
		}
		// look for a "$NON-NLS-<index>$" marker matching the given index
		for (int prefixIndex = content.indexOf(NLS_PREFIX); prefixIndex != -1; prefixIndex = content.indexOf(NLS_PREFIX)) {
			// Each pass reads the number between a prefix and the next "$", then cuts the text
			// after the prefix. For "$NON-NLS-1$ $NON-NLS-2$" with index 2, the first pass reads
			// 1, and the second reads 2 and records the comment.
			int postfixIndex = content.indexOf("$", prefixIndex + NLS_PREFIX.length()); //$NON-NLS-1$
			if (postfixIndex > prefixIndex) {
				String index_str = content.substring(prefixIndex + NLS_PREFIX.length(), postfixIndex).trim();
				// A marker whose number does not parse is passed over.
				try {
					int nls_index = Integer.parseInt(index_str);
					if (index == nls_index) {
						this._nonNLSComment = comment;
						// The index is stored only for a $NON-NLS-n$ match; a NOI18N comment
						// leaves it unchanged.
						this._iNonNLSIndex = index;
						return;
					}
				}
				catch (Exception e) {
				}
			}
			content = content.substring(prefixIndex + NLS_PREFIX.length());
		}
	}
	
	public final IXNonJavadocComment getNonNLSComment() {
		return _nonNLSComment;
	}
	
	public final boolean isNOI80Comment() {
		// True only for a recorded NOI18N comment; a recorded $NON-NLS-n$ comment gives false.
		if (_nonNLSComment != null) {
			String content = _nonNLSComment.getBody();
			if (content != null) {
				content = content.trim();
				return "NOI18N".equals(content); //$NON-NLS-1$
			}
		}
		return false;
	}

	public final TextBlock getTextBlock() {
		return (TextBlock)getASTNode();
	}

	@Override
	public int getNodeType() {
		return TEXT_BLOCK;
	}

	@Override
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		visitor.visit(this);
		visitor.endVisit(this);
	}

	public final String getEscapedValue() {
		if (_sEscapedValue == null) {
			_sEscapedValue = getTextBlock().getEscapedValue();
		}
		return _sEscapedValue;
	}

	public final Optional<String> getLiteralValue() {
		// Only a non-null value is cached, so a null or failed result is fetched again on the next
		// call.
		if (_sLiteralValue != null) {
			return Optional.of(_sLiteralValue);
		}
		TextBlock textBlock = getTextBlock();
		try {
			this._sLiteralValue = textBlock.getLiteralValue();
			return Optional.ofNullable(_sLiteralValue);
		} catch (IllegalArgumentException e) {
			// When JDT cannot produce the literal value, the failure is logged at debug level and
			// an empty Optional is returned, which getOutputString turns into "".
			debug("Cannot get the literal value of text block. Problem occurred in: " + this.getFileName() + " file and it is placed on: " + getStartLine() + " line");
			return Optional.empty();
		}
	}

	@Override
	RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) {
		// Nothing is consumed here; the position is returned unchanged.
		return current_position;
	}

    public final String getOutputString()
    {
        return getLiteralValue().orElse("");
    }


	private IXNonJavadocComment _nonNLSComment;
	private int _iNonNLSIndex;
	private String _sEscapedValue = null;
	private String _sLiteralValue = null;
}
