/*
 * Collects the references found in Javadoc and stores them through setValue. A Javadoc header
 * hands over its getAllRef result directly. A single tag instead merges the references of its name
 * and of its value into one new list.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

public class ReferenceLookup extends JavaLookup {

    /**
     * The menu string goes unchanged to the JavaLookup constructor.
     */
    public ReferenceLookup(String menu) {
        super(menu);
    }

    // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup#getJavaLookupVisitor()
    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXJavadocHeader)
        @Override
        public boolean visit(IXJavadocHeader node) {
            setValue(node.getAllRef());
            return false;
        }

        // @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor#visit(com.ellelia.jtest.parser.api.java.IXJavadocTag)
        @Override
        public boolean visit(IXJavadocTag node) {
            // Name references come first, then value references; a missing name or value adds
            // nothing, and a tag with neither still stores an empty list rather than no value.
            List refs = new ArrayList();
            IXJavadocTagName name = node.getName();
            if (name != null) {
                refs.addAll(name.getAllRef());
            }

            IXJavadocTagValue value = node.getValue();
            if (value != null) {
                refs.addAll(value.getAllRef());
            }

            setValue(refs);
            return false;
        }
    };
}
