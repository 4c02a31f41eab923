/*
 * Collects, for a visited token, line, comment line or Javadoc part, the nodes that follow it and
 * stores them as the lookup value through setValue. Every visit method hands its node to
 * setNextNode, which picks a walker by node type code. Lines follow getNextLine, comment lines and
 * Javadoc parts follow getNextNode, and all other nodes follow getNextLeafNode. isDirectCheck()
 * cuts each walk down to the first following node. For lines and plain tokens,
 * useOldImplementationIfPossible() switches to older walkers: one scans the compilation unit's
 * line array, the other returns a run of tokens with equal text.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocRefSeparator;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXMultipleBoundSymbol;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXScopeSymbol;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSpace;
import com.ellelia.jtest.parser.api.java.IXStaticInitializerKeyword;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatementKeyword;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTab;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXVarargs;
import com.ellelia.jtest.parser.api.java.IXWildcard;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookup all next tokens 
 */
public class NextLookup extends JavaTextLookup {
    
    /**
     * Constructor
     */
    public NextLookup( String menuHierarchy ) {
        super( menuHierarchy );
    }

    /**
     * May be overriden by subclasses to provide specific visitors
     */
    @Override
    protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
        // Returns the one visitor this instance builds; that visitor has no fields of its own, so
        // its results leave it only through setValue.
        return _visitor; 
    }
    
    
    /**
     * Anonymous visitor used for every lookup on this instance; each of its walkers ends with at
     * most one setValue call, holding a list built fresh for that call.
     */
    private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
        
        // Lists every line after start by following getNextLine until it returns null. In
        // direct-check mode the list holds only the immediate next line, and it is empty when
        // start is the last line.
        private void nextLines( IXLine start ) {
            if( useOldImplementationIfPossible() ) {
                nextLinesWithOldImpl( start );
                return;
            }
            
            final List<IXLine> ret = new ArrayList<IXLine>();
            
            IXLine next = start.getNextLine();
            while( next != null ) {
                ret.add( next );
                
                if( isDirectCheck() ) {
                    break;
                }
                
                next = next.getNextLine();
            }
            
            setValue( ret );
        }
        
        // Older line walker that reads the compilation unit's line array instead of following line
        // links. A line qualifies when its first non-whitespace token is missing, is not of type
        // -135, or is an IXCommentLine reporting isOpenComment(); because of the || order, the
        // cast only runs on type -135. The result starts with the first qualifying line at or
        // after index getStartLine(). Outside direct-check mode, the qualifying lines at lower
        // indices follow it. Example: with getStartLine() of 3 and 10 lines, indices 0 to 2 are
        // gathered first, then the scan from index 3 puts its first qualifying line at position 0.
        private void nextLinesWithOldImpl( IXLine start ) {
            final List<IXLine> ret = new ArrayList<IXLine>();
            
            final IXCompilationUnit xunit = start.getXCompilationUnit();
            final IXLine[] lines = xunit.getLineNodes();
            final int end_line = start.getStartLine();
            
            // previous lines
            if( !isDirectCheck() && end_line <= lines.length ) {
                for( int ii = 0; ii < end_line; ii++ ) {
                    IXASTNode fnws = lines[ii].getFirstNonWhitespaceToken();
                    if( fnws == null || fnws.getNodeType() != -135 || 
                            (( IXCommentLine )fnws).isOpenComment() ) {
                        ret.add( lines[ii] );
                    }
                }
            }

            // next lines
            for( int ii = end_line; ii < lines.length; ii++ ) {
                IXASTNode fnws = lines[ii].getFirstNonWhitespaceToken();
                if( fnws == null || fnws.getNodeType() != -135 || 
                        (( IXCommentLine )fnws).isOpenComment() ) {
                    ret.add( 0, lines[ii] );
                    break;
                }
            }
            setValue( ret );
        }
        
        // Lists every leaf node after start in getNextLeafNode order, stopping at null;
        // direct-check mode keeps just the first one.
        private void nextTokens( IXASTNode start ) {
            if( useOldImplementationIfPossible() ) {
                nextOldTokensWithOldImpl( start );
                return;
            }
            
            final List<IXASTNode> ret = new ArrayList<IXASTNode>();
            
            IXASTNode next = start.getNextLeafNode();
            while( next != null ) {
                ret.add( next );
                
                if( isDirectCheck() ) {
                    break;
                }
                
                next = next.getNextLeafNode();
            }
            
            setValue( ret );
        }
        
        private String toMatchStr( IXASTNode cell_node ) {
            if( cell_node == null ) {
                return null;
            }

            String match_str = null;

            if( cell_node.getNodeType() == IXASTNode.JAVADOC || 
                    cell_node.getNodeType() == -119 ) {
                match_str = "/*";
            } else {
                if( cell_node.getNodeType() == -120 ) {
                    match_str = "//";
                } else {
                    match_str = cell_node.toString().trim();
                }
            }

            return match_str;
        }
        
        // Older token walker that returns a run of consecutive leaves sharing the first leaf's
        // match string. Leaves of type -102 are stepped over everywhere, and leaves of type -115
        // are dropped without ending the run. Example: if the leaves after start are x, y, y, z
        // with no skipped types, the result is [x] when x differs from y; for y, y, z the result
        // is [y, y] because z's string differs.
        private void nextOldTokensWithOldImpl( IXASTNode start ) {
            List<IXASTNode> ret = new ArrayList<IXASTNode>();
            String first_tok_str = null;

            // if we have a scope node, set the node to check as the matching scope node and
            // don't narrow down the returned nodes to only the ones with the same value as
            // the first matching node
            boolean direct_check = isDirectCheck();
            IXASTNode node_to_check = null;
            // When start is an open scope symbol, the answer is its matching close scope alone.
            // direct_check is forced true, so the loop adds that node and stops before any
            // comparison can end it.
            if( start instanceof IXScopeSymbol ) {
                IXScopeSymbol start_scope = ( IXScopeSymbol )start;
                if( start_scope.isOpenScope() ) {
                    node_to_check = start_scope.getCorrespondingCloseScope();
                    direct_check = true;
                }
            }

            // if we don't have a matching scope node, start with the next leaf node
            if( node_to_check == null ) {
                // Otherwise the walk begins at the first following leaf that is not of type -102;
                // a null here leaves the result empty.
                node_to_check = start.getNextLeafNode();
                while( node_to_check != null && node_to_check.getNodeType() == -102 ) {
                    node_to_check = node_to_check.getNextLeafNode();
                }
            }

            while( node_to_check != null ) {
                // A leaf of type -115 is passed over together with any -102 leaves after it, and
                // it neither joins nor ends the run.
                if( node_to_check.getNodeType() == -115 ) {
                    node_to_check = node_to_check.getNextLeafNode();
                    while( node_to_check != null && node_to_check.getNodeType() == -102 ) {
                        node_to_check = node_to_check.getNextLeafNode();
                    }
                    continue;
                }

                String curr_tok_str = toMatchStr( node_to_check );

                // The first node sets the reference string. The first later node whose string
                // differs ends the walk and is not included.
                if( first_tok_str != null && !first_tok_str.equals( curr_tok_str ) ) {
                    break;
                } else {
                    first_tok_str = curr_tok_str;
                }

                // add one node to same-token-check set
                ret.add( node_to_check );

                // if we have a direct check, break out of loop (default - FALSE);
                // if we have a forward check, continue
                if( direct_check ) {
                    break;
                } else {
                    // In forward mode, an open scope symbol jumps straight to its matching close
                    // scope, so the tokens between them are never examined. The close scope is
                    // then compared with the reference string like any other node, and it ends the
                    // run unless its string matches.
                    if( node_to_check instanceof IXScopeSymbol ) {
                        IXScopeSymbol open_scope_node = ( IXScopeSymbol )node_to_check;
                        if( open_scope_node.isOpenScope() ) {
                            // jump to the matching close scope and check it next
                            node_to_check = open_scope_node.getCorrespondingCloseScope();
                            continue;
                        }
                    }
                }

                // Moves to the next leaf, again stepping over type -102.
                node_to_check = node_to_check.getNextLeafNode();
                while( node_to_check != null && node_to_check.getNodeType() == -102 ) {
                    node_to_check = node_to_check.getNextLeafNode();
                }
            }
            
            setValue( ret );
        }
        
        // Lists the nodes after a comment line by following getNextNode links rather than leaf
        // order; direct-check mode keeps only the first one.
        private void nextCommentLine( IXCommentLine start ) {
            final List<IXASTNode> ret = new ArrayList<IXASTNode>();
            
            IXASTNode next = start.getNextNode();
            while( next != null ) {
                ret.add( next );
                
                if( isDirectCheck() ) {
                    break;
                }
                
                next = next.getNextNode();
            }
            
            setValue( ret );
        }
        
        // Same getNextNode walk as nextCommentLine, used for types -131 to -133. A null start sets
        // no value at all, while a start with no successor sets an empty list.
        private void nextJavadocTag( IXASTNode start ) {
            if( start == null){ 
                return;
            }
            
            final List<IXASTNode> ret = new ArrayList<IXASTNode>();

            IXASTNode next = start.getNextNode();
            while( next != null ) {
                ret.add( next );
                
                if( isDirectCheck() ) {
                    break;
                }
                
                next = next.getNextNode();
            }

            setValue( ret );
        }
        
        // Same walk and null handling as nextJavadocTag, reached for types -117 and -118.
        private void nextJavadocElement( IXASTNode start ) {
            if( start == null){ 
                return;
            }
            
            final List<IXASTNode> ret = new ArrayList<IXASTNode>();

            IXASTNode next = start.getNextNode();
            while( next != null ) {
                ret.add( next );
                
                if( isDirectCheck() ) {
                    break;
                }
                
                next = next.getNextNode();
            }

            setValue( ret );
        }
        
        // Chooses the walker by node type code, not by the visit overload that called it. Type
        // -121 is cast to IXLine and type -135 to IXCommentLine, so nodes with those codes must
        // implement those interfaces. Types -117 and -118 go to nextJavadocElement, and types -131
        // to -133 go to nextJavadocTag. Every other code falls to the leaf-token walker. A null
        // node sets no value.
        private void setNextNode( IXASTNode node ) {
            if( node == null ) {
                return;
            }

            if( node.getNodeType() == -121 ) {
                IXLine line = ( IXLine )node;
                nextLines( line );
            } else if( node.getNodeType() == -135 ) {
                IXCommentLine cline = ( IXCommentLine )node;
                nextCommentLine(cline);
            } else if( node.getNodeType() == -117 
                    || node.getNodeType() == -118 ) {
                nextJavadocElement( node );
            } else if( node.getNodeType() == -131 
                    || node.getNodeType() == -132 
                    || node.getNodeType() == -133 ) {
                nextJavadocTag( node );
            } else {
                nextTokens( node );
            }
        }

        
        //
        // Visit all possible tokens
        //
        
        @Override
        public boolean visit( IXPrimitiveType node ) { setNextNode( node ); return false; }
        // Each visit override passes its node to setNextNode and returns false; which walker runs
        // depends only on the node's type code, not on which overload received it.
        @Override
        public boolean visit( IXCharacterLiteral node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXStringLiteral node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXBooleanLiteral node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXJavadoc node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXNullLiteral node ) {setNextNode( node ); return false; }
        @Override
        public boolean visit( IXNumberLiteral node ) {setNextNode( node ); return false; }
        @Override
        public boolean visit( IXSimpleName node ) {setNextNode( node ); return false; }
        @Override
        public boolean visit( IXSuperKeyword node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXThisKeyword node  ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXJavadocHeader node  ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXJavadocTag node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXCStyleComment node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXSingleLineComment node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXSpace node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXTab node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXNewLine node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXBrace node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXParenthesis node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXBracket node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXColonColon node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXSimpleType node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXSemiColon node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXDot node ) {setNextNode( node ); return false; }
        @Override
        public boolean visit( IXComma node) {setNextNode( node ); return false; }
        @Override
        public boolean visit( IXColon node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXQMark node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXOperator node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXModifierKeyword node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXSyntaxKeyword node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXLine node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXModifier node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXWildcard node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXSynchronizedStatementKeyword node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXStaticInitializerKeyword node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXJavadocTagType node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXJavadocTagName node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXJavadocTagValue node ) { setNextNode( node ); return false; }
        // Reaching this overload does not by itself select nextCommentLine; only a type code of
        // -135 does.
        @Override
        public boolean visit( IXCommentLine node ) {setNextNode( node ); return false; }
        @Override
        public boolean visit( IXCompilationUnit node ){ setNextNode( node ); return false; }
        @Override
        public boolean visit( IXAngleBracket node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXJavadocRefSeparator node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXVarargs node ) { setNextNode( node ); return false; }
        @Override
        public boolean visit( IXMultipleBoundSymbol node ){ setNextNode( node ); return false; }
        @Override
        public boolean visit( IXArrow node ) { setNextNode( node ); return false; }
        // Like IXCompilationUnit, a record declaration is walked with getNextLeafNode unless its
        // type code is one of those setNextNode tests.
        @Override
        public boolean visit( IXRecordDeclaration node ) { setNextNode( node ); return false; }
    };
}
