/*
 * For a visited line, collects the following lines that report hasCode(), reached by repeated
 * getNextLineNode(getStartLine()) calls, and stores the list with setValue; other node kinds are
 * not handled here.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookup all next non-blank lines and comments 
 */
public class NextNonBlankLineAndCommentLookup extends JavaTextLookup {
    
    /**
     * Constructor
     */
    public NextNonBlankLineAndCommentLookup( String menuHierarchy ) {
        super( menuHierarchy );
    }

    /**
     * May be overriden by subclasses to provide specific visitors
     */
    @Override
    protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
        return _visitor; 
    }
    
    
    private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
        
        private void setNextLines( IXLine start ) {
            final List<IXLine> ret = new ArrayList<IXLine>();
            
            // Each step asks the current line for the line after its own start line. Lines without
            // code are skipped even in direct-check mode, where the walk stops once one line has
            // been added. The result is an empty list when no later line has code.
            IXLine next_non_blank_line = start.getNextLineNode( start.getStartLine() );
            while( next_non_blank_line != null ) {
                if( next_non_blank_line.hasCode() ) {
                    ret.add( next_non_blank_line );
                }
                
                if( ret.size() > 0 && isDirectCheck() ) {
                    break;
                }
                
                next_non_blank_line = next_non_blank_line.getNextLineNode( next_non_blank_line.getStartLine() );
            }
            
            setValue( ret );
        }
        
        @Override
        public boolean visit( IXLine node ) {
            setNextLines( node ); 
            return false;
        }
    };
}
