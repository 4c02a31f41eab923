/*
 * Maps a selected opening bracket to its matching closing bracket and publishes it through
 * setValue. The visitor overrides only the bracket visit.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

/**
 * Provide a RuleWizard lookup for JavaText Close Bracket.
 */
public class CloseBracketLookup extends JavaTextLookup {
  public CloseBracketLookup( String menu ) {
    super( menu );
  }

  @Override
protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }

  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    @Override
    public boolean visit( IXBracket node ) {
      // A closing bracket sets nothing. For an opening bracket, its partner from
      // getCorrespondingCloseScope is passed on unchanged.
      if ( node.isOpenScope() ) {
        setValue( node.getCorrespondingCloseScope() );
      }
      return false;
    }
  };
}
