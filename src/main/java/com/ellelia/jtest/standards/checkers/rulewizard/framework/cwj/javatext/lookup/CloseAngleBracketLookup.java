/*
 * Maps a selected opening angle bracket to its matching closing angle bracket and publishes it
 * through setValue. The lookup's visitor overrides only the angle-bracket visit.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

/**
 * Provide a RuleWizard lookup for JavaText Close Angle Bracket.
 */
public class CloseAngleBracketLookup extends JavaTextLookup {
  public CloseAngleBracketLookup( String menu ) {
    super( menu );
  }

  @Override
protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }

  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    @Override
    public boolean visit( IXAngleBracket node ) {
      // A token that is already closing is skipped, so no value is set for it. Whatever
      // getCorrespondingCloseScope returns is passed on unchanged.
      if ( node.isOpenScope() ) {
        setValue( node.getCorrespondingCloseScope() );
      }
      return false;
    }
  };
}
