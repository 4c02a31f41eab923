package com.ellelia.jtest.parser.api.exception;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.xtest.common.text.StringUtil;

/**
 * Checked exception. The original exception is kept in _thx and is not passed to super, so
 * getCause() stays null; read it through getThrowable().
 */
public class InvalidSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    private Throwable _thx;

    /**
     * 
     * @param node
     *        , node in which exception occurs
     * @param content
     *        , part of the java code after which the exception occurs (we cannot get this each time)
     * @param line
     *        , line nr of the problem
     * @param position
     *        , start position of the node in which the exception occurs
     * @param e
     *        , original exception
     */
    public InvalidSyntaxException(IXASTNode node, String content, int line, int position, Throwable e) {
        // node must be non-null because its class name is read. A null file name is printed as
        // empty text, and a negative position is printed as 0.
        super(new StringBuilder("Invalid parsing on node ")
            .append(node.getClass().getName())
            .append(" in ")
            .append(StringUtil.NullToString(node.getFileName(), ""))
            .append(" file at position ")
            .append(position >= 0 ? position : 0)
            .append(" on line ")
            .append(line)
            .toString());
        _thx = e;
    }

    public final Throwable getThrowable() {
        return _thx;
    }
}
