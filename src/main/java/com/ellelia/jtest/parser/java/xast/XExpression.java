/*
 * Base class for wrapped Java expression nodes built over an Eclipse JDT Expression. It adds lazy
 * walks up the parent chain, each cached on the node, to find surrounding parenthesized
 * expressions and the enclosing scope, statement, declaration or expression statement. Boxing,
 * unboxing and constant-value queries go straight to the JDT node. A type binding is converted
 * through BindingUtil, unless the node reports it was created from a method invocation; then the
 * binding stored by setResolveTypeBinding is returned. Parsing enters through the final parse0,
 * which hands off to parse1.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import java.text.MessageFormat;

import org.eclipse.jdt.core.dom.Expression;

/**
 * The superclass of all Expression
 */
public abstract class XExpression extends XASTNode implements IXExpression,
		IJtestLogger {
	/**
	 * Each cache below is filled on first use; the boolean flags mark a walk as done, so a null
	 * result for the outer parenthesis, the expression statement or the constant check is not
	 * recomputed.
	 */
	private IXASTNode _enclosingScope = null;
	private IXStatement _enclosingStatement = null;
	private IXASTNode _enclosingStatementOrDeclaration = null;
	private IXExpressionStatement _expStatement = null;
	private IXExpression _expWithoutParenthesis = null;
	private IXASTNode _expWithoutParenthesisParent = null;
	private XExpression _extendExpressionToParenthesis = null;
	private boolean _isConsExpSet = false;
	private boolean _isConstantExpression = false;
	private IXParenthesizedExpression _outterParenthesis = null;
	private boolean _outterParenthesisSet = false;
	private boolean _setExpStatement = false;
	/**
	 * Set only through setResolveTypeBinding and read by resolveTypeBinding when
	 * isCreatedFromMethodInvocation returns true.
	 */
	private IXTypeBinding _inferredIntersectType = null;

	/**
	 * Builds the node around an existing JDT Expression.
	 */
	XExpression(IXAST ast, XASTNode parent, Expression exp) {
		super(ast, parent, exp);
	}

	/**
	 * Builds the node from a source location alone, passing true through to the superclass.
	 */
	XExpression(IXAST xast, XASTNode parent, XNodeLocation location) {
		super(xast, parent, location, true);
	}

	/**
	 * Returns the outermost ancestor in the unbroken chain of PARENTHESIZED_EXPRESSION ancestors
	 * directly above this node. It returns null when the parent is not one. The flag also caches a
	 * null result, so the walk runs only once.
	 */
	public IXParenthesizedExpression expandToOutterParenthesizedExpression() {
		if (!_outterParenthesisSet) {
			_outterParenthesisSet = true;
			
			IXASTNode temp = getParent();
			// For x inside ((x)), the parents are P1 then P2, both parenthesized, so the loop ends
			// at P2's parent and P2 is kept.
			while (temp != null && temp.getNodeType() == PARENTHESIZED_EXPRESSION) {
				_outterParenthesis = (IXParenthesizedExpression) temp;
				temp = temp.getParent();
			}			
		}
		return _outterParenthesis;
	}
	
	/**
	 * Walks up to the nearest PARENTHESIZED_EXPRESSION ancestor at any distance, not only the
	 * direct parent, and returns it. If there is none, it returns this node. The result is never
	 * null, so it is always cached after the first call.
	 */
	public IXExpression expandToParenthesizedExpression() {
		if (_extendExpressionToParenthesis == null) {
			_extendExpressionToParenthesis = this;
			IXASTNode temp = _extendExpressionToParenthesis.getParent();
			while (temp != null && temp.getNodeType() != PARENTHESIZED_EXPRESSION) {
				temp = temp.getParent();
			}
			// The loop stops either at null or at a parenthesized node, so a non-null temp here is
			// always the match.
			if (temp != null && temp.getNodeType() == PARENTHESIZED_EXPRESSION) {
				_extendExpressionToParenthesis = (XExpression) temp;			
			}
		}
		return _extendExpressionToParenthesis;
	}

	/*
	 * @see IXExpression#getASTExpression()
	 */
	public Expression getASTExpression() {
		return (Expression) getASTNode();
	}

	/**
	 * Returns the first ancestor whose kind opens a scope. A BLOCK is skipped when the node before
	 * it has type -105 or -116, and the walk goes on to its parent. A null result is not cached,
	 * so the walk repeats on each call.
	 */
	public IXASTNode getEnclosingScope() {
		if (_enclosingScope == null) {
			IXASTNode node = getParent();
			while (node != null) {
				switch (node.getNodeType()) {
				case BLOCK:
					XBlock block = (XBlock) node;
					// a block directly following these node types is not a scope of its own
					IXASTNode prev = block
							.getPreviousNonWhitespaceAndCommentNode();
					if (prev != null
							&& (prev.getNodeType() == -105 || prev
									.getNodeType() == -116)) {
						break;
					}
				// A BLOCK that was not skipped falls through to here and becomes the scope.
				case -126:
				case -125:
				case CATCH_CLAUSE:
				case DO_STATEMENT:
				case FOR_STATEMENT:
				case IF_STATEMENT:
				case INITIALIZER:
				case METHOD_DECLARATION:
				case SWITCH_STATEMENT:
				case TRY_STATEMENT:
				case TYPE_DECLARATION:
				case WHILE_STATEMENT:
				case ENHANCED_FOR_STATEMENT:
				case ENUM_DECLARATION:
				case ANNOTATION_TYPE_DECLARATION:
					_enclosingScope = node;
					break;

				// Every ancestor of another kind, expressions included, is logged at debug level
				// before the walk moves up.
				default:
					debug(MessageFormat.format(
							"Got unknown node type: {0}", new Object[] {
									new Integer(node.getNodeType()), }));
					break;
				}
				// The break inside the switch only leaves the switch, so this check is what ends
				// the loop.
				if (_enclosingScope != null) {
					break; // found
				}
				node = node.getParent();
			}
		}
		return _enclosingScope;
	}

	/**
	 * Stops at the nearest ancestor implementing IXStatement. Only a non-null result is cached.
	 */
	public IXStatement getEnclosingStatment() {
		if (_enclosingStatement == null) {
			IXASTNode node = getParent();
			while (node != null) {
				if (node instanceof IXStatement) {
					_enclosingStatement = (IXStatement) node;
					break;
				}
				node = node.getParent();
			}
		}
		return _enclosingStatement;
	}

	/**
	 * Like getEnclosingStatment, but it also stops at a body declaration, such as a field
	 * initializer, which has no statement above it.
	 */
	public IXASTNode getEnclosingStatmentOrDeclaration() {
		if (_enclosingStatementOrDeclaration == null) {
			IXASTNode node = getParent();
			while (node != null) {
				if (node instanceof IXStatement || node instanceof IXBodyDeclaration) {
					_enclosingStatementOrDeclaration = node;
					break;
				}
				node = node.getParent();
			}
		}
		return _enclosingStatementOrDeclaration;
	}

	/**
	 * Looks for EXPRESSION_STATEMENT, the value XExpressionStatement returns. The flag caches a
	 * null result too.
	 */
	public IXExpressionStatement getExpressionStatement() {
		if (!_setExpStatement) {
			_setExpStatement = true;
			IXASTNode node = getParent();
			while (node != null) {
				if (node.getNodeType() == EXPRESSION_STATEMENT) {
					_expStatement = (IXExpressionStatement) node;
					break;
				}
				node = node.getParent();
			}
		}
		return _expStatement;
	}

	@Override
	public IXExpression getRidOfParenthesizedExpression() {
		if (_expWithoutParenthesis == null) {
			_expWithoutParenthesis = this;
			// For ((x)) this peels two levels and caches x. If a parenthesized node has no inner
			// expression, the loop ends on null, which is not cached.
			while (_expWithoutParenthesis != null && _expWithoutParenthesis.getNodeType() == PARENTHESIZED_EXPRESSION) {
				IXParenthesizedExpression pexp = (IXParenthesizedExpression) _expWithoutParenthesis;
				_expWithoutParenthesis = pexp.getExpression();
			}
		}
		return _expWithoutParenthesis;
	}

	/**
	 * Returns the first ancestor that is not a PARENTHESIZED_EXPRESSION. A null result is not
	 * cached.
	 */
	public IXASTNode getRidOfParenthesizedExpressionParent() {
		if (_expWithoutParenthesisParent == null) {
			IXASTNode node = getParent();
			while (node != null && node.getNodeType() == PARENTHESIZED_EXPRESSION) {
				XParenthesizedExpression pexp = (XParenthesizedExpression) node;
				node = pexp.getParent();
			}
			_expWithoutParenthesisParent = node;
		}
		return _expWithoutParenthesisParent;
	}

	@Override
	public IXSimpleName getXSimpleName() {
		// Casts and parentheses recurse into their operand; field accesses and qualified names
		// yield their last name part. Every other kind logs at debug level and returns null.
		switch (getNodeType()) {
		case CAST_EXPRESSION:
			return ((IXCastExpression) this).getExpression().getXSimpleName();
		case FIELD_ACCESS:
			return ((IXFieldAccess) this).getName();
		case PARENTHESIZED_EXPRESSION:
			return ((IXParenthesizedExpression) this).getExpression().getXSimpleName();
		case QUALIFIED_NAME:
			return ((IXQualifiedName) this).getName();
		case SIMPLE_NAME:
			return (IXSimpleName) this;
		case SUPER_FIELD_ACCESS:
			return ((IXSuperFieldAccess) this).getName();
		}
		
		debug(MessageFormat.format(
                "Got unknown node type: {0}", new Object[] {
                    new Integer(getNodeType()),
                 }));
		return null;
	}

	/**
	 * Only one PREFIX_EXPRESSION level is unwrapped, so a doubly prefixed operand is not counted.
	 * The result is cached through the flag.
	 */
	public final boolean isConstantExpression() {
		if (!_isConsExpSet) {
			_isConsExpSet = true;

			IXExpression expression = this;
			// For -5 the operand 5 is a NUMBER_LITERAL, so the result is true; for !flag the
			// operand is a name, so it is false.
			if (expression.getNodeType() == PREFIX_EXPRESSION) {
				expression = ((IXPrefixExpression) expression).getOperand();
			}

			if (expression != null) {
				int type = expression.getNodeType();
				if (type == NUMBER_LITERAL
						|| type == NULL_LITERAL
						|| type == BOOLEAN_LITERAL
						|| type == CHARACTER_LITERAL
						|| type == STRING_LITERAL
						|| type == TEXT_BLOCK) {
					_isConstantExpression = true;
				}
			}
		}
		return _isConstantExpression;
	}
	
	/**
	 * An override returning true makes resolveTypeBinding return the stored binding instead of
	 * asking the JDT node.
	 */
	public boolean isCreatedFromMethodInvocation() {
		return false;
	}

	public final boolean resolveBoxing() {
		return getASTExpression().resolveBoxing();
	}

	public final Object resolveConstantExpressionValue() {
		return getASTExpression().resolveConstantExpressionValue();
	}

	@Override
	public IXTypeBinding resolveTypeBinding() {
		if (!isCreatedFromMethodInvocation()) {
			// The JDT binding is wrapped together with the parser preferences and the context
			// file.
			return (IXTypeBinding) BindingUtil.getBinding(getIParserPreferences(), 
			                                              _contextFile, getASTExpression().resolveTypeBinding());
		} else {
			return _inferredIntersectType;
		}
	}

	public final boolean resolveUnboxing() {
		return getASTExpression().resolveUnboxing();
	}

	/**
	 * The base version throws UnsupportedOperationException, so any subclass that is parsed must
	 * override it.
	 */
	RecordPosition parse1(XJavaResolver resolver,
			RecordPosition current_position) throws InvalidSyntaxException {
		throw new UnsupportedOperationException();
	}
	
	void setResolveTypeBinding(IXTypeBinding tb) {
		_inferredIntersectType = tb;
	}
	
	/**
	 * Final, so every expression subclass parses through parse1.
	 */
	@Override
	protected final RecordPosition parse0(XJavaResolver resolver,
			RecordPosition current_position) throws InvalidSyntaxException {
		return parse1(resolver, current_position);
	}
}
