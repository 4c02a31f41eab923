/*
 * Wraps a JDT Statement and gives callers one way to reach the body and the parenthesized part of
 * any loop or conditional statement. It does this without the caller knowing the concrete
 * statement type. Both lookups switch on getNodeType and cast this node to the matching statement
 * interface, so every subclass has to implement the interface that goes with the node type it
 * reports.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;

import java.text.MessageFormat;

import org.eclipse.jdt.core.dom.Statement;

/**
 * Abstract class that represents
 * <code>Statement</code> element from
 * org.eclipse.jdt.core.dom package.
 */
public abstract class XStatement extends XASTNode implements IXStatement, IJtestLogger
{
    /**
     * Builds the node from an existing JDT statement, which getStatement later returns.
     */
    XStatement(IXAST ast, XASTNode parent, Statement stat)
    {
        super(ast, parent, stat);
    }

    /**
     * Builds the node from a source location alone, with no JDT statement passed in; the final
     * argument is always true here.
     */
    XStatement(IXAST xast, XASTNode parent, XNodeLocation location)
    {
        super(xast, parent, location, true);
    }

    public Statement getStatement()
    {
        return (Statement) getASTNode();
    }

    /**
     * Returns the statement that the control construct runs: the body for do, for, enhanced for,
     * while and the -125 type, and the then-branch for if, so an attached else branch is never
     * returned. Any other node type is logged at debug level and gives null.
     */
    public IXStatement getControlStatementBody() {
        switch (getNodeType()) {
            case DO_STATEMENT: {
                final IXDoStatement do_stat = (IXDoStatement) this;
                return do_stat.getBody();
            }
            // The node type -125 is handled as an else statement, so a node reporting it must
            // implement IXElseStatement or the cast fails.
            case -125: {
                final IXElseStatement else_stat = (IXElseStatement) this;
                return else_stat.getBody();
            }
            case ENHANCED_FOR_STATEMENT: {
                final IXEnhancedForStatement en_for_stat = (IXEnhancedForStatement) this;
                return en_for_stat.getBody();
            }
            case FOR_STATEMENT: {
                final IXForStatement for_stat = (IXForStatement) this;
                return for_stat.getBody();
            }
            case IF_STATEMENT: {
                final IXIfStatement if_stat = (IXIfStatement) this;
                return if_stat.getThenStatement();
            }
            case WHILE_STATEMENT: {
                final IXWhileStatement while_stat = (IXWhileStatement) this;
                return while_stat.getBody();
            }
            default:
                debug(MessageFormat.format("Got unknown node type: {0}", getNodeType())); //$NON-NLS-1$
                return null;
        }
    }

    /**
     * Returns the parenthesized header of a loop or if statement, using the same dispatch as
     * getControlStatementBody. There is no else case here, and unknown node types return null
     * without logging.
     */
    public IXParenthesizedBlock getParenthesizedBlockOfControlStatement() {
        switch (getNodeType()) {
            case DO_STATEMENT: {
                final IXDoStatement do_stat = (IXDoStatement) this;
                return do_stat.getParenthesizedBlock();
            }
            case ENHANCED_FOR_STATEMENT: {
                final IXEnhancedForStatement en_for_stat = (IXEnhancedForStatement) this;
                return en_for_stat.getParenthesizedBlock();
            }
            case FOR_STATEMENT: {
                final IXForStatement for_stat = (IXForStatement) this;
                return for_stat.getParenthesizedBlock();
            }
            case IF_STATEMENT: {
                final IXIfStatement if_stat = (IXIfStatement) this;
                return if_stat.getParenthesizedBlock();
            }
            case WHILE_STATEMENT: {
                final IXWhileStatement while_stat = (IXWhileStatement) this;
                return while_stat.getParenthesizedBlock();
            }
            default:
                return null;
        }
    }
}
