/*
 * Adapts a JDT RecordPattern, such as Point(int x, var y), into this tree. The pattern type and
 * the nested patterns are converted eagerly in the constructor, while the surrounding parentheses
 * arrive later through the IParenthesisAcceptor setters. The opener has to be set before the
 * closer, because setCloseParenthesis links the two and throws otherwise.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.UnexpectedParseException;
import com.ellelia.jtest.parser.api.java.IXPattern;
import com.ellelia.jtest.parser.api.java.IXRecordPattern;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.java.xast.acceptors.IParenthesisAcceptor;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.core.dom.RecordPattern;

public class XRecordPattern extends XPattern implements IXRecordPattern, IParenthesisAcceptor {
	
	private final List<IXPattern> _patterns;
	private final IXType _patternType;
	private XParenthesis _openParenthesis;
	private XParenthesis _closeParenthesis;

	XRecordPattern(IXAST ast, XASTNode parent, RecordPattern recordPattern) {
		super(ast, parent, recordPattern);
		// Converted once at construction, so the field can be final and is never rebuilt.
		_patterns = getXAST().getXASTNodeList(this , recordPattern.patterns());
		_patternType = (IXType) getXAST().getXASTNode(this, recordPattern.getPatternType());
	}

	@Override
	public int getNodeType() {
		return RECORD_PATTERN;
	}

	@Override
	void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		if (visitor.visit(this)) {
			// Visit order follows the source: type, "(", each nested pattern, ")". endVisit always
			// runs, even when visit declines the children.
			acceptChild(visitor, getPatternType(), visit_type);
			acceptChild(visitor, _openParenthesis, visit_type);
			acceptChildren(visitor, getPatterns(), visit_type);
			acceptChild(visitor, _closeParenthesis, visit_type);
		}
		visitor.endVisit(this);
	}

	public List<IXPattern> getPatterns() {
		return _patterns;
	}

	public IXType getPatternType() {
		return _patternType;
	}

	@Override
	public void setOpenParenthesis(XParenthesis openParenthesis) {
		this._openParenthesis = openParenthesis;
	}

	@Override
	public void setCloseParenthesis(XParenthesis closeParenthesis) {
		this._closeParenthesis = closeParenthesis;
		// The close parenthesis is stored before the check. A missing opener raises an
		// UnexpectedParseException naming the source file; otherwise the two are linked both ways.
		if (this._openParenthesis == null) {
            throw new UnexpectedParseException(
                    MessageFormat.format("Error while processing {0} Corresponding open parenthesis is null! probably invalid token postion!",
                            getXCompilationUnit().getFileName()));
        }
		this._openParenthesis.setRespondingCloseScope(this._closeParenthesis);
        this._closeParenthesis.setCorrespondingOpenScope(this._openParenthesis);
	}
}
