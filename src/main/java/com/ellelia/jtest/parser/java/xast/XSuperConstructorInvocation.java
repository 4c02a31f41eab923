/*
 * Wraps a JDT super(...) constructor call. The constructor builds the child nodes: the optional
 * qualifying expression, the arguments each wrapped in an XMethodArgument, the type arguments and
 * the parenthesized block. parse0 then walks the tokens in source order (expression, dot,
 * angle-bracket block, super keyword, parentheses, semicolon) and stores the token nodes it finds.
 * The resolved constructor binding is attached to each valid dot, super and semicolon token.
 * Visiting follows the same order, and the token getters return null until parse0 or the setters
 * have filled them.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.IDotAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISuperKeywordAcceptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.SuperConstructorInvocation;

/**
 * Represents the
 * <code>SuperConstructorInvocation</code>
 * from org.eclipse.jdt.core.dom package.
 */
public class XSuperConstructorInvocation extends XStatement implements IXSuperConstructorInvocation, ISemiColonAcceptor, ISuperKeywordAcceptor , IDotAcceptor
{
    private final XExpression _optionalExpression;
    /**
     * Holds the bare argument expressions, while _methodArguments holds the wrapper that owns each
     * one.
     */
    private final List<IXExpression> _arguments;

    private XDot _optionalDot;
    private XSuperKeyword _superKeyword;
    private XSemiColon _semiColon;

    private final XParenthesizedBlock _parenthesizedScope;
    private final List<IXMethodArgument> _methodArguments;
    private final List<IXType> _typeArguments;
    private XAngleBracketBlock _optionalAngleBracketBlock;

    XSuperConstructorInvocation(final IXAST ast, final XASTNode parent, final SuperConstructorInvocation scinv)
    {
        super(ast, parent, scinv);
        _arguments = new ArrayList<>();
        _methodArguments = new ArrayList<>();
        _typeArguments = new ArrayList<>();

        // Holds the qualifying expression of a call such as outer.super(...); it is absent for a
        // plain super(...).
        _optionalExpression = (XExpression) getXAST().getXASTNode(this, getSuperConstructorInvocation().getExpression());
        // Called before the parenthesized block receives _methodArguments, so that the list
        // already holds every wrapped argument.
        initArguments();
        _typeArguments.addAll(getXAST().getXASTNodeList(this, getSuperConstructorInvocation().typeArguments()));
        _parenthesizedScope = XFactory.createParenthesizedBlock(getXAST(), this);
        _parenthesizedScope.setParenthesizedArgumentList(_methodArguments);
        if (_typeArguments.size() > 0) {
            // Builds a placeholder block from the node's start and its length minus 2, so
            // getFirstNonWhitespaceToken has a block before parsing; parse0 replaces it with one
            // placed at the parse cursor.
            _optionalAngleBracketBlock = XFactory.createBracketBlock(this, _typeArguments, true, getStartPosition(), getLength() - 2);
        }
    }

    /**
     * @inheritDoc
     */
    public final List<IXExpression> arguments()
    {
        return _arguments;
    }

    /**
     * @inheritDoc
     */
    public final XExpression getExpression()
    {
        return _optionalExpression;
    }

    /**
     * @inheritDoc
     */
    public IXASTNode getFirstNonWhitespaceToken()
    {
        // For a qualified call such as outer.super(...), the statement starts at the qualifying
        // expression. Otherwise it starts at a type-argument block that comes before super, or at
        // the super keyword, which is null until parse0 has run.
        if (getExpression() == null && _optionalAngleBracketBlock != null) {
            return _optionalAngleBracketBlock.getFirstNonWhitespaceToken();
        }
        return getExpression() != null ? getExpression().getFirstNonWhitespaceToken() : getSuperKeyword();
    }

    public final INodeLocation getHighlightPosition()
    {
        // Needs the super keyword, which is set only by parse0 or setSuperKeyword.
        return getSuperKeyword().getHighlightPosition();
    }

    /**
     * @inheritDoc
     */
    public IXASTNode getLastNonWhitespaceToken()
    {
        // The semicolon ends the statement; it is null until parsing or setSemiColon provides it.
        return _semiColon;
    }

    public int getNodeType()
    {
        return SUPER_CONSTRUCTOR_INVOCATION;
    }

    public final XAngleBracketBlock getOptionalAngleBracketBlock()
    {
        return _optionalAngleBracketBlock;
    }

    /**
     * @inheritDoc
     */
    public void setDot(final XDot dot)
    {
        _optionalDot = dot;
    }

    /**
     * @inheritDoc
     */
    public final XDot getOptionalDot()
    {
        return _optionalDot;
    }

    /**
     * Returns the constructor name from the resolved binding, or null when no binding resolves.
     */
    public final String getOutputString()
    {
        final IXMethodBinding mb = resolveConstructorBinding();
        if (mb != null) {
            return mb.getName();
        }
        return null;
    }

    /**
     * @inheritDoc
     */
    public final XParenthesizedBlock getParenthesizedBlock()
    {
        return _parenthesizedScope;
    }

    /**
     * @inheritDoc
     */
    public final XSemiColon getSemiColon()
    {
        return _semiColon;
    }

    public final SuperConstructorInvocation getSuperConstructorInvocation()
    {
        return (SuperConstructorInvocation) getASTNode();
    }

    /**
     * @inheritDoc
     */
    public final XSuperKeyword getSuperKeyword()
    {
        return _superKeyword;
    }

    public final List<IXMethodArgument> methodArguments()
    {
        return _methodArguments;
    }

    public final IXMethodBinding resolveConstructorBinding()
    {
        // Looks up the JDT constructor binding and converts it through BindingUtil with the parser
        // preferences and the context file. parse0 calls this once for each valid token it tags.
        return (IXMethodBinding) BindingUtil.getBinding(getIParserPreferences(), _contextFile, getSuperConstructorInvocation().resolveConstructorBinding());
    }

    /**
     * @inheritDoc
     */
    public void setSemiColon(final XSemiColon semiColon)
    {
        _semiColon = semiColon;
    }

    /**
     * @inheritDoc
     */
    public void setSuperKeyword(final XSuperKeyword superKeyword)
    {
        _superKeyword = superKeyword;
    }

    public final List<IXType> typeArguments()
    {
        return _typeArguments;
    }


    protected void accept0(final XASTVisitor visitor, final IXNode.VisitType visit_type)
    {
        // When visit returns false the children are skipped, but endVisit still runs. The dot is
        // visited only when a qualifying expression exists.
        final boolean visitChildren = visitor.visit(this);
        if (visitChildren) {
            if (getExpression() != null) {
                acceptChild(visitor, getExpression(), visit_type);
                acceptChild(visitor, getOptionalDot(), visit_type);
            }
            acceptChild(visitor, getOptionalAngleBracketBlock(), visit_type);
            acceptChild(visitor, getSuperKeyword(), visit_type);
            acceptChild(visitor, getParenthesizedBlock(), visit_type);
            acceptChild(visitor, getSemiColon(), visit_type);
        }
        visitor.endVisit(this);
    }


    protected RecordPosition parse0(final XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException
    {
        traceAccessToRemovedMethod();

        // [ Expression '.' ]
        if (getExpression() != null) {
            // Parses the qualifying expression first and moves the cursor past it, so the dot is
            // searched for right after it.
            current_position = parse(resolver, getExpression(), this, current_position, null, false, false, -1);
            _optionalDot = XSymbolParser.parseXDot(resolver, current_position, this, this);
            // The dot parser may return null or an invalid node; the binding is attached only to a
            // valid dot.
            if (_optionalDot != null && _optionalDot.isValid()) {
                _optionalDot.setMethodBinding(resolveConstructorBinding());
            }
        }

        // Optional Type Arguments
        final List params = typeArguments();
        if ((params != null) && (params.size() > 0)) {

            // Replaces the block made in the constructor with one that starts and ends at the
            // cursor's next position; parsing it then moves the cursor past the closing bracket.
            _optionalAngleBracketBlock = new XAngleBracketBlock (getXAST(), this,
                    new XNodeLocation(
                            current_position.getNextPosition(),
                            false,
                            current_position.getNextPosition(),
                            false,
                            1,
                            false),
                            params);
            current_position = parse(resolver, getOptionalAngleBracketBlock(), this, current_position, null, false, true, -1);
        }

        // The keyword parser receives the qualifying expression, which may be null, and starts at
        // the cursor left after the dot or type arguments.
        _superKeyword = XKeywordParser.parseXSuperKeyword(resolver, current_position, this, this, getExpression());
        if (_superKeyword != null && _superKeyword.isValid()) {
            _superKeyword.setMethodBinding(resolveConstructorBinding());
        }

        // Parses the argument parentheses, including the XMethodArgument wrappers handed to the
        // block in the constructor.
        current_position = parse(resolver, getParenthesizedBlock(), this, current_position, null, false, true, -1);

        // Looks for the closing semicolon after the parentheses; a missing or invalid one gets no
        // binding.
        _semiColon = XSymbolParser.parseXSemiColon(resolver, current_position, this, this, false);
        if (_semiColon != null && _semiColon.isValid()) {
            _semiColon.setMethodBinding(resolveConstructorBinding());
        }

        return current_position;
    }


    /**
     * For super(a, b) this gives _arguments [a, b] and _methodArguments [arg 0 wrapping a, arg 1
     * wrapping b]. Each expression is re-parented to its wrapper, so the expressions hang under
     * the argument nodes rather than under this statement. Every element must be an XExpression
     * for the cast to succeed.
     */
    private void initArguments ()
    {
        // Init arguments
        final List<IXExpression> arguments = getXAST().getXASTNodeList(this, getSuperConstructorInvocation().arguments());
        if (arguments != null) {
            _arguments.addAll(arguments);
            int index = 0;
            final Iterator<IXExpression> iter = arguments.iterator();
            while (iter.hasNext()) {
                final XExpression exp = (XExpression) iter.next();
                final XMethodArgument arg = new XMethodArgument(getXAST(), this, exp.getLocation(), exp, index++);
                exp.setParent(arg);
                _methodArguments.add(arg);
            }
        }
    }
}
