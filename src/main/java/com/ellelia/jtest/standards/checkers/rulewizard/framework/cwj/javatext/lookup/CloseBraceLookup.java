/*
 * Maps a selected opening brace to its matching closing brace and publishes it through setValue.
 * The visitor overrides only the brace visit.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

/**
 * Provide a RuleWizard lookup for JavaText Close Brace.
 */
public class CloseBraceLookup extends JavaTextLookup {
  public CloseBraceLookup( String menu ) {
    super( menu );
  }

  @Override
protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }

  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    @Override
    public boolean visit( IXBrace node ) {
      // A closing brace sets nothing. For an opening brace, its partner from
      // getCorrespondingCloseScope is passed on unchanged.
      if ( node.isOpenScope() ) {
        setValue( node.getCorrespondingCloseScope() );
      }
      return false;
    }
  };
}
