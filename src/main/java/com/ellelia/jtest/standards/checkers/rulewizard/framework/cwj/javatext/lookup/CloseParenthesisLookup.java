/*
 * Maps a selected opening parenthesis to its matching closing parenthesis and publishes it through
 * setValue. The visitor overrides only the parenthesis visit.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

/**
 * Provide a RuleWizard lookup for JavaText Close Parenthesis.
 */
public class CloseParenthesisLookup extends JavaTextLookup {
  public CloseParenthesisLookup( String menu ) {
    super( menu );
  }

  @Override
protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }

  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    @Override
    public boolean visit( IXParenthesis node ) {
      // A closing parenthesis sets nothing. For an opening one, its partner from
      // getCorrespondingCloseScope is passed on unchanged.
      if ( node.isOpenScope() ) {
        setValue( node.getCorrespondingCloseScope() );
      }
      return false;
    }
  };
}
