/*
 * Collects the non-blank lines after a visited line, or the non-blank comment lines after a
 * visited comment line, by walking getNextNode links, and stores the list with setValue.
 * isDirectCheck() stops each walk at the first line kept.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

import java.util.ArrayList;
import java.util.List;

public class NextNonBlankLineLookup extends JavaTextLookup {
    
    /**
     * Constructor
     */
    public NextNonBlankLineLookup( String menuHierarchy ) {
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
        
        // Code-line walk: a line is kept only when both isBlankLine() and isEmptyLine() are false.
        // The cast assumes every following node is an IXLine, and the walk ends when getNextNode
        // returns null.
        private void setNextLines( IXLine start ) {
            final List<IXLine> ret = new ArrayList<IXLine>();
            
            IXLine next_non_blank_line = ( IXLine )start.getNextNode();
            while ( next_non_blank_line != null ) {
                if( !next_non_blank_line.isBlankLine() && !next_non_blank_line.isEmptyLine() ) {
                    ret.add( next_non_blank_line );
                }
                
                // The size test makes direct-check mode pass over blank lines until one line is
                // kept, instead of stopping at the very next line.
                if( ret.size() > 0 && isDirectCheck() ) {
                    break;
                }
                
                next_non_blank_line = ( IXLine )next_non_blank_line.getNextNode();
            }
            
            setValue( ret );
        }
        
        // Comment-line overload: only isBlankLine() filters, and each next node is cast to
        // IXCommentLine. Example: if the following comment lines are blank, text, text,
        // direct-check mode gives only the first text line and forward mode gives both.
        private void setNextLines( IXCommentLine start ) {
            final List<IXCommentLine> ret = new ArrayList<IXCommentLine>();

            IXCommentLine next_non_blank_line = ( IXCommentLine )start.getNextNode();
            while( next_non_blank_line != null ) {
                if( !next_non_blank_line.isBlankLine() ) {
                    ret.add( next_non_blank_line );
                }

                if( ret.size() > 0 && isDirectCheck() ) {
                    break;
                }

                next_non_blank_line = ( IXCommentLine )next_non_blank_line.getNextNode();
            }

            setValue( ret );
        }
        
        @Override
        public boolean visit( IXLine node ) {
            setNextLines( node ); 
            return false;
        }

        @Override
        public boolean visit( IXCommentLine node ) {
            setNextLines( node );
            return false;
        }
    };
}
