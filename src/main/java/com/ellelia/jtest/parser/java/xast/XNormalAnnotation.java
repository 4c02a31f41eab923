package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.NodeLocation;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXNormalAnnotation;
import com.ellelia.jtest.parser.java.xast.acceptors.IAnnotationSignAcceptor;

import java.util.List;

import org.eclipse.jdt.core.dom.NormalAnnotation;

/**
 * I represent a custom annotation working as a modifier with a name qualifier
 * <p/>
 * Amongst others, I am imagined in source code like this:<br>
 * <p/>
 * <code>@SuppressWarnings(value = "unchecked", value2 = "roo")</code>
 */
public final class XNormalAnnotation extends XAnnotation implements IXNormalAnnotation, IAnnotationSignAcceptor
{
	/**
	 * A sign introducing annotation to source code.
	 */
	private XAnnotationSign _annotationSign;

	/**
	 * My parenthesized block.
	 */
	private XParenthesizedBlock _parenthesizedScope;

	/**
	 * My values.
	 */
	private List<IXMemberValuePair> _values;

	/**
	 * Instantiates me with another node in control over me.
	 * 
	 * @param xast
	 *            XAST this node to be part of
	 * @param parent
	 *            the parent XASTNode of this node is to report about a parser error in customized XAST
	 * @param normal_annotation
	 *            JDT normal annotation object located usually in the same position in source code as me
	 */
	XNormalAnnotation(IXAST xast, XASTNode parent, NormalAnnotation normal_annotation)
	{
		super(xast, parent, normal_annotation);
	}

	/**
	 * @see IAnnotationSignAcceptor#addAnnotationSign(XAnnotationSign)
	 */
	@Override
	public void addAnnotationSign(XAnnotationSign annotation_sign)
	{
		_annotationSign = annotation_sign;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXAnnotation#getAnnotationSign()
	 */
	@Override
	public XAnnotationSign getAnnotationSign()
	{
		return _annotationSign;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.IXASTNode#getHighlightPosition()
	 */
	@Override
	public INodeLocation getHighlightPosition()
	{
		// Requires parse2 to have set the annotation sign and a type name. The highlight runs from
		// the start of the '@' sign to the end of the type name, so the parenthesized values are
		// not highlighted.
		int annotationSign_start_line = getAnnotationSign().getStartLine();
		return new NodeLocation(annotationSign_start_line, getAnnotationSign().getStartColumn(), getTypeName().getEndLine(), getTypeName()
				.getEndColumn());
	}

	/**
	 * @see com.ellelia.jtest.parser.api.IXASTNode#getNodeType()
	 */
	@Override
	public int getNodeType()
	{
		return NORMAL_ANNOTATION;
	}

	/**
	 * @see XASTNode#getNode()
	 */
	public NormalAnnotation getNormalAnnotation()
	{
		return (NormalAnnotation) XNormalAnnotation.super.getASTNode();
	}

	/**
	 * Additionally to the base class behavior I output the @ sign.
	 * <p/>
	 * 
	 * @see com.ellelia.jtest.parser.api.IXASTNode#getOutputString()
	 */
	@Override
	public String getOutputString()
	{
		// Only '@' and the type name are output, never the member values: @SuppressWarnings(value
		// = "unchecked") gives "@SuppressWarnings".
		return (new StringBuilder()).append('@').append(getTypeName().getOutputString()).toString();
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNormalAnnotation#getParenthesizedBlock()
	 */
	@Override
	public XParenthesizedBlock getParenthesizedBlock()
	{
		// Built on first use when parse2 has not run yet. It gets the same values list that
		// values() returns.
		if (null == _parenthesizedScope)
		{
			_parenthesizedScope = XFactory.createParenthesizedBlock(super.getXAST(), this);
			_parenthesizedScope.setParenthesizedArgumentList(values());
		}

		return _parenthesizedScope;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNormalAnnotation#values()
	 */
	public List<IXMemberValuePair> values()
	{
		initValues();
		return _values;
	}

	/**
	 * The order matters: sign, then type name, then the parenthesized block. Each step starts at
	 * the position the previous one left.
	 */
	@Override
	RecordPosition parse2(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException
	{
		// parses the annotation sign
		_annotationSign = XSymbolParser.parseXAnnotationSign(resolver, current_position, this, this);

		// parses the annotation qualifier
		XName typeName = getTypeName();
		// Without a type name the position is not advanced, so the block is placed right after the
		// incoming position.
		if (typeName != null)
			current_position = parse(resolver, typeName, this, current_position, null, false, false, -1);

		// translates the spaces sequence between current_position & XNormalAnnotation end into a parenthesized scope
		_parenthesizedScope = new XParenthesizedBlock(super.getXAST(), this, new XNodeLocation(current_position
				.getNextPosition(), false, current_position.getNextPosition(), false, 1, false));
		// The argument list is attached before the block is parsed. The following
		// getParenthesizedBlock() call then returns this block, because the field is already set.
		_parenthesizedScope.setParenthesizedArgumentList(values());

		// parses the XAnnotation parenthesized XScope in the source code.
		current_position = parse(resolver, getParenthesizedBlock(), this, current_position, null, false, true, -1);

		return current_position;
	}

	/**
	 * First non-whitespace token is the annotation sign.
	 * 
	 * @see IXASTNode#getFirstNonWhitespaceToken()
	 */
	@Override
	public IXASTNode getFirstNonWhitespaceToken()
	{
		return _annotationSign;
	}

	/**
	 * Last non-whitespace token is closing parenthesis.
	 * 
	 * @see IXASTNode#getLastNonWhitespaceToken()
	 */
	@Override
	public IXASTNode getLastNonWhitespaceToken()
	{
		// May build the parenthesized block lazily if parse2 has not run.
		return getParenthesizedBlock().getLastNonWhitespaceToken();
	}

	/**
	 * Visits the annotation sign, the type name and the parenthesized block.
	 */
	@Override
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type)
	{
		// Children are visited in source order, and only when visit returns true. endVisit is
		// called either way.
		if (visitor.visit(this))
		{
			acceptChild(visitor, getAnnotationSign(), visit_type);
			acceptChild(visitor, getTypeName(), visit_type);
			acceptChild(visitor, getParenthesizedBlock(), visit_type);
		}

		visitor.endVisit(this);
	}

	// private:
	/**
	 * Lazily builds my list of member value pairs.
	 */
	private void initValues()
	{
		// Built once from the JDT values. Later calls return the same list object, which the
		// parenthesized block also holds.
		if (null == _values)
			_values = getXAST().getXASTNodeList(this, getNormalAnnotation().values());
	}
}
