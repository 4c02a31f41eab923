/*
 * Base for paired scope tokens such as parentheses. Each instance records whether it opens or
 * closes a scope, and the package-private setters let the owning node link an opener to its
 * closer, as setCloseParenthesis does.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.java.IXScopeSymbol;

public abstract class XScopeSymbol extends XSymbol implements IXScopeSymbol {

    private IXScopeSymbol _open;
    private IXScopeSymbol _close;
    /**
     * Fixed at construction; isOpenScope reports it.
     */
    private final boolean _isOpen;

    /**
     * XScopeSymbol Constructor.
     */
    XScopeSymbol(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_open, boolean is_set_init_valid) {
        super(xast, parent, location, is_set_init_valid);
        _isOpen = is_open;
    }

    public boolean isOpenScope() {
        return _isOpen;
    }

    /**
     * Package-private, so only nodes in this package can pair symbols; the partner stays null
     * until that happens.
     */
    void setCorrespondingOpenScope(IXScopeSymbol open) {
        _open = open;
    }

    public IXScopeSymbol getCorrespondingOpenScope() {
        return _open;
    }

    void setRespondingCloseScope(IXScopeSymbol close) {
        _close = close;
    }

    public IXScopeSymbol getCorrespondingCloseScope() {
        return _close;
    }

}
