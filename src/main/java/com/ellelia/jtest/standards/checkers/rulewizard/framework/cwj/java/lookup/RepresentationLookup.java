/*
 * Gives the source text of character and number literals through setValue: a character literal
 * yields its escaped text without the surrounding quotes, and a number literal yields the token
 * from getNumberLiteralToken.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class RepresentationLookup extends JavaLookup {

    public RepresentationLookup(String menu) {
        super(menu);
    }

    // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup#getJavaLookupVisitor()
    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXCharacterLiteral)
        @Override
        public boolean visit(IXCharacterLiteral node) {
            String value = node.getEscapedValue();
            // Drops the first and last characters, the quote marks: for the literal '\n' the
            // escaped text is four characters and substring(1, 3) leaves the two-character escape
            // backslash-n, not a newline.
            setValue(value.substring(1, value.length() - 1));
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXNumberLiteral)
        @Override
        public boolean visit(IXNumberLiteral node) {
            String value = getNumberLiteralToken(node);
            // A null token sets no value at all.
            if (value != null) {
                setValue(value);
            }
            return false;
        }
    };
}
