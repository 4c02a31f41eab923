/*
 * Maps a visited closing angle bracket to its matching opening one and stores that node with
 * setValue; any other node leaves no value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class OpenAngleBracketLookup extends JavaTextLookup {
    
    /**
     * Constructor
     */
    public OpenAngleBracketLookup( String menuHierarchy ) {
        super( menuHierarchy );
    }

    /**
     * May be overriden by subclasses to provide specific visitors
     */
    @Override
    protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
        // Returns the single visitor this instance creates.
        return _visitor; 
    }

    private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
        
        @Override
        public boolean visit( IXAngleBracket node )
        {
            // An opening angle bracket sets no value. For a closing one, the paired opener comes
            // straight from getCorrespondingOpenScope() rather than from a search.
            if( !node.isOpenScope() ) {
                setValue( node.getCorrespondingOpenScope() );
            }
            
            return false;
        }
        
    };
}
